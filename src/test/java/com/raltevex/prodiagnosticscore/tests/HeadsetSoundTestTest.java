/*
 * Runs the headset stereo and mono sound tests through AudioTestSupport. The stereo case shortens
 * playback to 300 ms, plugs in a headset, and follows the details image to the right-channel panel
 * while the verdict is still open. It then waits for PASS, and for FAIL when the headset is pulled
 * out. The mono case skips the media setup and expects a failure with the
 * could-not-open-audio-file message.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.AudioTestSupport.headset;
import static org.junit.Assert.assertEquals;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadsetSoundTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void stereoPlaysLeftRightAndCentrePassesAfterTheLastThenFailsOnUnplug() {
        // Called before the test is created, so each sound played ends after 300 ms and the whole
        // sequence fits inside the waits below.
        AudioTestSupport.mediaLasts(300);
        Test test = AudioTestSupport.create("HeadsetStereoTest");
        AudioTestSupport.start(test);
        headset(true, false);

        // The right-channel image marks a middle step of the sequence. The verdict must still be
        // open there, and PASS only comes after the last sound.
        AudioTestSupport.runUntil(() -> "images/test_panels/headset_stereo_test_right.png".equals(test.getDetailsImagePath()), 6000);
        assertEquals(TestExecutionResult.INCOMPLETE, test.getSystemResult());
        AudioTestSupport.runUntil(test, TestExecutionResult.PASS, 6000);

        // Pulling the headset out after the pass turns the same run to FAIL.
        headset(false, false);
        AudioTestSupport.runUntil(test, TestExecutionResult.FAIL, 3000);
    }

    @org.junit.Test
    public void failsWhenTheSoundCannotBeOpened() {
        Test test = AudioTestSupport.create("HeadsetMonoTest");
        AudioTestSupport.start(test);

        AudioTestSupport.runUntil(test, TestExecutionResult.FAIL, 3000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.could_not_open_audio_file), test.getResultString());
    }
}
