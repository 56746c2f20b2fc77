/*
 * Lists each distinct test from the current session with its icon, name and a pass, fail, skip or
 * incomplete badge, and uploads the session's results to the consumer management service at the
 * same time. onCreate builds the views and adapter and then starts the upload at once. The Retry
 * button runs that same upload again. The upload callbacks update one shared status area through
 * showProgress and showError, and these decide whether the spinner, Retry and Exit are visible.
 * Exit reparses the test suite and definition XMLs and restarts the task at the consumer home
 * screen.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.communication.CMCommunication;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.gui.consumer.ConsumerHomeActivity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class AftersalesResultsActivity extends BasicAftersalesActivity {

	private ProgressBar progressBar;
	private TextView progressTextView;
	private Button retryButton;
	private Button exitButton;

	/**
	 * Taken from the core's test run controller. The adapter reads it for display and sendResults2
	 * serializes it, so the list and the upload come from the same session.
	 */
	private TestResultContainer testResultContainer;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_aftersales_results);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressTextView = (TextView) findViewById(R.id.progressTextView);
		retryButton = (AppCompatButton) findViewById(R.id.retryButton);
		exitButton = (Button) findViewById(R.id.exitButton);

		recyclerView.setHasFixedSize(true);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addOnItemTouchListener (new RecyclerView.SimpleOnItemTouchListener() );

		testResultContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer();

		TestResultsAdapter adapter = new TestResultsAdapter(testResultContainer);
		recyclerView.setAdapter(adapter);

		retryButton.setOnClickListener(this::retrySending);
		exitButton.setOnClickListener(this::exitToConsumerHome);
		// The upload starts as soon as the screen is created, so the sending message appears
		// before any user action.
		sendResults2();
	}


	/**
	 * Bound to Retry, which only onFailure makes visible. A retry reads the preferences and
	 * serializes the session again before resending.
	 */
	private void retrySending(View v) {
		sendResults2();
	}

	private void exitToConsumerHome(View v) {
		// Parse the XMLs again before returning home
		TestSuiteCollectionManager.getInstance().parseXml(ProDiagnosticsCore.TEST_SUITE_COLLECTION_FILE_ID);
		TestDefinitionsManager.getInstance().parseXml(ProDiagnosticsCore.TEST_DEFINITIONS_FILE_ID);

		Intent intent = new Intent(this, ConsumerHomeActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the current task, so Back cannot return to the
		// results screen after exiting.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs after BasicAftersalesActivity has inflated the aftersales menu, so the home item
		// exists here. Only that entry is hidden, and the other menu handling is unchanged.
		MenuItem aftersalesModeSettingsHome = menu.findItem(R.id.aftersalesModeSettingsHome);
		aftersalesModeSettingsHome.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}





	/**
	 * Reads the pairing code and license from preferences, serializes the session as XML and as
	 * JSON, and posts all four values asynchronously. If serialization throws, the error is logged
	 * and no request is made, because one of the two values stays null. Missing preferences reach
	 * the call as null.
	 */
	private void sendResults2() {

		String pairingCode = PreferencesManager.getString("aftersalesPairingCode", null);

		String appLicense = PreferencesManager.getString("license", null);

		String xmlResult = null;
		String jsonLastSession = null;

		try {
			xmlResult = testResultContainer.getXml();
			jsonLastSession = testResultContainer.getJsonLastSession();
		} catch (ParserConfigurationException | TransformerException e) {
			logger.log(Logger.Level.ERROR, "Error preparing results");
			logger.log(Logger.Level.ERROR, e.getMessage());
		}

		if (xmlResult != null && jsonLastSession != null)
		{
			String baseUrl = "https://consumermanagement.example";
			Call<ResponseBody> call = CMCommunication.getInstance(baseUrl).getConsumerManagementService().sendResults(
				appLicense,
				pairingCode,
				xmlResult,
				jsonLastSession
			);
			logger.log(Logger.Level.INFO, "Making sendResults call");
			// Shows the spinner and hides Retry while the request is in flight. Every callback
			// path below replaces this state.
			showProgress(getString(R.string.results_sending), true);

			// On Android, Retrofit runs the request on a background thread and delivers these
			// callbacks on the main thread, which is why they can update views directly.
			call.enqueue(new retrofit2.Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					logger.log(Logger.Level.INFO, "Response received for sendResults call");
					// isSuccessful holds for HTTP codes 200 to 299. Any other code falls through
					// to the switch below.
					if (response.isSuccessful()) {
						// Consumer builds clear the pairing code and reveal Exit. Aftersales
						// builds only show the submitted message and leave no button visible.
						if (BuildConfigUtils.isConsumer()) {
							// Remove pairing code as it is not needed anymore
							PreferencesManager.remove("aftersalesPairingCode");
							showProgress(getString(R.string.results_submitted_pdf), false);
							exitButton.setVisibility(View.VISIBLE);
						} else { // Aftersales mode
							showProgress(getString(R.string.results_submitted), false);
						}
					} else {
						logger.log(Logger.Level.ERROR, "sendResults call was unsuccessful: "+response.message());
						// Known codes get localized messages, and any other code shows the
						// server's reason phrase. None of these paths offers Retry. Example: a 404
						// shows the invalid pairing code message and hides Retry.
						switch (response.code()) {
							case 400:
								showError(getString(R.string.error_bad_configurations), false);
								break;

							case 403:
								showError(getString(R.string.error_results_session_closed), false);
								break;

							case 404:
								showError(getString(R.string.error_invalid_pairing_code), false);
								break;

							default:
								showError(response.message(), false);
								break;
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// Reached when no HTTP response arrives at all, and this is the only path that
					// shows Retry.
					showError(getString(R.string.error_results_communication), true);
					logger.log(Logger.Level.ERROR, "sendResults call failed with message: "+t.getMessage());
				}
			});
		}
	}


	/**
	 * Replaces the status text, hides the spinner, and shows Retry only when showRetry is true.
	 * Exit visibility is left as it was.
	 */
	private void showError(String error, boolean showRetry) {
		progressTextView.setText(error);
		progressBar.setVisibility(View.GONE);
		if (showRetry) {
			retryButton.setVisibility(View.VISIBLE);
		} else {
			retryButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the status text and always hides Retry. The spinner shows only while work is pending.
	 */
	private void showProgress(String message, boolean showProgressBar) {
		progressTextView.setText(message);
		retryButton.setVisibility(View.GONE);
		if (showProgressBar) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}


	/**
	 * Builds one row per distinct test in the current session. The list is filled only in the
	 * constructor and never changed afterwards.
	 */
	public class TestResultsAdapter extends RecyclerView.Adapter<TestResultsAdapter.ViewHolder>
	{
		List<Test> tests;
		TestResultContainer resultContainer;

		public TestResultsAdapter(TestResultContainer resultsContainer)
		{
			resultContainer = resultsContainer;

			tests = new ArrayList<>();

			// Collects identifiers in first-seen order and drops repeats, so a test run several
			// times gets one row. Example: results for A, B, A give [A, B].
			List<String> testClassNames = new ArrayList<>();
			for (TestResult testResult : resultsContainer.getCurrentTestSession().getTestResultList())
			{
				if (!testClassNames.contains(testResult.getTestIdentifier()))
					testClassNames.add(testResult.getTestIdentifier());
			}

			for (String testClassName : testClassNames)
			{
				// Identifiers for which the factory returns null are skipped, so there can be
				// fewer rows than distinct identifiers.
				Test test = TestFactory.createInstance(testClassName);
				if (test != null && !tests.contains(test)) tests.add(test);
			}
		}

		@Override
		public TestResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_single_line, parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			Test test = tests.get(position);

			holder.icon.setImageDrawable(test.getIconImage());
			holder.testName.setText(test.getName());

			// There must be a result for this identifier, because the result is used below without
			// a null check.
			TestResult mostRecentResult = resultContainer.getLatestTestResult(test.getIdentifier());
			TestResult.TestExecutionResult currentTestResult;

			// Manual tests, and automatic ones whose system result is INCOMPLETE, show the user's
			// verdict. Every other test shows the system verdict. Example: an auto-next test with
			// system PASS shows PASS whatever the user chose.
			if (!test.isAutoNext() || mostRecentResult.getSystemExecutionResult() == TestResult.TestExecutionResult.INCOMPLETE)
			{// Get the user result
				currentTestResult = mostRecentResult.getUserExecutionResult();
			}
			else
			{// Automatic tests have their results set by the app
				currentTestResult = mostRecentResult.getSystemExecutionResult();
			}

			switch (currentTestResult)
			{
				case PASS:
					holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesResultsActivity.this, R.drawable.result_pass));
					break;
				case FAIL:
					holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesResultsActivity.this, R.drawable.result_fail));
					break;
				case SKIPPED:
					holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesResultsActivity.this, R.drawable.result_skip));
					break;
				// Any value other than PASS, FAIL or SKIPPED, INCOMPLETE included, gets the
				// incomplete badge.
				default:
					holder.result.setImageDrawable(ContextCompat.getDrawable(AftersalesResultsActivity.this, R.drawable.result_incomplete));
			}
		}

		@Override
		public int getItemCount() {
			return tests.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			public ImageView icon;
			public TextView testName;
			public ImageView result;

			ViewHolder(View v)
			{
				super(v);

				icon = (ImageView) v.findViewById(R.id.iconImageView);
				testName = (TextView) v.findViewById(R.id.textView);
				result = (ImageView) v.findViewById(R.id.resultImageView);
			}
		}
	}
}
