/*
 * Launcher activity that shows no content of its own. On each resume it registers with the core
 * library the intents for the home, help, about, test results and tutorial screens. It then starts
 * the home screen, finishes itself, and finally restarts a test suite left unfinished. Setting the
 * redirects first means a resumed suite can already navigate to this app's screens.
 */
package com.raltevex.recell.device.android.cellmd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsee.Appsee;
import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.gui.AboutActivity;
import com.raltevex.recell.device.android.cellmd.gui.TutorialActivity;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;
import com.raltevex.recell.device.android.cellmd.gui.aftersales.AftersalesResultsActivity;
import com.raltevex.recell.device.android.cellmd.gui.consumer.ConsumerCertificateActivity;
import com.raltevex.recell.device.android.cellmd.gui.consumer.ConsumerHomeActivity;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs once per creation rather than on every resume; the API key is read from string
        // resources.
        Appsee.start(getString(R.string.com_appsee_apikey));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        configureIntentRedirects();

        returnToHome();

        resumeInterruptedTestSuite();
    }

    private void resumeInterruptedTestSuite()
    {
        // a suite that the program left unfinished when it last stopped goes on at the test it was at
        TestRunController testRunController = ProDiagnosticsCore.getInstance().getTestRunController();
        // A suite is resumed only when no test is currently running, so a repeated resume during a
        // test does not start the suite a second time.
        if (testRunController.getCurrentTest() == null && testRunController.wasTestSuiteInterrupted()) {
            TestContainer testContainer = testRunController.restoreTestContainer();
            // restoreTestContainer can give null, in which case nothing is run.
            if (testContainer != null) {
                // The run continues from the saved resume index instead of from the first test.
                testRunController.runTests(testContainer, testRunController.getResumeIndex());
            }
        }
    }

    private void configureIntentRedirects()
    {
        // route the core library's navigation to this app's activities
        ProDiagnosticsCore.getInstance().setHomeIntentRedirect(MainActivity::homeIntent);
        // Each redirect is a static method reference that takes a Context and returns the Intent
        // the core library should start.
        ProDiagnosticsCore.getInstance().setHelpIntentRedirect(MainActivity::helpIntent);
        ProDiagnosticsCore.getInstance().setAboutIntentRedirect(MainActivity::aboutIntent);
        ProDiagnosticsCore.getInstance().setTestResultsIntentRedirect(MainActivity::testResultsIntent);
        ProDiagnosticsCore.getInstance().setTutorialIntentRedirect(MainActivity::tutorialIntent);
    }

    private static Intent homeIntent(Context context)
    {
        return new Intent(context, ConsumerHomeActivity.class);
    }

    private static Intent helpIntent(Context context)
    {
        return new Intent(context, HelpActivity.class);
    }

    private static Intent aboutIntent(Context context)
    {
        return new Intent(context, AboutActivity.class);
    }

    private static Intent tutorialIntent(Context context)
    {
        return new Intent(context, TutorialActivity.class);
    }

    private static Intent testResultsIntent(Context context)
    {
        Intent testResultsIntent;
        // A suite named "certification_suite" leads to the certificate screen. Any other suite
        // leads to the aftersales results screen, but only if a pairing code has been stored.
        if (ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTestSuite().getName().equals("certification_suite")) {
            testResultsIntent = new Intent(context, ConsumerCertificateActivity.class);
        }
        else {
            String aftersalesPairingCode = PreferencesManager.getString("aftersalesPairingCode", null);
            // The null default makes a missing preference and a never-stored code look the same,
            // and both give a null intent.
            if (aftersalesPairingCode == null) {
                // no pairing code, so no results screen
                return null;
            }
            testResultsIntent = new Intent(context, AftersalesResultsActivity.class);
            testResultsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        return testResultsIntent;
    }

    private void returnToHome()
    {
        Intent homeIntent = new Intent(this, ConsumerHomeActivity.class);
        homeIntent.setAction(Intent.ACTION_MAIN);
        // If a home activity is already in the task, CLEAR_TOP closes the activities above it
        // rather than stacking another home screen on top.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        // Finishing keeps this launcher activity off the back stack. The rest of onResume still
        // runs after this call returns.
        finish();
    }
}
