/*
 * Holds the device's last known status as public mutable fields: card, record and audio states as
 * enums, a set of feature flags and a brightness value. reset returns every field to its initial
 * value, and toString joins all fields, using each enum's own toString label. Each of the three
 * enums maps its constants to a rawValue and starts with NO_SYNC, which is both the initial and
 * the reset value.
 */
package com.bd.dvrkit;

public class DvrStatus {

    /**
     * NO_SYNC (rawValue 0) is the starting value for all three states and the one reset restores.
     */
    public TFStatus mTFStatus = TFStatus.NO_SYNC;
    public RecordStatus mRecordStatus = RecordStatus.NO_SYNC;
    public AudioStatus mAudioStatus = AudioStatus.NO_SYNC;

    public boolean mIsTimelapse = false;    // 延时摄影
    public boolean mIsGSensor = false;
    public boolean mIsBrightness = false;   // 屏幕亮度
    public boolean mIsLCD = false;          // 屏高维持
    public boolean mIsVoiceControl = false; // 语音控制
    public boolean mIsPlaybackAudio = false;    // 回放声音
    public boolean mIsChangePosition = false;   // 前后视角调整
    /**
     * Starts at -1 and returns to -1 on reset.
     */
    public int mBrightnessValue = -1;

    public DvrStatus() {
    }

    /**
     * Restores exactly the field initializers, so a reset object matches a freshly constructed
     * one; a newly declared field needs a matching line here.
     */
    public void reset() {
        mTFStatus = TFStatus.NO_SYNC;
        mRecordStatus = RecordStatus.NO_SYNC;
        mAudioStatus = AudioStatus.NO_SYNC;

        mIsTimelapse = false;
        mIsGSensor = false;
        mIsBrightness = false;
        mIsLCD = false;
        mIsVoiceControl = false;
        mIsPlaybackAudio = false;
        mIsChangePosition = false;

        mBrightnessValue = -1;
    }

    @Override
    public String toString() {
        // Enum fields print through their overridden toString, so EXIST appears as
        // mTFStatus=TFStatus: EXIST rather than as the bare constant name.
        return "DvrStatus{" +
                "mTFStatus=" + mTFStatus +
                ", mRecordStatus=" + mRecordStatus +
                ", mAudioStatus=" + mAudioStatus +
                ", mIsTimelapse=" + mIsTimelapse +
                ", mIsGSensor=" + mIsGSensor +
                ", mIsBrightness=" + mIsBrightness +
                ", mIsLCD=" + mIsLCD +
                ", mIsVoiceControl=" + mIsVoiceControl +
                ", mIsPlaybackAudio=" + mIsPlaybackAudio +
                ", mIsChangePosition=" + mIsChangePosition +
                ", mBrightnessValue=" + mBrightnessValue +
                '}';
    }

    public enum TFStatus {
        NO_SYNC(0),
        GONE(1),
        EXIST(2),
        FULL(3),
        ERROR(4);

        /**
         * rawValue follows declaration order, from 0 for NO_SYNC to 4 for ERROR.
         */
        public int rawValue;

        TFStatus(int value) {
            rawValue = value;
        }

        @Override
        public String toString() {
            // Each constant has its own case, giving a label prefixed with the type name, e.g.
            // TFStatus: FULL.
            String temp = "";
            switch (this) {
                case NO_SYNC:
                    temp = "TFStatus: NO_SYNC";
                    break;
                case GONE:
                    temp = "TFStatus: GONE";
                    break;
                case EXIST:
                    temp = "TFStatus: EXIST";
                    break;
                case FULL:
                    temp = "TFStatus: FULL";
                    break;
                case ERROR:
                    temp = "TFStatus: ERROR";
                    break;
            }
            return temp;
        }
    }

    public enum RecordStatus {
        NO_SYNC(0),
        OFF(1),
        ON(2),
        EVENT(3);

        /**
         * rawValue runs 0 to 3 in declaration order: NO_SYNC, OFF, ON, EVENT.
         */
        public int rawValue;

        RecordStatus(int value) {
            rawValue = value;
        }

        @Override
        public String toString() {
            String temp = "";
            switch (this) {
                case NO_SYNC:
                    temp = "RecordStatus: NO_SYNC";
                    break;
                case OFF:
                    temp = "RecordStatus: OFF";
                    break;
                case ON:
                    temp = "RecordStatus: ON";
                    break;
                case EVENT:
                    temp = "RecordStatus: EVENT";
                    break;
            }
            return temp;
        }
    }

    public enum AudioStatus {
        NO_SYNC(0),
        ENABLE(1),
        OFF(2),
        ON(3);

        /**
         * Here ENABLE holds rawValue 1, before OFF (2) and ON (3).
         */
        public int rawValue;

        AudioStatus(int value) {
            rawValue = value;
        }

        @Override
        public String toString() {
            String temp = "";
            switch (this) {
                case NO_SYNC:
                    temp = "AudioStatus: NO_SYNC";
                    break;
                case ENABLE:
                    temp = "AudioStatus: ENABLE";
                    break;
                case OFF:
                    temp = "AudioStatus: OFF";
                    break;
                case ON:
                    temp = "AudioStatus: ON";
                    break;
            }
            return temp;
        }
    }

}
