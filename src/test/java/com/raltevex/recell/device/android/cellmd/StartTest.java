/*
 * Tests the start of the app on Robolectric: the launcher activity hands over to the consumer
 * home, which lists the buildable suites, asks for the terms and opens the tutorial on the first
 * start. Further tests walk the terms dialog and page, the home's menu, and the UDI request to a
 * local fingerprint server for an answer, a refusal and no server. Each test builds activities
 * separately with Robolectric and reads the intents they start and the dialogs they show. Results
 * are read back from PreferencesManager and the log.
 */
package com.raltevex.recell.device.android.cellmd;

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
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.communication.FingerprintCommunication;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.gui.AboutActivity;
import com.raltevex.recell.device.android.cellmd.gui.TutorialActivity;
import com.raltevex.recell.device.android.cellmd.gui.consumer.ConsumerEULAActivity;
import com.raltevex.recell.device.android.cellmd.gui.consumer.ConsumerHomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standins.FingerprintServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    // a suite that cannot be built, then one that can: the home lists only the second
    private static final String SUITES = "<TestSuiteCollection version=\"4.3\">"
            + "<TestSuite name=\"display_suite\"><Test class=\"NoSuchTest\"/></TestSuite><TestSuite name=\"buttons_suite\">"
            + "<icon>images/test_suite_icons/test_suite_icon_buttons.png</icon><Test class=\"AudioControlTest\"/>"
            + "</TestSuite></TestSuiteCollection>";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startedBefore() {
        // the home looks the UDI up only while none is stored, and opens the tutorial on the first
        // start only; the tests of those remove the values
        PreferencesManager.putString("udi", "known-device");
        PreferencesManager.putBoolean("appFirstTimeStartup", false);
    }

    @Test
    public void launcherReachesHomeWithItsTabTermsAndTutorialOnce() {
        // Without this flag the home treats the start as the first one and opens the tutorial.
        PreferencesManager.remove("appFirstTimeStartup");
        // Loads the suite collection before the home is built, so the home lists from it.
        ProDiagnosticsCore.getInstance().handleTestSuites(SUITES);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The launcher activity finishes itself after starting the home.
        assertTrue(main.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ConsumerHomeActivity.class.getName(), home.getComponent().getClassName());

        ConsumerHomeActivity activity = Robolectric.buildActivity(ConsumerHomeActivity.class, home).setup().get();
        // The list fills after setup, so the test idles until its first title view exists.
        TestEnvironment.idleUntil(() -> activity.findViewById(R.id.titleTextView) != null, 5000);
        // Only the buttons suite could be built, shown under the title "Buttons and keys".
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Buttons and keys", text(activity, R.id.titleTextView));
        // agreedToTerms is not stored, so the terms dialog opens.
        assertEquals(app.getString(R.string.consumer_eula_dialog_message), dialogMessage());
        assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the next start: no tutorial
        Robolectric.buildActivity(ConsumerHomeActivity.class).setup();
        // The first start stored the flag, so nothing is started this time.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void agreeingToTheTermsIsRemembered() {
        Robolectric.buildActivity(ConsumerHomeActivity.class).setup();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button stores the agreement.
        click(terms.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(PreferencesManager.getBoolean("agreedToTerms", false));

        Robolectric.buildActivity(ConsumerHomeActivity.class).setup();
        // The second home shows no new dialog, so the latest one is still the first.
        assertEquals(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeingShowsANoticeThenTheTermsAgain() {
        Robolectric.buildActivity(ConsumerHomeActivity.class).setup();
        // The negative button replaces the terms with a notice, whose positive button brings the
        // terms back without storing anything.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(app.getString(R.string.consumer_eula_dialog_message_disagree), dialogMessage());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.consumer_eula_dialog_message), dialogMessage());
        assertFalse(PreferencesManager.getBoolean("agreedToTerms", false));
    }

    @Test
    public void termsPageAgreesOrRefusesForTheHome() {
        ActivityController<ConsumerHomeActivity> home = Robolectric.buildActivity(ConsumerHomeActivity.class).setup();
        // The neutral button opens the terms page for a result.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        Intent eula = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(ConsumerEULAActivity.class.getName(), eula.getComponent().getClassName());

        // refusing on the page counts as disagreeing
        ConsumerEULAActivity page = Robolectric.buildActivity(ConsumerEULAActivity.class, eula).setup().get();
        click(page.findViewById(R.id.disagreeButton));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        // The page and the home are built apart, so the cancelled result is handed to the home by
        // calling onActivityResult directly.
        home.get().onActivityResult(ConsumerHomeActivity.EULA_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.consumer_eula_dialog_message_disagree), dialogMessage());

        page = Robolectric.buildActivity(ConsumerEULAActivity.class, eula).setup().get();
        click(page.findViewById(R.id.agreeButton));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Agreeing on the page stores the agreement itself.
        assertTrue(PreferencesManager.getBoolean("agreedToTerms", false));

        // once agreed, the page is only read
        page = Robolectric.buildActivity(ConsumerEULAActivity.class, eula).setup().get();
        // With the agreement stored the buttons container is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.buttonsContainer).getVisibility());
    }

    @Test
    public void menuOpensAboutAndHelpWhoseTutorialItemOpensTheTutorial() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the home intent the launcher started, so the reads below see only the menu's
        // starts.
        shadowOf(app).getNextStartedActivity();
        ConsumerHomeActivity home = Robolectric.buildActivity(ConsumerHomeActivity.class).setup().get();

        shadowOf(home).clickMenuItem(R.id.consumerModeAbout);
        Intent about = shadowOf(app).getNextStartedActivity();
        Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("1.0.4", text(aboutActivity, R.id.versionNameTextView));

        shadowOf(home).clickMenuItem(R.id.consumerModeHelp);
        Intent help = shadowOf(app).getNextStartedActivity();
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // HelpActivity comes from the diagnostics core, so its menu id is taken from that
        // package's R.
        shadowOf(helpActivity).clickMenuItem(com.raltevex.prodiagnosticscore.R.id.tutorial);
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        TutorialActivity tutorialActivity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        click(tutorialActivity.findViewById(R.id.skip));
        // Skip finishes the tutorial.
        assertTrue(tutorialActivity.isFinishing());
    }

    @Test
    public void homeStoresTheUdiThatTheServerAnswers() throws Exception {
        // With no UDI stored the home asks the server for one.
        PreferencesManager.remove("udi");
        FingerprintServer server = new FingerprintServer();
        PreferencesManager.putString(FingerprintCommunication.KEY_FINGERPRINT_URL, server.start());
        try {
            Robolectric.buildActivity(ConsumerHomeActivity.class).setup();
            TestEnvironment.idleUntil(() -> PreferencesManager.getString("udi", null) != null, 5000);
            // The answer must be 36 characters of lowercase hex and hyphens.
            assertTrue(PreferencesManager.getString("udi", null).matches("[0-9a-f-]{36}"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void nothingIsStoredWhenTheServerRefuses() throws Exception {
        PreferencesManager.remove("udi");
        FingerprintServer server = new FingerprintServer();
        // the server has no such path
        PreferencesManager.putString(FingerprintCommunication.KEY_FINGERPRINT_URL, server.start() + "unknown/");
        try {
            Robolectric.buildActivity(ConsumerHomeActivity.class).setup();
            // Waiting for the log line shows the answer has been handled before the absent UDI is
            // checked.
            TestEnvironment.idleUntil(() -> logged("getUDI call was unsuccessful"), 5000);
            assertNull(PreferencesManager.getString("udi", null));
        } finally {
            server.stop();
        }
    }

    @Test
    public void nothingIsStoredWhenTheServerIsGone() throws Exception {
        PreferencesManager.remove("udi");
        FingerprintServer server = new FingerprintServer();
        PreferencesManager.putString(FingerprintCommunication.KEY_FINGERPRINT_URL, server.start());
        // Stopped before the home starts, so the request cannot connect; the log then reads
        // "failed" rather than "unsuccessful".
        server.stop();
        Robolectric.buildActivity(ConsumerHomeActivity.class).setup();
        TestEnvironment.idleUntil(() -> logged("getUDI call failed"), 5000);
        assertNull(PreferencesManager.getString("udi", null));
    }

    private static void click(View view) {
        // Click handlers may post work, so the main looper is idled before the caller checks their
        // effects.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String message) {
        // Log entries with no message are skipped; a match anywhere in a message counts.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains(message));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // Assumes the latest dialog is an AlertDialog and reads its platform message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
