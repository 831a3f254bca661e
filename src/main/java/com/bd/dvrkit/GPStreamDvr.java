/*
 * Controls a DVR over a USB accessory link through the GPStreamAgent singleton. The constructor
 * hands the agent a read/write channel and a callback that receives device info, settings strings,
 * command acknowledgements and stream packets. The handle* methods encode requests as GPStreamData
 * text or call the agent directly, and many then call timeout() and read what the callback stored
 * in shared fields such as dict, mDvrStatus, mPlaybackArray and mDownloadFile; the callback calls
 * signal() once a matching reply arrives. JPEG stream packets are pushed into the ffmpeg wrapper,
 * which renders them into a GLSurfaceView. The first settings report after connecting moves
 * mDvrState from CONNECTED to INITIALIZED, and most handlers check mDvrState before acting.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;

import com.bd.dvrkit.DvrSetting.Option;
import com.tortenia.ffmpegLib.ffmpegWrapper;
import com.tortenia.gpstreamlib.GPStreamAgent;
import com.tortenia.gpstreamlib.GPStreamAgentCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A usb accessory implement of IDvr interface.
 */
public class GPStreamDvr extends AbstractDvr {
    /**
     * Simple class name returned by get().
     */
    private static final String T = "GPStreamDvr";
    private static final boolean DEBUG = true;
    /**
     * Log tag for the MyLog.i calls in this class.
     */
    private static final String TAG = "IDvr";

    /**
     * Returns the constant T, so callers can identify this implementation without an instance.
     */
    public static String get() {
        return GPStreamDvr.T;
    }

    /**
     * Instances are not built directly: a DvrHandler is created for this class and started on a
     * new thread, and the method returns whatever dvrHandler.getDvr() yields right after the
     * thread is started.
     */
    public static IDvr create(final Context context, final AbstractDvrCallback callback) {
        DvrHandler dvrHandler = new DvrHandler(context, callback, GPStreamDvr.class);
        new Thread(dvrHandler).start();
        return dvrHandler.getDvr();
    }

    /**
     * Same as the two-argument form, with a null callback.
     */
    public static IDvr create(final Context context) {
        return create(context, null);
    }

    /**
     * Command codes sent as the cmd field of GPStreamData. The ones also used as DvrSetting.cmd
     * let findSettings map a key in a settings report to its setting entry, and let a pending
     * mSettingPost be matched by command.
     */
    public static final int SR_FIRMWARE_VERSION = 0x01;
    public static final int SR_START_RECORD = 0x05;
    public static final int SR_STOP_RECORD = 0x06;
    public static final int SR_EVENT_RECORD = 0x03;
    public static final int SR_SNAPSHOT = 0x04;
    public static final int SR_AUDIO = 0x0C;
    public static final int SR_BRIGHTNESS = 0x13;
    public static final int SR_FORMAT_TF_CARD = 0x0B;
    public static final int SR_FLIP = 0x17;
    public static final int SR_TIME_WATERMARK = 0x16;
    public static final int SR_VOICE_BROADCAST = 0x0F;
    public static final int SR_GSENSOR = 0x1A;
    public static final int SR_RECORDING_RESOLUTION = 0x1B;
    public static final int SR_TIMELAPSE_FRAME_RATE = 0x10;
    public static final int SR_TIMELAPSE_TIME = 0x11;
    public static final int SR_TIMELAPSE_VOLTAGE = 0x12;
    /**
     * Used for the loop recording duration setting, which the device reports under the key
     * "Recloop".
     */
    public static final int SR_RECORD_DUTATION = 0x0E;
    public static final int SR_RESTORE_FACTORY_SETTINGS = 0x19;

