/*
 * Lists the connection and activity states of a device, each carrying a rawValue equal to its
 * declaration position, from 0 to 8.
 */
package com.bd.dvrkit;

public enum DvrState {

    DISCONNECTED(0),
    CONNECTED(1),
    INITIALIZED(2),
    IN_PREVIEW(3),
    IN_PREVIEW_RECORD(4),
    IN_PREVIEW_CAPTURE(5),
    IN_SETTINGS(6),
    IN_PLAYBACK_LIST(7),
    IN_PLAYBACK_ING(8);

    public int rawValue;

    DvrState(int value) {
        rawValue = value;
    }

}
