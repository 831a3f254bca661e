/*
 * Holds one device status: a raw int plus ten boolean flags, each with a plain getter and setter.
 * The raw value and the flags are stored separately, and no method copies between them, so callers
 * must set both. isSync tests only the raw value against -1.
 */
package com.bd.dvr.api;

public final class DvrStatus {

    /**
     * Starts at -1, the same value reset restores.
     */
    private int value = -1;

    private boolean isMulti;
    private boolean isExtMulti;
    private boolean isTFExist;
    private boolean isTFFull;
    private boolean isTFError;
    private boolean isRecoding;
    private boolean isEventRecoding;
    private boolean isAudioEnable;
    private boolean isWifiEnable;
    private boolean isGSensorEnable;

    /**
     * Clears only value. The ten flags keep whatever they last held, so isSync turns false while
     * the flag getters still return the old data.
     */
    public void reset() {
        value = -1;
    }

    public boolean isSync() {
        return value != -1;
    }

    public int getValue() {
        return value;
    }

    /**
     * Stores the raw word only, and no flag is derived from it here. Storing -1 makes isSync false
     * again.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    public boolean isExtMulti() {
        return isExtMulti;
    }

    public void setExtMulti(boolean extMulti) {
        isExtMulti = extMulti;
    }

    public boolean isTFExist() {
        return isTFExist;
    }

    public void setTFExist(boolean TFExist) {
        isTFExist = TFExist;
    }

    public boolean isTFFull() {
        return isTFFull;
    }

    public void setTFFull(boolean TFFull) {
        isTFFull = TFFull;
    }

    public boolean isTFError() {
        return isTFError;
    }

    public void setTFError(boolean TFError) {
        isTFError = TFError;
    }

    public boolean isRecoding() {
        return isRecoding;
    }

    public void setRecoding(boolean recoding) {
        isRecoding = recoding;
    }

    public boolean isEventRecoding() {
        return isEventRecoding;
    }

    public void setEventRecoding(boolean eventRecoding) {
        isEventRecoding = eventRecoding;
    }

    public boolean isAudioEnable() {
        return isAudioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        isAudioEnable = audioEnable;
    }

    public boolean isWifiEnable() {
        return isWifiEnable;
    }

    public void setWifiEnable(boolean wifiEnable) {
        isWifiEnable = wifiEnable;
    }

    public boolean isGSensorEnable() {
        return isGSensorEnable;
    }

    public void setGSensorEnable(boolean gSensorEnable) {
        isGSensorEnable = gSensorEnable;
    }

    /**
     * Prints value and every flag, for logging.
     */
    @Override
    public String toString() {
        return "DvrStatus{" +
                "value=" + value +
                ", isMulti=" + isMulti +
                ", isExtMulti=" + isExtMulti +
                ", isTFExist=" + isTFExist +
                ", isTFFull=" + isTFFull +
                ", isTFError=" + isTFError +
                ", isRecoding=" + isRecoding +
                ", isEventRecoding=" + isEventRecoding +
                ", isAudioEnable=" + isAudioEnable +
                ", isWifiEnable=" + isWifiEnable +
                ", isGSensorEnable=" + isGSensorEnable +
                '}';
    }
}
