/*
 * Holds two flags and a record time. reset() restores only recordTime to -1 and leaves both flags
 * as they are.
 */
package com.bd.dvr.api;

public class DvrSetting {

    public boolean isAudioEnable;
    public boolean isMirrorEnable;
    public int recordTime = -1;

    public void reset() {
        recordTime = -1;
    }
}
