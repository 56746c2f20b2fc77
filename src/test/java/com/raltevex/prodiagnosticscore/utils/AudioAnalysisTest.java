/*
 * Checks AudioAnalysis on synthetic tones. The first array given to the constructor acts as the
 * recording and the second as the source: the peak comes from the first and the expected frequency
 * from the second. A second check covers the MD5 helper's output format.
 */
package com.raltevex.prodiagnosticscore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltevex.prodiagnosticscore.TestEnvironment;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioAnalysisTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * Returns a sine of amplitude 10000 sampled at 44100 Hz; for 1000 Hz one period spans 44.1
     * samples, and 32768 samples last about 0.74 s.
     */
    private static double[] tone(double frequency, int samples) {
        double[] data = new double[samples];
        for (int i = 0; i < samples; i++) {
            data[i] = 10000 * Math.sin(2 * Math.PI * frequency * i / 44100);
        }
        return data;
    }

    /** The settings that the loopback test analyses with. */
    private static AudioAnalysisSettings settings() {
        AudioAnalysisSettings settings = new AudioAnalysisSettings();
        // The 300 to 20000 Hz band holds both test tones, 700 and 1000 Hz.
        settings.setLowCutoffFrequency(300);
        settings.setHighCutoffFrequency(20000);
        settings.setSampleFreq(44100);
        // Used in Hz as the delta of the frequency assertions below.
        settings.setTolerance(10);
        settings.setPeakSearchCount(25);
        return settings;
    }

    @Test
    public void findsTheFrequencyOfARecordedTone() {
        AudioAnalysisSettings settings = settings();
        AudioAnalysis analysis = new AudioAnalysis(settings, tone(1000, 32768), tone(1000, 32768));
        analysis.compareRecordingToSource();

        assertEquals(1000, analysis.getExpectedFrequency(), settings.getTolerance());
        assertEquals(1000, analysis.getPeakFrequency(), settings.getTolerance());
        // The source frequency is found among the recording's peaks.
        assertTrue(analysis.searchPeaksForTargetFrequency());
    }

    @Test
    public void anotherToneIsNotTakenForTheExpectedOne() {
        AudioAnalysisSettings settings = settings();
        AudioAnalysis analysis = new AudioAnalysis(settings, tone(700, 32768), tone(1000, 32768));
        analysis.compareRecordingToSource();

        // A 700 Hz recording against a 1000 Hz source: the peak lies 300 Hz away, well past the 10
        // Hz tolerance, so the search fails.
        assertFalse(analysis.searchPeaksForTargetFrequency());
        assertEquals(700, analysis.getPeakFrequency(), settings.getTolerance());
        assertTrue(Math.abs(analysis.getPeakFrequency() - analysis.getExpectedFrequency()) > settings.getTolerance());
    }

    @Test
    public void md5IsTheLowercaseHexDigest() {
        // Expects 32 lowercase hex characters for both a three-letter input and the empty input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.md5(""));
    }
}
