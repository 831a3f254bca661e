/*
 * Plays streamed audio through an AudioTrack in streaming mode, either writing 16-bit PCM frames
 * straight to it or first passing AAC frames through a MediaCodec decoder. The constructor sets up
 * and starts the track, and for any non-PCM format it also configures and starts the decoder, so
 * onFrame can be called as soon as create returns. Each onFrame call feeds one input frame and
 * drains the decoded output that is ready, without waiting. release stops and frees both objects
 * and nulls them, after which onFrame writes nothing.
 */
package com.bd.phonedvr.xlibs;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioPlayer {

    /**
     * Maps stream format codes to formats; get returns null for a code that matches neither
     * constant, e.g. get(2) gives null.
     */
    public enum Fmt {
        PCM(0),
        AAC(1);
        public final int value;

        Fmt(int v) {
            value = v;
        }

        public static Fmt get(int v) {
            for (Fmt it : values()) {
                if (v == it.value) {
                    return it;
                }
            }
            return null;
        }
    }

    private AudioTrack mAudioTrack;
    private MediaCodec mMediaCodec;
    private Fmt fmt;
    private int sampleRate;
    private int channelCount;
    /**
     * Reused scratch array for decoded output; it only grows, to the largest output size seen so
     * far.
     */
    private byte[] buffer;

    public static AudioPlayer create(Fmt fmt, int sampleRate, int channelCount) {
        return new AudioPlayer(fmt, sampleRate, channelCount);
    }

    private AudioPlayer(Fmt fmt, int sampleRate, int channelCount) {
        this.fmt = fmt;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        // Any channel count other than 2 falls back to mono, so both 1 and 6 give a mono track,
        // while channelCount itself is kept as passed.
        int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // The track buffer is the smallest the platform allows for this rate and layout, which
        // keeps latency low; in MODE_STREAM a write blocks until there is room.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
            channelConfig,
            audioFormat);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
            this.sampleRate, channelConfig, audioFormat,
            minBufferSize,
            AudioTrack.MODE_STREAM);
        // Playback starts before any data arrives, so frames written later by onFrame play at
        // once.
        mAudioTrack.play();
        // Any format other than PCM, including a null fmt, gets an AAC decoder.
        if (fmt != Fmt.PCM) {
            try {
                MediaFormat mediaFormat = new MediaFormat();
                mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
                mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, this.sampleRate);
                mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, this.channelCount);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
                // Marks the input as ADTS-framed, so each frame passed to onFrame is expected to
                // carry its own ADTS header.
                mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                //TODO 目前只支持单声道！
                //暂时只适配一种，这里写死
                byte[] data = new byte[]{(byte) 0x14, (byte) 0x08};
                // The fixed bytes above go to the decoder as codec-specific data, so its setup
                // comes from them and not from the stream.
                mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(data));
                mMediaCodec = MediaCodec.createDecoderByType("audio/mp4a-latm");
                mMediaCodec.configure(mediaFormat, null, null, 0);
                mMediaCodec.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the first length bytes of data: one encoded frame for AAC, raw 16-bit samples for PCM.
     */
    public void onFrame(byte[] data, int length) {
        if (fmt != Fmt.PCM) {
            //解码
            if (mMediaCodec == null) {
                return;
            }
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
            try {
                // A timeout of 0 means no wait: if no input buffer is free, this frame is dropped
                // and not queued later.
                int inputIndex = mMediaCodec.dequeueInputBuffer(0);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputIndex];
                    inputBuffer.clear();
                    inputBuffer.put(data, 0, length);
                    // Every frame is queued with presentation time 0 and no flags; decoded output
                    // is simply played in the order it comes out.
                    mMediaCodec.queueInputBuffer(inputIndex, 0, length, 0, 0);
                }

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Output is polled without waiting too, so audio decoded from this frame may only
                // come out on a later call.
                int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);

                // Any negative result, such as the try-again or format-change codes, ends the
                // drain loop for this call.
                while (outputIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputIndex];
                    if (buffer == null || buffer.length < bufferInfo.size) {
                        buffer = new byte[bufferInfo.size];
                    }
                    // Copies the decoded PCM out before the buffer is handed back to the codec by
                    // releaseOutputBuffer.
                    outputBuffer.get(buffer, 0, bufferInfo.size);
                    outputBuffer.clear();
                    if (mAudioTrack != null) {
                        mAudioTrack.write(buffer, 0, bufferInfo.size);
                    }
                    mMediaCodec.releaseOutputBuffer(outputIndex, false);
                    outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (mAudioTrack != null) {
                mAudioTrack.write(data, 0, length);
            }
        }
    }

    /**
     * Stops and frees the decoder first, then the track; each field is nulled in finally, so a
     * second release call does nothing.
     */
    public void release() {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMediaCodec = null;
            }
        }
        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mAudioTrack = null;
            }
        }
    }

    public Fmt getFmt() {
        return fmt;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
