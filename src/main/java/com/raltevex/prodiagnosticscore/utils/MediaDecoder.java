package com.raltevex.prodiagnosticscore.utils;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the first audio track of an asset into a flat array of samples as doubles. Output is
 * read as shorts, so it must be 16-bit PCM.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaDecoder {
    private MediaExtractor extractor;
    private MediaCodec codec;
    private MediaFormat format;
    private boolean endOfStream;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private int sampleCount;

    public MediaDecoder(AssetFileDescriptor assetFileDescriptor) throws IOException {
        this.extractor = new MediaExtractor();
        this.codec = null;
        this.endOfStream = false;
        this.sampleCount = 0;
        // The offset and length keep reading inside this asset's slice of the shared file
        // descriptor.
        this.extractor.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
        int trackCount = this.extractor.getTrackCount();
        // Only the first track whose MIME type starts with "audio/" is decoded, and all other
        // tracks are ignored.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = this.extractor.getTrackFormat(i);
            String string = trackFormat.getString("mime");
            if (string.startsWith("audio/")) {
                this.extractor.selectTrack(i);
                this.codec = MediaCodec.createDecoderByType(string);
                this.codec.configure(trackFormat, null, null, 0);
                this.format = trackFormat;
                break;
            }
        }
        if (this.codec == null) {
            this.extractor.release();
            throw new IllegalArgumentException("No decoder for file format");
        } else {
            this.codec.start();
            // Below API 21 the buffer arrays are fetched once and indexed by the dequeued index.
            // From 21 on, inputBuffer/outputBuffer use the per-index getters instead.
            if (Build.VERSION.SDK_INT < 21) {
                this.inputBuffers = this.codec.getInputBuffers();
                this.outputBuffers = this.codec.getOutputBuffers();
            } else {
                this.sampleCount = 0;
            }
            this.endOfStream = false;
        }
    }

    @TargetApi(21)
    private List<short[]> decodeAll(MediaCodec.BufferInfo bufferInfo) {
        ArrayList arrayList = new ArrayList();
        if (this.codec == null) {
            return arrayList;
        }
        boolean outputDone = false;
        // The loop ends once the codec returns its end-of-stream output buffer.
        while (!outputDone) {
            short[] sArr;
            // Each pass feeds at most one input buffer and drains at most one output buffer,
            // waiting up to 10000 µs (10 ms) for each.
            int dequeueInputBuffer = this.endOfStream ? -1 : this.codec.dequeueInputBuffer(10000);
            if (dequeueInputBuffer >= 0) {
                ByteBuffer inputBuffer = inputBuffer(dequeueInputBuffer);
                int readSampleData = this.extractor.readSampleData(inputBuffer, 0);
                // A negative read means no samples are left. Flag 4 is BUFFER_FLAG_END_OF_STREAM,
                // queued on an empty buffer.
                if (readSampleData < 0) {
                    this.codec.queueInputBuffer(dequeueInputBuffer, 0, 0, 0, 4);
                    this.endOfStream = true;
                } else {
                    this.codec.queueInputBuffer(dequeueInputBuffer, 0, readSampleData, this.extractor.getSampleTime(), 0);
                    // Advance only after queueing, so the next read gets the next sample.
                    this.extractor.advance();
                }
            }
            // Negative output indices (try again later, format or buffers changed) are skipped
            // without collecting data.
            dequeueInputBuffer = this.codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (dequeueInputBuffer == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && Build.VERSION.SDK_INT < 21) {
                this.outputBuffers = this.codec.getOutputBuffers();
            }
            if (dequeueInputBuffer >= 0) {
                // The end-of-stream flag ends decoding after this buffer's samples are collected.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }
                ShortBuffer asShortBuffer = outputBuffer(dequeueInputBuffer).asShortBuffer();
                // bufferInfo.size is in bytes, with two bytes per sample, e.g. 4096 bytes gives
                // 2048 samples.
                short[] sArr2 = new short[bufferInfo.size / 2];
                try {
                    asShortBuffer.get(sArr2, 0, sArr2.length);
                    sArr = sArr2;
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "readDataNew: ", e);
                    sArr = sArr2;
                }
                // Hands the buffer back to the codec after copying, without rendering it.
                this.codec.releaseOutputBuffer(dequeueInputBuffer, false);
                this.sampleCount += sArr.length;
                arrayList.add(sArr);
            }
        }
        this.codec.stop();
        this.codec.release();
        this.codec = null;
        this.extractor.release();
        return arrayList;
    }

    private ByteBuffer inputBuffer(int i) {
        if (Build.VERSION.SDK_INT >= 21) {
            return this.codec.getInputBuffer(i);
        }
        return this.inputBuffers[i];
    }

    private ByteBuffer outputBuffer(int i) {
        if (Build.VERSION.SDK_INT >= 21) {
            return this.codec.getOutputBuffer(i);
        }
        return this.outputBuffers[i];
    }

    public int getSampleRate() {
        return this.format.getInteger("sample-rate");
    }

    public double[] readDoubleData() {
        return flattenToDoubles(decodeAll(new MediaCodec.BufferInfo()));
    }

    private double[] flattenToDoubles(List<short[]> list) {
        // sampleCount is the running total of all chunk lengths, so the array fits every chunk
        // copied in order.
        double[] dArr = new double[this.sampleCount];
        int i = 0;
        for (short[] sArr : list) {
            int i2 = i;
            i = 0;
            while (i < sArr.length) {
                int i3 = i2 + 1;
                dArr[i2] = (double) sArr[i];
                i++;
                i2 = i3;
            }
            i = i2;
        }
        return dArr;
    }

}
