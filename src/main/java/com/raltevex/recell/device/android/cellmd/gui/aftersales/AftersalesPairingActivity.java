package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.communication.CMCommunication;
import com.raltevex.prodiagnosticscore.framework.communication.models.CMGQLResponse;
import com.raltevex.prodiagnosticscore.framework.communication.models.LicenseData;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.gui.AboutActivity;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;
import com.raltevex.recell.device.android.cellmd.gui.consumer.ConsumerCertificateActivity;
import com.raltevex.recell.device.android.cellmd.gui.consumer.ConsumerEULAActivity;
import com.raltevex.recell.device.android.cellmd.gui.consumer.ConsumerHomeActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AftersalesPairingActivity extends AppCompatActivity
{
	// Member variables
	private Logger logger = new Logger(getClass());
	private TextView instructionsTextView;
	private TextView errorTextView;
	private ProgressBar progressBar;
	private Button startButton;
	private TextView pairingCodeTextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hide status bar
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Hide actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		setContentView(R.layout.activity_aftersales_pairing);

		registerIntentRedirects();

		// Get reference to the instructions text
		instructionsTextView = (TextView) findViewById(R.id.instructionsTextView);

		// Get reference to the error text view
		errorTextView = (TextView) findViewById(R.id.errorTextView);

		// Get reference to the start button
		startButton = (Button) findViewById(R.id.startButton);

		// Get reference to the pairing code text view
		pairingCodeTextView = (TextView) findViewById(R.id.pairingCodeTextView);

		// Get reference to the progress bar
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Set onclick listener
		startButton.setOnClickListener(view -> onStartButtonClick(view));

		// Check if the user agreed to the terms and conditions first
		if (PreferencesManager.getBoolean("agreedToTerms", false))
		{
			// Process intent
			checkPairingIntent();
		}
	}

	private void onStartButtonClick(View view)
	{
		checkPairingIntent();
	}

	/**
	 * Register the redirects to be launched by ProDiagnosticsCore when the corresponding buttons are pressed
	 */
	private void registerIntentRedirects()
	{
		// Home button redirect
		ProDiagnosticsCore.getInstance().setHomeIntentRedirect(context -> createHomeIntent(context));

		// Help button redirect
		ProDiagnosticsCore.getInstance().setHelpIntentRedirect(context -> createHelpIntent(context));

		// About button redirect
		ProDiagnosticsCore.getInstance().setAboutIntentRedirect(context -> createAboutIntent(context));

		// TestResultsIntent redirect
		ProDiagnosticsCore.getInstance().setTestResultsIntentRedirect(context -> createTestResultsIntent(context));
	}

	/**
	 * Creates the intent to be launched when the help button is pressed
	 *
	 * @param context context to be used to create the intent
	 * @return the newly created intent
	 */
	private static Intent createHelpIntent(Context context)
	{
		// Create the help page intent
		Intent helpIntent = new Intent(context, HelpActivity.class);

		return helpIntent;
	}

	/**
	 * Creates the intent to be launched when the about button is pressed
	 *
	 * @param context context to be used to create the intent
	 * @return the newly created intent
	 */
	private static Intent createAboutIntent(Context context)
	{
		// Create the about page intent
		Intent aboutIntent = new Intent(context, AboutActivity.class);

		return aboutIntent;
	}

	/**
	 * Creates the intent to be launched when the home button is pressed
	 *
	 * @param context context to be used to create the intent
	 * @return homeIntent Intent object
	 */
	private static Intent createHomeIntent(Context context)
	{
		// Reload tests suites to its default
		TestSuiteCollectionManager.getInstance().parseXml(ProDiagnosticsCore.TEST_SUITE_COLLECTION_FILE_ID);

		// Reload test definitions to its default
		TestDefinitionsManager.getInstance().parseXml(ProDiagnosticsCore.TEST_DEFINITIONS_FILE_ID);

		// Create home intent
		Intent homeIntent = new Intent(context, ConsumerHomeActivity.class);

		return homeIntent;
	}

	private static Intent createTestResultsIntent(Context context)
	{
		// Get pairing code
		String pairingCode = PreferencesManager.getString("aftersalesPairingCode", null);

		if (pairingCode == null)
		{
			// No pairing code stored, stay in the current activity
			return null;
		}

		// Create test results intent
		Intent testResultsIntent = new Intent(context, AftersalesResultsActivity.class);
		testResultsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		return testResultsIntent;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Store intent
		setIntent(intent);

		// Check if the user agreed to the terms and conditions first
		if (PreferencesManager.getBoolean("agreedToTerms", false))
		{
			// Process the new intent
			checkPairingIntent();
		}
	}

	private void checkPairingIntent()
	{
		// Get intent
		Intent intent = getIntent();

		// Get data uri
		Uri dataUri = intent.getData();

		if (dataUri != null)
		{
			// Extract pairing code
			logger.log(Logger.Level.INFO, "Checking intent for data..");

			// Stop test if running
			ProDiagnosticsCore.getInstance().getTestRunController().stopTest();

			String pairingCode = dataUri.getQueryParameter("pairingCode");
			String licenseCipher = dataUri.getQueryParameter("license");

			if (pairingCode != null && !pairingCode.isEmpty())
			{
				logger.log(Logger.Level.INFO, "pairingCode received: " + pairingCode);
				PreferencesManager.putString("aftersalesPairingCode", pairingCode);

				// Display pairing code
				pairingCodeTextView.setText(pairingCode);

				// Extract license
				if (licenseCipher != null && !licenseCipher.isEmpty())
				{
					// Validate license
					validateLicense(pairingCode, licenseCipher);
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Check if the user agreed to the terms and conditions
		if (!PreferencesManager.getBoolean("agreedToTerms", false))
		{
			// Show terms dialog
			showTermsDialog();

			// Disable start button
			startButton.setEnabled(false);
		}
		else
		{
			// Enable start button
			startButton.setEnabled(true);
		}
	}

	private void validateLicense(String pairingCode, String licenseCipher)
	{
		// Create LicenseData object
		String xorKey = "LICENSE_KEY_PLACEHOLDER";
		LicenseData licenseData = new LicenseData(xorKey, licenseCipher);

		// Prepare call
		Call<ResponseBody> call = CMCommunication.getInstance("https://consumermanagement.example").getConsumerManagementService().resolveLicense(licenseData);

		// Make network call
		showProgress(getString(R.string.validating_session));

		call.enqueue(new Callback<ResponseBody>()
		{
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
			{
				if (response.isSuccessful())
				{
					try
					{
						// Extract data
						JSONObject jObj = new JSONObject(response.body().string());
						String license = jObj.getString("payload");

						if (license != null && !license.isEmpty())
						{
							// Store license
							PreferencesManager.putString("license", license);

							// Fetch remote configs
							fetchConfigs(pairingCode, license);
						}
					}
					catch (IOException | JSONException e)
					{
						// An exception was thrown, log it
						String errorMessage = e.getMessage();
						Log.e(ConsumerCertificateActivity.class.getSimpleName(), errorMessage);
					}
				}
				else
				{
					showError(getString(R.string.error_license_refused));
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t)
			{
				showError(getString(R.string.error_communication));
				logger.log(Logger.Level.ERROR, "resolveLicense call failed: " + t.getMessage());
			}
		});
	}

	private void fetchConfigs(String pairingCode, String license)
	{
		// Prepare call
		Call<CMGQLResponse> call =
			CMCommunication.getInstance("https://consumermanagement.example").getConsumerManagementService().queryGQL(
				CMCommunication.getInstance("https://consumermanagement.example").gqlQueryGetConfigs(license, pairingCode));

		// Make network call
		logger.log(Logger.Level.INFO, "Making getConfigs call");

		call.enqueue(new Callback<CMGQLResponse>()
		{
			@Override
			public void onResponse(Call<CMGQLResponse> call, Response<CMGQLResponse> response)
			{
				if (response.isSuccessful())
				{
					// Parse payload
					Map<String, ?> data = response.body().getPayload().getData();
					Map<String, String> session = (Map<String, String>) data.get("session");
					String testDefs = session.get("xmlTestDefinitions");
					String suiteCollection = session.get("xmlTestSuite");

					// Parse test definitions
					boolean testDefsParsed = false;
					if (testDefs != null && !testDefs.isEmpty())
					{
						// Parse directly unless this is an RMA build
						if (!BuildConfigUtils.isRMA())
						{
							InputStream is = new ByteArrayInputStream(testDefs.getBytes());
							testDefsParsed = TestDefinitionsManager.getInstance().parseXml(is);
						}
						else
						{
							// Let the core handle the test definitions
							ProDiagnosticsCore.getInstance().handleTestDefinition(testDefs);

							// Parsed successfully only if no parsing error was reported
							testDefsParsed = (TestDefinitionsManager.getInstance().getParsingError() == null);
						}
					}

					// Parse test suite collection
					boolean testSuitesParsed = false;
					if (suiteCollection != null && !suiteCollection.isEmpty())
					{
						if (BuildConfigUtils.isRMA())
						{
							// Let the core handle the test suites
							ProDiagnosticsCore.getInstance().handleTestSuites(suiteCollection);

							// Parsed successfully only if no parsing error was reported
							testSuitesParsed = (TestSuiteCollectionManager.getInstance().getParsingError() == null);
						}
						else
						{
							InputStream is = new ByteArrayInputStream(suiteCollection.getBytes());
							testSuitesParsed = TestSuiteCollectionManager.getInstance().parseXml(is);
						}
					}

					// Check if all configurations were parsed successfully
					if (testDefsParsed && testSuitesParsed)
					{
						// Get the first test suite and its manual test container
						TestSuite testSuite = (TestSuite) TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuites().get(0);
						TestContainer testContainer = null;
						try
						{
							testContainer = testSuite.getManualTestContainer();
						}
						catch (Exception e)
						{
							logger.log(Logger.Level.ERROR, e);
						}

						if (testContainer != null)
						{
							// Clear all data from test results
							ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().reset();
							ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().clear();

							// Save pairingCode in shared preferences
							PreferencesManager.putString("aftersalesPairingCode", pairingCode);

							ProDiagnosticsCore.getInstance().getTestRunController().runTests(testContainer);

							// Finish this activity
							finish();
						}
					}
					else
					{
						showError(getString(R.string.error_bad_configurations));
					}
				}
				else
				{
					logger.log(Logger.Level.ERROR, "getConfigs call was unsuccessful: " + response.message());

					switch (response.code())
					{
						case 403: // closed session
							showError(getString(R.string.error_session_closed));
							break;

						case 404: // invalid session
							showError(getString(R.string.error_invalid_pairing_code));
							break;

						case 400: // invalid configurations
							showError(getString(R.string.error_bad_configurations));
							break;

						default: // other errors
							showError(response.message());
							break;
					}
				}
			}

			@Override
			public void onFailure(Call<CMGQLResponse> call, Throwable t)
			{
				showError(getString(R.string.error_communication));
				logger.log(Logger.Level.ERROR, "getConfigs call failed: " + t.getMessage());
			}
		});
	}

	private void showError(String errorMessage)
	{
		// Hide texts and images
		instructionsTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

		// Show start button and error view
		errorTextView.setVisibility(View.VISIBLE);
		errorTextView.setText(errorMessage);

		startButton.setVisibility(View.VISIBLE);
	}

	private void showProgress(String progressMessage)
	{
		// Hide error view and start button
		errorTextView.setVisibility(View.GONE);
		startButton.setVisibility(View.INVISIBLE);

		// Show texts
		instructionsTextView.setVisibility(View.VISIBLE);
		instructionsTextView.setText(progressMessage);

		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 9000)
		{
			if (resultCode == RESULT_OK)
			{
				// Process the new intent
				checkPairingIntent();
			}
		}
	}

	/**
	 * Shows a dialog asking to agree to the terms and conditions
	 */
	private void showTermsDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.consumer_menu_terms_conditions)
			   .setMessage(R.string.consumer_eula_dialog_message)
			   .setPositiveButton(R.string.consumer_eula_dialog_agree, (dialog, which) -> onAgreeClicked(dialog, which))
			   .setNegativeButton(R.string.consumer_eula_dialog_disagree, (dialog, which) -> onDisagreeClicked(dialog, which))
			   .setNeutralButton(R.string.consumer_eula_dialog_learn_more, (dialog, which) -> openEula(dialog, which))
			   .setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void onAgreeClicked(DialogInterface dialog, int which)
	{
		PreferencesManager.putBoolean("agreedToTerms", true);

		// Check intent in case the agreement was done at startup
		checkPairingIntent();
	}

	private void onDisagreeClicked(DialogInterface dialog, int which)
	{
		showDisagreeDialog();
	}

	private void openEula(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(AftersalesPairingActivity.this, ConsumerEULAActivity.class);
		startActivityForResult(intent, 9000);
	}

	private void showDisagreeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.consumer_menu_terms_conditions)
			   .setMessage(R.string.consumer_eula_dialog_message_disagree)
			   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			   {
				   public void onClick(DialogInterface dialog, int id)
				   {
					   showTermsDialog();
				   }
			   })
			   .setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
