package com.bd.dvr.api;

import android.view.Surface;

/**
 * The channel id ties each surface passed to addPreview with the removePreview call that later
 * clears it.
 */
public interface IPreview {

    void addPreview(int channel, Surface surface);

    void removePreview(int channel);

    /**
     * Hands over one frame: the first size bytes of data.
     */
    void onFrameData(byte[] data, int size);

    void destroy();
}
