/*
 * Adapts a core recorder object from MyDvr.create to this kit's AbstractDvr model for a
 * USB-attached DVR. create() runs a DvrHandler on a new thread and returns that handler's dvr; the
 * handle* methods then send commands to mDvr, while the anonymous mCallback turns device reports
 * into changes of mDvrState, mDvrStatus, the settings rows and the file list, and forwards them
 * through callbackAny. Loading the playback list and downloading pair a timeout(ms) call in the
 * handler with signal() from the matching callback, and mIsPlaybackListLoaded, mDownloadFile and
 * mDownloadThumbnail carry state between the two sides. Playback-list, download, delete and
 * playback handlers act only when mDvrState's rawValue is at or above IN_PLAYBACK_LIST.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bd.dvr.api.DvrEvent;
import com.bd.dvr.core.MyDvr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbDvr extends AbstractDvr {
    /**
     * Starts the DvrHandler's run loop on its own thread before returning, so the returned IDvr is
     * whatever the handler exposes from getDvr() at that moment; the callback may be null, as the
     * one-argument overload passes.
     */
    public static IDvr create(Context context, AbstractDvrCallback callback) {
        DvrHandler handler = new DvrHandler(context, callback, UsbDvr.class);
        Thread thread = new Thread(handler);
        thread.start();
        return handler.getDvr();
    }

    public static IDvr create(Context context) {
        return create(context, null);
    }

    /**
     * Core recorder that receives every device command; created once in the constructor with
     * mCallback as its listener.
     */
    private com.bd.dvr.api.IDvr mDvr;
    /**
     * Receives the core recorder's reports and maps them onto this kit's state fields and callback
     * messages. Handlers that wait with timeout() depend on the signal() calls made here.
     */
    private com.bd.dvr.api.callback.IDvrCallback mCallback = new com.bd.dvr.api.callback.IDvrCallback() {
        @Override
        public void onUnconnected(com.bd.dvr.api.IDvr dvr) {
            callbackAny(DvrCallbackMsg.ON_UNCONNECTED_CALLBACK);
        }

        @Override
        public void onConnecting(com.bd.dvr.api.IDvr dvr) {
            callbackAny(DvrCallbackMsg.ON_CONNECTING_CALLBACK);
        }

        @Override
        public void onConnected(com.bd.dvr.api.IDvr dvr) {
            // State is set before the callback so listeners that read mDvrState see CONNECTED.
            mDvrState = DvrState.CONNECTED;
            callbackAny(DvrCallbackMsg.ON_CONNECTED_CALLBACK);
        }

        @Override
        public void onDisconnecting(com.bd.dvr.api.IDvr dvr) {
            callbackAny(DvrCallbackMsg.ON_DISCONNECTING_CALLBACK);
        }

        @Override
        public void onDisconnected(com.bd.dvr.api.IDvr dvr) {
            // Local files and flags are reset before the state moves to DISCONNECTED, so listeners
            // never see a disconnected recorder that still holds old data.
            resetDvr();
            mDvrState = DvrState.DISCONNECTED;
            callbackAny(DvrCallbackMsg.ON_DISCONNECTED_CALLBACK);
        }

        @Override
        public void onInitialized(com.bd.dvr.api.IDvr dvr) {
            mDvrState = DvrState.INITIALIZED;
            callbackAny(DvrCallbackMsg.ON_INITIALIZED_CALLBACK, AbstractDvr.EventState.BASE, true);

            // Restarts the keep-alive cycle from zero: hello(500L) leads to handleHello, which
            // reschedules itself every 500 ms while connected.
            mHelloCount = 0;
            hello(500L);
        }

        @Override
        public void onPermissions(com.bd.dvr.api.IDvr dvr, String[] permissions) {
        }

        @Override
        public void onStatus(com.bd.dvr.api.IDvr dvr, com.bd.dvr.api.DvrStatus dvrStatus) {

            // Rebuilds the kit's status from the core report; event recording overrides plain ON,
            // so recording plus event recording yields EVENT.
            if (dvrStatus.isTFExist()) {
                mDvrStatus.mTFStatus = DvrStatus.TFStatus.EXIST;
            } else {
                mDvrStatus.mTFStatus = DvrStatus.TFStatus.GONE;
            }

            if (dvrStatus.isRecoding()) {
                mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.ON;
                if (dvrStatus.isEventRecoding()) {
                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.EVENT;
                }
            } else {
                mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.OFF;
            }

            if (dvrStatus.isAudioEnable()) {
                mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.ON;
            } else {
                mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.OFF;
            }
            mDvrStatus.mIsPlaybackAudio = true;

            // Compares a hash of the status text with the last one so ON_DVR_STATUS_CALLBACK fires
            // only on a change; two identical reports in a row give one callback.
            int newStatusCode = mDvrStatus.toString().hashCode();
            if (newStatusCode != mDvrStatusCode) {
                mDvrStatusCode = newStatusCode;

                callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
            }
        }

        @Override
        public void onGUID(com.bd.dvr.api.IDvr dvr, String guid) {
            mDisplayName = "JDvr_" + guid;
        }

        @Override
        public void onFirmwareVersion(com.bd.dvr.api.IDvr dvr, String firmwareVersion) {
            mFirmwareVersion = firmwareVersion;
        }

        @Override
        public void onFirmwareEdition(com.bd.dvr.api.IDvr dvr, String firmwareEdition) {
        }

        @Override
        public void onResolution(com.bd.dvr.api.IDvr dvr, String resolution) {
            // Replaces the RESOLUTION row's options with the device list, split on ';'. For "A;B"
            // two options are built with 0 and 1 as third argument and A becomes current. A string
            // of only semicolons splits to an empty array and leaves the options empty and
            // currOption untouched; if initSettings has not run, findSettings finds no row and the
            // report is dropped.
            DvrSetting setting = findSettings(DvrEvent.Action.RESOLUTION.value);
            if (setting != null) {
                setting.options.clear();
                String[] resolutions = resolution.split(";");
                if (resolutions.length > 0) {
                    for (int i = 0; i < resolutions.length; i++) {
                        DvrSetting.Option option = new DvrSetting.Option(resolutions[i], false, i);
                        setting.options.add(option);
                    }
                    setting.currOption = setting.options.get(0);
                }
            }
        }

        @Override
        public void onSetting(com.bd.dvr.api.IDvr dvr, com.bd.dvr.api.DvrSetting dvrSetting) {
            // Marks the current record-time option from the device value only when it matches one
            // of the listed options (1, 2 or 3); an unknown value sends no callback for that row.
            DvrSetting settingRecordTime = findSettings(DvrEvent.Action.SET_RECORD_TIME.value);
            if (settingRecordTime != null) {
                DvrSetting.Option option = settingRecordTime.byOption(dvrSetting.recordTime);
                if (option != null) {
                    settingRecordTime.currOption.mark(option);
                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, settingRecordTime);
                }
            }

            DvrSetting settingAudio = findSettings(DvrEvent.Action.SET_AUDIO.value);
            if (settingAudio != null) {
                // Switch rows store both the flag and 1 or 0, and each found row gets its own
                // POST_SETTING SUCCESS callback.
                settingAudio.currOption.mark(dvrSetting.isAudioEnable, dvrSetting.isAudioEnable ? 1 : 0);
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, settingAudio);
            }

            DvrSetting settingMirror = findSettings(DvrEvent.Action.SET_MIRROR.value);
            if (settingMirror != null) {
                settingMirror.currOption.mark(dvrSetting.isMirrorEnable, dvrSetting.isMirrorEnable ? 1 : 0);
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, settingMirror);
            }
        }

        @Override
        public void onLoadPlayback(com.bd.dvr.api.IDvr dvr, List<com.bd.dvr.api.DvrFile> dvrFiles) {
            // Any answer, an empty one too, counts as loaded; only no answer is a timeout.
            mIsPlaybackListLoaded = true;
            // An empty or null list returns here without adding files and without calling
            // signal().
            if (dvrFiles == null || dvrFiles.isEmpty()) {
                return;
            }

            for (int i = 0; i < dvrFiles.size(); i++) {
                DvrFile dvrFile = new DvrFile();
                dvrFile.index = dvrFiles.get(i).index;
                dvrFile.name = dvrFiles.get(i).name;
                dvrFile.displayName = dvrFiles.get(i).displayName;
                dvrFile.datetime = dvrFiles.get(i).datetime;
                dvrFile.displayDate = dvrFiles.get(i).displayDate;
                dvrFile.displayTime = dvrFiles.get(i).displayTime;
                dvrFile.group = dvrFiles.get(i).group;

                // Extension defaults to avi; only names ending in .jpg become photos. Names
                // starting with neither MOV nor LOC keep the DvrFile default category.
                String typeName = "avi";
                if (dvrFile.name.endsWith(".jpg")) {
                    dvrFile.category = DvrFile.Category.PHOTO;
                    typeName = "jpg";
                } else if (dvrFile.name.startsWith("MOV")) {
                    dvrFile.category = DvrFile.Category.VIDEO;
                } else if (dvrFile.name.startsWith("LOC")) {
                    dvrFile.category = DvrFile.Category.EVENT;
                }

                // Local file name joins display name, datetime and extension, e.g. display name D
                // and datetime T of a .jpg give "D_T.jpg"; downloads are saved under this name.
                String fullName = String.format("%s_%s.%s", dvrFile.displayName, dvrFile.datetime, typeName);
                dvrFile.typeName = typeName;
                dvrFile.fullName = fullName;

                addDvrFile(dvrFile);
            }

            // Called once after the whole list is added, ending the wait in handleLoadPlaybackList
            // early.
            signal();
        }

        @Override
        public void onDownloadThumbnail(com.bd.dvr.api.IDvr dvr, int current, int size) {
            // Progress only counts while exeDownloadThumbnail has a file in flight; reports
            // arriving after it clears mDownloadThumbnail are ignored.
            if (mDownloadThumbnail != null) {
                signal();
            }
        }

        @Override
        public void onDownloadFile(com.bd.dvr.api.IDvr dvr, int current, int size) {
            // Ignored unless exeDownloadFile has a transfer in flight. size must be above zero,
            // since a zero size makes the long division throw ArithmeticException.
            if (mDownloadFile != null) {
                // Integer percent of the transfer, computed in long so the multiply by 100 cannot
                // overflow for large files; e.g. current 5,242,880 and size 10,485,760 give 50.
                int percent = (int) (current * 100L / size);
                // STEP callbacks go out only when the whole percent changes, so at most about 101
                // callbacks come per file however many progress reports arrive.
                if (mDownloadFile.percent != percent) {
                    mDownloadFile.percent = percent;
                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.STEP, mDownloadFile);
                }

                // Ends the wait in exeDownloadFile once the byte count reaches the size.
                if (current >= size) {
                    signal();
                }
            }
        }

        @Override
        public void onPlaying(int errid, int progress, int finish) {
        }

        @Override
        public void onState(com.bd.dvr.api.IDvr dvr, com.bd.dvr.api.DvrState dvrState) {

        }

        @Override
        public void onDestroyed(com.bd.dvr.api.IDvr dvr) {

        }
    };

    protected UsbDvr(Context context, AbstractDvrCallback callback) {
        super(context, callback);
        // Core recorder is built here, so mCallback must already be initialised; as a field
        // initialiser it runs before this constructor body.
        mDvr = MyDvr.create(context, mCallback);
    }

    @Override
    protected void handleHello() {
        // Keep-alive: while connected, checks the preview, counts the tick and schedules the next
        // one 500 ms later; once disconnected the chain stops until onInitialized starts it again.
        if (isConnected()) {

            checkPreviewRunning(-1);

            ++mHelloCount;
            hello(500L);
        }
    }

    @Override
    protected boolean isPreviewRunning() {
        // Always reports a running preview.
        boolean value = true;
        return value;
    }

    @Override
    protected void handleConnect(String dvrName) {
        // Ignores null names and any request while not disconnected, so a repeated connect does
        // not reach the device.
        if (dvrName != null && isDisconnected()) {
            mDvr.connect(dvrName);
        }
    }

    @Override
    protected void handleDisconnect() {
        // Tears down local state right away instead of waiting for onDisconnected; nothing happens
        // unless currently connected.
        if (isConnected()) {
            mDvr.disconnect();
            resetDvr();
            mDvrState = DvrState.DISCONNECTED;
            callbackAny(DvrCallbackMsg.ON_DISCONNECTED_CALLBACK);
        }
    }

    @Override
    protected void handleStarRecord() {
        mDvr.startRecord();
    }

    @Override
    protected void handleStopRecord() {
        mDvr.stopRecord();
    }

    @Override
    protected void handleSnapshot() {
        mDvr.snapshot();
    }

    @Override
    protected void handleStartPreview() {
        // Sends no command to the device: the stream is tied to the surface from createPreview, so
        // starting only sets the state and tells listeners the preview runs.
        mDvrState = DvrState.IN_PREVIEW;
        callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
        callbackAny(DvrCallbackMsg.ON_PREVIEW_RUNNING_CALLBACK, AbstractDvr.EventState.BASE, 1);
    }

    @Override
    protected void handleStopPreview() {

    }

    @Override
    protected void handleAudioOn() {
        mDvr.postAction(DvrEvent.Action.AUDIO_ON);
    }

    @Override
    protected void handleAudioOff() {
        mDvr.postAction(DvrEvent.Action.AUDIO_OFF);
    }

    @Override
    public boolean isFormatTFCard(DvrSetting setting) {
        // Tells FORMAT_TF rows apart by command value alone.
        return setting.cmd == DvrEvent.Action.FORMAT_TF.value;
    }

    @Override
    public HashMap<DvrSetting.Option, ArrayList<DvrSetting>> initSettings() {
        // Builds the settings tree once; later calls return the same map until mIsSettingsInit is
        // cleared elsewhere. The two groups are keyed by Option objects with 0 (video) and 3
        // (general).
        if (!mIsSettingsInit) {
            mSettingsDict.clear();
            mSettingsCache.clear();

            {
                // Video
                DvrSetting.Option optionVideo = new DvrSetting.Option(mContext.getString(R.string.dvr_setting_group_video), 0);
                ArrayList<DvrSetting> settingsVideo = new ArrayList<DvrSetting>();
                mSettingsDict.put(optionVideo, settingsVideo);

                {
                    // Record duration offers 1, 2 and 3 units; the current choice comes from the
                    // device's stored setting, with -1 meaning no value yet, in which case nothing
                    // is marked.
                    int cmd = DvrEvent.Action.SET_RECORD_TIME.value;
                    String title = mContext.getString(R.string.dvr_setting_record_duration);
                    DvrSetting setting = new DvrSetting(cmd, 0, title, DvrSetting.Form.OPTION_LIST);
                    String unitTitle = mContext.getString(R.string.dvr_setting_record_duration_unit);
                    setting.options.add(new DvrSetting.Option(String.format("%d %s", 1, unitTitle), 1));
                    setting.options.add(new DvrSetting.Option(String.format("%d %s", 2, unitTitle), 2));
                    setting.options.add(new DvrSetting.Option(String.format("%d %s", 3, unitTitle), 3));
                    settingsVideo.add(setting);

                    int defaultValue = mDvr.getSetting().recordTime;
                    if (defaultValue != -1) {
                        DvrSetting.Option settingOption = setting.byOption(defaultValue);
                        if (settingOption != null) {
                            setting.currOption.mark(settingOption);
                        }
                    }
                }

                {
                    int cmd = DvrEvent.Action.SET_AUDIO.value;
                    String title = mContext.getString(R.string.dvr_setting_audio);
                    DvrSetting setting = new DvrSetting(cmd, 0, title, DvrSetting.Form.OPTION_SWITCH);
                    setting.currOption.valueEnable = mDvr.getSetting().isAudioEnable;

                    settingsVideo.add(setting);
                }

                {
                    int cmd = DvrEvent.Action.SET_MIRROR.value;
                    String title = mContext.getString(R.string.dvr_setting_flip);
                    DvrSetting setting = new DvrSetting(cmd, 0, title, DvrSetting.Form.OPTION_SWITCH);
                    setting.currOption.valueEnable = mDvr.getSetting().isMirrorEnable;

                    settingsVideo.add(setting);
                }

                {
                    // Starts without options; onResolution fills them when the device reports its
                    // resolutions.
                    int cmd = DvrEvent.Action.RESOLUTION.value;
                    String title = mContext.getString(R.string.dvr_setting_recording_resolution);
                    DvrSetting setting = new DvrSetting(cmd, 0, title, DvrSetting.Form.OPTION_LIST);

                    settingsVideo.add(setting);
                }
            }

            {
                // other
                DvrSetting.Option optionOther = new DvrSetting.Option(mContext.getString(R.string.dvr_setting_group_general), 3);
                ArrayList<DvrSetting> settingsOther = new ArrayList<DvrSetting>();

                {
                    // Confirm-dialog rows are marked loaded at build time because they have no
                    // device value to fetch; each general-group command goes into mSettingsCache,
                    // while the video rows do not.
                    int cmd = DvrEvent.Action.FORMAT_TF.value;
                    String title = mContext.getString(R.string.dvr_setting_format_tf_card);
                    DvrSetting setting = new DvrSetting(cmd, -1, title, DvrSetting.Form.DIALOG_CONFIRM);
                    setting.dialogTitle = mContext.getString(R.string.dvr_setting_format_tf_card);
                    setting.dialogContent = mContext.getString(R.string.dvr_setting_format_tf_card_tips);

                    setting.currOption.mark("", true, 0);
                    setting.isLoaded = true;
                    settingsOther.add(setting);
                    mSettingsCache.add(setting.cmd);
                }

                {
                    int cmd = DvrEvent.Action.RESTORE_FACTORY.value;
                    String title = mContext.getString(R.string.dvr_setting_restore_factory_settings);
                    DvrSetting setting = new DvrSetting(cmd, 0, title, DvrSetting.Form.DIALOG_CONFIRM);
                    setting.dialogTitle = mContext.getString(R.string.dvr_setting_restore_factory_settings);
                    setting.dialogContent = mContext.getString(R.string.dvr_setting_restore_factory_settings_tips);

                    setting.currOption.mark("", true, 0);
                    setting.isLoaded = true;
                    settingsOther.add(setting);
                    mSettingsCache.add(setting.cmd);
                }

                {
                    // Firmware row uses cmd 0 and copies mFirmwareVersion as it is at build time;
                    // a later onFirmwareVersion does not update this row unless the tree is
                    // rebuilt.
                    int cmd = 0;
                    String title = mContext.getString(R.string.dvr_setting_firmware_version);
                    DvrSetting setting = new DvrSetting(cmd, 0, title, DvrSetting.Form.TEXT_ONLY);

                    setting.currOption.mark(mFirmwareVersion, true, 0);
                    setting.isLoaded = false;
                    settingsOther.add(setting);
                    mSettingsCache.add(setting.cmd);
                }
                mSettingsDict.put(optionOther, settingsOther);
            }

            mIsSettingsInit = true;
        }
        return mSettingsDict;
    }

    @Override
    protected void handleLoadSettings() {
        // Allowed only from states whose rawValue is at or below IN_SETTINGS. The load flag is set
        // true right after posting, without waiting for a reply, and SUCCESS follows at once;
        // actual values arrive later through onSetting.
        if (mDvrState.rawValue <= DvrState.IN_SETTINGS.rawValue) {
            mDvrState = DvrState.IN_SETTINGS;
            mIsSettingsLoaded = false;
            mDvr.postAction(DvrEvent.Action.LOAD_SETTINGS);
            mIsSettingsLoaded = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_SETTINGS, AbstractDvr.EventState.SUCCESS, null);
        }
    }

    @Override
    protected void handlePostSetting(DvrSetting setting) {
        // Each known command is sent with the chosen option's par; waits are 500 ms for switches
        // and duration, 8 s for formatting and 2 s for factory reset. A cmd matching no branch
        // sends nothing and does not wait.
        if (setting.cmd == DvrEvent.Action.SET_RECORD_TIME.value) {
            mDvr.postAction(DvrEvent.Action.SET_RECORD_TIME,
                    setting.postOption.par,
                    0,
                    null);

            timeout(500L);
        } else if (setting.cmd == DvrEvent.Action.SET_AUDIO.value) {
            mDvr.postAction(DvrEvent.Action.SET_AUDIO,
                    setting.postOption.par,
                    0,
                    null);

            timeout(500L);
        } else if (setting.cmd == DvrEvent.Action.SET_MIRROR.value) {
            mDvr.postAction(DvrEvent.Action.SET_MIRROR,
                    setting.postOption.par,
                    0,
                    null);

            timeout(500L);
        } else if (setting.cmd == DvrEvent.Action.FORMAT_TF.value) {
            mDvr.postAction(DvrEvent.Action.FORMAT_TF);
            timeout(8000L);
        } else if (setting.cmd == DvrEvent.Action.RESTORE_FACTORY.value) {
            mDvr.postAction(DvrEvent.Action.RESTORE_FACTORY);
            timeout(2000L);
        }


        // A TIMEOUT POST_SETTING follows every post, for any cmd; SUCCESS reports for the same row
        // come separately from onSetting when the device answers.
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.TIMEOUT, setting);
    }

    @Override
    protected void handleExitSettings() {
        // Leaving settings resumes recording if it was off or unsynced, returns to INITIALIZED and
        // drops the pending post and load flag; in any other state the call does nothing.
        if (mDvrState == DvrState.IN_SETTINGS) {
            if (mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.NO_SYNC
                    || mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.OFF) {
                handleStarRecord();
            }
            mDvrState = DvrState.INITIALIZED;
            mSettingPost = null;
            mIsSettingsLoaded = false;
        }
    }

    @Override
    protected void handleLoadPlaybackList() {
        // Only entered from states below IN_PLAYBACK_LIST, so a second request while in the list
        // or playing is ignored.
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            mDvrState = DvrState.IN_PLAYBACK_LIST;
            mIsPlaybackListLoaded = false;

            // Old entries and cached files are cleared before the request so the new list is not
            // mixed with the previous one.
            clearListData();
            clearCacheDir();

            mDvr.loadPlayback();

            // Waits up to 30 s; the result is judged only by mIsPlaybackListLoaded, which
            // onLoadPlayback sets for any answer, so an empty list still reports SUCCESS.
            timeout(30000L);

            if (mIsPlaybackListLoaded) {
                sortDvrFile();
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, AbstractDvr.EventState.SUCCESS, null);
            } else {
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, AbstractDvr.EventState.TIMEOUT, null);
            }
        }
    }

    @Override
    protected void handleExitPlaybackList() {
        // Any state at or above the list, playback included, returns to INITIALIZED and tells the
        // device to leave playback before the local list and cache are wiped.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            mDvrState = DvrState.INITIALIZED;
            mDvr.exitPlayback();

            mIsPlaybackListLoaded = false;
            clearListData();
            clearCacheDir();
        }
    }

    @Override
    public View createPreview() {
        SurfaceView preview = new SurfaceView(mContext);
        // Ties the device stream to the surface's life: frames are routed to the surface once it
        // exists and detached before it is destroyed.
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mDvr.addPreview(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mDvr.removePreview(holder.getSurface());
            }
        });
        return preview;
    }

    @Override
    public void detachedPreview() {

    }

    @Override
    public void attachedPreview(View view) {

    }

    @Override
    public void destroyPreview() {

    }

    private void exeDownloadThumbnail(DvrFile file, File cacheDir) {
        // A file that already has a thumbnail path is skipped with no callback and no device
        // request.
        if (!TextUtils.isEmpty(file.thumbnailFilename)) {
            return;
        }

        // Setting mDownloadThumbnail is what lets onDownloadThumbnail signal; it is cleared at the
        // end so late reports are ignored.
        mDownloadThumbnail = file;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.STEP, mDownloadThumbnail);

        {
            // Thumbnail is saved as the local full name plus ".jpg" in the thumbnail folder; names
            // ending in .jpg pass 32768 as the second argument, others 0.
            File filename = new File(cacheDir, mDownloadThumbnail.fullName + ".jpg");
            mDvr.postAction(DvrEvent.Action.DOWNLOAD_THUMBNAIL,
                    file.index,
                    mDownloadThumbnail.name.endsWith(".jpg") ? 32768 : 0,
                    filename.getAbsolutePath());

            // Waits up to 3 s per thumbnail, and the path is saved afterwards without checking
            // whether the download completed.
            timeout(3000L);

            saveDownloadThumbnail(file, filename.getAbsolutePath());
        }
        mDownloadThumbnail = null;
    }

    @Override
    protected void handleDownloadThumbnail(Object arg) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // Sets the running flag before the loop; clearing it from another thread stops the
            // list after the current file.
            isDownloadThumbnailRunning = true;
            File cacheDir = new File(getCacheUrl(), AbstractDvr.Thumbnail);
            createDir(cacheDir);

            if (arg instanceof DvrFile) {
                DvrFile file = (DvrFile) arg;
                if (isDownloadThumbnailRunning) {
                    exeDownloadThumbnail(file, cacheDir);
                }
            } else if (arg instanceof ArrayList) {
                ArrayList<DvrFile> files = (ArrayList<DvrFile>) arg;
                for (int i = 0; i < files.size() && isDownloadThumbnailRunning; i++) {
                    DvrFile file = files.get(i);
                    exeDownloadThumbnail(file, cacheDir);
                }
            }

            isDownloadThumbnailRunning = false;
            // SUCCESS with an empty string is sent whenever the handler runs past the state check,
            // even if the loop stopped early.
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.SUCCESS, "");
        }
    }

    private void exeDownloadFile(DvrFile file, File cacheDir) {
        // Setting mDownloadFile enables onDownloadFile's progress and signal; percent starts at 0
        // so the first report of 0 sends no STEP.
        mDownloadFile = file;
        mDownloadFile.percent = 0;

        // Files with a saved local path are skipped but still pass through the reset below.
        if (TextUtils.isEmpty(mDownloadFile.fileFilename)) {
            File filename = new File(cacheDir, mDownloadFile.fullName);
            mDvr.postAction(DvrEvent.Action.DOWNLOAD_FILE,
                    file.index,
                    mDownloadFile.name.endsWith(".jpg") ? 32768 : 0,
                    filename.getAbsolutePath());

            // Waits up to 900000 ms, i.e. 15 minutes, per file; the path is saved only if the run
            // flag is still set, so a cleared flag drops the result.
            timeout(900000L);
            if (isDownloadFileRunning) {
                saveDownloadFile(file, filename.getAbsolutePath());
            }
        }
        mDownloadFile.percent = 0;
        mDownloadFile = null;
    }

    @Override
    protected void handleDownloadFile(Object arg) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDownloadFileRunning = true;
            File cacheDir = getCacheUrl();
            createDir(cacheDir);

            if (arg instanceof DvrFile) {
                DvrFile file = (DvrFile) arg;
                if (isDownloadFileRunning) {
                    exeDownloadFile(file, cacheDir);
                }
            } else if (arg instanceof ArrayList) {
                ArrayList<DvrFile> files = (ArrayList<DvrFile>) arg;
                for (int i = 0; i < files.size() && isDownloadFileRunning; i++) {
                    DvrFile file = files.get(i);
                    exeDownloadFile(file, cacheDir);
                }
            }
            // A cancel is always posted once the loop ends, whether it completed or stopped early,
            // so the device leaves no transfer open.
            mDvr.postAction(DvrEvent.Action.DOWNLOAD_FILE_CANCEL);

            isDownloadFileRunning = false;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.SUCCESS, "");
        }
    }

    @Override
    protected void handleDownloadFileCancel() {

    }

    @Override
    protected void handleDownloadThumbnailCancel() {
    }

    @Override
    protected void handleDeleteFileCancel() {
    }

    private void exeDeleteFile(DvrFile file) {
        // Entry is removed from the local list before the device command, so listeners drop it
        // even if the device does not delete it; the wait is 100 ms per file.
        mDeleteFile = file;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, AbstractDvr.EventState.STEP, mDeleteFile);

        removeDvrFile(mDeleteFile);
        mDvr.postAction(DvrEvent.Action.DELETE_FILE,
                file.index,
                file.name.endsWith(".jpg") ? 32768 : 0,
                null);
        timeout(100L);
        mDeleteFile = null;
    }

    @Override
    protected void handleDeleteFile(Object arg) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            if (arg instanceof DvrFile) {
                DvrFile file = (DvrFile) arg;
                // Runs only while isDeleteFileRunning is true; this class only clears it, after
                // the loop.
                if (isDeleteFileRunning) {
                    exeDeleteFile(file);
                }
            } else if (arg instanceof ArrayList) {
                ArrayList<DvrFile> files = (ArrayList<DvrFile>) arg;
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
    protected void handleStartPlayback(DvrFile file) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            mDvrState = DvrState.IN_PLAYBACK_ING;

            // Position and duration of -1 are reported before starting so listeners show no stale
            // playback time.
            mPlaytbackDuration = -1;
            mPlaytbackPosition = -1;
            HashMap<String, Integer> options = new HashMap<String, Integer>();
            options.put("position", mPlaytbackPosition);
            options.put("duration", mPlaytbackDuration);
            callbackAny(DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK,
                    AbstractDvr.EventState.BASE,
                    options);

            mDvr.postAction(DvrEvent.Action.START_PLAYBACK,
                    file.index,
                    file.name.endsWith(".jpg") ? 32768 : 0,
                    null);

            // Started status is what handlePausePlayback checks before pausing.
            mPlaytbackStatusCurrent = PLAYBACK_STATUS_STARED;
            callbackAny(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);
        }
    }

    @Override
    protected void handleStopPlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            mDvrState = DvrState.IN_PLAYBACK_LIST;

            mDvr.postAction(DvrEvent.Action.STOP_PLAYBACK);
            mPlaytbackStatusCurrent = PLAYBACK_STATUS_STOPPED;
            callbackAny(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
        }
    }

    @Override
    protected void handlePausePlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // State returns to IN_PLAYBACK_LIST even if no playback was started; pause is sent
            // only from the started status.
            mDvrState = DvrState.IN_PLAYBACK_LIST;

            if (mPlaytbackStatusCurrent == PLAYBACK_STATUS_STARED) {
                mDvr.postAction(DvrEvent.Action.PAUSE_PLAYBACK);

                mPlaytbackStatusCurrent = PLAYBACK_STATUS_PAUSED;
                callbackAny(DvrCallbackMsg.ON_PLAYBACK_PAUSED_CALLBACK);
            }
        }
    }

    @Override
    protected void handleRestartPlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // Acts only from the paused status, sending the device the same PAUSE_PLAYBACK action
            // as pausing and marking playback started again.
            if (mPlaytbackStatusCurrent == PLAYBACK_STATUS_PAUSED) {
                mDvr.postAction(DvrEvent.Action.PAUSE_PLAYBACK);

                mPlaytbackStatusCurrent = PLAYBACK_STATUS_STARED;
                callbackAny(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);
            }
        }
    }

    @Override
    protected void handleSeekPlayback(int sec) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // Seek target in seconds is passed as the first argument with no range check here.
            mDvr.postAction(DvrEvent.Action.SEEK_PLAYBACK, sec, 0, null);
        }
    }
}
