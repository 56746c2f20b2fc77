/*
 * Exercises the record tests with the microphone granted, no countdown before recording and 2
 * during it, all passed in by create. microphoneHears and headset set what the recorder hears and
 * the headset state. Each test then waits on the result string or the verdict. The pass, unplug
 * and quiet cases use the stock AudioRecord shadow. The last test swaps in StereoAudioRecord, so a
 * stereo recording can be opened and fed from a source that the test chooses.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.AudioTestSupport.headset;
import static com.raltevex.prodiagnosticscore.tests.AudioTestSupport.microphoneHears;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioRecord;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptorFactory;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RecordTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Arguments go in as name, type and value triplets; lowVolume is passed through as given, and
     * every call here gives "fail".
     */
    private static Test create(String identifier, String lowVolume) {
        return AudioTestSupport.create(identifier, "beforeRecordingCountdown", "Integer", "0",
                "recordingCountdown", "Integer", "2", "lowVolume", "String", lowVolume);
    }

    @org.junit.Test
    public void recordsPlaysBackAndPassesThenFailsWhenAHeadsetIsPluggedIn() {
        microphoneHears(440, 8000);
        Test test = create("MainMicrophoneRecordTest", "fail");
        AudioTestSupport.start(test);

        AudioTestSupport.runUntil(test, TestExecutionResult.PASS, 10000);

        headset(true, true);
        // A headset plugged in after the pass turns the verdict into FAIL; only the start of the
        // result string is checked, as more text may follow the error.
        AudioTestSupport.runUntil(test, TestExecutionResult.FAIL, 3000);
        assertTrue(test.getResultString().startsWith(app.getString(R.string.record_test_error_headset_plug)));
    }

    @org.junit.Test
    public void theHeadsetMicrophoneNeedsAHeadsetWithAMicrophoneAndFailsWhenItIsPulledOut() {
        microphoneHears(440, 8000);
        // A headset is plugged in with the second flag false, and the test waits on the headphones
        // description; only after the call with both flags true can it pass.
        headset(true, false);
        Test test = create("HeadsetRecordTest", "fail");
        AudioTestSupport.start(test);

        String headphones = app.getString(R.string.headset_over_headphones_required_description);
        AudioTestSupport.runUntil(() -> headphones.equals(test.getResultString()), 3000);
        headset(true, true);
        AudioTestSupport.runUntil(test, TestExecutionResult.PASS, 10000);

        headset(false, false);
        AudioTestSupport.runUntil(test, TestExecutionResult.FAIL, 3000);
        assertTrue(test.getResultString().startsWith(app.getString(R.string.record_test_error_headset_unplug)));
    }

    @org.junit.Test
    public void aQuietRecordingIsReportedAndNeverPasses() throws InterruptedException {
        // The second argument drops from 8000 to 500: the quiet case.
        microphoneHears(440, 500);
        Test test = create("MainMicrophoneRecordTest", "fail");
        AudioTestSupport.start(test);

        String playback = app.getString(R.string.record_test_playback);
        // The null check is needed, since the result string can be unset before the test writes
        // its first text.
        AudioTestSupport.runUntil(() -> test.getResultString() != null && test.getResultString().endsWith(playback), 10000);
        Thread.sleep(500); // a pass would be set just after the playback starts
        assertTrue(test.getResultString().startsWith(app.getString(R.string.record_test_volume_error)));
        // INCOMPLETE shows that the quiet recording led to neither a pass nor a fail.
        assertEquals(TestExecutionResult.INCOMPLETE, test.getSystemResult());
    }

    @org.junit.Test
    @Config(shadows = StereoAudioRecord.class)
    public void aOneSidedSourceIsJudgedOnTheSamplesOfItsSide() {
        // the Galaxy Note 4 records its secondary microphone on the left of a stereo source
        ShadowBuild.setModel("SM-N910T");
        // The descriptor is rebuilt after the model change, so it matches the new model.
        DeviceDescriptorManager.getInstance().setDeviceDescriptor(new DeviceDescriptorFactory(app).getDescriptorForCurrentDevice());
        // the left side's mean square, 1700² / 2, is above the threshold of 1,000,000
        StereoAudioRecord.source = AudioTestSupport.tone(440, 1700, 0);
        Test test = create("SecondaryMicrophoneRecordTest", "fail");
        // the controller holds the descriptor of the program's start, which lacks this test
        AudioTestSupport.startFromChooser(test);

        AudioTestSupport.runUntil(test, TestExecutionResult.PASS, 10000);
    }

    /**
     * Robolectric's AudioRecord gives a stereo recording the minimum buffer of a mono one, which is
     * no whole number of stereo frames, so AudioRecord refuses it; a device sizes it per frame.
     */
    @Implements(AudioRecord.class)
    public static class StereoAudioRecord {
        /**
         * Static so the test can set it before any AudioRecord exists; every record shadowed by
         * this class reads from it.
         */
        static ShadowAudioRecord.AudioRecordSource source;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // A quarter second of 16-bit samples across all channels: at 44100 Hz stereo,
            // 2·2·44100/4 = 44100 bytes, which is 11025 whole 4-byte frames for any rate divisible
            // by 4.
            return 2 * channelCount * sampleRate / 4;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Returns 0 (success) without touching any hardware, so reads go straight to the
            // static source.
            return 0;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
            // Every read, whatever its size or blocking mode, is answered by the shared source.
            return source.readInShortArray(data, offset, size, blocking);
        }
    }
}
