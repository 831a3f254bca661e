package com.bd.dvr.api;

import android.view.Surface;

/**
 * Defines the control surface for a recorder device, from connect through preview, recording,
 * playback and destroy.
 */
public interface IDvr {

    void connect(String deviceName);

    void disconnect();

    void destroy();

    void addPreview(Surface surface);

    void addPreview(int channel, Surface surface);

    /**
     * The delay is an int with no unit given here, and the same applies to the delay taken by
     * removePreview.
     */
    void addPreview(int channel, int delay, Surface surface);

    void changePreviewParams(int width, int height, int framerate, int channel);

    void removePreview(Surface surface);

    void removePreview(int channel);

    void removePreview(int channel, int delay);

    void snapshot();

    void eventRecord();

    void startRecord();

    void stopRecord();

    void exitPlayback();

    void loadPlayback();

    void formatTF();

    DvrState getState();

    boolean isInitialized();

    boolean isConnected();

    boolean isDisconnected();

    boolean isDestroyed();

    DvrStatus getStatus();

    DvrSetting getSetting();

    /**
     * Posts an action by its Action id, and the longer overload adds a delay and two arguments
     * whose meaning depends on the action.
     */
    void postAction(DvrEvent.Action action);

    void postAction(DvrEvent.Action action, int delay, int arg1, Object arg2);
}
