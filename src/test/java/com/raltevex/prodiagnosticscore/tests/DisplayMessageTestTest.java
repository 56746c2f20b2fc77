/*
 * Checks the message test, which shows its message and passes at once. Two arguments, given at
 * start as a definition's own would be, add to this. buttonAction shows a start button that
 * launches an intent with that action. stringToCopy puts a string on the clipboard.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayMessageTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void theMessageShowsAndPasses() {
        DisplayTestRun run = DisplayTestRun.start("DisplayMessageTest");
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        // The message comes from the shipped definition, and with no buttonAction the start button
        // stays hidden.
        assertEquals("Check the device for visible damage.", run.test.getResultString());
        // no action to start
        assertEquals(View.GONE, activity.findViewById(R.id.startButton).getVisibility());
    }

    @org.junit.Test
    public void theButtonStartsItsActionAndTheStringIsCopied() {
        DisplayTestRun run = DisplayTestRun.start("DisplayMessageTest",
                new Argument("buttonAction", "String", "android.settings.SETTINGS"),
                new Argument("stringToCopy", "String", "ABC-123"));
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        // The string is already on the clipboard before any button is pressed.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.startButton).performClick();
        // The press starts an activity with the given action from the test's activity. It then
        // empties the result text and hides the button again.
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("", run.test.getResultString());
        assertEquals(View.GONE, activity.findViewById(R.id.startButton).getVisibility());
    }

    @org.junit.Test
    public void anActionThatNothingHandlesShowsTheError() {
        // Makes a launch fail when no activity handles its intent; otherwise the shadow accepts
        // any action and the error text could never appear.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DisplayTestRun run = DisplayTestRun.start("DisplayMessageTest",
                new Argument("buttonAction", "String", "com.example.NO_SUCH_ACTION"));
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);

        activity.findViewById(R.id.startButton).performClick();
        // The failed launch puts the error string in place of the message.
        assertEquals(activity.getString(R.string.display_message_test_error), run.test.getResultString());
    }
}
