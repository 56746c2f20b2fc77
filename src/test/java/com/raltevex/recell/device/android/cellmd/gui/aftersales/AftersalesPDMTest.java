package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import static com.raltevex.prodiagnosticscore.TestEnvironment.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestSession;
import com.raltevex.prodiagnosticscore.framework.result.TestSuiteResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.PDMServer;

@RunWith(RobolectricTestRunner.class)
public class AftersalesPDMTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    // the session's configurations: one test, whose identifier is not its class name
    private static final String DEFINITIONS = "<TestDefinitions version=\"3.1\"><Test identifier=\"VolumeKeys\">"
            + "<Classname>AudioControlTest</Classname><TestType>VOLUME_BUTTON</TestType></Test></TestDefinitions>";
    /**
     * The one suite, pdm_suite, lists its test by the identifier VolumeKeys; only the definitions
     * map that identifier to AudioControlTest.
     */
    private static final String SUITES = "<TestSuiteCollection version=\"4.3\"><TestSuite name=\"pdm_suite\">"
            + "<Test class=\"VolumeKeys\"/></TestSuite></TestSuiteCollection>";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and
     * sessions.
     */
    private final PDMServer server = new PDMServer();

    @Before
    public void startTheServer() throws Exception {
        // The address that start returns is stored as the aftersales URL, which is how the screens
        // find this server; it has to happen before any activity is built.
        PreferencesManager.putString(PreferencesManager.KEY_APPLICATION_AFTERSALES_URL, server.start());
        // The terms are marked agreed before any screen is built.
        PreferencesManager.putBoolean("agreedToTerms", true);
    }

    @After
    public void stopTheServer() {
        server.stop();
    }

    @Test
    public void aTypedCodePairsItsSessionWhoseResultsAreSentAndConfirmed() throws Exception {
        PDMServer.Session session = server.createSession("PDM7", DEFINITIONS, SUITES);
        AftersalesPDMPairingActivity pairing = Robolectric.buildActivity(AftersalesPDMPairingActivity.class).setup().get();
        ((TextView) pairing.findViewById(R.id.pairingCodeTextView)).setText(" PDM7 ");
        // The code was typed with spaces on both sides, and pairing still succeeds, so the spaces
        // are stripped before the lookup.
        pairing.findViewById(R.id.startButton).performClick();

        // Pairing finishes after the server answers, and then starts the home screen; finishing is
        // the signal to wait for.
        TestEnvironment.idleUntil(pairing::isFinishing, 5000);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(AftersalesHomeActivity.class.getName(), home.getComponent().getClassName());
        // The id that the server gave the session is stored under aftersalesSessionID, the key
        // that the results screen sends to.
        assertEquals(session.id, PreferencesManager.getString("aftersalesSessionID", null));
        // The fetched suites replaced the default collection, so its first suite is now pdm_suite.
        TestSuite suite = (TestSuite) TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuites().get(0);
        assertEquals("pdm_suite", suite.getName());

        // the session's manual tests, as Continue runs them once the automatic ones are done
        ProDiagnosticsCore.getInstance().getTestRunController().runTests(suite.getManualTestContainer());
        // Skipping the only manual test ends the run, and the end leads straight to the PDM
        // results screen.
        startedActivity().findViewById(com.raltevex.prodiagnosticscore.R.id.skipButton).performClick();
        Intent resultsIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AftersalesPDMResultsActivity.class.getName(), resultsIntent.getComponent().getClassName());

        AftersalesPDMResultsActivity results = Robolectric.buildActivity(AftersalesPDMResultsActivity.class, resultsIntent).setup().get();
        RecyclerView rows = results.findViewById(R.id.recyclerView);
        // The row shows the localized label of AudioControlTest, the class that the definitions
        // gave VolumeKeys, not the identifier itself.
        assertEquals(app.getString(com.raltevex.prodiagnosticscore.R.string.audio_control_test_label),
                ((TextView) rows.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        // The results screen sends without any click and starts the next screen when the server
        // accepts; the test polls until that start is recorded.
        TestEnvironment.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(AftersalesResultsSentActivity.class.getName(), sent.getComponent().getClassName());
        // The stored results name the test by its session identifier VolumeKeys.
        assertTrue(session.results.get(0).contains("VolumeKeys"));
        AftersalesResultsSentActivity done = Robolectric.buildActivity(AftersalesResultsSentActivity.class, sent).setup().get();
        // The confirmation screen puts its message as the first child of the content view.
        TextView message = (TextView) ((ViewGroup) done.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.results_submitted), message.getText().toString());
    }

    @Test
    public void aCodeThatIsEmptyOrUnknownOrALinkToAClosedSessionIsRefused() {
        AftersalesPDMPairingActivity pairing = Robolectric.buildActivity(AftersalesPDMPairingActivity.class).setup().get();
        // An empty code is refused without reaching the server, so the error is already set when
        // the click returns.
        pairing.findViewById(R.id.startButton).performClick();
        assertEquals(app.getString(R.string.error_empty_pairing_code), text(pairing, R.id.errorTextView));

        ((TextView) pairing.findViewById(R.id.pairingCodeTextView)).setText("NOPE");
        pairing.findViewById(R.id.startButton).performClick();
        String invalid = app.getString(R.string.error_invalid_pairing_code);
        // An unknown code needs an answer from the server first, so the error is awaited.
        TestEnvironment.idleUntil(() -> text(pairing, R.id.errorTextView).equals(invalid), 5000);

        // a link to another session drops the results kept for the stored one
        PreferencesManager.putString("aftersalesSessionID", "earlier-session");
        // The result and its session are made by hand to stand for results kept from an earlier,
        // stored session.
        TestResult earlier = new TestSuiteResult();
        earlier.setTestIdentifier("AudioControlTest");
        earlier.setStartTimestamp();
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.getTestResultContainer().addTestSession(new TestSession());
        controller.getTestResultContainer().addTestResult(earlier);
        PDMServer.Session closed = server.createSession("PDM8", DEFINITIONS, SUITES);
        server.closeSession(closed);
        // The link carries the closed session's id in sessionID; setComponent sends it to whatever
        // activity the manifest resolves it to.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cellmd://pdm?sessionID=" + closed.id));
        link.setComponent(link.resolveActivity(app.getPackageManager()));
        AftersalesPDMPairingActivity linked = Robolectric.buildActivity(AftersalesPDMPairingActivity.class, link).setup().get();
        String closedMessage = app.getString(R.string.error_session_closed);
        TestEnvironment.idleUntil(() -> text(linked, R.id.errorTextView).equals(closedMessage), 5000);
        // The kept results are dropped even though the linked session is refused, while the
        // default checkup_suite stays loaded.
        assertTrue(controller.getTestResultContainer().getTestResults().isEmpty());
        assertEquals("checkup_suite", ((TestSuite) TestSuiteCollectionManager.getInstance().getTestSuiteCollection()
                .getTestSuites().get(0)).getName());
    }

    @Test
    public void theResultsOfAClosedSessionAreRefusedWithoutRetry() throws Exception {
        PDMServer.Session session = server.createSession("PDM9", DEFINITIONS, SUITES);
        server.closeSession(session);
        // The stored id points at the closed session, so the results screen, built without an
        // intent, sends to it.
        PreferencesManager.putString("aftersalesSessionID", session.id);

        AftersalesPDMResultsActivity results = Robolectric.buildActivity(AftersalesPDMResultsActivity.class).setup().get();
        String refused = app.getString(R.string.error_results_session_closed);
        TestEnvironment.idleUntil(() -> text(results, R.id.progressTextView).equals(refused), 5000);
        // A closed session is a final refusal, so no Retry is offered.
        assertEquals(View.GONE, results.findViewById(R.id.retryButton).getVisibility());
        // Back stays blocked until the results are sent
        results.onBackPressed();
        // The activity does not finish on Back while its results are still unsent.
        assertFalse(results.isFinishing());
    }


    /**
     * Casts the view to TextView and returns its text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
