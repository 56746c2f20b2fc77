/*
 * Drives the volume and headset button tests with key presses and headset broadcasts through
 * TestRun. TestRun starts a test as the chooser does, sends key down and up to its activity once
 * the test is set up, and polls for results. The audio control pass case instead starts through
 * runTestSaveResult and takes the activity from TestEnvironment. Headset tests need a plug
 * broadcast first, and the tests that end on unplug stay INCOMPLETE until the headset is removed.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult.FAIL;
import static com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult.INCOMPLETE;
import static com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult.PASS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.gui.views.VolumeButtonsImageView;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeButtonTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * The application is kept so its strings can be compared with the test descriptions and
     * results.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Test
    public void audioControlPassesOnBothVolumeKeysAndTicksThem() throws ClassNotFoundException {
        Test test = TestFactory.createInstance("AudioControlTest");
        // as a tap on the test's button in the consumer testing tab runs it
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        // A session is created before the run, as TestRun.start also does.
        controller.createNewTestSession();
        controller.runTestSaveResult(test);
        // runTestSaveResult starts the activity itself, and TestEnvironment.startedActivity
        // fetches it.
        Activity activity = TestEnvironment.startedActivity();

        // TestRun.press waits for the current test to finish setting up before each key, so both
        // presses arrive after setup and in this order.
        TestRun.press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        TestRun.press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        TestRun.awaitResult(test, PASS);
        // Once each key has been pressed, the panel shows both volume keys as ticked.
        VolumeButtonsImageView panel = activity.findViewById(R.id.audioControlImageView);
        assertTrue(panel.isVolumeUpChecked() && panel.isVolumeDownChecked());
    }

    @org.junit.Test
    public void audioControlFailsOnAnotherKey() {
        Test test = TestFactory.createInstance("AudioControlTest");
        Activity activity = TestRun.start(test).get();
        TestRun.press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        // Any key other than the two volume keys fails the test, even after a correct press.
        TestRun.press(activity, KeyEvent.KEYCODE_MENU);
        TestRun.awaitResult(test, FAIL);
        // After the failure the panel does not show volume up as ticked, even though it was
        // pressed first.
        assertFalse(((VolumeButtonsImageView) activity.findViewById(R.id.audioControlImageView)).isVolumeUpChecked());
    }

    @org.junit.Test
    public void volumeUpWithHeadsetCheckCountsOnlyAfterTheHeadsetIsUnplugged() {
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        // Both the AudioManager flag and the plug broadcast report a headset, so the test sees one
        // whichever way it checks.
        audioManager.setWiredHeadsetOn(true);
        Test test = TestFactory.createInstance("VolumeUpButtonTest");
        // checkForHeadset, a Boolean argument set to true, makes the volume-up test require the
        // headset to be gone before a press counts.
        test.setArgument(new Argument("checkForHeadset", "Boolean", "true"));
        Activity activity = TestRun.start(test).get();
        TestRun.headset(1, 1);
        // The description switches to the unplug request once the headset has been seen.
        TestEnvironment.idleUntil(() -> test.getDescription().equals(app.getString(R.string.headset_unplug_test_description)), 5000);

        TestRun.press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        // Letting 600 ms pass shows that the press was ignored, not just slow to register.
        TestRun.pause(600);
        assertEquals(INCOMPLETE, test.getSystemResult());

        // The flag and the broadcast are both cleared, so the test sees the unplug.
        audioManager.setWiredHeadsetOn(false);
        TestRun.headset(0, 0);
        // Only after the description returns to the volume-up text does a press count.
        TestEnvironment.idleUntil(() -> test.getDescription().equals(app.getString(R.string.volume_up_button_test_description)), 5000);
        TestRun.press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void headsetVolumeUpPassesOnThePreviousTrackKey() {
        Test test = TestFactory.createInstance("HeadsetVolumeUpButtonTest");
        // startWithHeadset plugs in a headset with a microphone when the test asks for one, and
        // returns once the test waits for keys.
        Activity activity = TestRun.startWithHeadset(test);
        // On the headset, the previous-track key is what counts as volume up for this test.
        TestRun.press(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void headsetVolumeUpFailsWhenTheHeadsetIsUnplugged() {
        Test test = TestFactory.createInstance("HeadsetVolumeUpButtonTest");
        TestRun.startWithHeadset(test);
        // Unplugging while the test waits for a key fails it.
        TestRun.headset(0, 0);
        TestRun.awaitResult(test, FAIL);
    }

    @org.junit.Test
    public void headsetVolumeDownPassesOnTheNextTrackKey() {
        Test test = TestFactory.createInstance("HeadsetVolumeDownButtonTest");
        Activity activity = TestRun.startWithHeadset(test);
        // The next-track key counts as the headset's volume down.
        TestRun.press(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void headsetVolumeDownFailsOnVolumeUp() {
        Test test = TestFactory.createInstance("HeadsetVolumeDownButtonTest");
        Activity activity = TestRun.startWithHeadset(test);
        // The phone's volume-up key is the wrong key here and fails the test.
        TestRun.press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        TestRun.awaitResult(test, FAIL);
    }

    @org.junit.Test
    public void headsetPassesOnBothButtonsThenUnplug() {
        Test test = TestFactory.createInstance("HeadsetTest");
        Activity activity = TestRun.start(test).get();
        // The pause lets the test finish setting up, so the plug broadcast reaches a test that is
        // already listening for it.
        TestRun.pause(600);
        // The plug reports no microphone, and this test still goes on to wait for keys.
        TestRun.headset(1, 0);
        TestRun.awaitResults(test, app.getString(R.string.waiting_html));

        TestRun.press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        TestRun.press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Both keys bring the pass text, while the result stays INCOMPLETE until the unplug.
        TestRun.awaitResults(test, app.getString(R.string.pass_html));
        TestEnvironment.idleUntil(() -> test.getDescription().equals(app.getString(R.string.headset_unplug_test_description)), 5000);
        VolumeButtonsImageView panel = activity.findViewById(R.id.headsetCombinedImageView);
        assertTrue(panel.isVolumeUpChecked() && panel.isVolumeDownChecked());
        assertEquals(INCOMPLETE, test.getSystemResult());

        // Removing the headset after both keys turns the result to PASS.
        TestRun.headset(0, 0);
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void headsetFailsWhenUnpluggedBeforeBothButtons() {
        Test test = TestFactory.createInstance("HeadsetTest");
        Activity activity = TestRun.start(test).get();
        TestRun.pause(600);
        TestRun.headset(1, 0);
        TestRun.awaitResults(test, app.getString(R.string.waiting_html));
        // Only one key is pressed before the unplug, so the test fails.
        TestRun.press(activity, KeyEvent.KEYCODE_VOLUME_UP);

        TestRun.headset(0, 0);
        TestRun.awaitResult(test, FAIL);
    }
}
