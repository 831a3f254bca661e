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
     * Frame bytes are read starting at the given offset.
     */
    void onFrameData(byte[] bytes, int offset);

    void destroy();
}
