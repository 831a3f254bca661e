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

    void addPreview(int id, int channel, Surface surface);

    void changePreviewParams(int width, int height, int framerate, int channel);

    void removePreview(Surface surface);

    void removePreview(int channel);

    void removePreview(int id, int channel);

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
     * Posts an action by its Action id, and the longer overload adds two numbers and an object
     * whose meaning depends on the action.
     */
    void postAction(DvrEvent.Action action);

    void postAction(DvrEvent.Action action, int arg1, int arg2, Object obj);
}