    /**
     * Receives everything the agent reports from the device. Every method here returns 0, and
     * several only log-free ignore their input; the useful work is in DeviceInfo, StreamData,
     * SettingChange and CommandCallBack.
     */
    private GPStreamAgentCallback mGPStreamAgentCallback = new GPStreamAgentCallback() {
        @Override
        public int StatusChange(int i) {

            return 0;
        }

        @Override
        public int DeviceRequest(int i, int i1, byte[] bytes, byte[] bytes1, byte[] bytes2, int i2) {

            return 0;
        }

        // Runs when the device sends its info block. Only in the CONNECTED state does it push the
        // phone's current date and time and start the hello loop. mHelloCount is zeroed first so
        // that the first handleHello pass (0 % 4 == 0) immediately requests the settings, whose
        // reply then completes initialization.
        @Override
        public int DeviceInfo(byte[] bytes) {
            if (mDvrState == DvrState.CONNECTED) {
                // write parameter: current date and time
                GPStreamData gpsd = getGPStreamDataByDatetime();
                handleSendData(gpsd);

                mHelloCount = 0;
                hello(500);
            }
            return 0;
        }

        // Packets longer than 1024 bytes are taken as frames, and a frame is passed to ffmpeg only
        // when it starts with FF D8 and has FF D9 within the last 64 bytes. Packets of 1024 bytes
        // or less are read as the end of a playback stream: if playback had started, the status
        // moves to STOPPED and the stopped callback fires.
        @Override
        public int StreamData(int cmd, byte[] packet, int packet_len, long playTime) {
            if (packet_len > 1024) {
                // JPEG frame: starts with FF D8, ends with FF D9 near the tail
                if ((packet[0] & 0xff) == 0xff && (packet[1] & 0xff) == 0xd8) {
                    // Scans backwards from the tail. The first match pushes the frame and breaks,
                    // so each packet is pushed at most once; a packet without the end marker in
                    // that window is dropped.
                    for (int i = 0; i < 64; i++) {
                        if ((packet[packet_len - i - 1] & 0xff) == 0xff && (packet[packet_len - i] & 0xff) == 0xd9) {
                            ffmpegWrapper.getInstance().naPushCustomPacket(packet, packet_len, 0, playTime);
                            // In playback, the first frame after WAITTING flips the status to
                            // STARED and fires the started callback. This is how start, restart
                            // and seek learn that the stream actually resumed.
                            if (mDvrState == DvrState.IN_PLAYBACK_ING) {
                                if (mPlaytbackStatusCurrent == GPStreamDvr.PLAYBACK_STATUS_WAITTING) {
                                    mPlaytbackStatusCurrent = GPStreamDvr.PLAYBACK_STATUS_STARED;
                                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);
                                }
                                // Time callbacks fire only when the integer play time changes. For
                                // example, frames with playTime 3, 3 and 4 give two callbacks, for
                                // 3 and 4.
                                if (mPlaytbackPosition != (int) playTime) {
                                    mPlaytbackPosition = (int) playTime;
                                    // Duration comes from the file being played, which
                                    // handleStartPlayback may have filled via a thumbnail request;
                                    // it falls back to 0 when no file is set.
                                    mPlaytbackDuration = mPlaybackFile != null ? mPlaybackFile.duration : 0;
                                    HashMap<String, Integer> args = new HashMap<>();
                                    args.put("position", mPlaytbackPosition);
                                    args.put("duration", mPlaytbackDuration);
                                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK, AbstractDvr.EventState.BASE, args);
                                }
                            }
                            break;
                        }
                    }
                }
            } else {
                // A short packet only counts as a stop while playback is in STARED, so repeated
                // short packets report the stop once.
                if (mDvrState == DvrState.IN_PLAYBACK_ING && mPlaytbackStatusCurrent == PLAYBACK_STATUS_STARED) {
                    mPlaytbackStatusCurrent = PLAYBACK_STATUS_STOPPED;
                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
                }
            }
            return 0;
        }

        // Parses a report of the form key=value;key=value into dict and then applies known keys.
        // Entries in dict are overwritten but never removed here, so a key missing from one report
        // keeps its earlier value. A setting that matches a pending post, with the same cmd and a
        // reported value equal to the posted par, calls signal() to release handlePostSetting.
        @Override
        public int SettingChange(int i, String s) {
            // Null or empty reports change nothing, including the CONNECTED to INITIALIZED step
            // below.
            if (TextUtils.isEmpty(s)) {
                return 0;
            }

            // "key=value;key=value;..."
            String[] pairs = s.split(";");
            // A report made only of separators, such as ";;", splits to an empty array and is
            // ignored.
            if (pairs.length == 0) {
                return 0;
            }
            for (String pair : pairs) {
                String[] kv = pair.split("=");
                // Pairs that do not split into exactly two parts are skipped. For example, "a=b=c"
                // gives three parts, and "a=" gives just ["a"] because Java drops the trailing
                // empty string.
                if (kv.length == 2) {
                    dict.put(kv[0], kv[1]);
                }
            }

            // A non-empty Id replaces the display name. A non-empty Ver replaces the firmware
            // version that initSettings shows.
            String id = dict.get("Id");
            if (!TextUtils.isEmpty(id)) {
                mDisplayName = id;
            }

            String ver = dict.get("Ver");
            if (!TextUtils.isEmpty(ver)) {
                mFirmwareVersion = ver;
            }

            String recloop = dict.get("Recloop");
            // The digits-only check keeps parseInt from seeing signs or letters. For list
            // settings, the value must also match an existing option, or the report is ignored for
            // that setting.
            if (!TextUtils.isEmpty(recloop) && recloop.matches("\\d+")) {
                int idx = Integer.parseInt(recloop);
                DvrSetting setting = findSettings(SR_RECORD_DUTATION);
                if (setting != null) {
                    Option option = setting.byOption(idx);
                    if (option != null) {
                        setting.currOption.mark(option);
                        // signal() fires only when the device echoes the exact posted value. If 2
                        // was posted and the report says Recloop=2, the waiter is released; if it
                        // says Recloop=1, only the shown option changes.
                        if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                            signal();
                        }
                    }
                }
            }

            String mic = dict.get("Mic");
            if (!TextUtils.isEmpty(mic) && mic.matches("\\d+")) {
                int idx = Integer.parseInt(mic);
                DvrSetting setting = findSettings(SR_AUDIO);
                if (setting != null) {
                    // Switch settings accept any number: 0 marks off and any other value marks on,
                    // and the raw value is kept as the par.
                    setting.currOption.mark(idx != 0, idx);
                    if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                        signal();
                    }
                }
            }

            String timestamp = dict.get("TimeStamp");
            if (!TextUtils.isEmpty(timestamp) && timestamp.matches("\\d+")) {
                int idx = Integer.parseInt(timestamp);
                DvrSetting setting = findSettings(SR_TIME_WATERMARK);
                if (setting != null) {
                    setting.currOption.mark(idx != 0, idx);
                    if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                        signal();
                    }
                }
            }

            String sensorFilp = dict.get("SensorFilp");
            if (!TextUtils.isEmpty(sensorFilp) && sensorFilp.matches("\\d+")) {
                int idx = Integer.parseInt(sensorFilp);
                DvrSetting setting = findSettings(SR_FLIP);
                if (setting != null) {
                    setting.currOption.mark(idx != 0, idx);
                    if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                        signal();
                    }
                }
            }

            String beep = dict.get("Beep");
            if (!TextUtils.isEmpty(beep) && beep.matches("\\d+")) {
                int idx = Integer.parseInt(beep);
                DvrSetting setting = findSettings(SR_VOICE_BROADCAST);
                if (setting != null) {
                    setting.currOption.mark(idx != 0, idx);
                    if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                        signal();
                    }
                }
            }

            String gsensor = dict.get("Gsensor");
            if (!TextUtils.isEmpty(gsensor) && gsensor.matches("\\d+")) {
                int idx = Integer.parseInt(gsensor);
                DvrSetting setting = findSettings(SR_GSENSOR);
                if (setting != null) {
                    Option option = setting.byOption(idx);
                    if (option != null) {
                        setting.currOption.mark(option);
                        if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                            signal();
                        }
                    }
                }
            }

            String resolution = dict.get("Res");
            if (!TextUtils.isEmpty(resolution) && resolution.matches("\\d+")) {
                int idx = Integer.parseInt(resolution);
                DvrSetting setting = findSettings(SR_RECORDING_RESOLUTION);
                if (setting != null) {
                    Option option = setting.byOption(idx);
                    if (option != null) {
                        setting.currOption.mark(option);
                        if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                            signal();
                        }
                    }
                }
            }

            String timelaps = dict.get("Timelaps");
            if (!TextUtils.isEmpty(timelaps) && timelaps.matches("\\d+")) {
                int idx = Integer.parseInt(timelaps);
                DvrSetting setting = findSettings(SR_TIMELAPSE_FRAME_RATE);
                if (setting != null) {
                    Option option = setting.byOption(idx);
                    if (option != null) {
                        setting.currOption.mark(option);
                        if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                            signal();
                        }
                    }
                }
            }

            String hour = dict.get("Hour");
            if (!TextUtils.isEmpty(hour) && hour.matches("\\d+")) {
                int idx = Integer.parseInt(hour);
                DvrSetting setting = findSettings(SR_TIMELAPSE_TIME);
                if (setting != null) {
                    Option option = setting.byOption(idx);
                    if (option != null) {
                        setting.currOption.mark(option);
                        if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                            signal();
                        }
                    }
                }
            }

            String voltage = dict.get("Vol");
            if (!TextUtils.isEmpty(voltage) && voltage.matches("\\d+")) {
                int idx = Integer.parseInt(voltage);
                DvrSetting setting = findSettings(SR_TIMELAPSE_VOLTAGE);
                if (setting != null) {
                    Option option = setting.byOption(idx);
                    if (option != null) {
                        setting.currOption.mark(option);
                        if (mSettingPost != null && mSettingPost.cmd == setting.cmd && mSettingPost.postOption.par == idx) {
                            signal();
                        }
                    }
                }
            }

            String lum = dict.get("Lum");
            if (!TextUtils.isEmpty(lum) && lum.matches("\\d+")) {
                int value = Integer.parseInt(lum);
                // The device value is stored offset by 50, so a report of 50 becomes 0 and 80
                // becomes 30. handleAdjustBrightness compares against this stored value.
                mDvrStatus.mBrightnessValue = value - 50;
            }

            // status bit flags
            String sta = dict.get("Sta");
            if (!TextUtils.isEmpty(sta) && sta.matches("\\d+")) {
                // Each bit maps to one status field. 0x04 (event) wins over 0x02 (recording). For
                // example, flags 7 gives card EXIST and EVENT recording, while 34 (0x22) gives
                // card GONE, recording ON and audio ON.
                int flags = Integer.parseInt(sta);
                if ((flags & 0x01) != 0) {
                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.EXIST;
                } else {
                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.GONE;
                }
                if ((flags & 0x04) != 0) {
                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.EVENT;
                } else if ((flags & 0x02) != 0) {
                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.ON;
                } else {
                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.OFF;
                }
                if ((flags & 0x20) != 0) {
                    mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.ON;
                } else {
                    mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.OFF;
                }
                mDvrStatus.mIsTimelapse = (flags & 0x40) != 0;
                mDvrStatus.mIsGSensor = (flags & 0x80) != 0;
                mDvrStatus.mIsBrightness = (flags & 0x100) != 0;
                mDvrStatus.mIsLCD = (flags & 0x200) != 0;
                mDvrStatus.mIsVoiceControl = (flags & 0x400) != 0;
                mDvrStatus.mIsChangePosition = (flags & 0x1000) != 0;
                // The callback fires only when the hash of the status's string form changes. A
                // report that repeats the previous flags therefore produces no status callback.
                int statusCode = mDvrStatus.toString().hashCode();
                if (statusCode != mDvrStatusCode) {
                    mDvrStatusCode = statusCode;
                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                }
            }

            // The first settings report after connecting completes initialization and fires the
            // initialized callback once, because the state then leaves CONNECTED.
            if (mDvrState == DvrState.CONNECTED) {
                mDvrState = DvrState.INITIALIZED;
                callbackAny(DvrCallbackMsg.ON_INITIALIZED_CALLBACK, AbstractDvr.EventState.BASE, true);
            }
            return 0;
        }

        @Override
        public int CommandFailed(int cmd, int errorID) {

            return 0;
        }

        // Handles acknowledgements for the file-list command (7) and the thumbnail and raw-data
        // command (6). Any non-zero result is dropped, so failed commands produce no callback here
        // and their waiters simply run until timeout.
        @Override
        public int CommandCallBack(int id, int cmd, byte[] subCommand, byte[] bytes1, int i2, byte[] ackData, int result) {
            if (result != 0)
                return 0;

            switch (cmd) {
                case 7: // full file list
                    if ((subCommand[0] & 0xff) == 0) {
                        // Sub-command 0 carries the total file count as a little-endian 16-bit
                        // value. For example, the bytes 0x2C, 0x01 give 300.
                        mPlaybackCount = (ackData[0] & 0xff) | (ackData[1] & 0xff) << 8;
                    } else if ((subCommand[0] & 0xff) == 1) {
                        // Sub-command 1 is one page of the list. It holds a little-endian 16-bit
                        // start index and an 8-bit count, and the names and times for those
                        // indexes are read back from the agent.
                        int fileIndexStart = (ackData[0] & 0xff) | (ackData[1] & 0xff) << 8;
                        int fileCount = ackData[2] & 0xff;
                        for (int i = 0; i < fileCount; i++) {
                            int index = fileIndexStart + i;
                            String fileName = GPStreamAgent.getInstance().naGetFileName(index);
                            // Names that are empty or have no dot are skipped, so they never reach
                            // the list or the loaded count.
                            if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                                // The agent fills the shared dt buffer. The first byte is the year
                                // minus 2000, and the other fields are used as they are; for
                                // example, hour 14, minute 7, second 9 give displayTime "14:07:09"
                                // and a group ending in "14:00".
                                GPStreamAgent.getInstance().naGetFileTime(index, dt);
                                int year = (dt[0] & 0xff) + 2000;
                                int month = dt[1] & 0xff;
                                int day = dt[2] & 0xff;
                                int hour = dt[3] & 0xff;
                                int minute = dt[4] & 0xff;
                                int second = dt[5] & 0xff;
                                String datetime = String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);
                                String displayDate = String.format("%04d-%02d-%02d", year, month, day);
                                String displayTime = String.format("%02d:%02d:%02d", hour, minute, second);
                                String group = String.format("%04d-%02d-%02d %02d:00", year, month, day, hour);
                                int size = GPStreamAgent.getInstance().naGetFileSize(index) * 1024; /// KB
                                // The name is split on every dot, and only the first two parts are
                                // used. "CLIP.mp4" gives displayName "CLIP", typeName "mp4" and
                                // fullName "CLIP_<14-digit datetime>.mp4". "a.b.c" gives type "b".
                                String[] arr = fileName.split("\\.");
                                String displayName = arr[0];
                                String typeName = arr[1];
                                String fullName = String.format("%s_%s.%s", displayName, datetime, typeName);

                                DvrFile file = new DvrFile();
                                file.index = index;
                                file.name = fileName;
                                file.displayName = displayName;
                                file.typeName = typeName;
                                file.datetime = datetime;
                                file.displayDate = displayDate;
                                file.displayTime = displayTime;
                                file.group = group;
                                file.size = size;
                                file.fullName = fullName;

                                // The ".jpg" test ignores case. Names that are neither photos nor
                                // accepted by isVideoName are filed as EVENT.
                                if (fileName.toLowerCase().endsWith(".jpg")) {
                                    file.category = DvrFile.Category.PHOTO;
                                } else if (isVideoName(fileName)) {
                                    file.category = DvrFile.Category.VIDEO;
                                } else {
                                    file.category = DvrFile.Category.EVENT;
                                }

                                MyLog.i(TAG, file.toString());
                                addDvrFile(file);
                            }
                        }
                        // Loading ends once mPlaybackArray holds at least the announced count. If
                        // pages leave it short, there is no signal, and handleLoadPlaybackList
                        // reports a timeout instead.
                        if (mPlaybackArray.size() >= mPlaybackCount) {
                            mIsPlaybackListLoaded = true;
                            signal();
                        }
                    }
                    break;
                case 6: // thumbnail and raw file data
                    // Thumbnail reply layout: status byte 1, index (2 bytes), duration (4 bytes),
                    // payload length (2 bytes), then the payload, all little-endian. Replies
                    // shorter than 9 bytes, or whose length exceeds the bytes present, are
                    // dropped.
                    if ((subCommand[0] & 0xff) == 0) {
                        if ((ackData[0] & 0xff) == 1) {
                            if (ackData.length < 9) {
                                break;
                            }
                            int index = (ackData[1] & 0xff) | (ackData[2] & 0xff) << 8;
                            int duration = (ackData[3] & 0xff) | (ackData[4] & 0xff) << 8 | (ackData[5] & 0xff) << 16 | (ackData[6] & 0xff) << 24;
                            int length = (ackData[7] & 0xff) | (ackData[8] & 0xff) << 8;
                            if (length > ackData.length - 9) {
                                break;
                            }
                            byte[] buff = new byte[length];
                            System.arraycopy(ackData, 9, buff, 0, length);
                            // Only a reply for the index that exeDownloadThumbnail is waiting on
                            // is stored. Replies for other files, or ones arriving after the wait
                            // was cleared, are ignored.
                            if (mDownloadThumbnail != null && mDownloadThumbnail.index == index) {
                                mDownloadThumbnail.duration = duration;
                                // The duration taken from the thumbnail reply is what
                                // handleStartPlayback relies on when a file's duration is still 0.
                                saveDownloadThumbnail(mDownloadThumbnail, new String(buff));
                                signal();
                            }
                        }
                    } else if ((subCommand[0] & 0xff) == 1) {
                        // Raw-data reply: a status byte of 1 means done, followed by index (2
                        // bytes), length (2 bytes) and a payload that is decoded with the platform
                        // charset. Any other status byte is a progress report.
                        if ((ackData[0] & 0xff) == 1) {
                            if (ackData.length < 5) {
                                break;
                            }
                            int index = (ackData[1] & 0xff) | (ackData[2] & 0xff) << 8;
                            int length = (ackData[3] & 0xff) | (ackData[4] & 0xff) << 8;
                            if (length > ackData.length - 5) {
                                break;
                            }
                            byte[] buff = new byte[length];
                            System.arraycopy(ackData, 5, buff, 0, length);
                            if (mDownloadFile != null && mDownloadFile.index == index) {
                                saveDownloadFile(mDownloadFile, new String(buff));
                                signal();
                            }
                        } else {// on progress
                            if (mDownloadFile != null) {
                                // The percentage is a single byte, and the step callback fires
                                // only when it changes. For example, 10, 10, 11 gives two
                                // callbacks.
                                int percent = ackData[1] & 0xff;
                                if (mDownloadFile.percent != percent) {
                                    mDownloadFile.percent = percent;
                                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.STEP, mDownloadFile);
                                }
                            }
                        }
                    }
                    break;
            }
            return 0;
        }

        @Override
        public int VendorAck(int cmd, byte[] bytes, byte[] bytes1, byte[] bytes2, int i2) {

            return 0;
        }

    };
    /**
     * Passed to sendMode to switch the device mode through the agent. In this class, mode 1 is set
     * around live preview and when leaving the playback list, and mode 0 when loading it.
     */
    private AbstractDvr.LibMode mLibMode = new AbstractDvr.LibMode() {

        @Override
        public void change(int mode) {
            GPStreamAgent.getInstance().naSendSetMode(mode);
        }
    };

    /**
     * One outgoing command: code, parameter and optional data bytes, serialized as text by
     * getParameter and sent through handleSendData.
     */
    private static final class GPStreamData {
        private int cmd;
        private int par;
        byte[] buf;

        /**
         * Used for the reusable mCacheData, which is filled with load before every send.
         */
        public GPStreamData() {

        }

        public GPStreamData(int cmd, int par, byte[] buf) {
            this.cmd = cmd;
            this.par = par;
            this.buf = buf;
        }

        /**
         * Replaces all three fields, so a reused instance never carries data bytes from an earlier
         * command.
         */
        public void load(int cmd, int par, byte[] buf) {
            this.cmd = cmd;
            this.par = par;
            this.buf = buf;
        }

        /**
         * Loads a command without data, clearing any previous buffer.
         */
        public void load(int cmd, int par) {
            load(cmd, par, null);
        }

        /**
         * Produces "cmd:NN;par:NN;" plus, when data is present, "data:" followed by each byte as
         * unsigned decimal, padded to at least two digits, and a closing ";". For example, cmd 5,
         * par 0 gives "cmd:05;par:00;", and data {7, 200} gives "data:07200;", so values above 99
         * make the fields wider.
         */
        public String getParameter() {
            StringBuilder sb = new StringBuilder("cmd:");
            sb.append(String.format("%02d", cmd));
            sb.append(";par:");
            sb.append(String.format("%02d", par));
            sb.append(";");
            if (buf != null) {
                sb.append("data:");
                for (byte b : buf) {
                    sb.append(String.format("%02d", b & 0xff));
                }
                sb.append(";");
            }
            return sb.toString();
        }
    }

    /**
     * Link loss reported by the read/write layer starts a normal disconnect.
     */
    private IGPStreamWRCallback mGPStreamWRCallback = new IGPStreamWRCallback() {
        @Override
        public void lost(int errno) {
            MyLog.i(TAG, "lost: " + errno);
            disconnect();
        }
    };

    /**
     * Last value seen for each key in settings reports. SettingChange fills it, and initSettings
     * reads it to seed current options.
     */
    private HashMap<String, String> dict = new HashMap<String, String>();
    /**
     * Builds command 2, par 0, with six bytes: year minus 2000, month plus 1 (Calendar months
     * start at 0), day, hour in 24-hour form, minute and second.
     */
    private static GPStreamData getGPStreamDataByDatetime() {
        Calendar c = Calendar.getInstance();
        byte[] buf = new byte[]{
                (byte)((c.get(Calendar.YEAR)-2000) & 0xff),
                (byte)((c.get(Calendar.MONTH)+1) & 0xff),
                (byte)(c.get(Calendar.DAY_OF_MONTH) & 0xff),
                (byte)(c.get(Calendar.HOUR_OF_DAY) & 0xff),
                (byte)(c.get(Calendar.MINUTE) & 0xff),
                (byte)(c.get(Calendar.SECOND) & 0xff)
        };
        return new GPStreamData(2, 0, buf);
    }

    /**
     * Shared scratch command. Each record, audio, brightness, format and posting handler loads it
     * and sends it straight away.
     */
    private GPStreamData mCacheData = new GPStreamData();
    /**
     * Protocol Handlers -> @{
     */
    private byte[] dt = new byte[6];
    /**
     * Read/write channel taken from the GPStreamWR singleton and given to the agent in the
     * constructor.
     */
    private IGPStreamWR mGPStreamWR = GPStreamWR.getInstance();
    /**
     * Initializes the channel with the link-loss callback, then points the agent singleton at this
     * channel and at this instance's device callback.
     */
    protected GPStreamDvr(Context context, AbstractDvrCallback callback) {
        super(context, callback);
        mGPStreamWR.init(context, mGPStreamWRCallback);
        GPStreamAgent.getInstance().setGPStreamWR(mGPStreamWR);
        GPStreamAgent.getInstance().setGPStreamAgentCallback(mGPStreamAgentCallback);
    }

    /**
     * Returns the base implementation's URL unchanged.
     */
    @Override
    public String getUrlByDvrFile(DvrFile file) {
        String url = super.getUrlByDvrFile(file);
        return url;
    }

    /**
     * Polling tick while connected. Every fourth pass requests the settings, which keeps dict and
     * mDvrStatus current through SettingChange. Every pass checks the preview, then re-arms with
     * hello(500). Once the link is not connected, the method returns without re-arming, which ends
     * the loop.
     */
    @Override
    protected void handleHello() {
        if (!isConnected()) {
            return;
        }

        if (mHelloCount % 4 == 0) {
            GPStreamAgent.getInstance().naSendGetSettings(0);
        }
        checkPreviewRunning(-1);
        mHelloCount++;
        hello(500);
    }

    @Override
    protected void handleRecvData(Object data) {

    }

    /**
     * Only GPStreamData objects are sent, as their getParameter text on channel 0; any other
     * object is ignored.
     */
    @Override
    protected void handleSendData(Object data) {
        MyLog.i("zzz", "################################");
        if (data instanceof GPStreamData) {
            GPStreamData gpStreamData = (GPStreamData) data;
            GPStreamAgent.getInstance().naSendSetSettings(0, gpStreamData.getParameter());
        }
    }

    /**
     * The ip argument is only logged, because the link is the USB accessory. Nothing happens, and
     * no callback fires, unless an accessory is found and the state is disconnected. If opening
     * the channel succeeds, the state becomes CONNECTED and the agent starts; the next step is
     * driven by DeviceInfo.
     */
    @Override
    protected void handleConnect(final String ip) {
        MyLog.i(TAG, "[" + this.getClass().getSimpleName() + "] handleConnect: " + ip);
        UsbAccessory accessory = GPStreamWR.getUsbAccessory(mContext);
        if (accessory != null && isDisconnected()) {
            callbackAny(DvrCallbackMsg.ON_CONNECTING_CALLBACK);
            if (mGPStreamWR.open(accessory)) {
                mDvrState = DvrState.CONNECTED;
                callbackAny(DvrCallbackMsg.ON_CONNECTED_CALLBACK);
                GPStreamAgent.getInstance().naStart();
            } else {
                callbackAny(DvrCallbackMsg.ON_UNCONNECTED_CALLBACK);
            }
        }
    }

    /**
     * Runs only while connected. It stops the ffmpeg player first if it is running, then the
     * agent, then closes the channel, and only after resetDvr sets DISCONNECTED and fires the
     * callback.
     */
    @Override
    protected void handleDisconnect() {
        MyLog.i(TAG, "[" + this.getClass().getSimpleName() + "] handleDisconnect: ");
        if (isConnected()) {
            callbackAny(DvrCallbackMsg.ON_DISCONNECTING_CALLBACK);
            if (isPreviewRunning()) {
                ffmpegWrapper.getInstance().naStop();
            }
            GPStreamAgent.getInstance().naStop();
            mGPStreamWR.close();
            resetDvr();
            mDvrState = DvrState.DISCONNECTED;
            callbackAny(DvrCallbackMsg.ON_DISCONNECTED_CALLBACK);
        }
    }
    /**
     * <- @}
     */

    /**
     * Preview Handlers -> @{
     */

    @Override
    protected void handleStartPreview() {
        // Puts the device in mode 1 and starts its stream. The ffmpeg player is started with the
        // custom "mjpeg" protocol only when it is not running, so a repeated call does not restart
        // it. Frames then arrive through StreamData.
        callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
        sendMode(mLibMode, 1);
        GPStreamAgent.getInstance().naSendStreamingDataCommand(0, GPStreamAgent.E_StreamStatus.E_StreamStatus_Start.getValue());
        if (!isPreviewRunning()) {
            // ffmpeg custom protocol.
            ffmpegWrapper.getInstance().naCustomProtocol("mjpeg", "", "");
            // start play.
            ffmpegWrapper.getInstance().naPlay();
        }
    }

    /**
     * Stops the player if it is running, but always tells the device to stop streaming.
     */
    @Override
    protected void handleStopPreview() {
        if (isPreviewRunning()) {
            ffmpegWrapper.getInstance().naStop();
        }

        GPStreamAgent.getInstance().naSendStreamingDataCommand(0, GPStreamAgent.E_StreamStatus.E_StreamStatus_Stop.getValue());
    }

    /**
     * Builds an OpenGL ES 2 surface whose renderer is the ffmpeg wrapper singleton, which draws
     * the pushed frames.
     */
    @Override
    public View createPreview() {
        GLSurfaceView view = new GLSurfaceView(mContext);
        view.setEGLContextClientVersion(2);
        view.setRenderer(ffmpegWrapper.getInstance());
        return view;
    }

    @Override
    public void destroyPreview() {

    }

    /**
     * Resets the preview counters for a single preview surface.
     */
    @Override
    public void attachedPreview(View view) {
        mPreviewTotal = 1;
        mPreviewCount = 0;
        mPreviewState = 0;
    }

    @Override
    public void detachedPreview() {

    }

    /**
     * The preview counts as running only when the ffmpeg status is exactly 1.
     */
    @Override
    protected boolean isPreviewRunning() {
        return ffmpegWrapper.getInstance().naStatus() == 1;
    }

    /**
     * <- @}
     */

    /**
     * Recorder Handlers -> @{
     */

    @Override
    protected void handleStarRecord() {
        // Recorder commands all carry par 0 and are sent immediately through the shared cache
        // record.
        mCacheData.load(SR_START_RECORD, 0);
        handleSendData(mCacheData);
    }

    @Override
    protected void handleStopRecord() {
        mCacheData.load(SR_STOP_RECORD, 0);
        handleSendData(mCacheData);
    }

    @Override
    protected void handleEventRecord() {
        mCacheData.load(SR_EVENT_RECORD, 0);
        handleSendData(mCacheData);
    }

    @Override
    protected void handleSnapshot() {
        mCacheData.load(SR_SNAPSHOT, 0);
        handleSendData(mCacheData);
    }

    @Override
    protected void handleAudioOff() {
        // Audio uses par 0 for off and 1 for on, matching the 0 and non-zero values that the
        // device reports under Mic.
        mCacheData.load(SR_AUDIO, 0);
        handleSendData(mCacheData);
    }

    @Override
    protected void handleAudioOn() {
        mCacheData.load(SR_AUDIO, 1);
        handleSendData(mCacheData);
    }

    @Override
    protected void handleAdjustBrightness(int brightness) {
        // Skips sending when the value equals the stored brightness, which SettingChange keeps as
        // the reported Lum minus 50.
        if (brightness != mDvrStatus.mBrightnessValue) {
            mCacheData.load(SR_BRIGHTNESS, brightness);
            handleSendData(mCacheData);
        }
    }

    @Override
    protected void handleFormatTFCard() {
        // After the format command, the local thumbnail directory is cleared, so thumbnails of
        // files from the old card contents are not reused.
        mCacheData.load(SR_FORMAT_TF_CARD, 0);
        handleSendData(mCacheData);
        clearDir(this.getThumbnailUrl(), null);
    }

    /**
     * <- @}
     */

    /**
     * Settings Management Handlers -> @{
     */
    @Override
    public HashMap<DvrSetting.Option, ArrayList<DvrSetting>> initSettings() {
        // Builds the settings groups only once, while mIsSettingsInit is false; later calls return
        // the cached map. G-sensor and the timelapse group appear only if their status flags were
        // set at build time. Each entry's current option is seeded from dict, and list values that
        // match no option leave the entry unmarked.
        if (!mIsSettingsInit) {
            mSettingsDict.clear();
            mSettingsCache.clear();

            String unit;
            String title;
            String titleOFF;
            String titleON;
            DvrSetting setting;

            // Video Group
            String titleGrp = mContext.getString(R.string.dvr_setting_group_video);
            Option optionGrp = new Option(titleGrp, 0);
            ArrayList<DvrSetting> settingArrayList = new ArrayList<DvrSetting>();

            // Duration
            title = mContext.getString(R.string.dvr_setting_record_duration);
            setting = new DvrSetting(SR_RECORD_DUTATION, 7, title, DvrSetting.Form.OPTION_LIST);
            unit = mContext.getString(R.string.dvr_setting_record_duration_unit);
            // Options carry par 1 to 3, so a reported Recloop of 2 selects the second entry and a
            // value of 0 matches nothing.
            setting.options.add(new Option(String.format("%d %s", 1, unit), 1));
            setting.options.add(new Option(String.format("%d %s", 2, unit), 2));
            setting.options.add(new Option(String.format("%d %s", 3, unit), 3));
            settingArrayList.add(setting);
            String br = dict.get("Recloop");
            if (!TextUtils.isEmpty(br) && br.matches("\\d+")) {
                int idx = Integer.parseInt(br);
                Option option = setting.byOption(idx);
                if(option != null) {
                    setting.currOption.mark(option);
                }
            }

            // Time WaterMark
            title = mContext.getString(R.string.dvr_setting_time_watermark);
            setting = new DvrSetting(SR_TIME_WATERMARK, 0, title, DvrSetting.Form.OPTION_SWITCH);
            settingArrayList.add(setting);
            String timestamp = dict.get("TimeStamp");
            if (!TextUtils.isEmpty(timestamp) && timestamp.matches("\\d+")) {
                int idx = Integer.parseInt(timestamp);
                setting.currOption.mark(idx != 0, idx);
            }

            // Audio
            title = mContext.getString(R.string.dvr_setting_audio);
            setting = new DvrSetting(SR_AUDIO, 0, title, DvrSetting.Form.OPTION_SWITCH);
            settingArrayList.add(setting);
            String mic = dict.get("Mic");
            if (!TextUtils.isEmpty(mic) && mic.matches("\\d+")) {
                int idx = Integer.parseInt(mic);
                setting.currOption.mark(idx != 0, idx);
            }

            // Flip
            title = mContext.getString(R.string.dvr_setting_flip);
            setting = new DvrSetting(SR_FLIP, 0, title, DvrSetting.Form.OPTION_SWITCH);
            setting.currOption.valueEnable = false;
            settingArrayList.add(setting);
            String sensorFilp = dict.get("SensorFilp");
            if (!TextUtils.isEmpty(sensorFilp) && sensorFilp.matches("\\d+")) {
                int idx = Integer.parseInt(sensorFilp);
                setting.currOption.mark(idx != 0, idx);
            }

            // Voice Broadcast
            title = mContext.getString(R.string.dvr_setting_voice_broadcast);
            setting = new DvrSetting(SR_VOICE_BROADCAST, 0, title, DvrSetting.Form.OPTION_SWITCH);
            setting.currOption.valueEnable = false;
            settingArrayList.add(setting);
            String beep = dict.get("Beep");
            if (!TextUtils.isEmpty(beep) && beep.matches("\\d+")) {
                int idx = Integer.parseInt(beep);
                setting.currOption.mark(idx != 0, idx);
            }

            // GSensor
            if (mDvrStatus.mIsGSensor) {
                title = mContext.getString(R.string.dvr_setting_gsensor);
                setting = new DvrSetting(SR_GSENSOR, 0, title, DvrSetting.Form.OPTION_LIST);
                titleOFF = mContext.getString(R.string.setting_app_common_off);
                titleON = mContext.getString(R.string.setting_app_common_high);
                String titleMed = mContext.getString(R.string.setting_app_common_middle);
                String titleLow = mContext.getString(R.string.setting_app_common_low);
                // The par values 0 to 3 map, in order, to off, high, middle and low, so a reported
                // Gsensor of 1 shows the "high" label.
                setting.options.add(new Option(titleOFF, 0));
                setting.options.add(new Option(titleON, 1));
                setting.options.add(new Option(titleMed, 2));
                setting.options.add(new Option(titleLow, 3));
                settingArrayList.add(setting);
                String gsensor = dict.get("Gsensor");
                if (!TextUtils.isEmpty(gsensor) && gsensor.matches("\\d+")) {
                    Option option = setting.byOption(Integer.parseInt(gsensor));
                    if (option != null) {
                        setting.currOption.mark(option);
                    }
                }
            }

            // Resolution
            title = mContext.getString(R.string.dvr_setting_recording_resolution);
            setting = new DvrSetting(SR_RECORDING_RESOLUTION, 0, title, DvrSetting.Form.OPTION_LIST);
            // Resolution par 0 is FHD and par 1 is HD.
            setting.options.add(new Option("FHD", 0));
            setting.options.add(new Option("HD", 1));
            settingArrayList.add(setting);
            String resolution = dict.get("Res");
            if (!TextUtils.isEmpty(resolution) && resolution.matches("\\d+")) {
                Option option = setting.byOption(Integer.parseInt(resolution));
                if (option != null) {
                    setting.currOption.mark(option);
                }
            }

            mSettingsDict.put(optionGrp, settingArrayList);

            // TimeLapse Group
            if (mDvrStatus.mIsTimelapse) {
                titleGrp = mContext.getString(R.string.dvr_setting_group_timelapse);
                optionGrp = new Option(titleGrp, 2);
                settingArrayList = new ArrayList<DvrSetting>();

                // Time Lapse Frame Rate
                title = mContext.getString(R.string.dvr_setting_timelapse_frame_rate);
                setting = new DvrSetting(SR_TIMELAPSE_FRAME_RATE, 0, title, DvrSetting.Form.OPTION_LIST);
                unit = mContext.getString(R.string.dvr_setting_timelapse_frame_rate_unit);
                setting.options.add(new Option(String.format("%d %s", 1, unit), 1));
                setting.options.add(new Option(String.format("%d %s", 2, unit), 2));
                setting.options.add(new Option(String.format("%d %s", 3, unit), 3));
                setting.options.add(new Option(String.format("%d %s", 4, unit), 4));
                setting.options.add(new Option(String.format("%d %s", 5, unit), 5));
                // "Off" is listed last but carries par 0, so a reported Timelaps of 0 selects it.
                setting.options.add(new Option(mContext.getString(R.string.setting_app_common_off), 0));
                settingArrayList.add(setting);
                String timelaps = dict.get("Timelaps");
                if (!TextUtils.isEmpty(timelaps) && timelaps.matches("\\d+")) {
                    Option option = setting.byOption(Integer.parseInt(timelaps));
                    if (option != null) {
                        setting.currOption.mark(option);
                    }
                }

                // Time lapse Time
                title = mContext.getString(R.string.dvr_setting_timelapse_time);
                setting = new DvrSetting(SR_TIMELAPSE_TIME, 0, title, DvrSetting.Form.OPTION_LIST);
                unit = mContext.getString(R.string.dvr_setting_timelapse_time_unit);
                // The labels 12, 24 and 48 carry par 1, 2 and 3, so a reported Hour of 2 shows 24.
                setting.options.add(new Option(String.format("%d %s", 12, unit), 1));
                setting.options.add(new Option(String.format("%d %s", 24, unit), 2));
                setting.options.add(new Option(String.format("%d %s", 48, unit), 3));
                settingArrayList.add(setting);
                String hour = dict.get("Hour");
                if (!TextUtils.isEmpty(hour) && hour.matches("\\d+")) {
                    Option option = setting.byOption(Integer.parseInt(hour));
                    if (option != null) {
                        setting.currOption.mark(option);
                    }
                }

                // Time lapse Voltage
                title = mContext.getString(R.string.dvr_setting_timelapse_voltage);
                setting = new DvrSetting(SR_TIMELAPSE_VOLTAGE, 0, title, DvrSetting.Form.OPTION_LIST);
                unit = mContext.getString(R.string.dvr_setting_timelapse_voltage_unit);
                // The voltage labels 11.5, 11.8 and 12.0 carry par 1 to 3.
                setting.options.add(new Option(String.format("%.1f %s", 11.5, unit), 1));
                setting.options.add(new Option(String.format("%.1f %s", 11.8, unit), 2));
                setting.options.add(new Option(String.format("%.1f %s", 12.0, unit), 3));
                settingArrayList.add(setting);
                String voltage = dict.get("Vol");
                if (!TextUtils.isEmpty(voltage) && voltage.matches("\\d+")) {
                    Option option = setting.byOption(Integer.parseInt(voltage));
                    if (option != null) {
                        setting.currOption.mark(option);
                    }
                }

                mSettingsDict.put(optionGrp, settingArrayList);
            }

            // General Group
            titleGrp = mContext.getString(R.string.dvr_setting_group_general);
            optionGrp = new Option(titleGrp, 3);
            settingArrayList = new ArrayList<DvrSetting>();

            // Format TF Card
            title = mContext.getString(R.string.dvr_setting_format_tf_card);
            // Format and restore are confirm dialogs rather than values. They are marked loaded at
            // once and recorded in mSettingsCache.
            setting = new DvrSetting(SR_FORMAT_TF_CARD, 0, title, DvrSetting.Form.DIALOG_CONFIRM);
            setting.dialogTitle = mContext.getString(R.string.dvr_setting_format_tf_card);
            setting.dialogContent = mContext.getString(R.string.dvr_setting_format_tf_card_tips);
            setting.currOption.mark("", true, 0);
            setting.isLoaded = true;
            settingArrayList.add(setting);
            mSettingsCache.add(setting.cmd);

            // Restore Factory Settings
            title = mContext.getString(R.string.dvr_setting_restore_factory_settings);
            setting = new DvrSetting(SR_RESTORE_FACTORY_SETTINGS, 0, title, DvrSetting.Form.DIALOG_CONFIRM);
            setting.dialogTitle = mContext.getString(R.string.dvr_setting_restore_factory_settings);
            setting.dialogContent = mContext.getString(R.string.dvr_setting_restore_factory_settings_tips);
            setting.currOption.mark("", true, 0);
            setting.isLoaded = true;
            settingArrayList.add(setting);
            mSettingsCache.add(setting.cmd);

            // Firmware Version
            title = mContext.getString(R.string.dvr_setting_firmware_version);
            // Shows mFirmwareVersion as it was when the map was built, because the map is not
            // rebuilt while mIsSettingsInit stays true.
            setting = new DvrSetting(SR_FIRMWARE_VERSION, 0, title, DvrSetting.Form.TEXT_ONLY);
            setting.currOption.mark(mFirmwareVersion, true, 0);
            setting.isLoaded = false;
            settingArrayList.add(setting);
            mSettingsCache.add(setting.cmd);

            mSettingsDict.put(optionGrp, settingArrayList);
            mIsSettingsInit = true;
        }
        return mSettingsDict;
    }

    /**
     * Lets callers treat the format entry specially by its command code.
     */
    @Override
    public boolean isFormatTFCard(DvrSetting setting) {
        return setting.cmd == SR_FORMAT_TF_CARD;
    }

    /**
     * Refused when the state ranks above IN_SETTINGS by rawValue. Otherwise it reports success at
     * once without querying the device, relying on values that the hello loop and SettingChange
     * have already collected.
     */
    @Override
    protected void handleLoadSettings() {
        if (mDvrState.rawValue > DvrState.IN_SETTINGS.rawValue) {
            return;
        }

        mDvrState = DvrState.IN_SETTINGS;
        mIsSettingsLoaded = false;

        mIsSettingsLoaded = true;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_SETTINGS, AbstractDvr.EventState.SUCCESS, null);
    }

    /**
     * Only acts in IN_SETTINGS. Recording is restarted if it is OFF or NO_SYNC; NO_SYNC is what
     * handlePostSetting sets when it stops recording. The method then returns to INITIALIZED and
     * drops any pending post.
     */
    @Override
    protected void handleExitSettings() {
        if (mDvrState != DvrState.IN_SETTINGS) {
            return;
        }

        if (mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.NO_SYNC ||
                mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.OFF) {
            handleStarRecord();
        }

        mDvrState = DvrState.INITIALIZED;
        mSettingPost = null;
        mIsSettingsLoaded = false;
    }

    /**
     * Sends one changed setting while in IN_SETTINGS, and does nothing if the posted par equals
     * the current one. mSettingPost is stored first so that SettingChange can call signal() when
     * the device echoes the value. A running recording is stopped and marked NO_SYNC before the
     * change.
     */
    @Override
    protected void handlePostSetting(DvrSetting setting) {
        if (mDvrState != DvrState.IN_SETTINGS) {
            return;
        }

        if (setting.currOption.par == setting.postOption.par) {
            return;
        }

        MyLog.i(TAG, "Send: " + setting.info());
        mSettingPost = setting;

        if (mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.ON ||
                mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.EVENT) {

            mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.NO_SYNC;
            handleStopRecord();

            timeout(500);
        }

        // Format waits up to 15 seconds. Restore requests the settings, waits, then disconnects.
        // Other settings send cmd with the posted par and request the settings so that the echo
        // arrives.
        if (setting.cmd == SR_FORMAT_TF_CARD) {
            mCacheData.load(SR_FORMAT_TF_CARD, 0);
            handleSendData(mCacheData);
            clearDir(this.getThumbnailUrl(), null);

            timeout(15*1000);
        } else if (setting.cmd == SR_RESTORE_FACTORY_SETTINGS) {
            mCacheData.load(SR_RESTORE_FACTORY_SETTINGS, 0);
            handleSendData(mCacheData);

            GPStreamAgent.getInstance().naSendGetSettings(0);
            timeout(1000);

            disconnect();
        } else {
            mCacheData.load(setting.cmd, setting.postOption.par);
            handleSendData(mCacheData);

            GPStreamAgent.getInstance().naSendGetSettings(0);

            timeout(500);
        }

        // The callback always carries EventState.TIMEOUT, whether or not the echo signalled
        // earlier, so callers learn the outcome from the setting's current option.
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.TIMEOUT, setting);
    }

    /**
     * <- @}
     */

    /**
     * Download/Delete Handlers -> @{
     */
    @Override
    protected void handleLoadPlaybackList() {
        // Refused once the state is at or beyond IN_PLAYBACK_LIST. The local list and cache are
        // cleared, and the agent downloads into the cache directory. The device is switched to
        // mode 0 before the list request. Each step is skipped if a disconnect has begun, in which
        // case the result below is reported as a timeout.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }

        mDvrState = DvrState.IN_PLAYBACK_LIST;
        mIsPlaybackListLoaded = false;

        clearListData();
        clearCacheDir();
        GPStreamAgent.getInstance().naSetDownloadPath(getCacheUrl().getAbsolutePath());
        if (!this.isDisconnecting) {
            this.sendMode(mLibMode, 0);
            this.timeout(500);
        }

        if (!this.isDisconnecting) {
            GPStreamAgent.getInstance().naSendGetFullFileList();
            // Waits up to 30 seconds for CommandCallBack to set mIsPlaybackListLoaded. The list is
            // sorted only on success.
            this.timeout(30 * 1000);
        }

        if (mIsPlaybackListLoaded) {
            sortDvrFile();
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, AbstractDvr.EventState.SUCCESS, null);
        } else {
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, AbstractDvr.EventState.TIMEOUT, null);
        }
    }

    /**
     * Only acts from IN_PLAYBACK_LIST or later. It switches the device back to mode 1 and drops
     * the list and the cached files.
     */
    @Override
    protected void handleExitPlaybackList() {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }
        sendMode(mLibMode, 1);

        mDvrState = DvrState.INITIALIZED;
        mIsPlaybackListLoaded = false;

        clearListData();
        clearCacheDir();
    }

    /**
     * Sets mDownloadThumbnail so that the command 6 reply can match it by index. It then requests
     * the thumbnail and waits up to 3 seconds. Clearing the field afterwards makes late replies
     * for this file be ignored.
     */
    private void exeDownloadThumbnail(DvrFile file) {

        mDownloadThumbnail = file;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.STEP, mDownloadThumbnail);
        GPStreamAgent.getInstance().naSendGetFileThumbnail(mDownloadThumbnail.index);

        timeout(3 * 1000);

        mDownloadThumbnail = null;
    }

    @Override
    protected void handleDownloadThumbnail(Object object) {
        // Only acts from IN_PLAYBACK_LIST or later. A single file is fetched only if the running
        // flag is set; a list stops as soon as the flag is cleared between files. The flag is then
        // cleared and success is reported, even after an early stop.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            if (object instanceof DvrFile) {
                if (isDownloadThumbnailRunning) {
                    exeDownloadThumbnail((DvrFile) object);
                }
            } else if (object instanceof ArrayList) {
                ArrayList<DvrFile> files = (ArrayList<DvrFile>) object;
                for (int i = 0; i < files.size() && isDownloadThumbnailRunning; i++) {
                    DvrFile file = files.get(i);
                    exeDownloadThumbnail(file);
                }
            }

            isDownloadThumbnailRunning = false;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.SUCCESS, "");
        }
    }

    @Override
    protected void handleDownloadThumbnailCancel() {
    }

    /**
     * Requests raw data only when the file has no fileFilename yet, then waits up to 900 seconds
     * for the completion reply to signal. Progress arrives meanwhile through CommandCallBack.
     * Clearing mDownloadFile afterwards stops later progress updates for this file.
     */
    private void exeDownloadFile(DvrFile file) {
        mDownloadFile = file;
        mDownloadFile.percent = 0;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.STEP, mDownloadFile);

        if (TextUtils.isEmpty(mDownloadFile.fileFilename)) {
            GPStreamAgent.getInstance().naSendGetFileRawData(mDownloadFile.index);
            timeout(900 * 1000);
        }


        mDownloadFile.percent = 0;
        mDownloadFile = null;
    }

    @Override
    protected void handleDownloadFile(Object object) {
        // Same flow as thumbnails. After the loop, the agent's command 0 is aborted before the
        // flag is cleared and success is reported.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            if (object instanceof DvrFile) {
                if (isDownloadFileRunning) {
                    exeDownloadFile((DvrFile) object);
                }
            } else if (object instanceof ArrayList) {
                ArrayList<DvrFile> files = (ArrayList<DvrFile>) object;
                for (int i = 0; i < files.size() && isDownloadFileRunning; i++) {
                    DvrFile file = files.get(i);
                    exeDownloadFile(file);
                }
            }

            GPStreamAgent.getInstance().naAbortCommand((short) 0);
            isDownloadFileRunning = false;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.SUCCESS, "");
        }
    }

    @Override
    protected void handleDownloadFileCancel() {
    }

    /**
     * The file is removed from the local list before the delete is sent, and no acknowledgement is
     * checked; the method only waits 100 before moving on.
     */
    private void exeDeleteFile(DvrFile file) {
        mDeleteFile = file;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, AbstractDvr.EventState.STEP, mDeleteFile);

        removeDvrFile(mDeleteFile);
        GPStreamAgent.getInstance().naSendDeleteFile(mDeleteFile.index);

        timeout(100);



        mDeleteFile = null;
    }

    @Override
    protected void handleDeleteFile(Object object) {
        // Same running-flag loop as the downloads, and it always ends with a success callback.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            if (object instanceof DvrFile) {
                if (isDeleteFileRunning) {
                    exeDeleteFile((DvrFile) object);
                }
            } else if (object instanceof ArrayList) {
                ArrayList<DvrFile> files = (ArrayList<DvrFile>) object;
                for (int i = 0; i < files.size() && isDeleteFileRunning; i++) {
                    DvrFile file = files.get(i);
                    exeDeleteFile(file);
                }
            }

            isDeleteFileRunning = false;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, AbstractDvr.EventState.SUCCESS, "");
        }
    }

    @Override
    protected void handleDeleteFileCancel() {

    }
    /**
     * <- @}
     */

    /**
     * Playback Handlers -> @{
     */
    @Override
    protected void handleStartPlayback(DvrFile playbackFile) {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }
        mPlaybackFile = playbackFile;
        if (mPlaybackFile.duration == 0) {
            exeDownloadThumbnail(mPlaybackFile);
        }

        mDvrState = DvrState.IN_PLAYBACK_ING;

        mPlaytbackDuration = 0;
        mPlaytbackPosition = 0;

        mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_WAITTING;
        mPlaytbackStatusTarget = AbstractDvr.PLAYBACK_STATUS_STARED;
        mPlaytbackStatusTick = 0;

        GPStreamAgent.getInstance().naSendStartPlayback(mPlaybackFile.index);
        GPStreamAgent.getInstance().naSendStreamingDataCommand(0, GPStreamAgent.E_StreamStatus.E_StreamStatus_Start.getValue());
        if (!isPreviewRunning()) {
            ffmpegWrapper.getInstance().naCustomProtocol("mjpeg", "", "");
            ffmpegWrapper.getInstance().naPlay();
        }
    }

    /**
     * Returns to IN_PLAYBACK_LIST and stops the device stream and the player. Index 0 is sent when
     * no file is set.
     */
    @Override
    protected void handleStopPlayback() {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }
        mDvrState = DvrState.IN_PLAYBACK_LIST;

        mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_WAITTING;
        mPlaytbackStatusTarget = AbstractDvr.PLAYBACK_STATUS_STOPPED;
        mPlaytbackStatusTick = 0;

        GPStreamAgent.getInstance().naSendStopPlayback(mPlaybackFile != null ? mPlaybackFile.index : 0);
        GPStreamAgent.getInstance().naSendStreamingDataCommand(0, GPStreamAgent.E_StreamStatus.E_StreamStatus_Stop.getValue());

        if (isPreviewRunning()) {
            ffmpegWrapper.getInstance().naStop();
        }

        mPlaybackFile = null;
    }

    /**
     * Pausing is allowed only from STARED with a file set. The status becomes PAUSED right after
     * the command, without waiting for the device.
     */
    @Override
    protected void handlePausePlayback() {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }
        if (mPlaytbackStatusCurrent != AbstractDvr.PLAYBACK_STATUS_STARED) {
            return;
        }

        if (mPlaybackFile == null) {
            return;
        }

        GPStreamAgent.getInstance().naSendPausePlayback(mPlaybackFile.index);

        mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_PAUSED;
        callbackAny(DvrCallbackMsg.ON_PLAYBACK_PAUSED_CALLBACK);
    }

    /**
     * Resumes only from PAUSED by sending start again. WAITTING lets StreamData report the restart
     * on the next frame.
     */
    @Override
    protected void handleRestartPlayback() {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }
        if (mPlaytbackStatusCurrent != AbstractDvr.PLAYBACK_STATUS_PAUSED) {
            return;
        }

        if (mPlaybackFile == null) {
            return;
        }

        mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_WAITTING;
        mPlaytbackStatusTarget = AbstractDvr.PLAYBACK_STATUS_STARED;
        mPlaytbackStatusTick = 0;

        GPStreamAgent.getInstance().naSendStartPlayback(mPlaybackFile.index);
    }

    /**
     * Seeking is allowed from STARED or PAUSED. It reports caching, then sends pause, seek and
     * start in that order. The position is passed to the device as given, and the next frame moves
     * the status back to STARED.
     */
    @Override
    protected void handleSeekPlayback(int position) {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }
        if (mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_STARED ||
                mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_PAUSED) {
            // pass
        } else {
            return;
        }

        if (mPlaybackFile == null) {
            return;
        }

        mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_WAITTING;
        mPlaytbackStatusTarget = AbstractDvr.PLAYBACK_STATUS_STARED;
        mPlaytbackStatusTick = 0;

        callbackAny(DvrCallbackMsg.ON_PLAYBACK_CACHING_CALLBACK);
        GPStreamAgent.getInstance().naSendPausePlayback(mPlaybackFile.index);
        GPStreamAgent.getInstance().naSendSeekPlayback(mPlaybackFile.index, position);
        GPStreamAgent.getInstance().naSendStartPlayback(mPlaybackFile.index);
    }
    /**
     * <- @}
     */
}
