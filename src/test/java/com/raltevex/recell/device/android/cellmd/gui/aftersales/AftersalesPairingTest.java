package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import static com.raltevex.prodiagnosticscore.TestEnvironment.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.communication.CMCommunication;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.MainActivity;
import com.raltevex.recell.device.android.cellmd.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standins.ConsumerManagementServer;

@RunWith(RobolectricTestRunner.class)
public class AftersalesPairingTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new instance is made for each test, so sessions and the access log never carry over
     * between tests.
     */
    private final ConsumerManagementServer server = new ConsumerManagementServer();

    @Before
    public void startTheServer() throws Exception {
        // The server's address must be stored before any screen is built, since the screens read
        // it from this preference.
        PreferencesManager.putString(CMCommunication.KEY_CM_URL, server.start());
    }

    @After
    public void stopTheServer() {
        server.stop();
    }

    /** The activity that the link opens, as Android resolves it from the manifest. */
    private AftersalesPairingActivity openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity picks the handler from the manifest's intent filters, and the assertion
        // proves that the link reaches the pairing activity.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        assertEquals(AftersalesPairingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AftersalesPairingActivity.class, intent).setup().get();
    }

    @Test
    public void aLinkIsHandledOnceTheTermsAreAgreedAndItsCodeStoredAndShown() {
        AftersalesPairingActivity pairing = openLink("cellmd://pairing?pairingCode=AB12");
        // While the terms dialog is open, the link's code has not been stored yet.
        assertNull(PreferencesManager.getString("aftersalesPairingCode", null));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the positive button posted, which stores the code and shows
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AB12", PreferencesManager.getString("aftersalesPairingCode", null));
        assertEquals("AB12", text(pairing, R.id.pairingCodeTextView));
        // without a license nothing is asked of the server
        assertTrue(server.accessLog.isEmpty());
    }

    @Test
    public void aRefusedLicenseIsShownAndNoConfigurationIsFetched() {
        // The terms are agreed in advance, so the link is handled without a dialog.
        PreferencesManager.putBoolean("agreedToTerms", true);
        // The session has its own license value, and the link passes a different license string,
        // which the server refuses.
        server.createSession("AB12", "session-license", "<TestSuiteCollection/>", "<TestDefinitions/>");

        AftersalesPairingActivity pairing = openLink("cellmd://pairing?pairingCode=AB12&license=c2VjcmV0");
        TestEnvironment.idleUntil(() -> pairing.findViewById(R.id.errorTextView).getVisibility() == View.VISIBLE, 5000);
        assertEquals(app.getString(R.string.error_license_refused), text(pairing, R.id.errorTextView));
        // After the refusal, the progress bar is hidden and Start is offered again.
        assertEquals(View.GONE, pairing.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, pairing.findViewById(R.id.startButton).getVisibility());
        // The access log holds only the license request, which proves that no configuration was
        // asked for after the refusal.
        assertEquals(List.of("POST /license"), server.accessLog);
        // A refused license is not kept in preferences.
        assertNull(PreferencesManager.getString("license", null));
        assertEquals("checkup_suite", ((TestSuite) TestSuiteCollectionManager.getInstance().getTestSuiteCollection()
                .getTestSuites().get(0)).getName());
    }

    @Test
    public void theResultsOfAPairedCodeAreSentAndTheCodeDropped() throws Exception {
        // A session with no license and empty configurations is enough to accept results for code
        // AB12.
        ConsumerManagementServer.Session session = server.createSession("AB12", null, "", "");
        AftersalesResultsActivity results = runASuiteToItsResults();

        String submitted = app.getString(R.string.results_submitted_pdf);
        // Success is shown with the PDF variant of the submitted message, and Exit appears with
        // it.
        TestEnvironment.idleUntil(() -> text(results, R.id.progressTextView).equals(submitted), 5000);
        assertEquals(View.VISIBLE, results.findViewById(R.id.exitButton).getVisibility());
        // The code is removed only after a successful send; the last test shows it kept after a
        // failure.
        assertNull(PreferencesManager.getString("aftersalesPairingCode", null));
        // Each submission carries both an xml and a json form, and both name the test run.
        assertTrue(session.results.get(0).get("xml").contains("AudioControlTest"));
        assertTrue(session.results.get(0).get("json").contains("AudioControlTest"));
        // The results list has one row, for the suite's single test.
        assertEquals(1, ((RecyclerView) results.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aClosedSessionRefusesTheResultsAndAnUnreachableServerOffersRetry() throws Exception {
        server.createSession("AB12", null, "", "");
        // The session is closed by its code, the same code that the run stores.
        server.closeSession("AB12");
        AftersalesResultsActivity results = runASuiteToItsResults();
        String closed = app.getString(R.string.error_results_session_closed);
        TestEnvironment.idleUntil(() -> text(results, R.id.progressTextView).equals(closed), 5000);
        // A closed session is a final refusal, so Retry stays hidden.
        assertEquals(View.GONE, results.findViewById(R.id.retryButton).getVisibility());

        // the screen opened again with the server gone
        server.stop();
        // The screen is built without an intent and still sends for the stored code.
        AftersalesResultsActivity again = Robolectric.buildActivity(AftersalesResultsActivity.class).setup().get();
        TestEnvironment.idleUntil(() -> again.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE, 5000);
        assertEquals(app.getString(R.string.error_results_communication), text(again, R.id.progressTextView));
        // A failed send keeps the code, so a retry can still use it.
        assertEquals("AB12", PreferencesManager.getString("aftersalesPairingCode", null));
    }

    /**
     * Runs a one-test suite with the pairing code stored, as the launcher routes it, and opens the
     * results screen that its end leads to.
     */
    private AftersalesResultsActivity runASuiteToItsResults() throws Exception {
        // The code must be stored before MainActivity is set up, since the launcher decides on its
        // route from it.
        PreferencesManager.putString("aftersalesPairingCode", "AB12");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The launcher's own start is taken off the queue, so the next read sees only the start
        // that the run's end causes.
        shadowOf(app).getNextStartedActivity();
        // handleTestSuites replaces the loaded collection with buttons_suite, whose one test is
        // AudioControlTest.
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuiteCollection version=\"4.3\"><TestSuite name=\"buttons_suite\">"
                + "<Test class=\"AudioControlTest\"/></TestSuite></TestSuiteCollection>");
        ProDiagnosticsCore.getInstance().getTestRunController().runTests(((TestSuite) TestSuiteCollectionManager.getInstance()
                .getTestSuiteCollection().getTestSuites().get(0)).getTestContainer());
        // Skipping the only test ends the run, which is what starts the results screen.
        startedActivity().findViewById(com.raltevex.prodiagnosticscore.R.id.skipButton).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AftersalesResultsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AftersalesResultsActivity.class, intent).setup().get();
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
