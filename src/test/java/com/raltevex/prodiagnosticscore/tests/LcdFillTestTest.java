/*
 * Drives the LCD fill test by dispatching synthetic swipes to its activity and reading the
 * background colour of the test layout. Left swipes step forward through the five entries of
 * expected, and the test passes only after all of them have been shown. One more left swipe
 * returns to the screen with the button bar. Right swipes step backwards and a downward swipe
 * leaves the test screen, so showing only some colours leaves the verdict INCOMPLETE.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LcdFillTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void swipingThroughEveryColourPasses() {
        DisplayTestRun run = started();
        Activity activity = run.activity();
        View layout = activity.findViewById(R.id.testRelativeLayout);

        // The colours in the order that left swipes show them. Each swipe is checked against the
        // next entry.
        int[] expected = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000};
        for (int i = 0; i < expected.length; i++) {
            // Checked before every swipe, so the test cannot pass before the fifth colour has been
            // shown.
            assertNotEquals(TestResult.TestExecutionResult.PASS, run.test.getSystemResult());
            swipe(activity, -1);
            assertEquals(expected[i], ((ColorDrawable) layout.getBackground()).getColor());
        }
        // The pass may come after the fifth colour rather than with it, so it is polled for up to
        // 3000 ms.
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        // the next swipe leaves the colours for the test screen again
        swipe(activity, -1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonBar).getVisibility());
    }

    @org.junit.Test
    public void verticalSwipesAndUnseenColoursDoNotPass() throws InterruptedException {
        DisplayTestRun run = started();
        Activity activity = run.activity();
        View layout = activity.findViewById(R.id.testRelativeLayout);

        // The downward swipe leaves the button bar visible, so it did not start the colours.
        swipe(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonBar).getVisibility());
        // right swipes go backwards: black, then white; red, green and blue are never shown
        swipe(activity, 1);
        // The first right swipe wraps round to the last entry of the sequence, and the second goes
        // back to the entry before it.
        assertEquals(0xFF000000, ((ColorDrawable) layout.getBackground()).getColor());
        swipe(activity, 1);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) layout.getBackground()).getColor());
        // Sleeps 1200 ms of real time and then runs pending work once, so that any verdict due
        // after a delay would show up before the INCOMPLETE check.
        Thread.sleep(1200);
        TestEnvironment.idleUntil(() -> true, 0);
        assertEquals(TestResult.TestExecutionResult.INCOMPLETE, run.test.getSystemResult());
    }

    /**
     * Starts the test and waits up to 3000 ms until it shows some result text, before any swipe is
     * sent.
     */
    private static DisplayTestRun started() {
        DisplayTestRun run = DisplayTestRun.start("LcdFillTest");
        TestEnvironment.idleUntil(() -> !run.test.getResultString().isEmpty(), 3000);
        return run;
    }

    /** A quick finger stroke across the screen: direction -1 left, 1 right, 0 downwards. */
    static void swipe(Activity activity, int direction) {
        // The stroke is timed from uptime: down at (540, 900), four moves 10 ms apart of 100 px
        // each, and up at 50 ms. For direction -1 the finger ends at x = 540 - 400 = 140, and for
        // direction 0 it ends at y = 900 + 400 = 1300.
        long t = SystemClock.uptimeMillis();
        float x = 540, y = 900;
        float dx = direction * 100, dy = direction == 0 ? 100 : 0;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 4 * dx, y + 4 * dy, 0));
        // Lets queued main-thread work run once, so the effect of the swipe is applied before the
        // caller checks it.
        TestEnvironment.idleUntil(() -> true, 0);
    }
}
