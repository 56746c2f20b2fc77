/*
 * Drives the button tests created by TestFactory with the events each one waits for: key presses,
 * system broadcasts, touches, stylus hovers, app usage records and headset changes. Most cases
 * first send an event the test must ignore and check, after a pause, that it is still INCOMPLETE.
 * They then send the event it counts and wait for PASS or FAIL. The usage-based cases make an app
 * the most recent one through the use helper, which orders apps by their last time stamp.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult.FAIL;
import static com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult.INCOMPLETE;
import static com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult.PASS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.samsung.android.sdk.pen.engine.SpenView;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class ButtonTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Test
    public void backButtonCountsItsOwnKeyAndConsumerBuildsIgnoreOthers() {
        Test test = TestFactory.createInstance("BackButtonTest");
        Activity activity = TestRun.start(test).get();

        // The menu key is not the back key, so 600 ms later the test has counted nothing.
        TestRun.press(activity, KeyEvent.KEYCODE_MENU);
        TestRun.pause(600);
        assertEquals(INCOMPLETE, test.getSystemResult());

        TestRun.press(activity, KeyEvent.KEYCODE_BACK);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void powerButtonCountsTheScreenGoingOffOnlyWhileLocked() {
        Test test = TestFactory.createInstance("PowerButtonTest");
        TestRun.start(test);

        // A screen off while the keyguard is not in restricted input mode does not count.
        TestRun.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestRun.pause(600);
        assertEquals(INCOMPLETE, test.getSystemResult());

        // The keyguard now reports restricted input mode, so the same broadcast counts as a power
        // press.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        TestRun.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void taskManagerButtonPassesWhenRecentAppsCloseTheDialogs() {
        Test test = TestFactory.createInstance("TaskManagerButtonTest");
        TestRun.start(test);

        // The reason extra recentapps is what marks this dialog close as the recent apps key.
        TestRun.broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void quickClipPassesOnAnySystemDialogClose() {
        Test test = TestFactory.createInstance("QuickClipButtonTest");
        TestRun.start(test);
        // Waiting for the instructions makes sure the test is set up before the broadcast, which
        // carries no reason, so any dialog close passes.
        TestRun.awaitResults(test, app.getString(R.string.quick_clip_button_test_instructions_lollipop));
        assertEquals(INCOMPLETE, test.getSystemResult());

        TestRun.broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void forceTouchHomeCountsHomeOnlyWhileTheImageIsPressed() {
        Test test = TestFactory.createInstance("ForceTouchHomeButtonTest");
        ActivityController<Activity> controller = TestRun.start(test);
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");

        // A home key while the image is not pressed leaves the test INCOMPLETE.
        TestRun.broadcast(homeKey);
        controller.userLeaving();
        TestRun.pause(600);
        assertEquals(INCOMPLETE, test.getSystemResult());

        // An ACTION_DOWN with no ACTION_UP keeps the image pressed while the home key arrives.
        controller.get().findViewById(R.id.repeatButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        TestRun.broadcast(homeKey);
        controller.userLeaving();
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void focusPressPassesWhenNoCameraKeyFollows() {
        Test test = TestFactory.createInstance("FocusButtonTest");
        TestRun.press(TestRun.start(test).get(), KeyEvent.KEYCODE_FOCUS);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void cameraKeyRightAfterFocusCancelsItAndFails() {
        Test test = TestFactory.createInstance("FocusButtonTest");
        Activity activity = TestRun.start(test).get();
        TestRun.press(activity, KeyEvent.KEYCODE_FOCUS);
        TestRun.press(activity, KeyEvent.KEYCODE_CAMERA);
        TestRun.awaitResult(test, FAIL);
    }

    @org.junit.Test
    public void sPenButtonCountsHoverWithTheButtonHeld() {
        Test test = TestFactory.createInstance("SPenButtonTest");
        ViewGroup layout = TestRun.start(test).get().findViewById(R.id.testRelativeLayout);
        // The last child of the layout is the stylus view the test adds, as the class check
        // confirms.
        View spenView = layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(SpenView.class, spenView.getClass());

        // A hover without the stylus button held is ignored.
        spenView.dispatchGenericMotionEvent(hover(0));
        TestRun.pause(600);
        assertEquals(INCOMPLETE, test.getSystemResult());

        spenView.dispatchGenericMotionEvent(hover(MotionEvent.BUTTON_STYLUS_PRIMARY));
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void bixbyButtonCountsAReturnFromTheBixbyPageOnly() {
        // All uses share one base time, and a higher order gives a later last time stamp.
        long now = System.currentTimeMillis();
        use(app.getPackageName(), now, 1);
        Test test = TestFactory.createInstance("BixbyButtonTest");
        TestRun.start(test);
        // Each 800 ms pause lets the test see one use before the next is recorded.
        TestRun.pause(800);

        // Chrome followed by this app is a return from another app, not from the Bixby page, so
        // nothing counts.
        use("com.android.chrome", now, 2);
        TestRun.pause(800);
        use(app.getPackageName(), now, 3);
        TestRun.pause(800);
        assertEquals(INCOMPLETE, test.getSystemResult());

        // The Bixby page followed by this app is the return that passes.
        use("com.samsung.android.app.spage", now, 4);
        TestRun.pause(800);
        use(app.getPackageName(), now, 5);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void bixbyButtonKeepsWatchingWhileOnlyOneAppIsListed() {
        long now = System.currentTimeMillis();
        // At the start only Chrome is listed and this app has no use yet; the test keeps watching
        // and still passes on the Bixby page followed by this app.
        use("com.android.chrome", now, 1);
        Test test = TestFactory.createInstance("BixbyButtonTest");
        TestRun.start(test);
        TestRun.pause(800);

        use("com.samsung.android.app.spage", now, 2);
        TestRun.pause(800);
        use(app.getPackageName(), now, 3);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void quickButtonCountsSettingsOpenedStraightFromTheApp() {
        long now = System.currentTimeMillis();
        use(app.getPackageName(), now, 1);
        Test test = TestFactory.createInstance("QuickButtonTest");
        TestRun.start(test);
        TestRun.pause(800);

        // another app in between resets the sequence
        use("com.android.chrome", now, 2);
        TestRun.pause(800);
        use("com.android.settings", now, 3);
        TestRun.pause(800);
        assertEquals(INCOMPLETE, test.getSystemResult());

        // This app followed by settings, with nothing in between, passes.
        use(app.getPackageName(), now, 4);
        TestRun.pause(800);
        use("com.android.settings", now, 5);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void mediaButtonPassesWithAHeadsetWithMicrophone() {
        Test test = TestFactory.createInstance("MediaButtonTest");
        // With a headset with microphone present from the start, the hook key passes at once.
        Activity activity = TestRun.startWithHeadset(test);
        TestRun.press(activity, KeyEvent.KEYCODE_HEADSETHOOK);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void mediaButtonWaitsForAMicrophoneAndFailsOnUnplug() {
        Test test = TestFactory.createInstance("MediaButtonTest");
        TestRun.start(test);
        TestRun.awaitResults(test, app.getString(R.string.headset_plug_test_description));

        // A headset without microphone brings the over-headphones message, adding the microphone
        // brings the waiting text, and unplugging while waiting fails the test with its failure
        // text.
        TestRun.headset(1, 0);
        TestRun.awaitResults(test, app.getString(R.string.headset_over_headphones_required_description));
        TestRun.headset(1, 1);
        TestRun.awaitResults(test, app.getString(R.string.waiting_html));
        TestRun.headset(0, 0);
        TestRun.awaitResult(test, FAIL);
        assertEquals(app.getString(R.string.headset_test_failure_result), test.getResultString());
    }

    /**
     * Builds a single-pointer hover move from a stylus at (10, 10), with the given button state
     * and a stylus source; 0 means no button is held.
     */
    private static MotionEvent hover(int buttonState) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 10;
        coords.y = 10;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, buttonState, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
    }

    /**
     * Records a use of the package, the latest one being the most recent app.
     */
    private void use(String packageName, long now, int order) {
        // Every use starts at now - 1000 ms and ends at now + order × 1000 ms, so order 3 ends at
        // now + 3000 and beats order 2; the records go in the daily interval.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now + order * 1000L).build());
    }
}
