package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg's RxFFmpegSubscriber (the library is not served by any registry): the
 * callbacks com.bd.dvrkit.Mylib overrides.
 */
public abstract class RxFFmpegSubscriber {
    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
