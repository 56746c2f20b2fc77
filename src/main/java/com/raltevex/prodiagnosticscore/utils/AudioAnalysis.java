package com.raltevex.prodiagnosticscore.utils;

import android.util.Log;

import org.jtransforms.fft.DoubleFFT_1D;

import unnamed.SpectrumData;

/**
 * Holds the settings and two spectra: the recording and the source file. compareRecordingToSource
 * must run before the peak, frequency and distortion getters, because they read the lists it
 * fills.
 */
public class AudioAnalysis {


    private AudioAnalysisSettings settings;
    private SpectrumData recordingSpectrum;
    private SpectrumData sourceSpectrum;

    public AudioAnalysis(final AudioAnalysisSettings settings, double[] data, double[] fileData) {
        // Save the settings as a local variable.
        this.settings = settings;
        // The branch depends on the recording length alone; when it is long, fileData is windowed
        // in the same way.
        if (data.length > 65536) {
            // Long recordings: take a fixed-size window from the end of the data.
            sourceSpectrum = new SpectrumData(extractWindow(fileData));
            recordingSpectrum = new SpectrumData(extractWindow(data));
        } else {
            // Prepare data for FFT. The complex input array is twice the sample length.
            sourceSpectrum = new SpectrumData(new double[fileData.length * 2]);
            recordingSpectrum = new SpectrumData(new double[data.length * 2]);
            // Samples go into the first half of a buffer twice their length, and the upper half
            // stays zero.
            System.arraycopy(data, 0, recordingSpectrum.getComplexData(), 0, data.length);
            System.arraycopy(fileData, 0, sourceSpectrum.getComplexData(), 0, fileData.length);
        }
    }

    public void compareRecordingToSource(){
        // With empty input no FFT runs and the peak lists stay empty, so the getters that check
        // size return 0.
        if (recordingSpectrum.getComplexData().length == 0 || sourceSpectrum.getComplexData().length == 0) {
            Log.w(this.getClass().getSimpleName(), "AudioAnalysis: dataLength is 0, no recorded data");
        } else {

            DoubleFFT_1D fft1 = new DoubleFFT_1D(recordingSpectrum.getFftLength());
            fft1.complexForward(recordingSpectrum.getComplexData());
            DoubleFFT_1D fft2 = new DoubleFFT_1D(sourceSpectrum.getFftLength());
            fft2.complexForward(sourceSpectrum.getComplexData());
            // Peaks must be found after complexForward, since findPeaks reads magnitudes from the
            // transformed data.
            sourceSpectrum = findPeaks(sourceSpectrum);
            recordingSpectrum = findPeaks(recordingSpectrum);
            // This needs both peak lists, because it uses the source's expected frequency and the
            // recording's top peak.
            calculateTotalHarmonicDistortion();

        }
    }

    // Extract the range over which to perform the fft: 65536 samples taken near the end of the data.
    private double[] extractWindow(double[] data) {
        // Ensure start is not negative.
        int start = Math.max(0, (data.length - 72089));
        // fftLength is 2 * sampleLength. Double the length to get correct fft results
        double[] output = new double[131072];
        // Copy the selected samples to the output array.
        System.arraycopy(data, start, output, 0, Math.min(65536, data.length - start));
        return output;
    }

    /**
     * Walks complex pairs between the cutoff indices and keeps at most peakSearchCount array
     * indices, largest magnitude first. It also stores the integer mean magnitude. If the cutoffs
     * leave no pairs, count is 0 and the division throws ArithmeticException.
     */
    private SpectrumData findPeaks(SpectrumData spectrum) {
        int magnitude;
        int totalMagnitude = 0;
        int count = 0;
        boolean inserted;
        // Define the region of the fft output that contains actual data.
        int fftStartIndex = frequencyToIndex(settings.getLowCutoffFrequency(), spectrum.getFftLength()) / 2 * 2;
        // The end index is counted back from the top of the array by the index of the high cutoff.
        int fftFinishIndex = spectrum.getFftLength() - frequencyToIndex(settings.getHighCutoffFrequency(), spectrum.getFftLength());

        for (int i = fftStartIndex ; i < fftFinishIndex; i += 2) {
            magnitude = magnitude(spectrum.getComplexData()[i], spectrum.getComplexData()[i + 1]);
            totalMagnitude += magnitude;
            count++;
            inserted = false;
            // Keep the peaks sorted by descending magnitude.
            if (spectrum.getPeakIndices().size() != 0) {
                for (int q = 0; q < spectrum.getPeakIndices().size(); q++) {
                    // The comparison is strict, so an equal magnitude ranks after the peaks
                    // already in the list.
                    if (magnitude > spectrum.getPeakMagnitudes().get(q)) {
                        spectrum.getPeakIndices().add(q, i);
                        spectrum.getPeakMagnitudes().add(q, magnitude);
                        inserted = true;
                        // List size increments by 1 with each insertion. If the list
                        // size is greater than the peak search count, drop the smallest peak.
                        if (spectrum.getPeakIndices().size() > settings.getPeakSearchCount()) {
                            spectrum.getPeakIndices().remove(settings.getPeakSearchCount());
                            spectrum.getPeakMagnitudes().remove(settings.getPeakSearchCount());}
                        break;
                    }
                }
                // Appends at the tail only while the list has room and the value was not already
                // placed.
                if (spectrum.getPeakIndices().size() < settings.getPeakSearchCount() && !inserted ) {
                    spectrum.getPeakIndices().add(i);
                    spectrum.getPeakMagnitudes().add(magnitude);
                }
            }
            else {
                spectrum.getPeakIndices().add(i);
                spectrum.getPeakMagnitudes().add(magnitude);
            }

        }
        spectrum.setAverageMagnitude(totalMagnitude/count);
        return spectrum;
    }

