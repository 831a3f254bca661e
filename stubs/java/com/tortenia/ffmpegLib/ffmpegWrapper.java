package com.tortenia.ffmpegLib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the camera maker's video player library (a JNI RTSP/MJPEG player and GL renderer,
 * not available). It keeps the play state and the stream it was handed, as the device classes
 * (NetDvr, EEDvr, GPCamDvr, GPStreamDvr) drive it, and draws no picture.
 */
public class ffmpegWrapper implements GLSurfaceView.Renderer {
    private static final ffmpegWrapper sInstance = new ffmpegWrapper();

    private volatile int status;
    private volatile boolean streaming;
    private volatile String url;
    private volatile String protocol;
    private volatile long packets;
    private volatile long pts;

    public static ffmpegWrapper getInstance() {
        return sInstance;
    }

    /** 1 while playing, 0 when stopped. */
    public int naStatus() {
        return status;
    }

    public void naSetStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    /** Opens the stream at url and plays it. */
    public synchronized void naInitAndPlay(String url, String options) {
        this.url = url;
        this.protocol = null;
        this.packets = 0;
        status = 1;
    }

    /** Selects a stream the caller feeds packet by packet (naPushCustomPacket). */
    public synchronized void naCustomProtocol(String format, String a, String b) {
        this.protocol = format;
        this.url = null;
        this.packets = 0;
    }

    public synchronized void naPlay() {
        status = 1;
    }

    public synchronized void naPushCustomPacket(byte[] data, int len, int flags, long ptsMs) {
        if (status == 1 && protocol != null) {
            packets++;
            pts = ptsMs;
        }
    }

    public synchronized void naStop() {
        status = 0;
        streaming = false;
    }

    /** The stream it was handed: the URL, or "custom:<format>" for pushed packets. */
    public String getStream() {
        return protocol != null ? "custom:" + protocol : url;
    }

    /** The packets pushed since the stream was selected. */
    public long getPackets() {
        return packets;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
