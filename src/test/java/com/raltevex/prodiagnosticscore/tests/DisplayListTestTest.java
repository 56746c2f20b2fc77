/*
 * Covers the list picker test and the carrier selection test, which share one activity whose start
 * button opens a dialog listing names. Each case loads device arguments through the core as an
 * Arguments document, starts the test with DisplayTestRun.start, and waits on the main looper for
 * the result string or system result. pick opens the dialog and taps one row. A pick turns the
 * result to PASS and shows the name in the panel, and the pass button stores that name in the
 * test's info.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Info;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The list picker and the carrier test, which share the list activity and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class DisplayListTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void pickingFromTheListPassesAndSavesThePick() {
        // The ampersand is escaped for the XML, so the list holds two names, AT&T and Verizon.
        deviceArguments("<Argument name=\"CarrierNamesList\" type=\"String\" value=\"AT&amp;T,Verizon\"/>");
        DisplayTestRun run = DisplayTestRun.start("DisplayListTest");
        Activity activity = run.activity();
        // The prompt appears once the test has read its list; a pick made before that would find
        // no list.
        TestEnvironment.idleUntil(() -> "Select the carrier of this device.".equals(run.test.getResultString()), 3000);

        pick(activity, 1);
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        assertEquals("Verizon", ((TextView) activity.findViewById(R.id.panelTextView)).getText().toString());
        activity.findViewById(R.id.passButton).performClick();
        // The stored info keeps the argument's name, CarrierNamesList, with the picked name as its
        // value.
        Info saved = run.test.getTestInfo().get(0);
        assertEquals("CarrierNamesList=Verizon", saved.getName() + "=" + saved.getValue());
    }

    @org.junit.Test
    public void anEmptyListPassesWithAConfigurationError() {
        // With no list argument the test still passes, with the configuration error as its text,
        // and pressing start opens no dialog.
        DisplayTestRun run = DisplayTestRun.start("DisplayListTest");
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        assertEquals(activity.getString(R.string.display_list_test_config_error), run.test.getResultString());
        activity.findViewById(R.id.startButton).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @org.junit.Test
    public void aKnownCarrierArgumentIsNamedAndPasses() {
        // A carrier code the test knows is shown by its display name, here tmobile-us as T-Mobile,
        // with no pick needed.
        deviceArguments("<Argument name=\"CarrierName\" type=\"String\" value=\"tmobile-us\"/>");
        DisplayTestRun run = DisplayTestRun.start("CarrierSelectionTest");
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        assertEquals("T-Mobile", ((TextView) activity.findViewById(R.id.panelTextView)).getText().toString());
        activity.findViewById(R.id.passButton).performClick();
        assertEquals("T-Mobile", run.test.getTestInfo().get(0).getValue());
    }

    @org.junit.Test
    public void anUnknownCarrierWaitsForAPick() throws InterruptedException {
        deviceArguments("<Argument name=\"CarrierNamesList\" type=\"String\" value=\"AT&amp;T,Verizon\"/>");
        DisplayTestRun run = DisplayTestRun.start("CarrierSelectionTest");
        Activity activity = run.activity();
        // the device's properties name no carrier
        TestEnvironment.idleUntil(() -> !run.test.getResultString().isEmpty(), 3000);
        assertEquals(activity.getString(R.string.carrier_name_test_not_found), run.test.getResultString());
        assertEquals(activity.getString(R.string.carrier_name_test_na), ((TextView) activity.findViewById(R.id.panelTextView)).getText().toString());
        assertEquals(TestResult.TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        // Row 0 is AT&T, shown unescaped in the panel.
        pick(activity, 0);
        assertEquals(TestResult.TestExecutionResult.PASS, run.test.getSystemResult());
        assertEquals("AT&T", ((TextView) activity.findViewById(R.id.panelTextView)).getText().toString());
    }

    /**
     * Wraps the fragments in an Arguments root and hands them to the core as device arguments;
     * call it before the test starts so it can read them.
     */
    static void deviceArguments(String arguments) {
        ProDiagnosticsCore.getInstance().handleDeviceArguments("<Arguments>" + arguments + "</Arguments>");
    }

    /** Opens the list with the start button and taps one row. */
    static void pick(Activity activity, int position) {
        // the list opens once the test's state thread has made it
        TestEnvironment.idleUntil(() -> {
            // Clicked again on each try, because a click before the list exists opens nothing;
            // idling the main looper lets the dialog show before it is checked.
            activity.findViewById(R.id.startButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 5000);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes the row's view, with the position as both position and id, so the list's item
        // click listener gets the call a tap would make.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A condition that is already true, so the main looper gets one pass and the pick's
        // effects are in place before the caller asserts.
        TestEnvironment.idleUntil(() -> true, 0);
    }
}
