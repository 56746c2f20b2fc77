/*
 * Holds the tuning values that AudioAnalysis reads while locating FFT peaks and comparing
 * frequencies, plus fixed audio format constants; callers fill it through the setters before
 * building an AudioAnalysis.
 */
package com.raltevex.prodiagnosticscore.utils;

import android.media.AudioFormat;

public class AudioAnalysisSettings {

    /**
     * Sample rate in Hz, used to map frequencies to positions in the interleaved FFT array; at
     * 44100 and an FFT length of 131072, 1000 Hz rounds to position 2972.
     */
    private int sampleFreq;
    /**
     * With the default of 1, findPeaks keeps only the single strongest bin between the cutoffs.
     */
    private int peakSearchCount = 1; //Number of peaks kept when searching the FFT output.
    private int[] resourceIDs;

    private int lowCutoffFrequency; //Frequencies below this are skipped when searching for peaks.
    private int highCutoffFrequency; //Frequencies above this are skipped when searching for peaks.
    /**
     * The comparison is strict, so a tolerance of 0 never matches any peak.
     */
    private int tolerance; //The allowed difference between the FFT peak frequency and the comparisonFFT peak frequency.
    private float volumeScaleFactorLoudSpeaker;
    private float volumeScaleFactorReceiverSpeaker;

    public int getSampleFreq() {
        return sampleFreq;
    }

    public void setSampleFreq(int sampleFreq) {
        this.sampleFreq = sampleFreq;
    }

    /**
     * Package-private, so only classes in this package, such as AudioAnalysis, can read the
     * cutoffs.
     */
    int getLowCutoffFrequency() {
        return lowCutoffFrequency;
    }

    public void setLowCutoffFrequency(int lowCutoffFrequency) {
        this.lowCutoffFrequency = lowCutoffFrequency;
    }

    int getHighCutoffFrequency() {
        return highCutoffFrequency;
    }

    public void setHighCutoffFrequency(int highCutoffFrequency) {
        this.highCutoffFrequency = highCutoffFrequency;
    }

    public int getTolerance() {
        return tolerance;
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    public float getVolumeScaleFactorLoudSpeaker() {
        return volumeScaleFactorLoudSpeaker;
    }

    public void setVolumeScaleFactorLoudSpeaker(float volumeScaleFactorLoudSpeaker) {
        this.volumeScaleFactorLoudSpeaker = volumeScaleFactorLoudSpeaker;
    }

    public float getVolumeScaleFactorReceiverSpeaker() {
        return volumeScaleFactorReceiverSpeaker;
    }

    public void setVolumeScaleFactorReceiverSpeaker(float volumeScaleFactorReceiverSpeaker) {
        this.volumeScaleFactorReceiverSpeaker = volumeScaleFactorReceiverSpeaker;
    }

    /**
     * Indexes the stored array directly, so an unset array or an out-of-range index throws.
     */
    public int getResourceID(int index) {
        return resourceIDs[index];
    }

    public int[] getResourceIDs() {
        return resourceIDs;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through here.
     */
    public void setResourceIDs(int[] resourceIDs) {
        this.resourceIDs = resourceIDs;
    }

    public int getPeakSearchCount() {
        return peakSearchCount;
    }

    public void setPeakSearchCount(int peakSearchCount) {
        this.peakSearchCount = peakSearchCount;
    }

    /**
     * Returns fixed 16-bit PCM and stereo input constants, whatever the fields hold.
     */
    public int getAudioEncoding() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    public int getChannelConfiguration() {
        return AudioFormat.CHANNEL_IN_STEREO;
    }
}
