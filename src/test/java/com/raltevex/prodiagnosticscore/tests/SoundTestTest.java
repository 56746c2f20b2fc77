/*
 * Runs the loudspeaker test through AudioTestSupport with a headset plugged in at the start. The
 * test should first wait for the headset to be unplugged, then play and pass on the loudspeaker at
 * the definition's volume, and then fail once a headset is plugged in again.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.AudioTestSupport.headset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void loudspeakerWaitsForTheHeadsetToGoPlaysAndPassesThenFailsWhenOneIsPluggedIn() {
        AudioTestSupport.mediaLasts(500);
        // Because a headset is present before the start, the first thing the test asks for is the
        // unplug.
        headset(true, false);
        Test test = AudioTestSupport.create("LoudspeakerTest");
        Context context = RuntimeEnvironment.getApplication();
        AudioTestSupport.start(test);

        AudioTestSupport.runUntil(() -> context.getString(R.string.headset_unplug_test_description).equals(test.getResultString()), 5000);
        // While it waits for the unplug, the test has no verdict yet.
        assertEquals(TestExecutionResult.INCOMPLETE, test.getSystemResult());

        headset(false, false);
        // Once the headset is unplugged, the test goes on to play on the loudspeaker and pass.
        AudioTestSupport.runUntil(test, TestExecutionResult.PASS, 5000);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // the definition's volume of 80 % of the music stream, on the loudspeaker
        assertEquals((int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8f),
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Beyond setting the volume, the test must also have switched the speakerphone route on.
        assertTrue(audioManager.isSpeakerphoneOn());

        // Plugging a headset back in after PASS turns the result to FAIL, so the test keeps
        // watching the headset after it has passed.
        headset(true, false);
        AudioTestSupport.runUntil(test, TestExecutionResult.FAIL, 3000);
    }
}
