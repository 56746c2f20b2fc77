package com.raltevex.prodiagnosticscore.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the audio family's tests as the consumer app does (a session, then runTestSaveResult) and
 * feeds them through Robolectric's shadows.
 */
final class AudioTestSupport {

    static final int SAMPLE_RATE = 44100;

    private AudioTestSupport() {
    }

    /** Creates the test from its shipped definition; extra arguments come as name, type, value. */
    static Test create(String identifier, String... arguments) {
        Test test = TestFactory.createInstance(identifier);
        for (int i = 0; i < arguments.length; i += 3) {
            test.setArgument(new Argument(arguments[i], arguments[i + 1], arguments[i + 2]));
        }
        return test;
    }

    /** Starts the test as a tap on its grid button does, and brings up the activity it asks for. */
    static ActivityController<? extends Activity> start(Test test) {
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.createNewTestSession();
        controller.runTestSaveResult(test);
        return startedActivity();
    }

    /**
     * Starts the test from the test chooser, which runs it whatever the device descriptor supports;
     * for tests that the default descriptor leaves out.
     */
    static ActivityController<? extends Activity> startFromChooser(Test test) {
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.createNewTestSession();
        controller.runTest(test);
        return startedActivity();
    }

    /** Brings up the activity that the test run asked for. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> startedActivity() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return TestEnvironment.activityFor(started).setup();
    }

    /** Every media file plays for the given time. */
    static void mediaLasts(int durationMs) {
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Runs the main looper, with its clock going on, until the condition holds. */
    static void runUntil(BooleanSupplier condition, long timeoutMs) {
        TestEnvironment.idleUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    static void runUntil(Test test, TestExecutionResult result, long timeoutMs) {
        runUntil(() -> test.getSystemResult() == result, timeoutMs);
    }

    /** Plugs or unplugs a wired headset: the sticky broadcast and the audio route change together. */
    static void headset(boolean plugged, boolean microphone) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendStickyBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG)
                .putExtra("state", plugged ? 1 : 0).putExtra("microphone", microphone ? 1 : 0));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(plugged);
    }

    /**
     * The microphone hears a tone of the given frequency and amplitude on each channel (left, right
     * for a stereo source), delivered at the pace of a real recording.
     */
    static void microphoneHears(double frequency, int... amplitudes) {
        ShadowAudioRecord.setSource(tone(frequency, amplitudes));
    }

    static ShadowAudioRecord.AudioRecordSource tone(double frequency, int... amplitudes) {
        return new ShadowAudioRecord.AudioRecordSource() {
            private long frame;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int channels = amplitudes.length;
                int frames = size / channels;
                for (int i = 0; i < frames; i++, frame++) {
                    double phase = 2 * Math.PI * frequency * frame / SAMPLE_RATE;
                    for (int c = 0; c < channels; c++) {
                        data[offset + i * channels + c] = (short) (amplitudes[c] * Math.sin(phase));
                    }
                }
                try {
                    Thread.sleep(frames * 1000L / SAMPLE_RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return frames * channels;
            }
        };
    }
}