    // Calculate the magnitude of the complex number.
    private int magnitude(double realPart, double imaginaryPart) {
        // The result is truncated: (3, 4) gives 5 and (1, 1) gives 1.
        return (int) Math.sqrt(realPart * realPart + imaginaryPart * imaginaryPart);
    }

    // Convert the index of the FFT array to the frequency of the signal it represents.
    private int indexToFrequency(double index, int fftLength) {
        // For example, 44100 * 2972 / 131072 = 999.95, which truncates to 999.
        return (int) (settings.getSampleFreq() * index / fftLength);
    }

    // Convert the frequency of the original signal to an index in the FFT Array.
    private int frequencyToIndex(int frequency, int fftLength) {
        // For example, 1000 / 44100 * 131072 = 2972.15, which rounds to 2972.
        return (int) Math.round((double) frequency / settings.getSampleFreq() * fftLength);
    }

    // Get the frequency of the maximum magnitude peak in the recording.
    public int getPeakFrequency() {
        int freq;
        // Entry 0 is the strongest peak, since findPeaks keeps the list in descending order.
        if (recordingSpectrum.getPeakIndices().size() > 0) {
            freq = indexToFrequency(recordingSpectrum.getPeakIndices().get(0), recordingSpectrum.getSpectrumLength()*2);
        } else {
            freq = 0;
        }
        return freq;
    }

    public boolean searchPeaksForTargetFrequency()
    {
        boolean found = false;

        if(findPeakNearExpected() != -1)
        {
            found = true;
        }
        return found;
    }

    /**
     * Call this only after searchPeaksForTargetFrequency returned true; otherwise the index is -1
     * and get throws.
     */
    public int getMagnitudeFromPeaksList()
    {
        int magnitude = 0;

        int index = findPeakNearExpected();

        magnitude = recordingSpectrum.getPeakMagnitudes().get(index);
        return magnitude;

    }
    /**
     * Returns the position in the peak list, not the array index, of the first peak closer than
     * tolerance to the expected frequency. It returns -1 if there is none.
     */
    private int findPeakNearExpected()
    {
        int peakFrequency;
        for (int i = 0; i < recordingSpectrum.getPeakIndices().size(); i++) {
            peakFrequency = indexToFrequency(recordingSpectrum.getPeakIndices().get(i), recordingSpectrum.getSpectrumLength()*2);
            Log.d(this.getClass().getSimpleName(), "searchPeaksForFrequency: " + peakFrequency);
            if (Math.abs(peakFrequency - getExpectedFrequency()) < settings.getTolerance()) {
                return i;
            }
        }
        return -1;
    }

    public int getExpectedFrequency() {
        int freq;
        if (sourceSpectrum.getPeakIndices().size() > 0) {
            freq = indexToFrequency(sourceSpectrum.getPeakIndices().get(0), sourceSpectrum.getSpectrumLength()*2);
        } else {
            freq = 0;
        }
        return freq;
    }

    public int getPeakMagnitude() {
        int mag;
        if (recordingSpectrum.getPeakMagnitudes().size() > 0) {
            mag = recordingSpectrum.getPeakMagnitudes().get(0);
        } else {
            mag = 0;
        }
        return mag;
    }

    public double getTotalHarmonicDistortion() {
        return recordingSpectrum.getHarmonicDistortion();
    }

    /**
     * Sums the squared magnitudes at whole multiples of the top recording peak index, then divides
     * the root of that sum by the top peak magnitude and gives the result as a percentage.
     */
    private void calculateTotalHarmonicDistortion() {
        int recordingPeakIndexMultiplier;
        double amplitude;
        double total = 0;
        // For example, a high cutoff of 8000 and an expected frequency of 1000 give 7, so
        // harmonics 2 to 7 are used. An expected frequency of 0 throws ArithmeticException.
        int harmonicLimit = (settings.getHighCutoffFrequency() / getExpectedFrequency()) -1;

        for (int i = 2; i <= harmonicLimit; i++) {
            recordingPeakIndexMultiplier = recordingSpectrum.getPeakIndices().get(0) * i;
            if (recordingPeakIndexMultiplier + 1 >= recordingSpectrum.getComplexData().length) {
                break;
            }
            amplitude = Math.pow(magnitude(recordingSpectrum.getComplexData()[recordingPeakIndexMultiplier], recordingSpectrum.getComplexData()[recordingPeakIndexMultiplier + 1]), 2);
            total += amplitude;
        }
        double rootTotal = Math.sqrt(total);
        double averageMagnitude = getPeakMagnitude();
        // If the peak magnitude is 0, the result is Infinity, which is clamped to 100, or NaN,
        // which passes through the clamp unchanged.
        double THD = (rootTotal / averageMagnitude) * 100;
        recordingSpectrum.setHarmonicDistortion(Math.max(Math.min(THD, 100.0), 0.0));
    }

}
