/*
 * Static front end for a native RTSP player: open hands the link, the render Surface and a shared
 * callback to native code, which calls back with PCM audio. The callback keeps one AudioPlayer
 * matched to the current sample rate and channel count, and close stops the native side before
 * freeing that player.
 */
package com.bd.phonedvr.xlibs;

import android.util.Log;
import android.view.Surface;

public class RtspPlayer {

  static {
    System.loadLibrary("iffmpeg");
    System.loadLibrary("rtspplayer");
  }

  public interface Callback {
    /**
     * 回调裸音频
     * //要保证流畅！
     *
     * @param sampleRate
     * @param channelCount
     * @param data
     * @param length
     */
    void onAudio(int sampleRate, int channelCount, byte[] data, int length);
  }

  public static void open(String rtspLink, Surface surface) {
    // The Surface goes to native code along with the link; audio comes back to Java only through
    // sCallback.
    nativeOpen(rtspLink, surface, sCallback);
  }

  public static void close() {
    nativeClose();
    if (sAudioPlayer != null) {
      sAudioPlayer.release();
      sAudioPlayer = null;
    }
  }

  private static native void nativeOpen(String rtspLink, Surface surface, Callback callback);

  private static native void nativeClose();

  public static boolean isPlaying() {
    return nativeIsPlaying();
  }

  private static native boolean nativeIsPlaying();

  public static AudioPlayer sAudioPlayer;

  /**
   * Rebuilds the player whenever the rate or channel count changes, e.g. a switch from 44100 Hz
   * stereo to 8000 Hz mono releases the old track and creates a new PCM one before this frame is
   * written.
   */
  public static Callback sCallback = new Callback() {
    @Override
    public void onAudio(int sampleRate, int channelCount, byte[] data, int length) {
      Log.i("FFmpegJNI", sampleRate + " === " + channelCount + " === " + data.length + " === " + length);
            //优化
            if (sAudioPlayer == null ||
                sAudioPlayer.getSampleRate() != sampleRate ||
                sAudioPlayer.getChannelCount() != channelCount) {
                if (sAudioPlayer != null) {
                    sAudioPlayer.release();
                }
                sAudioPlayer = AudioPlayer.create(AudioPlayer.Fmt.PCM, sampleRate, channelCount);
            }
            sAudioPlayer.onFrame(data, length);
    }
  };
}
