/*
 * Packs DVR commands, their progress and device callbacks into one int, and unpacks them again.
 * Bit 31 (CALLBACK_MARK) separates callbacks from actions, bits 28 to 30 hold a Step, and the low
 * 16 bits hold an Action or Callback id. isAction and isCallback test bit 31 alone, and
 * getActionStep ORs the three fields into one word. Each enum's get masks out its own field and
 * then scans its values for a match.
 */
package com.bd.dvr.api;

public class DvrEvent {

    /**
     * Bits 28 to 30. Three bits give eight codes, and Step defines all eight, 0x0 through 0x7
     * shifted up by 28.
     */
    private static final int STEP_MASK = 0x70000000;
    /**
     * Low 16 bits, where Action and Callback ids live.
     */
    private static final int ACTION_MASK = 0x0000ffff;
    /**
     * Keeps bit 31 and the low 16 bits but drops the Step bits, so Callback.get matches a word
     * whatever step it carries.
     */
    private static final int CALLBACK_MASK = 0x8000ffff;
    /**
     * Bit 31 is the int sign bit, so any word with it set is negative; for example, 0x80000000 is
     * Integer.MIN_VALUE.
     */
    private static final int CALLBACK_MARK = 0x80000000;

    /**
     * Looks only at bit 31, so step bits are ignored. 0, which is Action.DESTROY, counts as an
     * action.
     */
    public static boolean isAction(int what) {
        return (what & CALLBACK_MARK) == 0;
    }

    /**
     * Exact complement of isAction: true for every negative int.
     */
    public static boolean isCallback(int what) {
        return (what & CALLBACK_MARK) != 0;
    }

    /**
     * ORs the three fields and always sets bit 31, so the result counts as a callback. Example:
     * START_RECORD 0x0000f003 with BEGIN 0x40000000 gives 0xC000f003. Step.get on that word
     * returns BEGIN, and Action.get returns START_RECORD.
     */
    public static int getActionStep(Action action, Step step) {
        return (action.value | step.value | CALLBACK_MARK);
    }

    /**
     * Values sit only in bits 28 to 30, with bit 31 clear in each. A step can therefore be ORed
     * onto any action or callback id without disturbing it.
     */
    public enum Step {
        CALLBACK_ONLY(0x00000000),

        VALID(0x10000000),

        INVALID(0x20000000),

        IGNORE(0x30000000),

        BEGIN(0x40000000),

        END(0x50000000),

        ABORT(0x60000000),

        RUNNING(0x70000000);

        /**
         * Left package-private because getActionStep reads it directly.
         */
        final int value;

        Step(final int value) {
            this.value = value;
        }

        /**
         * Never returns null, because masking leaves one of eight patterns and each has a
         * constant. A word with no step bits, such as a bare action id, yields CALLBACK_ONLY.
         */
        public static Step get(int what) {
            what &= STEP_MASK;
            for (Step step : values()) {
                if (what == step.value) {
                    return step;
                }
            }
            return null;
        }
    }

    /**
     * Ids stay within the low 16 bits with bit 31 clear, so isAction is true for each value on its
     * own. They fall in blocks starting at 0x0000, 0x00ff, 0xf000 and 0xff00, plus 0xffff.
     */
    public enum Action {
        DESTROY(0x00000000),

        CONNECT(0x00000001),

        DISCONNECT(0x00000002),

        ADD_PREVIEW(0x00000003),

        REMOVE_PREVIEW(0x00000004),

        CHANGE_PREVIEW_PARAMS(0x00000005),

        HELLO(0x000000ff),

        STATUS(0x0000f000),

        FIRMWARE_VERSION(0x0000f001),

        FIRMWARE_EDITION(0x0000f002),

        START_RECORD(0x0000f003),

        EVENT_RECORD(0x0000f004),

        STOP_RECORD(0x0000f005),

        SNAPSHOT(0x0000f006),

        AUDIO_OFF(0x0000f007),

        AUDIO_ON(0x0000f008),

        WATERMARK_OFF(0x0000f009),

        WATERMARK_ON(0x0000f00a),

        SYNC_TIME(0x0000f00b),

        GPS_OFF(0x0000f00c),

        GPS_ON(0x0000f00d),

        SYNC_GPS(0x0000f00e),

        FORMAT_TF(0x0000f00f),

        GUID(0x0000f010),

        LOAD_SETTINGS(0x0000f011),

        SET_RECORD_TIME(0x0000f012),

        SET_AUDIO(0x0000f013),

        SET_MIRROR(0x0000f014),

        SET_WATERMARK(0x0000f015),

