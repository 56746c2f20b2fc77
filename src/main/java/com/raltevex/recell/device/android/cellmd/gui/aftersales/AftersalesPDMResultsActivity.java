/*
 * Shows the latest result of each supported, executed test as a list of cards and uploads the same
 * result container, as XML, to the PDM service. onCreate builds the adapter from the shared result
 * container held by the core's test run controller, then calls sendTestResults. The retry button
 * calls it again. The asynchronous callback switches the status area between progress and error
 * states through updateProgressMessage and updateErrorMessage. A successful upload sets
 * resultsSent, the only thing that lets the back key leave the screen, and starts the results-sent
 * screen in a cleared task.
 */
package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.communication.PDMCommunication;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AftersalesPDMResultsActivity extends BasicAftersalesActivity
{
	// Member variables
	private TestResultContainer testResultContainer;
	private TestResultsAdapter adapter;
	private RecyclerView recyclerView;
	private TextView progressTextView;
	private ProgressBar progressBar;
	private Button retryButton;
	/**
	 * Stays false until a successful response arrives and is never reset. It is not restored from
	 * savedInstanceState, so a recreated activity starts as unsent and uploads again from
	 * onCreate.
	 */
	private boolean resultsSent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_aftersales_results);

		// Get reference to the RecyclerView
		recyclerView = findViewById(R.id.recyclerView);

		// Get references of the progress elements
		progressBar = findViewById(R.id.progressBar);
		progressTextView = findViewById(R.id.progressTextView);
		// The view is cast to AppCompatButton but kept in a Button field, so only Button methods
		// are used on it.
		retryButton = (AppCompatButton) findViewById(R.id.retryButton);

		// Improve performance for static card list
		recyclerView.setHasFixedSize(true);

		// Define how the list should appear
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);

		// Register a default item touch listener
		recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener());

		// Get test run container
		testResultContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer();

		// The adapter copies the list of tests once, here, so results added to the container later
		// do not appear unless a new adapter is set.
		adapter = new TestResultsAdapter(testResultContainer);
		recyclerView.setAdapter(adapter);

		// Set onclick listener to the retry button
		retryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendTestResults();
			}
		});

		// The first upload starts as soon as the list is set up; the retry button reuses the same
		// method.
		sendTestResults();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Disable home menu item
		menu.findItem(R.id.aftersalesModeSettingsHome).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed()
	{
		// Back does nothing until the upload has succeeded; super is never called, so the default
		// back handling never runs.
		if (resultsSent)
		{
			finish();
		}
	}

	public class TestResultsAdapter extends RecyclerView.Adapter<TestResultsAdapter.ViewHolder>
	{
		TestResultContainer resultContainer;
		List<Test> tests;

		public TestResultsAdapter(TestResultContainer resultContainer)
		{
			this.resultContainer = resultContainer;

			// Make a list with the executed tests that are supported
			this.tests = new ArrayList<>();
			// Keys are test class names; the card order follows the iteration order of the
			// container's key set.
			for (String testClassName : resultContainer.getTestResults().keySet())
			{
				TestResult result = resultContainer.getLatestTestResult(testClassName);

				// A test is dropped if it has no latest result, if the system reports it as not
				// supported, or if the factory cannot create an instance for the name.
				if (result != null && result.getSystemExecutionResult() != TestResult.TestExecutionResult.TEST_NOT_SUPPORTED)
				{
					Test test = TestFactory.createInstance(testClassName);

					if (test != null)
					{
						tests.add(test);
					}
				}
			}
		}

		// Create our ViewHolder
		public class ViewHolder extends RecyclerView.ViewHolder
		{
			public TextView testName;
			public ImageView result;
			public ImageView icon;

			public ViewHolder(View itemView)
			{
				super(itemView);
				icon = (ImageView) itemView.findViewById(R.id.iconImageView);
				testName = (TextView) itemView.findViewById(R.id.textView);
				result = (ImageView) itemView.findViewById(R.id.resultImageView);
			}
		}

		@Override
		public TestResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_single_line, parent, false);

			ViewHolder viewHolder = new ViewHolder(v);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position)
		{
			// Get test at given position
			final Test test = tests.get(position);

			// Set icon
			holder.icon.setImageDrawable(test.getIconImage());

			// Set test name
			holder.testName.setText(test.getName());

			// Set test result
			final TestResult result = resultContainer.getLatestTestResult(test.getIdentifier());
			TestResult.TestExecutionResult executionResult;
			// Auto-next tests show the system result unless it is INCOMPLETE; otherwise the user
			// result is shown. Example: an auto-next test with system PASS shows pass; with system
			// INCOMPLETE and user FAIL it shows fail; a test that is not auto-next always shows
			// its user result.
			if (test.isAutoNext() && result.getSystemExecutionResult() != TestResult.TestExecutionResult.INCOMPLETE)
			{
				executionResult = result.getSystemExecutionResult();
			}
			else
			{
				executionResult = result.getUserExecutionResult();
			}

			// Any value other than PASS, FAIL or SKIPPED falls through to the incomplete icon.
			switch (executionResult)
			{
				case PASS:
				{
					holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesPDMResultsActivity.this, R.drawable.result_pass));
					break;
				}

				case FAIL:
				{
					holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesPDMResultsActivity.this, R.drawable.result_fail));
					break;
				}

				case SKIPPED:
				{
					holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesPDMResultsActivity.this, R.drawable.result_skip));
					break;
				}

				case INCOMPLETE:
				default:
				{
					holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesPDMResultsActivity.this, R.drawable.result_incomplete));
					break;
				}
			}
		}

		// Return the size of the dataset (invoked by the layout manager)
		@Override
		public int getItemCount()
		{
			// Counts the list copied in the constructor, not the live container.
			return tests.size();
		}
	}

	/**
	 * Serializes the container to XML and posts it with the session ID stored in preferences,
	 * which is passed as is even when it is null. If serialization throws, body stays null: the
	 * error is logged and no request or status-area change happens.
	 */
	public void sendTestResults()
	{
		// Get session id
		String sessionId = PreferencesManager.getString("aftersalesSessionID", null);

		// Generate request body
		RequestBody body = null;
		try
		{
			String xml = testResultContainer.getXml();

			MediaType mediaType = MediaType.parse("text/xml");

			body = RequestBody.create(mediaType, xml);
		}
		catch (ParserConfigurationException | TransformerException e)
		{
			logger.log(Logger.Level.ERROR, "Error preparing xml results");
			logger.log(Logger.Level.ERROR, e.getMessage());
		}

		if (body != null)
		{
			// Prepare call
			Call<ResponseBody> sendResultsCall = PDMCommunication.getInstance().getPDMService().sendResults(sessionId, body);

			// Make network call
			logger.log(Logger.Level.INFO, "Making sendResults call");

			updateProgressMessage(getString(R.string.results_sending), true);

			// The call runs asynchronously; Retrofit on Android delivers these callbacks on the
			// main thread, which the view updates below rely on.
			sendResultsCall.enqueue(new Callback<ResponseBody>()
			{
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
				{
					logger.log(Logger.Level.INFO, "Response received for sendResults call");

					try
					{
						// Check if call was successful
						if (response.isSuccessful())
						{
							// Set before the next screen starts, so back presses are accepted from
							// here on.
							resultsSent = true;
							updateProgressMessage(getString(R.string.results_submitted), false);

							// Create next intent
							Intent intent = new Intent(AftersalesPDMResultsActivity.this, AftersalesResultsSentActivity.class);
							// Clearing the task removes this screen from the back stack, so the
							// user cannot return to a completed upload.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
						else
						{
							String errorMessage;

							// The error body is read once and lowercased. A body containing the
							// session-status marker is shown as a closed session with no retry
							// button; any other error body shows the generic sending error with
							// retry.
							if (response.errorBody().string().toLowerCase().contains("validation.session.status"))
							{
								errorMessage = getString(R.string.error_results_session_closed);

								updateErrorMessage(errorMessage, false);
							}
							else
							{
								errorMessage = getString(R.string.error_results_sending);

								updateErrorMessage(errorMessage, true);
							}
						}
					}
					catch (IOException e)
					{
						// Reading the error body failed, so the generic sending error with retry
						// is shown.
						String errorMessage = getString(R.string.error_results_sending);

						updateErrorMessage(errorMessage, true);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t)
				{
					// No HTTP response was received at all; this shows the communication error and
					// offers retry.
					String errorMessage = getString(R.string.error_results_communication);
					updateErrorMessage(errorMessage, true);

					logger.log(Logger.Level.ERROR, "sendResults call failed with message: " + t.getMessage());
				}
			});
		}
	}

	/**
	 * Always hides the progress bar; the flag only decides whether the retry button is visible.
	 */
	public void updateErrorMessage(String errorMessage, boolean showRetryButton)
	{
		progressTextView.setText(errorMessage);
		progressBar.setVisibility(View.GONE);

		if (showRetryButton)
		{
			retryButton.setVisibility(View.VISIBLE);
		}
		else
		{
			retryButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Always hides the retry button, so a tap on retry cannot be repeated while a send is in
	 * progress.
	 */
	public void updateProgressMessage(String progressMessage, boolean showProgress)
	{
		progressTextView.setText(progressMessage);
		retryButton.setVisibility(View.GONE);

		if (showProgress)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
		}
	}
}
