/*
 * Drives the BBRE screens through Robolectric: the EULA, the health, tests and results tabs, the
 * test chooser, the results screen and result submission. Screens are built with Robolectric
 * activity controllers. Each screen that a click starts is taken from the application shadow's
 * queue of started activities by started, which checks its class and sets it up from that intent.
 * Tests that run the volume control test move the waiting screens through pause and stop, then
 * restart, start and resume around passAudioControl, as if the screen were hidden behind the
 * test's screen and then shown again.
 */
package com.raltevex.prodiagnosticscore.gui.bbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.communication.RecordingCommunication;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.gui.AboutActivity;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import java.text.Collator;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import standins.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class BBREScreensTest {

    /**
     * JUnit builds a new instance of this class for each test, so each test gets its own
     * TestEnvironment rule.
     */
    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * The application shadow's record of started activities is what started, the menu checks and
     * the settings check read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The activity that the last screen started, created from its intent as Android would. */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        // getNextStartedActivity removes the oldest recorded start, so each call uses up one
        // start. If nothing was started the intent is null and getComponent throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // laid out and on screen.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * EXTRA_TAB picks the first tab. In these tests, 0 is the health tab, 1 is the tests tab and 2
     * is the results tab.
     */
    private ActivityController<BBRETabActivity> tabs(int tab) {
        return Robolectric.buildActivity(BBRETabActivity.class,
                new Intent(app, BBRETabActivity.class).putExtra(BBRETabActivity.EXTRA_TAB, tab)).setup();
    }

    /**
     * Throws NullPointerException if the id is not in the current layout, and ClassCastException
     * if the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The sticky ACTION_BATTERY_CHANGED that the battery service sends. */
    private void battery(int level, int health) {
        // The scale is fixed at 100, so a level of 45 is expected to show as "45%". Because the
        // broadcast is sticky, receivers that register later still get the last one sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, health));
        // Idling the main looper delivers the broadcast to receivers that are already registered
        // before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the list whose text is the given one. */
    private static int row(ListView list, String text) {
        // A linear scan using equals, so the adapter item must itself equal the String. If several
        // rows share the text, the first one is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        // The failure names the missing text rather than clicking a wrong row.
        throw new AssertionError("no row " + text);
    }

    /** Passes the volume control test on the screen that the controller started, and goes on. */
    private void passAudioControl() throws ClassNotFoundException {
        // The test screen is the one the run controller started. The keys are sent only after
        // awaitPolling returns for the current test.
        Activity test = TestEnvironment.startedActivity();
        TestEnvironment.awaitPolling(ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest());
        // Sends a full press, down then up, of volume up and then of volume down.
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Waits up to 5000 ms for the current test's system result to become PASS before pressing
        // continue.
        TestEnvironment.idleUntil(() -> ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest()
                .getSystemResult() == TestExecutionResult.PASS, 5000);
        test.findViewById(R.id.continueButton).performClick();
    }

    @Test
    public void theEulaIsAcceptedOnceAndThenSkipped() {
        // The same launch intent is used for all three starts, so the only difference between them
        // is what the earlier buttons stored.
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, BBREEULAActivity.class);
        BBREEULAActivity eula = Robolectric.buildActivity(BBREEULAActivity.class, launch).setup().get();
        assertTrue(text(eula, R.id.eulaTextView).startsWith("End-user licence agreement"));
        // Exit stores nothing, so the next start shows the EULA again
        eula.findViewById(R.id.exitButton).performClick();
        // Exit only finishes the screen: no screen follows.
        assertTrue(eula.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        eula = Robolectric.buildActivity(BBREEULAActivity.class, launch).setup().get();
        eula.findViewById(R.id.agreeButton).performClick();
        assertTrue(eula.isFinishing());
        started(BBRETabActivity.class);

        // After agreeing once, a new EULA screen finishes at once without laying out its buttons
        // and goes straight to the tab screen.
        BBREEULAActivity again = Robolectric.buildActivity(BBREEULAActivity.class, launch).setup().get();
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.agreeButton));
        started(BBRETabActivity.class);
    }

    @Test
    public void theHealthTabShowsTheBatteryAndTheDeviceFacts() {
        // The model is set before the program restarts and before the tab screen is built. The
        // title is expected to be "Galaxy S5" and the details to be the raw model string.
        ShadowBuild.setModel("SM-G900T");
        TestEnvironment.restartProgram();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // The phone permission is denied, so the tab screen asks for it when it opens. That
        // request is captured below and answered later.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        battery(45, BatteryManager.BATTERY_HEALTH_GOOD);

        BBRETabActivity tabs = tabs(0).get();
        // The permission request is kept so that the answer at the end goes to the same request.
        Intent permissionRequest = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals("Galaxy S5", text(tabs, R.id.infos_model_title));
        assertEquals("SM-G900T", text(tabs, R.id.infos_model_details));
        assertEquals(Build.VERSION.RELEASE, text(tabs, R.id.infos_os_details));
        assertEquals(app.getString(R.string.sim_card_test_ready), text(tabs, R.id.infos_sim_details));
        assertEquals("45%", text(tabs, R.id.batteryTextView));
        View health = tabs.findViewById(R.id.infos_power_health);
        // getCreatedFromResId tells which drawable resource the background was loaded from:
        // green_dot for good health.
        assertEquals(R.drawable.green_dot, shadowOf(health.getBackground()).getCreatedFromResId());
        // any health but good shows the red dot
        battery(20, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        assertEquals("20%", text(tabs, R.id.batteryTextView));
        assertEquals(R.drawable.red_dot, shadowOf(health.getBackground()).getCreatedFromResId());

        // without the phone permission the IMEI row asks for it and leads to the app's settings
        assertFalse(text(tabs, R.id.infos_imei_details).contains("356938035643809"));
        tabs.findViewById(R.id.infos_imei_relativelayout).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // the user grants it when asked, and the row shows the IMEI
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The names array and the results array are index-aligned, as in a real permission answer.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                new String[] {Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED});
        // Delivers the answer to the tab screen for the captured request, after the permission has
        // actually been granted on the shadow.
        shadowOf(tabs).receiveResult(permissionRequest, Activity.RESULT_OK, answer);
        assertEquals("356938035643809", text(tabs, R.id.infos_imei_details));
    }

    @Test
    public void aTestChosenOnTheTestsTabIsCountedOnTheResultsTabAndListedAsSorted() throws Exception {
        ActivityController<BBRETabActivity> tabs = tabs(1);
        ListView entries = tabs.get().findViewById(R.id.bbreTestsListView);
        // the last entry, under its own header, opens the test chooser
        shadowOf(entries).performItemClick(entries.getAdapter().getCount() - 1);
        // The tab screen is paused and stopped as it would be behind the chooser.
        tabs.pause().stop();
        ActivityController<BBRETestChooserActivity> chooser = started(BBRETestChooserActivity.class);
        ListView tests = chooser.get().findViewById(R.id.testChooserListView);
        // The chooser fills its list on its own thread, so rows are read only after loading ends.
        awaitLoaded();
        // The row is looked up by the name the test reports, not by its class identifier.
        String audioControl = TestFactory.createInstance("AudioControlTest").getName();
        shadowOf(tests).performItemClick(row(tests, audioControl));
        chooser.pause().stop();

        passAudioControl();
        // Brought back after the test screen continues. The chooser then shows one passed test.
        chooser.restart().start().resume();
        assertEquals("1", text(chooser.get(), R.id.results_passed_text));
        chooser.pause().stop().destroy();

        tabs.restart().start().resume();
        // Switching to the results tab builds its views, so the next line polls up to 5000 ms
        // until results_passed_text exists.
        tabs.get().getSupportActionBar().setSelectedNavigationItem(2);
        TestEnvironment.idleUntil(() -> tabs.get().findViewById(R.id.results_passed_text) != null, 5000);
        // The expected text is built from the same format strings, with 1 passed and 0 failed.
        assertEquals(String.format(app.getString(R.string.results_passed_tests), 1), text(tabs.get(), R.id.results_passed_text));
        assertEquals(String.format(app.getString(R.string.results_failed_tests), 0), text(tabs.get(), R.id.results_failed_text));

        // the passed row lists the tests grouped by result, the passed one first, the rest not run
        tabs.get().findViewById(R.id.results_passed_layout).performClick();
        BBRETestChooserActivity sorted = started(BBRETestChooserActivity.class).get();
        ListView rows = sorted.findViewById(R.id.testChooserListView);
        awaitLoaded();
        // With one passed test, the expected rows are the passed header, then the volume control
        // test, then the not-run header.
        assertEquals(app.getString(R.string.passed_tests), rows.getAdapter().getItem(0));
        assertEquals(audioControl, rows.getAdapter().getItem(1));
        assertEquals(app.getString(R.string.not_run_tests), rows.getAdapter().getItem(2));
        // sorted by name there are no headers
        shadowOf(sorted).clickMenuItem(R.id.action_sort_alphabetical);
        // Idling applies the new sort before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each adjacent pair must compare strictly less than zero, so rows are in order with no
        // duplicates and no header text out of place. Lists with 0 or 1 rows pass trivially.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            assertTrue(Collator.getInstance().compare(rows.getAdapter().getItem(i - 1), rows.getAdapter().getItem(i)) < 0);
        }
    }

    /** Waits until the chooser has gathered the tests and their results on its own thread and shown them. */
    private static void awaitLoaded() {
        // Any thread with a stack frame in a nested or anonymous class of the chooser counts as
        // still loading. The check takes a new snapshot of all threads on each poll, up to 20000
        // ms.
        String loader = BBRETestChooserActivity.class.getName() + "$";
        TestEnvironment.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays
                .stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(loader))), 20000);
    }

    /** The tab screen, its suites a suite of the volume control test. */
    private ActivityController<BBRETabActivity> tabsWithTheVolumeSuite(int tab) {
        // A single suite named "volume" holding only the volume control test. It is handled before
        // the tab screen is built, so the tests tab lists it.
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuiteCollection name=\"root\"><TestSuite name=\"volume\">"
                + "<Test class=\"AudioControlTest\"/></TestSuite></TestSuiteCollection>");
        return tabs(tab);
    }

    /** Runs the volume suite from the tests tab, the tab screen waiting behind the test's screen as on a phone. */
    private void runTheVolumeSuiteFrom(ActivityController<BBRETabActivity> tabs) throws ClassNotFoundException {
        ListView entries = tabs.get().findViewById(R.id.bbreTestsListView);
        // The suite is expected at row 1 of the tests list.
        assertEquals("volume", entries.getAdapter().getItem(1));
        shadowOf(entries).performItemClick(1);
        tabs.pause().stop();
        passAudioControl();
        tabs.restart().start().resume();
    }

    @Test
    public void aSuiteChosenOnTheTestsTabRunsAndItsResultsLeadBackToTheResultsTab() throws Exception {
        runTheVolumeSuiteFrom(tabsWithTheVolumeSuite(1));
        // Built directly from an intent, with no extras, after the suite has run.
        BBRETestResultsActivity results = Robolectric.buildActivity(BBRETestResultsActivity.class,
                new Intent(app, BBRETestResultsActivity.class)).setup().get();
        assertEquals("volume", text(results, R.id.test_suite_text));
        assertEquals(String.format(app.getString(R.string.results_passed_tests), 1), text(results, R.id.results_passed_text));
        // Continue is expected to reopen the tab screen on the results tab, index 2, already
        // showing the one passed test.
        shadowOf(results).clickMenuItem(R.id.action_continue);
        BBRETabActivity tabs = started(BBRETabActivity.class).get();
        assertEquals(2, tabs.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(String.format(app.getString(R.string.results_passed_tests), 1), text(tabs, R.id.results_passed_text));

        // the tab screen's menu leads to the legal page and the about screen
        shadowOf(tabs).clickMenuItem(R.id.action_legal);
        // The legal item starts a screen whose data is LEGAL_URL.
        assertEquals(BBRETabActivity.LEGAL_URL, shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(tabs).clickMenuItem(R.id.action_about);
        started(AboutActivity.class);
    }

    @Test
    public void resultsAreSubmittedToTheRecordingServiceAndAFailureIsShown() throws Exception {
        ActivityController<BBRETabActivity> controller = tabsWithTheVolumeSuite(2);
        BBRETabActivity tabs = controller.get();
        View submit = tabs.findViewById(R.id.submitButton);
        // Submit stays disabled while there are no results.
        assertFalse(submit.isEnabled());
        runTheVolumeSuiteFrom(controller);
        assertTrue(submit.isEnabled());

        // the service's setting points at a closed port: the dialog says it failed
        submit.performClick();
        // Right after the click the dialog shows the transmitting message. The failure message may
        // arrive up to 10000 ms later.
        assertEquals(app.getString(R.string.submit_alert_transmitting), dialogMessage());
        TestEnvironment.idleUntil(() -> dialogMessage().equals(app.getString(R.string.submit_alert_error)), 10000);

        RecordingServer server = new RecordingServer();
        // start returns the server's address, which is stored under the recording URL key so the
        // next submit goes there.
        PreferencesManager.putString(RecordingCommunication.KEY_RECORDING_URL, server.start());
        // The finally block stops the server even when an assertion fails.
        try {
            submit.performClick();
            TestEnvironment.idleUntil(() -> dialogMessage().equals(app.getString(R.string.submit_alert_complete)), 10000);
            // Exactly one submission is expected, and it must mention the class of the test that
            // ran.
            assertEquals(1, server.getResults().size());
            assertTrue(server.getResults().get(0).contains("AudioControlTest"));
        } finally {
            server.stop();
        }

        // reset empties the results: nothing left to submit
        tabs.findViewById(R.id.resetButton).performClick();
        assertFalse(submit.isEnabled());
        assertEquals(String.format(app.getString(R.string.results_passed_tests), 0), text(tabs, R.id.results_passed_text));
    }

    private static String dialogMessage() {
        // Reads the message view of the most recently shown dialog, so it reflects the latest
        // state of the submit dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
