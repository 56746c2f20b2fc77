/*
 * Drives the LCD paint diagnostic under Robolectric by sending made-up touch events to its
 * activity and checking the result it reports. Each test starts the diagnostic through
 * DisplayTestRun and presses the start button. It then sends strokes built by paint, which sweeps
 * a grid of points over the top share of the decor view as one gesture and then lifts. The cases
 * are: painting the full screen passes; a mouse stroke plus a partial one stays INCOMPLETE until
 * back fails it; and an inputsLimit of 1 fails on a second finger.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode runs Android's real drawing code under Robolectric, and the painted surface
 * is drawn through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LcdPaintTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void paintingTheWholeScreenPasses() throws InterruptedException {
        DisplayTestRun run = DisplayTestRun.start("LcdPaintTest");
        Activity activity = run.activity();
        // Strokes are only sent after the start button is pressed.
        activity.findViewById(R.id.startButton).performClick();

        paint(activity, 1.0f);
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 5000);
        assertEquals(activity.getString(R.string.test_result_complete), run.test.getResultString());
    }

    @org.junit.Test
    public void aGapKeepsTheTestOpenAndBackFailsIt() throws InterruptedException {
        DisplayTestRun run = DisplayTestRun.start("LcdPaintTest");
        Activity activity = run.activity();
        activity.findViewById(R.id.startButton).performClick();

        // touches from another input source paint nothing
        paint(activity, 1.0f, InputDevice.SOURCE_MOUSE);
        // Painting 0.8 of the height leaves the bottom fifth untouched. For example, a
        // 1000-pixel-tall view gets rows 0 to 792 and never the last 200.
        paint(activity, 0.8f);
        // Half a second of real time passes, then one idle call with an always-true condition and
        // zero limit lets queued main-thread work run before the result is read, which must still
        // be INCOMPLETE.
        Thread.sleep(500);
        TestEnvironment.idleUntil(() -> true, 0);
        assertEquals(TestResult.TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        // Backing out of an unfinished paint turns the result into FAIL and shows the card view
        // again.
        activity.onBackPressed();
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.FAIL, 3000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.testCardView).getVisibility());
    }

    @org.junit.Test
    public void moreFingersThanTheLimitFail() {
        // An inputsLimit of type Integer and value "1" allows one pointer, and the result string
        // reports that limit before the start button is pressed.
        DisplayTestRun run = DisplayTestRun.start("LcdPaintTest", new Argument("inputsLimit", "Integer", "1"));
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> !run.test.getResultString().isEmpty(), 3000);
        assertEquals(activity.getString(R.string.lcd_paint_test_start_input_limit, 1), run.test.getResultString());
        activity.findViewById(R.id.startButton).performClick();

        TestEnvironment.idleUntil(() -> true, 0);
        // The first finger goes down at (50, 50) as a plain ACTION_DOWN.
        touch(activity, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 50, 50, InputDevice.SOURCE_TOUCHSCREEN);
        // a second finger comes down
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50 + 100 * i;
            coords[i].y = 50 + 100 * i;
        }
        long t = SystemClock.uptimeMillis();
        // Pointer index 1 shifted into the action bits makes this the second pointer's
        // ACTION_POINTER_DOWN. Pointer 0 stays at (50, 50) and pointer 1 is at (150, 150), from 50
        // + 100 * i.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));

        // Two pointers exceed the limit of 1, so the test fails with the message naming that
        // limit.
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.FAIL, 3000);
        assertEquals(activity.getString(R.string.lcd_paint_test_fail_input_limit, 1), run.test.getResultString());
    }

    /**
     * Uses the touchscreen source, which is the source the paint test counts.
     */
    static void paint(Activity activity, float share) {
        paint(activity, share, InputDevice.SOURCE_TOUCHSCREEN);
    }

    /** One finger stroke over the top share of the screen, row by row, then lifted. */
    static void paint(Activity activity, float share, int source) {
        // Lets pending main-thread work run before the decor view's width and height are read.
        TestEnvironment.idleUntil(() -> true, 0);
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        // Only the height is scaled by share, and the int cast truncates. For example, 0.8 of 2001
        // is 1600.8, which becomes 1600.
        int height = (int) (root.getHeight() * share);
        // One down time is shared by every event, so the whole sweep is a single gesture.
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        // Points are 8 pixels apart each way. Only the first is ACTION_DOWN and the rest are
        // ACTION_MOVE. A 480-wide view gets x = 0 to 472, which is 60 points a row. If height is
        // 0, no point is sent and only the UP follows.
        for (int y = 0; y < height; y += 8) {
            for (int x = 0; x < width; x += 8) {
                touch(activity, t, action, x, y, source);
                action = MotionEvent.ACTION_MOVE;
            }
        }
        // The gesture is lifted at the last pixel of the painted area.
        touch(activity, t, MotionEvent.ACTION_UP, width - 1, height - 1, source);
        TestEnvironment.idleUntil(() -> true, 0);
    }

    /**
     * Builds a one-pointer event whose down time is fixed and whose event time is now. It
     * dispatches the event through the activity and then recycles it back to MotionEvent's pool.
     */
    private static void touch(Activity activity, long downTime, int action, float x, float y, int source) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(source);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
