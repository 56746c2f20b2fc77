/*
 * Decodes the first audio track of an asset file into raw PCM sample values. The constructor
 * selects the track, creates and starts a decoder for its MIME type, and caches the codec buffer
 * arrays before Lollipop. readDoubleData then pumps all input through the codec in one loop and
 * flattens the collected 16-bit chunks into a double array. sampleCount is shared between the
 * steps: decodeAll adds each chunk's length and flattenToDoubles sizes its output by it. The codec
 * and extractor are released when decoding ends, so readDoubleData is meant for a single call per
 * instance.
 */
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
        this.extractor.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
        int trackCount = this.extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = this.extractor.getTrackFormat(i);
            String mime = trackFormat.getString("mime");
            // Only the first track whose MIME type starts with audio/ is used; any later audio
            // tracks are ignored.
            if (mime.startsWith("audio/")) {
                this.extractor.selectTrack(i);
                this.codec = MediaCodec.createDecoderByType(mime);
                this.codec.configure(trackFormat, null, null, 0);
                this.format = trackFormat;
                break;
            }
        }
        // With no audio track the extractor is released before throwing, because the caller never
        // receives an object to release it through.
        if (this.codec == null) {
            this.extractor.release();
            throw new IllegalArgumentException("No decoder for file format");
        } else {
            this.codec.start();
            // Before Lollipop, buffers are reached by index through these cached arrays; later
            // releases fetch each buffer from the codec in inputBuffer and outputBuffer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.inputBuffers = this.codec.getInputBuffers();
                this.outputBuffers = this.codec.getOutputBuffers();
            } else {
                this.sampleCount = 0;
            }
            this.endOfStream = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private List<short[]> decodeAll(MediaCodec.BufferInfo bufferInfo) {
        List<short[]> chunks = new ArrayList<>();
        if (this.codec == null) {
            return chunks;
        }
        boolean outputDone = false;
        // The loop ends once the codec returns its end-of-stream output buffer.
        while (!outputDone) {
            // Timeouts are in microseconds, so each dequeue waits up to 10 ms. After end of stream
            // no input buffers are requested and the loop only drains output.
            int bufferIndex = this.endOfStream ? -1 : this.codec.dequeueInputBuffer(10000);
            if (bufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffer(bufferIndex);
                int sampleSize = this.extractor.readSampleData(inputBuffer, 0);
                // A negative read means no samples are left. The end-of-stream flag is queued on
                // an empty buffer.
                if (sampleSize < 0) {
                    this.codec.queueInputBuffer(bufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    this.endOfStream = true;
                } else {
                    this.codec.queueInputBuffer(bufferIndex, 0, sampleSize, this.extractor.getSampleTime(), 0);
                    this.extractor.advance();
                }
            }
            bufferIndex = this.codec.dequeueOutputBuffer(bufferInfo, 10000);
            // On older releases the cached output array must be refreshed when the codec reports
            // new buffers, or later indexes would point into stale buffers.
            if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.outputBuffers = this.codec.getOutputBuffers();
            }
            if (bufferIndex >= 0) {
                // The end-of-stream flag ends decoding after this buffer's samples are collected.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }
                ShortBuffer shortBuffer = outputBuffer(bufferIndex).asShortBuffer();
                // bufferInfo.size counts bytes and each sample is a 16-bit short, so a 4096-byte
                // buffer gives 2048 values.
                short[] chunk = new short[bufferInfo.size / 2];
                // If the copy fails, the chunk stays all zeros but is still counted and added,
                // which keeps sampleCount equal to the total length that flattenToDoubles writes.
                try {
                    shortBuffer.get(chunk, 0, chunk.length);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "readDataNew: ", e);
                }
                this.codec.releaseOutputBuffer(bufferIndex, false);
                this.sampleCount += chunk.length;
                chunks.add(chunk);
            }
        }
        // Setting codec to null here makes any later decodeAll return an empty list at once.
        this.codec.stop();
        this.codec.release();
        this.codec = null;
        this.extractor.release();
        return chunks;
    }

    private ByteBuffer inputBuffer(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.codec.getInputBuffer(i);
        }
        return this.inputBuffers[i];
    }

    private ByteBuffer outputBuffer(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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

    /**
     * Each short is copied without scaling, so values stay within -32768 to 32767; the array
     * length comes from sampleCount rather than from summing the chunks.
     */
    private double[] flattenToDoubles(List<short[]> chunks) {
        double[] samples = new double[this.sampleCount];
        int position = 0;
        for (short[] chunk : chunks) {
            int i = 0;
            while (i < chunk.length) {
                samples[position] = chunk[i];
                i++;
                position++;
            }
        }
        return samples;
    }

}
