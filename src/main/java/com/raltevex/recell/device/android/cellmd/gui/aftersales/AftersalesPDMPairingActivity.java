/*
 * Pairs the device with a PDM aftersales session and loads that session's test configuration, then
 * hands over to the home screen. A session is found either from a pairing code typed by the user,
 * through getSessionForPairingCode, or from a sessionID query parameter on the intent's data URI,
 * through validateSession. Both paths store the ID under the "aftersalesSessionID" preference and,
 * for a session whose status is "open", call downloadConfigs. That method saves configs.zip,
 * unzipConfigs passes its XML entries to the core, and with no configuration errors the activity
 * opens AftersalesHomeActivity and finishes. Intents are handled only after the "agreedToTerms"
 * preference is true, which the disclaimer dialog sets.
 */
package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;
import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.communication.PDMCommunication;
import com.raltevex.prodiagnosticscore.framework.communication.models.AftersalesSession;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.gui.AboutActivity;
import com.raltevex.recell.device.android.cellmd.gui.TutorialActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class AftersalesPDMPairingActivity extends AppCompatActivity {

    private TextView instructionsTextView;
    private TextView errorTextView;

    private Button startButton;
    private TextView pairingCodeTextView;

    private Logger logger;

    /**
     * Keeps onResume from stacking a second disclaimer dialog while one is open; each dialog
     * button sets it back to false.
     */
    private boolean agreementDialogShown;

    public AftersalesPDMPairingActivity() {
        logger = new Logger(this.getClass());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_aftersales_pairing);

        // Runs on every creation, before any session work, so the core's home, help, about,
        // tutorial and results navigation leads to the screens listed there.
        registerIntentRedirects();

        // Load Views
        instructionsTextView = (TextView) findViewById(R.id.instructionsTextView);
        errorTextView = (TextView) findViewById(R.id.errorTextView);

        startButton = (Button) findViewById(R.id.startButton);
        pairingCodeTextView = (TextView) findViewById(R.id.pairingCodeTextView);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trim and set pairing code
                String pairingCode = pairingCodeTextView.getText().toString().trim();
                // Writes the trimmed code back to the field, so " 1234 " shows as "1234" and is
                // sent as "1234".
                pairingCodeTextView.setText(pairingCode);

                // Get server information with the pairing code
                if (!pairingCode.isEmpty())
                    getSessionForPairingCode(pairingCode);
                else
                    updateErrorMessage(getString(R.string.error_empty_pairing_code));
            }
        });

        // Before the terms are accepted, the launch intent is not handled here; the dialog's
        // accept button calls handleIncomingIntent instead.
        final boolean agreedToTerms = PreferencesManager.getBoolean("agreedToTerms",
                false);

        // If agreed to terms, handle incoming intent
        if (agreedToTerms) {
            handleIncomingIntent();
        }
    }

    /**
     * Routes the core's navigation to the aftersales screens: the results of a PDM session are sent
     * to PDM.
     */
    private void registerIntentRedirects() {
        // Each redirect is a lambda that receives a Context and builds a new Intent for the named
        // activity.
        ProDiagnosticsCore.getInstance().setHomeIntentRedirect(context -> new Intent(context, AftersalesHomeActivity.class));
        ProDiagnosticsCore.getInstance().setHelpIntentRedirect(context -> new Intent(context, HelpActivity.class));
        ProDiagnosticsCore.getInstance().setAboutIntentRedirect(context -> new Intent(context, AboutActivity.class));
        ProDiagnosticsCore.getInstance().setTutorialIntentRedirect(context -> new Intent(context, TutorialActivity.class));
        ProDiagnosticsCore.getInstance().setTestResultsIntentRedirect(context -> new Intent(context, AftersalesPDMResultsActivity.class));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIncomingIntent reads getIntent(), so without this the old launch intent's data
        // would be processed again.
        setIntent(intent);
        // Call this method only if the appropriate terms have been accepted so we don't do things we should not be doing
        final boolean agreedToTerms = PreferencesManager.getBoolean("agreedToTerms",
                false);
        if (agreedToTerms) {
            handleIncomingIntent();
        }
    }

    public void handleIncomingIntent() {
        // SMS Flow
        Uri data = getIntent().getData();
        // Only an intent carrying a data URI starts a session; a plain launch does nothing here
        // and leaves the pairing-code entry visible.
        if (data != null) {
            logger.log(Logger.Level.INFO, "App launched using SMS flow");
            // We stop any ongoing process to prevent any issues.
            ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
            // Extract sessionID from deep link
            String sessionID = data.getQueryParameter("sessionID");
            // A missing or empty sessionID stores nothing and makes no call; for example, a URI
            // with "?sessionID=abc" stores "abc" and validates it.
            if (sessionID != null && !sessionID.isEmpty()) {
                logger.log(Logger.Level.INFO, "SessionID received: " + sessionID);

                String oldSessionID = PreferencesManager.getString("aftersalesSessionID", null);
                // Check if sessionID from deep link matches with old one and clear info if they do not match
                if (oldSessionID != null && !oldSessionID.equals(sessionID)) {
                    clearPendingResults();
                }
                // Store new SessionID
                PreferencesManager.putString("aftersalesSessionID", sessionID);

                // Validate session
                validateSession();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If not agreed to terms ask for terms
        final boolean agreedToTerms = PreferencesManager.getBoolean("agreedToTerms",
                false);
        if (!agreedToTerms) {
            showAgreementDialog();
        }
    }

    /**
     * Resets the core's result container, empties its result list and drops the loaded
     * configurations, so nothing from a previous session remains.
     */
    public void clearPendingResults() {
        ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().reset();
        ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().clear();
        ProDiagnosticsCore.getInstance().clearConfigurations();
    }

    public void getSessionForPairingCode(String pairingCode) {
        // enqueue sends the request asynchronously; Retrofit on Android delivers the callbacks on
        // the main thread, which lets them update views.
        Call<AftersalesSession> call = PDMCommunication.getInstance().getPDMService().getSessionForPairingCode(pairingCode);

        logger.log(Logger.Level.INFO, "Making getSessionForPairingCode call");
        // Hides the button and code field until a callback shows an outcome.
        updateProgressMessage(getString(R.string.validating_session));

        call.enqueue(new retrofit2.Callback<AftersalesSession>() {
            @Override
            public void onResponse(Call<AftersalesSession> call, Response<AftersalesSession> response) {
                logger.log(Logger.Level.INFO, "Response received for getSessionForPairingCode call");
                // isSuccessful means an HTTP 2xx status; any other status is reported as an
                // invalid pairing code.
                if (response.isSuccessful()) {
                    AftersalesSession responseObject = response.body();

                    String oldSessionID = PreferencesManager.getString("aftersalesSessionID", null);
                    // Applies the same session-change check as the deep-link path, using the ID
                    // the server returned for the code.
                    if (oldSessionID != null && !oldSessionID.equals(responseObject.getId())) {
                        clearPendingResults();
                    }
                    // Save SessionID for later use
                    PreferencesManager.putString("aftersalesSessionID", responseObject.getId());

                    // The status comparison is exact and case-sensitive: "open" continues to the
                    // configuration download and "closed" shows an error.
                    if (responseObject.getStatus().equals("open")) {
                        downloadConfigs();
                    } else if (responseObject.getStatus().equals("closed")) {
                        updateErrorMessage(getString(R.string.error_session_closed));
                    }
                } else {
                    updateErrorMessage(getString(R.string.error_invalid_pairing_code));
                }
            }

            @Override
            public void onFailure(Call<AftersalesSession> call, Throwable t) {
                updateErrorMessage(getString(R.string.error_communication));
                logger.log(Logger.Level.ERROR, "getSessionForPairingCode call failed with message: " + t.getMessage());
            }
        });
    }

    public void validateSession() {
        // Reads the ID that handleIncomingIntent stored just before calling this.
        String sessionID = PreferencesManager.getString("aftersalesSessionID", null);
        Call<AftersalesSession> call = PDMCommunication.getInstance().getPDMService().validateSession(sessionID);

        logger.log(Logger.Level.INFO, "Making validateSession call");
        updateProgressMessage(getString(R.string.validating_session));

        call.enqueue(new retrofit2.Callback<AftersalesSession>() {
            @Override
            public void onResponse(Call<AftersalesSession> call, Response<AftersalesSession> response) {
                logger.log(Logger.Level.INFO, "Response received for validateSession call");
                if (response.isSuccessful()) {
                    AftersalesSession responseObject = response.body();
                    if (responseObject.getStatus().equals("open")) {
                        downloadConfigs();
                    } else if (responseObject.getStatus().equals("closed")) {
                        updateErrorMessage(getString(R.string.error_session_closed));
                    }
                } else {
                    // The HTTP status code and message are logged before the generic validation
                    // error is shown.
                    logger.log(Logger.Level.INFO, response.code() + " : " + response.message());
                    updateErrorMessage(getString(R.string.error_session_validation_failed));
                }
            }

            @Override
            public void onFailure(Call<AftersalesSession> call, Throwable t) {
                updateErrorMessage(getString(R.string.error_communication));
                logger.log(Logger.Level.ERROR, "validateSession call failed with message: " + t.getMessage());
            }
        });
    }

    public void downloadConfigs() {
        // Uses the stored session ID, which either pairing path saves before this is called.
        String sessionID = PreferencesManager.getString("aftersalesSessionID", null);
        Call<ResponseBody> call = PDMCommunication.getInstance().getPDMService().getConfigs(sessionID);

        logger.log(Logger.Level.INFO, "Making downloadConfigs call");
        updateProgressMessage(getString(R.string.downloading_configurations));

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                logger.log(Logger.Level.INFO, "Response received for downloadConfigs call");
                if (response.isSuccessful()) {
                    // If saving fails, the error is logged and shown, and the input comes back.
                    if (saveConfigBundle(response.body())) {
                        // Unzipping runs inside the callback, on the same thread, before any
                        // further UI change.
                        unzipConfigs();
                    } else {
                        logger.log(Logger.Level.ERROR, "Error saving config bundle from response body");
                        updateErrorMessage(getString(R.string.error_downloading_configurations));
                    }
                } else {
                    logger.log(Logger.Level.INFO, response.code() + " : " + response.message());
                    updateErrorMessage(getString(R.string.error_downloading_configurations));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                updateErrorMessage(getString(R.string.error_communication));
                logger.log(Logger.Level.ERROR, "downloadConfigs call failed with message: " + t.getMessage());
            }
        });
    }

    /**
     * Copies the response stream into configs.zip in the app's external files directory,
     * overwriting any earlier bundle. It returns true once the data is flushed, and false when
     * reading, writing or closing throws an IOException.
     */
    private boolean saveConfigBundle(ResponseBody body) {
        try {
            File configBundleFile = new File(getExternalFilesDir(null) + File.separator + "configs.zip");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(configBundleFile);

                while (true) {
                    // read returns -1 at the end of the stream; a 10000-byte body is written as
                    // 4096, 4096 and 1808 bytes.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                // The finally block closes both streams before this value is returned; if a close
                // throws, the outer catch returns false instead.
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the two entries with these exact paths are used; all other entries are ignored. An
     * IOException is logged and reported as bad configurations.
     */
    public void unzipConfigs() {
        // Opens the file written by saveConfigBundle; try-with-resources closes the ZipFile on
        // success and on error.
        try (ZipFile zipFile = new ZipFile(getExternalFilesDir(null) + File.separator + "configs.zip")) {

            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // A stream is opened for every entry, including ignored ones, and closed at the
                // end of each pass.
                InputStream entryStream = zipFile.getInputStream(entry);
                if (entry.getName().equals("android/test_definitions.xml")) {
                    ProDiagnosticsCore.getInstance().handleTestDefinition(IOUtils.toString(entryStream));
                } else if (entry.getName().equals("android/test_suite.xml")) {
                    ProDiagnosticsCore.getInstance().handleTestSuites(IOUtils.toString(entryStream));
                }
                entryStream.close();
            }
        } catch (IOException e) {
            logger.log(Logger.Level.ERROR, "Error unzipping configs: " + e.getMessage());
            updateErrorMessage(getString(R.string.error_bad_configurations));
            return;
        }

        // Both managers are checked after the XML has been handed in; if either reports errors,
        // the user stays here with the pairing input shown again.
        if (TestDefinitionsManager.getInstance().hasErrors() || TestSuiteCollectionManager.getInstance().hasErrors()) {
            updateErrorMessage(getString(R.string.error_bad_configurations));
        } else {
            // Handle success dismiss the activity
            Intent intent = new Intent(this, AftersalesHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Remove all activities above this class from stack
            startActivity(intent);
            // Finishing removes this pairing screen, so back from home does not return to it.
            finish();
        }
    }

    /**
     * Restores the input state: the error, the start button and the code field become visible, and
     * the instructions replace any progress text.
     */
    public void updateErrorMessage(String errorText) {
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorText);

        startButton.setVisibility(View.VISIBLE);
        pairingCodeTextView.setVisibility(View.VISIBLE);

        instructionsTextView.setText(R.string.pairing_code_instructions);
    }

    /**
     * INVISIBLE keeps the button's and field's layout space, so the layout does not shift, while
     * GONE removes the error view's space.
     */
    public void updateProgressMessage(String progressText) {
        errorTextView.setVisibility(View.GONE);
        startButton.setVisibility(View.INVISIBLE);
        pairingCodeTextView.setVisibility(View.INVISIBLE);

        instructionsTextView.setText(progressText);
    }

    public void showAgreementDialog() {
        if (!agreementDialogShown) {
            AlertDialog.Builder disclaimerDialogBuilder = new AlertDialog.Builder(this);
            disclaimerDialogBuilder.setTitle(R.string.disclaimer_title);
            // The disclaimer body is a format string that takes the app name as its argument.
            disclaimerDialogBuilder.setMessage(String.format(getResources().getString(R.string.disclaimer_body),
                    getResources().getString(R.string.app_name)));
            disclaimerDialogBuilder.setPositiveButton(R.string.disclaimer_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saving the flag stops onResume from asking again, and the current intent is
                    // handled at once instead of waiting for a new one.
                    PreferencesManager.putBoolean("agreedToTerms", true);
                    handleIncomingIntent();
                    agreementDialogShown = false;
                }
            });
            disclaimerDialogBuilder.setNegativeButton(R.string.disclaimer_refuse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refusing closes the activity without saving the flag, so the dialog appears
                    // again on the next start.
                    finish();
                    agreementDialogShown = false;
                }
            });
            // With cancelable off, back presses and outside touches cannot dismiss the dialog; one
            // of its two buttons must be chosen.
            disclaimerDialogBuilder.setCancelable(false);
            disclaimerDialogBuilder.show();
            agreementDialogShown = true;
        }
    }
}
