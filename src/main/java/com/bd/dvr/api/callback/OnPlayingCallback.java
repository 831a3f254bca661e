/*
 * Receives three ints and no IDvr; AbstractDvrCallback leaves it abstract.
 */
package com.bd.dvr.api.callback;

/**
 * Playing callback
 **/
public interface OnPlayingCallback{
    void onPlaying(int left, int right, int max);
}
