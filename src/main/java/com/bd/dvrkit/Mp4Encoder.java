/*
 * Encodes raw video frames to H.264 and raw audio to AAC with Android's MediaCodec and writes both
 * streams into one MP4 file through MediaMuxer. The constructor builds the two encoders first and
 * then the muxer, which is made only when both encoders exist. Each onVideoFrame or onAudioFrame
 * call queues one input buffer and then drains whatever encoded output is ready. The video drain
 * sets up the muxer: on its first output format change it adds both tracks and starts it, and
 * until then encoded samples from either encoder are released without being written. release stops
 * and frees everything, and calling it again does nothing.
 */
package com.bd.dvrkit;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class Mp4Encoder {
    /**
     * Accepted YUV 4:2:0 input layouts, used by getColorFormat when the codec does not list the
     * preferred planar layout.
     */
    private static final int[] COLOR_FORMAT_ARRAY = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
    };

    /**
     * Preferred input layout; getColorFormat returns it at once if the codec lists it.
     */
    private static final int COLOR_FORMAT_BEST = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

    private MediaCodec vEncoder;
    private MediaCodec aEncoder;
    private MediaMuxer mMediaMuxer;
    /**
     * Set once the muxer has started; writes are gated on it because MediaMuxer throws if samples
     * are written before start.
     */
    private boolean avRunning = false;
    private MediaCodec.BufferInfo vBufferInfo;
    private MediaCodec.BufferInfo aBufferInfo;
    /**
     * Muxer track indices, -1 until the video format change adds both tracks.
     */
    private int vIndex = -1;
    private int aIndex = -1;
    /**
     * Input color format chosen for the video encoder, or 0 when no known layout matched or no AVC
     * encoder exists; the encoder reads the bytes passed to onVideoFrame in this layout.
     */
    private int mColorFormat;

    /**
     * Creates the H.264 and AAC encoders and the MP4 muxer writing to {@code path}.
     */
    public Mp4Encoder(String path, int vBitrate, int width, int height, int fps, int aBitrate, int sampleRate, int channelCount, int channelMask) throws IOException {
        // When no encoder for a type is found, nothing is thrown: the field stays null, the muxer
        // is not made, and the frame methods then do nothing.
        try {
            initVideoEncoder(vBitrate, width, height, fps);
            initAudioEncoder(aBitrate, sampleRate, channelCount, channelMask);
            initMediaMuxer(path);
        } catch (IOException e) {
            // What was made is released and the failure goes to the caller, so no half-built
            // encoder is left behind.
            release();
            throw e;
        }
    }

    private void initVideoEncoder(int vBitrate, int width, int height, int fps) throws IOException {
        // The null check makes a second call do nothing.
        if (vEncoder == null) {
            // selectCodec can return null, in which case nothing is configured and vEncoder stays
            // null.
            MediaCodecInfo codecInfo = selectCodec(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (codecInfo != null) {
                mColorFormat = getColorFormat(codecInfo);
                vEncoder = MediaCodec.createByCodecName(codecInfo.getName());
                Log.i("IDvr", "******** vEncoder: " + vEncoder.getName());
                final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
                // The bitrate is derived from frame size and rate at one tenth of a bit per pixel
                // per frame, e.g. 1280 x 720 at 30 fps gives 1280*720*30/10 = 2,764,800 bits per
                // second.
                format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * fps / 10);
                // Key-frame interval is in seconds, so one sync frame roughly every five seconds.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
                vEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                vEncoder.start();
                // Reused by every drain in onVideoFrame; release sets it back to null.
                vBufferInfo = new MediaCodec.BufferInfo();
            }
        }
    }

    private void initAudioEncoder(int aBitrate, int sampleRate, int channelCount, int channelMask) throws IOException {
        if (aEncoder == null) {
            MediaCodecInfo codecInfo = selectCodec(MediaFormat.MIMETYPE_AUDIO_AAC);
            if (codecInfo != null) {
                aEncoder = MediaCodec.createByCodecName(codecInfo.getName());
                Log.i("IDvr", "******** aEncoder: " + aEncoder.getName());
                final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
                // AAC-LC profile with the channel mask and bitrate exactly as passed in.
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_CHANNEL_MASK, channelMask);
                format.setInteger(MediaFormat.KEY_BIT_RATE, aBitrate);
                aEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                aEncoder.start();
                aBufferInfo = new MediaCodec.BufferInfo();
            }
        }
    }

    private void initMediaMuxer(String path) throws IOException {
        // Requiring both encoders means the frame methods, which check for the muxer, stay idle if
        // either codec is missing, and that aEncoder is non-null when the video drain reads the
        // audio output format.
        if (vEncoder != null && aEncoder != null) {
            mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
    }

    /**
     * Feeds one raw frame of len bytes to the video encoder, waiting until an input buffer is
     * free, then writes every encoded frame already available.
     */
    public void onVideoFrame(byte[] data, int len, long timestamp_us) {
        if (vEncoder != null && mMediaMuxer != null) {
            try {
                ByteBuffer[] inputBuffers = vEncoder.getInputBuffers();
                ByteBuffer[] outputBuffers = vEncoder.getOutputBuffers();
                // The loop body runs once: dequeueInputBuffer(-1) waits with no timeout, and the
                // break follows whether or not an index came back.
                while (true) {
                    int inputBufferIndex = vEncoder.dequeueInputBuffer(-1);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        // put throws BufferOverflowException if len exceeds the buffer's capacity;
                        // the catch below then drops the frame.
                        inputBuffer.put(data, 0, len);
                        vEncoder.queueInputBuffer(inputBufferIndex, 0, len, timestamp_us * 1000, 0);
                    }
                    break;
                }
                boolean done = false;
                while (!done) {
                    // A zero timeout makes this a poll: when nothing is ready it returns
                    // INFO_TRY_AGAIN_LATER, which falls to the final else and ends the drain.
                    int outputBufferIndex = vEncoder.dequeueOutputBuffer(vBufferInfo, 0);
                    if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        // Samples produced before the muxer starts are released unwritten, so the
                        // file begins with the first sample after the tracks are added.
                        if (avRunning && vIndex != -1) {
                            mMediaMuxer.writeSampleData(vIndex, outputBuffer, vBufferInfo);
                        }
                        vEncoder.releaseOutputBuffer(outputBufferIndex, false);
                        // A buffer flagged end-of-stream also ends the drain.
                        done = (vBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // With this buffer-array API the previously fetched array is stale after
                        // this notice and must be fetched again before indexing.
                        outputBuffers = vEncoder.getOutputBuffers();
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (mMediaMuxer != null) {
                            // Both tracks are added together, once, because MediaMuxer accepts
                            // addTrack only before start.
                            if (vIndex == -1 || aIndex == -1) {
                                vIndex = mMediaMuxer.addTrack(vEncoder.getOutputFormat());
                                aIndex = mMediaMuxer.addTrack(aEncoder.getOutputFormat());
                                MyLog.d("IDvr", "******** avIndex: [" + vIndex + " " + aIndex + "]");
                            }
                            if (!avRunning) {
                                avRunning = true;
                                // From here on, samples from both encoders are written.
                                mMediaMuxer.start();
                            }
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure is printed and the rest of this frame's work is dropped; the caller
                // is not told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same queue-then-drain steps as onVideoFrame for raw audio, but this drain never adds tracks
     * or starts the muxer, so it writes only after the video path has done so.
     */
    public void onAudioFrame(byte[] data, int len, long timestamp_us) {
        if (aEncoder != null && mMediaMuxer != null) {
            try {
                ByteBuffer[] inputBuffers = aEncoder.getInputBuffers();
                ByteBuffer[] outputBuffers = aEncoder.getOutputBuffers();
                while (true) {
                    int inputBufferIndex = aEncoder.dequeueInputBuffer(-1);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        inputBuffer.put(data, 0, len);
                        aEncoder.queueInputBuffer(inputBufferIndex, 0, len, timestamp_us * 1000, 0);
                    }
                    break;
                }
                boolean done = false;
                while (!done) {
                    int outputBufferIndex = aEncoder.dequeueOutputBuffer(aBufferInfo, 0);
                    if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        // aIndex is set by the video drain, not here.
                        if (avRunning && aIndex != -1) {
                            mMediaMuxer.writeSampleData(aIndex, outputBuffer, aBufferInfo);
                        }
                        aEncoder.releaseOutputBuffer(outputBufferIndex, false);
                        done = (aBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = aEncoder.getOutputBuffers();
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // the audio track is added when the video format changes
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Closes the muxer first, then the audio and video encoders; each finally nulls its field, so
     * a failure in one does not skip the others and a repeated call finds nothing to do.
     */
    public void release() {
        if (mMediaMuxer != null) {
            try {
                MyLog.d("IDvr", "******** release: " + avRunning);
                // MediaMuxer.stop throws on a muxer that never started, so it runs only when
                // avRunning is set; this stop completes the MP4 file.
                if (avRunning) {
                    avRunning = false;
                    mMediaMuxer.stop();
                }
                mMediaMuxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMediaMuxer = null;
            }
        }
        if (aEncoder != null) {
            try {
                aEncoder.stop();
                aEncoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                aEncoder = null;
            }
        }
        if (vEncoder != null) {
            try {
                vEncoder.stop();
                vEncoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                vEncoder = null;
            }
        }
        // After release the frame methods see a null muxer and return at once.
        aBufferInfo = null;
        vBufferInfo = null;
    }

    /**
     * Returns the layout chosen for the video encoder, or 0 if none was chosen.
     */
    public int getColorFormat() {
        return mColorFormat;
    }

    // find the appropriate MediaCodec info for the specified mime type
    private static MediaCodecInfo selectCodec(String mimeType) {
        // Takes the first encoder in list order that supports the type, ignoring case; decoders
        // are skipped and null means none was found.
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    private static boolean isMatchedFormat(int colorFormat) {
        for (int i = 0; i < COLOR_FORMAT_ARRAY.length; i++) {
            if (colorFormat == COLOR_FORMAT_ARRAY[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the codec's color formats once: the preferred planar layout wins at once, otherwise
     * the earliest entry found in COLOR_FORMAT_ARRAY is kept, and 0 means no match. For example,
     * [SemiPlanar, Planar] returns Planar at the second entry, while [SemiPlanar, PackedPlanar]
     * returns SemiPlanar.
     */
    private static int getColorFormat(MediaCodecInfo codecInfo) {
        int matchedFormat = 0;
        final MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        if (capabilities != null && capabilities.colorFormats != null) {
            MyLog.i("IDvr", "******** colorFormats: " + Arrays.toString(capabilities.colorFormats));
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                int colorFormat = capabilities.colorFormats[i];
                if (colorFormat == COLOR_FORMAT_BEST) {
                    return colorFormat;
                }
                // The matchedFormat == 0 test keeps the earliest match, with 0 meaning none found
                // yet.
                if (matchedFormat == 0 && isMatchedFormat(colorFormat)) {
                    matchedFormat = colorFormat;
                }
            }
        }
        return matchedFormat;
    }
}