        RESTORE_FACTORY(0x0000f016),

        RESOLUTION(0x0000f017),

        LOAD_PLAYBACK(0x0000ff00),

        EXIT_PLAYBACK(0x0000ff01),

        DOWNLOAD_THUMBNAIL(0x0000ff02),

        DOWNLOAD_THUMBNAIL_CANCEL(0x0000ff03),

        DOWNLOAD_FILE(0x0000ff04),

        DOWNLOAD_FILE_CANCEL(0x0000ff05),

        DELETE_FILE(0x0000ff07),

        START_PLAYBACK(0x0000ff08),

        STOP_PLAYBACK(0x0000ff09),

        PAUSE_PLAYBACK(0x0000ff0a),

        RESTART_PLAYBACK(0x0000ff0b),

        SEEK_PLAYBACK(0x0000ff0c),

        WAIT(0x0000ffff);

        public final int value;

        Action(final int value) {
            this.value = value;
        }

        /**
         * Compares only the low 16 bits, so every action id must fit in them.
         */
        public static Action get(int what) {
            // Upper bits are discarded, so the callback word 0x80000001 also yields CONNECT. A low
            // half with no constant, such as 0x0006, returns null.
            what &= ACTION_MASK;
            for (Action action : values()) {
                if (what == action.value) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * Each value is CALLBACK_MARK ORed with a distinct low 16-bit id. The constants are not in
     * numeric order (0xf004 comes after 0xf006), which is harmless because get scans all of them.
     */
    public enum Callback {
        ON_DESTROYED_CALLBACK(CALLBACK_MARK),

        ON_PERMISSIONS_CALLBACK(CALLBACK_MARK | 0x00000001),

        ON_UNCONNECTED_CALLBACK(CALLBACK_MARK | 0x00000002),

        ON_CONNECTING_CALLBACK(CALLBACK_MARK | 0x00000003),

        ON_CONNECTED_CALLBACK(CALLBACK_MARK | 0x00000004),

        ON_DISCONNECTING_CALLBACK(CALLBACK_MARK | 0x00000005),

        ON_DISCONNECTED_CALLBACK(CALLBACK_MARK | 0x00000006),

        ON_INITIALIZED_CALLBACK(CALLBACK_MARK | 0x00000007),

        ON_STATE_CALLBACK(CALLBACK_MARK | 0x00000008),

        ON_STATUS_CALLBACK(CALLBACK_MARK | 0x0000f000),

        ON_FIRMWARE_VERSION_CALLBACK(CALLBACK_MARK | 0x0000f001),

        ON_FIRMWARE_EDITION_CALLBACK(CALLBACK_MARK | 0x0000f002),

        ON_FORMAT_TF_CALLBACK(CALLBACK_MARK | 0x0000f003),

        ON_DOWNLOAD_THUMBNAIL_CALLBACK(CALLBACK_MARK | 0x0000f005),

        ON_DOWNLOAD_FILE_CALLBACK(CALLBACK_MARK | 0x0000f006),

        ON_LOAD_PLAYBACK_CALLBACK(CALLBACK_MARK | 0x0000f004),

        ON_GUID_CALLBACK(CALLBACK_MARK | 0x0000f007),

        ON_SETTING_CALLBACK(CALLBACK_MARK | 0x0000f008),

        ON_PLAYING_CALLBACK(CALLBACK_MARK | 0x0000f009),

        ON_RESOLUTION_CALLBACK(CALLBACK_MARK | 0x0000f00a);

        public final int value;

        Callback(final int value) {
            this.value = value;
        }

        public static Callback get(int what) {
            // Step bits are dropped first, so 0xF0000004 becomes 0x80000004 and yields
            // ON_CONNECTED_CALLBACK. A word without bit 31 can match no constant and returns null.
            what &= CALLBACK_MASK;
            for (Callback callback : values()) {
                if (what == callback.value) {
                    return callback;
                }
            }
            return null;
        }
    }

    /**
     * These private constant tables are copies of the enum values, and nothing reads them.
     */
    private final class StepValue {
        private static final int CALLBACK_ONLY = 0x00000000;
        private static final int VALID = 0x10000000;
        private static final int INVALID = 0x20000000;
        private static final int IGNORE = 0x30000000;
        private static final int BEGIN = 0x40000000;
        private static final int END = 0x50000000;
        private static final int ABORT = 0x60000000;
        private static final int RUNNING = 0x70000000;
    }

    private final class ActionValue {
        private static final int DESTROY = 0x00000000;
        private static final int CONNECT = 0x00000001;
        private static final int DISCONNECT = 0x00000002;

        private static final int ADD_PREVIEW = 0x00000003;
        private static final int REMOVE_PREVIEW = 0x00000004;
        private static final int CHANGE_PREVIEW_PARAMS = 0x00000005;


        private static final int HELLO = 0x000000ff;


        private static final int STATUS = 0x0000f000;
        private static final int FIRMWARE_VERSION = 0x0000f001;
        private static final int FIRMWARE_EDITION = 0x0000f002;


        private static final int START_RECORD = 0x0000f003;
        private static final int EVENT_RECORD = 0x0000f004;
        private static final int STOP_RECORD = 0x0000f005;
        private static final int SNAPSHOT = 0x0000f006;
        private static final int AUDIO_OFF = 0x0000f007;
        private static final int AUDIO_ON = 0x0000f008;
        private static final int WATERMARK_OFF = 0x0000f009;
        private static final int WATERMARK_ON = 0x0000f00a;
        private static final int GPS_OFF = 0x0000f00c;
        private static final int GPS_ON = 0x0000f00d;
        private static final int SYNC_TIME = 0x0000f00b;
        private static final int SYNC_GPS = 0x0000f00e;
        private static final int FORMAT_TF = 0x0000f00f;


        private static final int GUID = 0x0000f010;


        private static final int LOAD_SETTINGS = 0x0000f011;
        private static final int SET_RECORD_TIME = 0x0000f012;
        private static final int SET_AUDIO = 0x0000f013;
        private static final int SET_MIRROR = 0x0000f014;
        private static final int SET_WATERMARK = 0x0000f015;
        private static final int RESTORE_FACTORY = 0x0000f016;
        private static final int RESOLUTION = 0x0000f017;


        private static final int LOAD_PLAYBACK = 0x0000ff00;
        private static final int EXIT_PLAYBACK = 0x0000ff01;
        private static final int DOWNLOAD_THUMBNAIL = 0x0000ff02;
        private static final int DOWNLOAD_THUMBNAIL_CANCEL = 0x0000ff03;
        private static final int DOWNLOAD_FILE = 0x0000ff04;
        private static final int DOWNLOAD_FILE_CANCEL = 0x0000ff05;
        private static final int DOWNLOAD_FILE_RETRY = 0x0000ff06;
        private static final int DELETE_FILE = 0x0000ff07;
        private static final int START_PLAYBACK = 0x0000ff08;
        private static final int STOP_PLAYBACK = 0x0000ff09;
        private static final int PAUSE_PLAYBACK = 0x0000ff0a;
        private static final int RESTART_PLAYBACK = 0x0000ff0b;
        private static final int SEEK_PLAYBACK = 0x0000ff0c;

        private static final int WAIT = 0x0000ffff;
    }

    /**
     * Each constant equals CALLBACK_MARK ORed with a low id; for example, 0x8000f000 is 0x80000000
     * | 0xf000.
     */
    private final class CallbackValue {
        private static final int ON_DESTROYED_CALLBACK = 0x80000000;
        private static final int ON_PERMISSIONS_CALLBACK = 0x80000001;
        private static final int ON_UNCONNECTED_CALLBACK = 0x80000002;
        private static final int ON_CONNECTING_CALLBACK = 0x80000003;
        private static final int ON_CONNECTED_CALLBACK = 0x80000004;
        private static final int ON_DISCONNECTING_CALLBACK = 0x80000005;
        private static final int ON_DISCONNECTED_CALLBACK = 0x80000006;
        private static final int ON_INITIALIZED_CALLBACK = 0x80000007;
        private static final int ON_STATE_CALLBACK = 0x80000008;
        private static final int ON_STATUS_CALLBACK = 0x8000f000;
        private static final int ON_FIRMWARE_VERSION_CALLBACK = 0x8000f001;
        private static final int ON_FIRMWARE_EDITION_CALLBACK = 0x8000f002;
        private static final int ON_FORMAT_TF_CALLBACK = 0x8000f003;
        private static final int ON_DOWNLOAD_THUMBNAIL_CALLBACK = 0x8000f005;
        private static final int ON_DOWNLOAD_FILE_CALLBACK = 0x8000f006;
        private static final int ON_LOAD_PLAYBACK_CALLBACK = 0x8000f004;
        private static final int ON_GUID_CALLBACK = 0x8000f007;
        private static final int ON_SETTING_CALLBACK = 0x8000f008;
        private static final int ON_PLAYING_CALLBACK = 0x8000f009;
        private static final int ON_RESOLUTION_CALLBACK = 0x8000f00a;
    }
}
