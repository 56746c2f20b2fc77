/*
 * Bundles the settings for one audio recording source: an audio source id, sample rate, channel
 * configuration, encoding and which side to record. The three constructors fill more fields in
 * turn, and each field has a plain setter with no checks.
 */
package com.raltevex.prodiagnosticscore.utils;

import android.media.AudioFormat;

public class RecordSource {

    /**
     * Side selection; the two shorter constructors always set BOTH.
     */
    public enum RecordSourceSide {
        LEFT, RIGHT, BOTH
    }

    private RecordSourceSide recordSourceSide;
    private int audioSource;
    private int sampleRateInHz;
    private int channelConfig;
    private int audioFormat;

    /**
     * Defaults to 44100 Hz, mono input and 16-bit PCM from android.media.AudioFormat, recording
     * BOTH sides.
     */
    public RecordSource(int audioSource) {
        this.audioSource = audioSource;
        this.sampleRateInHz = 44100;
        this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        this.recordSourceSide = RecordSourceSide.BOTH;
    }

    /**
     * Takes AudioFormat channel and encoding constants as given; nothing checks that the
     * combination is supported.
     */
    public RecordSource(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat) {
        this.audioSource = audioSource;
        this.sampleRateInHz = sampleRateInHz;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.recordSourceSide = RecordSourceSide.BOTH;
    }

    /**
     * The only constructor that sets the side; passing null leaves getRecordSourceSide returning
     * null.
     */
    public RecordSource(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, RecordSourceSide recordSourceSide) {
        this.audioSource = audioSource;
        this.sampleRateInHz = sampleRateInHz;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.recordSourceSide = recordSourceSide;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public int getSampleRateInHz() {
        return sampleRateInHz;
    }

    public void setSampleRateInHz(int sampleRateInHz) {
        this.sampleRateInHz = sampleRateInHz;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public RecordSourceSide getRecordSourceSide() {
        return recordSourceSide;
    }

    public void setRecordSourceSide(RecordSourceSide recordSourceSide) {
        this.recordSourceSide = recordSourceSide;
    }
}
