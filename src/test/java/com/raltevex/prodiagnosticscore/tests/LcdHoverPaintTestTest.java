/*
 * Checks the hover paint test under Robolectric's native graphics mode. In the first case, the
 * descriptor approves HOVER and Start is pressed. Touch painting is shown to have no effect, then
 * hover events sweep the whole decor view in a 16 px grid until the test passes with its label and
 * the pass HTML. In the second case, air_view_mode is 0, the Start button is hidden behind a
 * dialog, and pressing the dialog's negative button fails the test with the air view mode message.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LcdHoverPaintTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void hoveringOverTheWholeScreenPasses() {
        // HOVER is approved before the run starts, so the test finds the approval when it opens.
        DisplayTestRun.deviceDescriptorApproves("HOVER");
        DisplayTestRun run = DisplayTestRun.start("LcdHoverPaintTest");
        Activity activity = run.activity();
        activity.findViewById(R.id.startButton).performClick();
        TestEnvironment.idleUntil(() -> true, 0);

        // touches do not paint in this test
        LcdPaintTestTest.paint(activity, 1.0f);
        // A full touch paint at 1.0 still leaves the verdict open.
        assertEquals(TestResult.TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Sends hover moves at every point 16 px apart across the decor view, all with the same
        // down time. For example, a view 320 px wide gets x = 0, 16, …, 304, which is 20 points
        // per row.
        for (int y = 0; y < root.getHeight(); y += 16) {
            for (int x = 0; x < root.getWidth(); x += 16) {
                hover(activity, t, MotionEvent.ACTION_HOVER_MOVE, x, y);
            }
        }
        // A hover exit at the bottom-right corner ends the sweep. The pass is then polled for up
        // to 3000 ms.
        hover(activity, t, MotionEvent.ACTION_HOVER_EXIT, root.getWidth() - 1, root.getHeight() - 1);
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        assertEquals(activity.getString(R.string.lcd_hover_paint_test_label) + " - " + activity.getString(R.string.pass_html),
                run.test.getResultString());
    }

    @org.junit.Test
    public void aPenOnlyAirViewModeAsksForTheSettingAndCancellingFails() {
        // Writes the setting as the string 0 before the run starts, so the test reads it when it
        // opens.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "air_view_mode", "0");
        DisplayTestRun.deviceDescriptorApproves("HOVER");
        DisplayTestRun run = DisplayTestRun.start("LcdHoverPaintTest");
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);

        Dialog popup = ShadowDialog.getLatestDialog();
        // While the dialog is up the Start button is GONE, so hovering cannot begin.
        assertEquals(View.GONE, activity.findViewById(R.id.startButton).getVisibility());
        ((AlertDialog) popup).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The failure is polled for up to 3000 ms and must show the air view mode message.
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.FAIL, 3000);
        assertEquals(activity.getString(R.string.lcd_hover_paint_test_settings_air_view_mode_fail), run.test.getResultString());
    }

    /**
     * Builds a hover event with a touchscreen source, stamped with the current uptime, and sends
     * it through dispatchGenericMotionEvent, which is the dispatch path for hover actions. The
     * event is then recycled, because MotionEvent.obtain takes events from a shared pool.
     */
    private static void hover(Activity activity, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        activity.dispatchGenericMotionEvent(event);
        event.recycle();
    }
}
