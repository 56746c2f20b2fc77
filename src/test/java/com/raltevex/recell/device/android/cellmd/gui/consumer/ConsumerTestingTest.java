/*
 * Runs the consumer flow end to end: from the launcher into ConsumerHomeActivity, then running the
 * buttons suite by Run all or from its grid. It checks the results on the home card and bar,
 * opens, sorts and resets the results screen, opens the certificate tutorial, tries billing, and
 * auto-submits results to a MobileRecordingServer. Setup marks the device known and the terms
 * agreed, launches MainActivity, builds the home from the intent that it starts and waits for the
 * buttons card. finishTest passes each test by dispatching the keys listed in KEYS, or fails it
 * when none are listed. backToHome pauses and resumes the home, as it would come back once the
 * test screens close, so the home refreshes its views.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import static com.raltevex.prodiagnosticscore.TestEnvironment.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.communication.MobileRecordingCommunication;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.CellMD;
import com.raltevex.recell.device.android.cellmd.MainActivity;
import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.billing.BillingManager;
import com.raltevex.recell.device.android.cellmd.gui.AboutActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standins.MobileRecordingServer;

@RunWith(RobolectricTestRunner.class)
public class ConsumerTestingTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /** The keys that pass the tests of the buttons suite; the power button has none here. */
    private static final Map<String, int[]> KEYS = new HashMap<>();
    static {
        KEYS.put("VolumeUpButtonTest", new int[] {KeyEvent.KEYCODE_VOLUME_UP});
        KEYS.put("VolumeDownButtonTest", new int[] {KeyEvent.KEYCODE_VOLUME_DOWN});
        KEYS.put("AudioControlTest", new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN});
        KEYS.put("BackButtonTest", new int[] {KeyEvent.KEYCODE_BACK});
        KEYS.put("TaskManagerButtonTest", new int[] {KeyEvent.KEYCODE_APP_SWITCH});
    }
    /**
     * The zero-based grid position of the button that these tests tap; the test it starts passes
     * with the keys in KEYS.
     */
    private static final int AUDIO_CONTROL_BUTTON = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ConsumerHomeActivity> home;
    private TestRunController controller;

    @Before
    public void startFromTheLauncher() {
        // These preferences must be set before MainActivity starts, so the launcher takes a known
        // device past first start and the terms.
        PreferencesManager.putString("udi", "known-device");
        PreferencesManager.putBoolean("appFirstTimeStartup", false);
        PreferencesManager.putBoolean("agreedToTerms", true);
        // The launch intent is the one the launcher would send, so MainActivity's routing runs as
        // on a device.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The home is built from the intent that MainActivity started, not from a new one.
        home = Robolectric.buildActivity(ConsumerHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The list fills after setup, so setup waits until the buttons card can be found.
        TestEnvironment.idleUntil(() -> card() != null, 5000);
        // The controller is read once here; every test and helper uses this same instance.
        controller = ProDiagnosticsCore.getInstance().getTestRunController();
    }

    @org.junit.Test
    public void runAllRunsTheSuiteToItsEndAndItsButtonsAndTheBarShowTheResults() throws Exception {
        // Tapping the card expands it and shows Run all.
        click(card().findViewById(R.id.clickableContent));
        click(card().findViewById(R.id.runAllTestsButton));
        // Each finished test moves on to the next. A test with no keys in KEYS, the power
        // button's, is failed, and the loop ends when no test is current.
        while (controller.getCurrentTest() != null) {
            finishTest(startedActivity(), KEYS.get(controller.getCurrentTest().getIdentifier()));
        }
        backToHome();

        GridView grid = card().findViewById(R.id.gridView);
        // The grid has six buttons: the first, whose test was failed, and five that passed with
        // their keys.
        assertEquals(6, grid.getChildCount());
        assertEquals(R.drawable.test_button_fail, buttonBackground(0));
        for (int i = 1; i < 6; i++) {
            assertEquals(R.drawable.test_button_pass, buttonBackground(i));
        }
        // A single failed test marks the whole card as failed.
        assertEquals(R.drawable.status_fail, imageOf(card().findViewById(R.id.resultImageView)));
        assertEquals(View.VISIBLE, view(R.id.testResultsBar).getVisibility());
        // The bar's counts are 5 passed and 1 failed, matching the grid.
        assertEquals("5", text(view(R.id.testResultsBar), R.id.testsPassedTextView));
        assertEquals("1", text(view(R.id.testResultsBar), R.id.testsFailedTextView));
    }

    @org.junit.Test
    public void aGridButtonRunsItsTestAndAResetFromTheBarClearsIt() throws Exception {
        runFromGrid(AUDIO_CONTROL_BUTTON);
        // One grid run makes exactly one test session.
        assertEquals(1, controller.getTestResultContainer().getTestSessions().size());
        assertEquals(R.drawable.test_button_pass, buttonBackground(AUDIO_CONTROL_BUTTON));
        // the suite is not complete yet
        assertEquals(R.drawable.arrow_expand, imageOf(card().findViewById(R.id.resultImageView)));
        assertEquals("1", text(view(R.id.testResultsBar), R.id.testsPassedTextView));
        assertEquals("0", text(view(R.id.testResultsBar), R.id.testsFailedTextView));

        // the bar opens the results, whose reset the list then shows
        click(view(R.id.testResultsBar));
        // The for-result intent is kept, so its result can be delivered back to the home later.
        Intent resultsIntent = shadowOf(home.get()).peekNextStartedActivityForResult().intent;
        ConsumerTestResultsActivity results = (ConsumerTestResultsActivity) startedActivity();
        shadowOf(results).clickMenuItem(R.id.action_reset_results);
        // Reset reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
        // Delivering the result to the home is what makes it clear its grid and hide the bar.
        shadowOf(home.get()).receiveResult(resultsIntent, Activity.RESULT_OK, null);
        backToHome();
        // The plain background means that the button's test has no result.
        assertEquals(R.drawable.test_button, buttonBackground(AUDIO_CONTROL_BUTTON));
        assertEquals(View.GONE, view(R.id.testResultsBar).getVisibility());

        // tapping the card again folds it
        click(card().findViewById(R.id.clickableContent));
        // A second tap folds the card, which hides Run all again.
        assertEquals(View.GONE, card().findViewById(R.id.runAllTestsButton).getVisibility());
    }

    @org.junit.Test
    public void theCheckupOpensTheResultsWhichSortAndReset() throws Exception {
        // The checkup starts with RootCheckTest.
        click(view(R.id.checkupContent));
        Activity rootCheck = startedActivity();
        Test test = controller.getCurrentTest();
        assertEquals("RootCheckTest", test.getIdentifier());
        // this phone's build is no release build
        TestEnvironment.idleUntil(() -> test.getSystemResult() == TestExecutionResult.FAIL, 5000);
        // Continue after the root check starts the next test.
        click(rootCheck.findViewById(com.raltevex.prodiagnosticscore.R.id.continueButton));
        // the version test passes on to the storage test, whose screen the user leaves for the home
        startedActivity();
        // The version test moves on without input, so the test waits for the storage test to
        // become current.
        TestEnvironment.idleUntil(() -> "StorageCapacityTest".equals(controller.getCurrentTest().getIdentifier()), 5000);
        Activity storage = startedActivity();
        // Leaving from the test menu asks first, and confirming ends the run.
        shadowOf(storage).clickMenuItem(com.raltevex.prodiagnosticscore.R.id.testSettingsHome);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // No test is current afterwards, and the home was started.
        assertNull(controller.getCurrentTest());
        assertEquals(ConsumerHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        backToHome();
        // With no run in progress, the home's navigation cover is hidden.
        assertEquals(View.GONE, view(R.id.testingNavigationCover).getVisibility());
        // Back at the home after the aborted checkup, the results screen is the next activity
        // started.
        ConsumerTestResultsActivity results = (ConsumerTestResultsActivity) startedActivity();
        RecyclerView rows = results.findViewById(R.id.recyclerView);
        // by result: the failed root check before the tests without a result
        String rootCheckName = test.getName();
        // Sorted by result, the failed root check comes first and a test with no result comes
        // last.
        assertEquals(rootCheckName, rowText(rows, 0));
        assertEquals(R.drawable.status_fail, rowIcon(rows, 0));
        assertEquals(R.drawable.result_incomplete, rowIcon(rows, rows.getAdapter().getItemCount() - 1));

        // Alphabetical order must match natural String ordering, and then the root check is no
        // longer first.
        shadowOf(results).clickMenuItem(R.id.action_sort_alphabetical);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(rowText(rows, i));
        }
        List<String> sorted = new ArrayList<>(names);
        // Passing null sorts by the Strings' natural order.
        sorted.sort(null);
        assertEquals(sorted, names);
        assertFalse(rootCheckName.equals(names.get(0)));

        // Sorting by result again brings the root check back to the top.
        shadowOf(results).clickMenuItem(R.id.action_sort_result);
        assertEquals(rootCheckName, rowText(rows, 0));

        // Reset shows every row without a result and empties the result container.
        shadowOf(results).clickMenuItem(R.id.action_reset_results);
        assertEquals(R.drawable.result_incomplete, rowIcon(rows, 0));
        assertTrue(controller.getTestResultContainer().getTestResults().isEmpty());

        // The menu opens About and Help as separate activities.
        shadowOf(results).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(results).clickMenuItem(R.id.action_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @org.junit.Test
    public void theCertificateTutorialOpensFromTheResultsAndNothingIsBought() throws Exception {
        runFromGrid(AUDIO_CONTROL_BUTTON);
        click(view(R.id.testResultsBar));
        ConsumerTestResultsActivity results = (ConsumerTestResultsActivity) startedActivity();

        // More info opens the certificate tutorial, and Skip finishes it.
        click(results.findViewById(R.id.moreInfoTextView));
        CertificateTutorialActivity tutorial = (CertificateTutorialActivity) startedActivity();
        click(tutorial.findViewById(R.id.skip));
        assertTrue(tutorial.isFinishing());

        // Buy now starts no activity.
        click(results.findViewById(R.id.buyNowTextView));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the store has no purchase for this user, and buying ends without one
        BillingManager billing = CellMD.getInstance().getBillingManager();
        // One list collects both callbacks, so an empty list means that neither fired.
        List<Object> updates = new ArrayList<>();
        billing.setBillingUpdatesListener(new BillingManager.BillingUpdatesListener() {
            @Override
            public void onPurchasesUpdated(List<com.android.billingclient.api.Purchase> purchases, int responseCode) {
                updates.add(purchases);
            }

            @Override
            public void onErrorResponseReceived(int errorCode) {
                updates.add(errorCode);
            }
        });
        // Starting a monthly non-renewing in-app purchase gives no callback at once and no days of
        // subscription.
        billing.initiatePurchaseFlow(results, BillingManager.SKU_SUBSCRIPTION_MONTHLY_NONRENEWING, "inapp");
        assertTrue(updates.isEmpty());
        assertEquals(0, billing.getSubscriberDaysLeft());
    }

    @org.junit.Test
    public void newResultsAreSubmittedOnceWhenAutoSubmitIsOn() throws Exception {
        MobileRecordingServer server = new MobileRecordingServer();
        PreferencesManager.putString(MobileRecordingCommunication.KEY_MOBILE_RECORDING_URL, server.start());
        // Auto submit must be on before the run, so its end triggers the send.
        ProDiagnosticsCore.getInstance().setAutoSubmit(true);
        try {
            runFromGrid(AUDIO_CONTROL_BUTTON);
            // Success shows up only as a log message, so the test polls the logs for it.
            TestEnvironment.idleUntil(() -> logged("Results submitted successfully"), 5000);
            // The server keeps results per client id; exactly one submission arrived.
            List<String> received = server.getResults("YOUR_CLIENT_ID");
            assertEquals(1, received.size());
            // The XML sent equals the container's current XML.
            assertEquals(controller.getTestResultContainer().getXml(), received.get(0));

            // the same results are not sent again
            backToHome();
            // After returning home, the exact message "Submitting results" appears only once, so
            // results already sent are not sent again.
            assertEquals(1, ShadowLog.getLogs().stream().filter(log -> "Submitting results".equals(log.msg)).count());
        } finally {
            server.stop();
        }
    }

    @org.junit.Test
    public void resultsThatFailedToSendAreSentOnTheNextVisit() throws Exception {
        // the service is down: its setting points at a closed port
        ProDiagnosticsCore.getInstance().setAutoSubmit(true);
        // With no server at the stored URL, the send after this run fails.
        runFromGrid(AUDIO_CONTROL_BUTTON);
        TestEnvironment.idleUntil(() -> logged("Failed to submit results"), 5000);

        MobileRecordingServer server = new MobileRecordingServer();
        PreferencesManager.putString(MobileRecordingCommunication.KEY_MOBILE_RECORDING_URL, server.start());
        // The static instance field is cleared after the URL changes; only then does the next
        // visit's send reach this server.
        ReflectionHelpers.setStaticField(MobileRecordingCommunication.class, "instance", null);
        try {
            // Returning home sends the results that failed before.
            backToHome();
            TestEnvironment.idleUntil(() -> logged("Results submitted successfully"), 5000);
            assertEquals(1, server.getResults("YOUR_CLIENT_ID").size());
        } finally {
            server.stop();
        }
    }

    /** Runs the buttons suite's test from its grid button and passes it with its keys. */
    private void runFromGrid(int button) throws Exception {
        // The card is expanded first, since the grid is reached only through it.
        click(card().findViewById(R.id.clickableContent));
        click(((GridView) card().findViewById(R.id.gridView)).getChildAt(button));
        finishTest(startedActivity(), KEYS.get(controller.getCurrentTest().getIdentifier()));
        // A single grid test leaves no test current once it finishes.
        assertNull(controller.getCurrentTest());
        backToHome();
    }

    /** Passes the test with its keys, or fails it when no key passes it. */
    private void finishTest(Activity activity, int[] keys) {
        // No keys means that the test cannot be passed here, so it is failed.
        if (keys == null) {
            // an objective test offers its fail button after a while
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            click(activity.findViewById(com.raltevex.prodiagnosticscore.R.id.failButton));
            return;
        }
        Test test = controller.getCurrentTest();
        // The keys are sent only after awaitPolling, once the test waits for input.
        TestEnvironment.awaitPolling(test);
        for (int key : keys) {
            // Each key is a down then an up event, sent in the listed order.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Continue is tapped only after the test has recorded a pass.
        TestEnvironment.idleUntil(() -> test.getSystemResult() == TestExecutionResult.PASS, 5000);
        click(activity.findViewById(com.raltevex.prodiagnosticscore.R.id.continueButton));
    }

    /** The home comes to the front again once the test screens are gone. */
    private void backToHome() {
        // Pausing and resuming runs the home's resume work, and idling lets what it posted run.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card of the buttons suite, whose tests the keys pass. */
    private View card() {
        RecyclerView list = home.get().findViewById(R.id.recyclerView);
        // A list with no adapter has no card yet, so this returns null, which the setup wait polls
        // for.
        if (list.getAdapter() == null) {
            return null;
        }
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // Rows off screen have no holder, so the list scrolls to the position, idles and looks
            // again.
            if (holder == null) {
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                holder = list.findViewHolderForAdapterPosition(position);
            }
            // The card is matched by its title, so its position in the list does not matter.
            if (holder != null && text(holder.itemView, R.id.titleTextView).equals("Buttons and keys")) {
                return holder.itemView;
            }
        }
        return null;
    }

    private View view(int id) {
        return home.get().findViewById(id);
    }

    private int buttonBackground(int button) {
        View cell = ((GridView) card().findViewById(R.id.gridView)).getChildAt(button);
        return shadowOf(((ImageView) cell.findViewById(R.id.testImage)).getBackground()).getCreatedFromResId();
    }

    private static int imageOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A row of the results list as the list binds it. */
    private static RecyclerView.ViewHolder row(RecyclerView rows, int position) {
        // A new holder is made and bound for each call, so any position can be read whether or not
        // it is on screen.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    private static String rowText(RecyclerView rows, int position) {
        return text(row(rows, position).itemView, R.id.textView);
    }

    private static int rowIcon(RecyclerView rows, int position) {
        return imageOf(row(rows, position).itemView.findViewById(R.id.resultImageView));
    }


    private static boolean logged(String message) {
        // Matches any log message containing the text and ignores entries with a null message.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains(message));
    }

    private static void click(View view) {
        view.performClick();
        // Idles after the click, so whatever it posted has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
