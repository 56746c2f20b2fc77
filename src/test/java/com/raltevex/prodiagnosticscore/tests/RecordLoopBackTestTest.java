/*
 * Drives the main microphone loopback test on a simulated audio stack. Before each test, both
 * shipped tones are registered with Robolectric's media extractor and a pass-through raw decoder.
 * microphoneHearsInTurn then decides which tone each new AudioRecord hears. The pass case checks
 * both tones' frequencies, first as read from their files and then as detected. The fail case
 * feeds every recording a wrong tone and waits for whatever verdict comes.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.AudioRecord;
import android.media.MediaFormat;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Info;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordLoopBackTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device decodes the shipped tones: the extractor serves a tone's PCM, the codec passes it on. */
    @Before
    public void decodeTones() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioTestSupport.mediaLasts(500);
        for (int tone : new int[] {R.raw.onethousandlongm4a, R.raw.onethousandfivehundredlongm4a}) {
            AssetFileDescriptor afd = app.getResources().openRawResourceFd(tone);
            byte[] pcm;
            try (InputStream wav = app.getResources().openRawResource(tone)) {
                byte[] all = wav.readAllBytes();
                // All bytes after the first 44 are kept as the samples that the extractor serves
                // for this tone.
                pcm = Arrays.copyOfRange(all, 44, all.length);
            }
            // The track is keyed by the resource's file descriptor, start offset and length, so
            // only an extractor opened on that same span of the raw resource gets this PCM.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                    MediaFormat.createAudioFormat("audio/raw", AudioTestSupport.SAMPLE_RATE, 1), pcm);
        }
        // The decoder copies each input buffer to its output unchanged, so the stored samples
        // reach the app as they are; buffers are 8192 bytes each way.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /** Each recording hears the next of the given tones, then silence. */
    private static void microphoneHearsInTurn(double... frequencies) {
        Queue<Double> heard = new ArrayDeque<>();
        for (double frequency : frequencies) {
            heard.add(frequency);
        }
        // Keys compare by identity, so repeated source lookups for one AudioRecord keep its tone,
        // while each new record takes the next frequency from the queue.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> recordings = new IdentityHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> recordings.computeIfAbsent(record,
                r -> AudioTestSupport.tone(heard.isEmpty() ? 0 : heard.remove(), 8000)));
    }

    @org.junit.Test
    public void passesWhenTheMicrophoneHearsEachTonePlayed() {
        microphoneHearsInTurn(1000, 1500);
        Test test = AudioTestSupport.create("MainMicrophoneRecordLoopBackTest");
        AudioTestSupport.start(test);

        // Up to 20000 ms is allowed for both tones to be played, recorded and judged.
        AudioTestSupport.runUntil(test, TestExecutionResult.PASS, 20000);
        // each tone's frequency as read from its file, then as heard: "1000HzDetected" = "1000"
        List<int[]> tones = new ArrayList<>();
        for (Info info : test.getTestInfo()) {
            if (info.getName().endsWith("HzDetected")) {
                tones.add(new int[] {Integer.parseInt(info.getName().replace("HzDetected", "")), Integer.parseInt(info.getValue())});
            }
        }
        assertEquals(2, tones.size());
        // A delta of 2 lets a frequency count even when it does not land exactly on the tone, for
        // example 1001 for 1000.
        assertEquals(1000, tones.get(0)[0], 2);
        assertEquals(1000, tones.get(0)[1], 2);
        assertEquals(1500, tones.get(1)[0], 2);
        assertEquals(1500, tones.get(1)[1], 2);
    }

    @org.junit.Test
    public void failsWhenTheMicrophoneHearsAnotherTone() {
        // the first tone is tried three times (two retries), the second once
        microphoneHearsInTurn(700, 700, 700, 700);
        Test test = AudioTestSupport.create("MainMicrophoneRecordLoopBackTest");
        AudioTestSupport.start(test);

        // The wait ends on any verdict, not just FAIL, so a wrong PASS shows up in the assertion
        // below rather than as a timeout.
        AudioTestSupport.runUntil(() -> test.getSystemResult() != TestExecutionResult.INCOMPLETE, 30000);
        assertEquals(TestExecutionResult.FAIL, test.getSystemResult());
    }
}
