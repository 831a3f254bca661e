/*
 * Exports a recording to a new file, one export at a time. AVI sources go to native code, which
 * calls back through NativeCallback: onCreate opens an Mp4Encoder on a temporary file and returns
 * the color format that frames must use, the frame callbacks feed it, and onDestroy closes it and
 * then renames the temporary file to the destination or deletes it. Other sources are remuxed by
 * ffmpeg, copying the video and encoding the audio to AAC. Both paths run on a new thread and
 * report through Callback.
 */
package com.bd.dvrkit;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Mylib {
    static {
        // Both native libraries load when the class is first used, before the native callback is
        // registered below.
        System.loadLibrary("yuv");
        System.loadLibrary("mylib");
    }

    private static final int ON_START = 0;
    private static final int ON_PROGRESS = 0;
    private static final int ON_FAILED = 0;
    private static final int ON_SUCCESS = 0;

    private static native void initNativeCallback(NativeCallback callback);

    private static native void nativeExport(String srcFilename, int degree);

    private static native void nativeCancel();

    private interface NativeCallback {
        void set(String dstfilename, Callback callback);
        int onCreate(int bitRate, int width, int height, int fps, int sampleBit, int sampleRate, int channelCount, int inputSize);
        void onDestroy();
        void onAudioFrame(byte[] data, int len, long timeUs);
        void onVideoFrame(byte[] data, int len, long timeUs);
        void onProgress(int progress, int duration);
        void onCancel();
    }

    /**
     * 0 when idle, 1 while an export runs; compareAndSet lets only one caller start, and a call
     * made meanwhile returns without starting anything or calling its callback.
     */
    private static AtomicInteger atomic = new AtomicInteger();
    private static RxFFmpegSubscriber mRxFFmpegSubscriber;
    static {
        mRxFFmpegSubscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
            }
            @Override
            public void onProgress(int progress, long progressTime) {
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(String message) {
            }
        };
    }
    /**
     * Shared by the native callbacks: onCreate makes it, and onDestroy releases it and sets it
     * back to null.
     */
    private static Mp4Encoder mp4Encoder;
    private static NativeCallback nativeCallback = new NativeCallback() {
        // State for the current native export, replaced by set before each one.
        private String mp4Filename;
        private String tmpFilename;
        private Callback callback;
        private boolean isCancel;

        @Override
        public void set(String dstfilename, Callback callback) {
            isCancel = false;
            this.mp4Filename = dstfilename;
            this.callback = callback;
            // Output is written first to the destination name plus ".tmp", so the destination
            // appears only after a complete encode.
            this.tmpFilename = dstfilename + ".tmp";
        }

        // Returns the color format the encoder expects for raw video, or 0 when no encoder could
        // be made or no known layout matched.
        @Override
        public int onCreate(int bitRate, int width, int height, int fps, int sampleBit, int sampleRate, int channelCount, int inputSize) {
            if (callback != null) {
                callback.onStart(true);
            }
            // An existing encoder is kept, so a repeated onCreate reuses it.
            if (mp4Encoder == null) {
                MyLog.i("IDvr", "mp4: " + tmpFilename);
                // The audio bitrate is the source's PCM rate (sampleBit * sampleRate * channelCount);
                // the parameter names do not line up for inputSize, passed as the channel mask.
                try {
                    mp4Encoder = new Mp4Encoder(tmpFilename, bitRate, width, height, fps, sampleBit * sampleRate * channelCount, sampleRate, channelCount, inputSize);
                } catch (IOException e) {
                    // An encoder or output file that cannot be made ends the export in onFailed.
                    e.printStackTrace();
                    isCancel = true;
                    return 0;
                }
            }
            return mp4Encoder.getColorFormat();
        }

        // The encoder is released first so the muxer finishes the file before it is renamed or
        // deleted.
        @Override
        public void onDestroy() {
            if (mp4Encoder != null) {
                mp4Encoder.release();
                mp4Encoder = null;
            }
            // isCancel is set by onCancel or by a failed onCreate, and reset by set.
            if (isCancel) {
                new File(tmpFilename).delete();
                if (callback != null) {
                    callback.onFailed();
                }
            } else {
                new File(tmpFilename).renameTo(new File(mp4Filename));
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }

        @Override
        public void onAudioFrame(byte[] data, int len, long timeUs) {
            if (mp4Encoder != null) {
                mp4Encoder.onAudioFrame(data, len, timeUs);
            }
        }

        @Override
        public void onVideoFrame(byte[] data, int len, long timeUs) {
            if (mp4Encoder != null) {
                mp4Encoder.onVideoFrame(data, len, timeUs);
            }
        }

        @Override
        public void onProgress(int progress, int duration) {
            if (callback != null) {
                callback.onProgress(progress, duration);
            }
        }

        @Override
        public void onCancel() {
            isCancel = true;
        }
    };

    static {
        // Runs after the field initializers above, so nativeCallback is already assigned when
        // handed to native code.
        initNativeCallback(nativeCallback);
    }


    /**
     * 导出或转码：AVI 文件由本地代码转换，其他格式通过 ffmpeg 转换
     */
    public static void export(final String srcFilename, final String dstFilename, final Callback callback) {
        // The extension test ignores case, so "CLIP.AVI" takes the native path.
        if (srcFilename.toLowerCase(Locale.ROOT).endsWith(".avi")) {
            if (atomic.compareAndSet(0, 1)) {
                // set runs before the thread starts, so the callbacks see the new destination and
                // callback.
                nativeCallback.set(dstFilename, callback);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        nativeExport(srcFilename, 0);
                        // atomic is reset only after nativeExport returns, so no new export can
                        // start until the native side finishes.
                        atomic.set(0);
                    }
                }).start();
            }
        } else {
            if (atomic.compareAndSet(0, 1)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // file names are kept as single arguments so paths with spaces work
                        String[] command = {"ffmpeg", "-i", srcFilename, "-c:v", "copy", "-c:a", "aac", dstFilename};
                        if (callback != null) {
                            callback.onStart(false);
                        }
                        // ffmpeg's exit code tells success from failure; the subscriber is not
                        // passed in.
                        int result = RxFFmpegInvoke.getInstance().runCommand(command, null);
                        // A failed run may leave a partial output file, which is removed.
                        if (result != 0) {
                            new File(dstFilename).delete();
                        }
                        if (callback != null) {
                            if (result == 0) {
                                callback.onSuccess();
                            } else {
                                callback.onFailed();
                            }
                        }
                        // Reset after the callbacks so another export can start.
                        atomic.set(0);
                    }
                }).start();
            }
        }
    }

    public static void cancel() {
        // Signals only the native side.
        nativeCancel();
    }

    /**
     * onStart tells which path runs: true for the native AVI path, false for ffmpeg.
     */
    public interface Callback {
        void onStart(boolean isNative);

        void onProgress(int progress, int duration);

        void onSuccess();

        void onFailed();
    }
}
