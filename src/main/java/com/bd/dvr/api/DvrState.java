/*
 * Lists device states with int codes. get maps a code back to its state and returns null for any
 * code outside -1 to 3.
 */
package com.bd.dvr.api;

public enum DvrState {

    DESTROYED(-1),

    DISCONNECTED(0),

    CONNECTED(1),

    INITIALIZED(2),

    PREVIEW(3);

    public final int value;

    DvrState(final int value) {
        this.value = value;
    }

    public static DvrState get(int value) {
        for (DvrState state : values()) {
            if (value == state.value) {
                return state;
            }
        }
        return null;
    }
}
