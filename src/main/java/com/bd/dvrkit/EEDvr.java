/*
 * Controls a Wi-Fi dash camera through its HTTP API at HOST, where every command is a GET under
 * /app/. handleSendData sends a path, records it in mPara and leaves the reply body in mBody.
 * handleRecvData then parses mBody according to mPara, so the two are always called as a pair with
 * no other request between them. A background socket thread takes JSON events the camera pushes
 * (SD card, microphone, locked recording, ADAS detections) and updates the shared mDvrStatus, and
 * most status updates are reported only when that status's string hash changes. Settings, playback
 * list, downloads and deletes switch the camera into a mode with enter and exit requests and pause
 * recording around them. Live preview and playback are RTSP streams played through the ffmpeg
 * wrapper singleton, and a main-thread Handler advances the playback clock once a second.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tortenia.ffmpegLib.ffmpegWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device driver whose handle* methods run the camera protocol, called through the AbstractDvr
 * base. Device state lives in fields shared between the calling thread, the push-socket thread and
 * the OkHttp callback threads.
 */
public class EEDvr extends AbstractDvr {
    /**
     * handleConnect accepts only a connection name that begins with this prefix. Any other name is
     * ignored without a callback.
     */
    public static final String IP = "192.168.169.";
    private static final String T = "EEDvr";
    /**
     * Base timeout in milliseconds for connect, read and write on every HTTP request.
     * handleSendData multiplies it by mTimeoutFactor, and the param getters and setters use it as
     * it stands.
     */
    private static final long TIME_OUT = 3000L;
    // The camera's address, read when the device object is made: the system properties eedvr.host
    // (host[:port] of its HTTP API) and eedvr.push.port point EEDvr at another camera (a stand-in).
    private final String HOST = "http://" + System.getProperty("eedvr.host", "192.168.169.1");
    private final String RTSP = "rtsp://" + HOST.substring(7).split(":")[0] + ":554";
    /**
     * Formats the phone's clock as 14 digits, year down to second, with no separators, for
     * /app/setsystime. It is static and shared, and only handleConnect uses it.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss");
    private boolean isHX;
    public static String get() {return T;}
    protected EEDvr(Context context, AbstractDvrCallback callback) {
        super(context, callback);
    }
    /**
     * Builds a DvrHandler for this class, starts it on a new thread and returns whatever the
     * handler's getDvr gives back. The handler object is what calls the handle* methods.
     */
    public static IDvr create(Context context, AbstractDvrCallback callback) {
        AbstractDvr.DvrHandler handler = new AbstractDvr.DvrHandler(context, callback, EEDvr.class);
        new Thread(handler).start();
        return handler.getDvr();
    }
    /**
     * Same as the two-argument form, with no callback.
     */
    public static IDvr create(Context context) {return create(context, null);}

    @Override public boolean isMultiple(){return mIsMulti;}
    /**
     * Push socket to the camera. It is non-null only while the reader thread started by
     * connectSocket holds it open.
     */
    private Socket mSocket;
    /**
     * Camera count from getdeviceattr, defaulting to 1. handleChangePosition uses it as the
     * modulus when it cycles switchcam, so it must not be 0 there.
     */
    private int mCamnum;
    private boolean mIsMulti;
    /**
     * Capability flags that /app/bdcapability sets from a digit string. They decide which settings
     * groups are built and which requests are sent. handleDisconnect clears them so that each
     * connection reads them fresh.
     */
    private boolean mIsGps;
    private boolean mIsAdas;
    private boolean mIsBsd;
    private boolean mIsReboot;
    private boolean mIsPasswd;
    private boolean mIsPlaybackRtsp;
    /**
     * One-shot multiplier for the next handleSendData timeout. handleSendData puts it back to 1 as
     * soon as it has built the client.
     */
    private long mTimeoutFactor = 1;
    /**
     * mPara is the path of the last handleSendData call and mBody is its reply body. mBody is ""
     * when the request failed or got a non-2xx status, and handleRecvData then does nothing.
     */
    private String mPara = "";
    private String mBody = "";

    /**
     * mRtspUrl is the live-preview stream. mRtspUrl2 is only the scheme, host and port of that
     * stream and is set only when getmediainfo rewrote the URL. handleStartPlayback prefers
     * mRtspUrl2 as the base for file paths.
     */
    private String mRtspUrl = "";
    private String mRtspUrl2 = "";
    private String mRtspTransport = "";

    /**
     * Map keys for the ADAS and BSD groups in mSettingsDict. They are kept as fields so that post
     * and refresh code can look their lists up again after handleLoadSettings.
     */
    private DvrSetting.Option groupAdas;
    private DvrSetting.Option groupBsd;
    /**
     * mSocketRunning stays true from the moment a reader thread is requested until that thread
     * ends, so handleHello never starts a second reader. mIsFileListRead is set by handleRecvData
     * when a getfilelist reply has result 0.
     */
    private boolean mSocketRunning = false;
    private boolean mStatusUpdate = false;
    private boolean mIsFileListRead = false;
    /**
     * Hardware version string from getdeviceattr. The "adas" entry of the main parameter list is
     * shown only when this contains "lcd" in any letter case.
     */
    private String hwver = "";
    /**
     * Starts the push reader only when no socket exists and none is being opened. The flag is set
     * here, before the thread starts, so a second call that arrives before the socket is created
     * does nothing. The thread owns mSocket from creation until its finally block clears it.
     */
    private void connectSocket(){
        if(mSocket == null && !mSocketRunning){
            mSocketRunning = true;
            new Thread(new Runnable() {
                @Override
                public
                void run() {
                    MyLog.i("IDvr", "Socket running");
                    try{
                        // Connects to the host part of HOST, without its port, on the push port
                        // (5000 unless the system property says otherwise). A refused or failed
                        // connect drops straight to the finally block.
                        mSocket = new Socket(HOST.substring(7).split(":")[0], Integer.getInteger("eedvr.push.port", 5000));
                        InputStream is = mSocket.getInputStream();
                        // A 512 KiB buffer (524288 bytes). One read takes at most this many bytes.
                        byte[] data = new byte[1024*512];
                        while(mSocket.isConnected()){
                            // Waits for what the device sends and parses each read as one JSON
                            // message. A message split across reads, or several messages arriving
                            // together, fails to parse and is only logged.
                            int size = is.read(data, 0, data.length);
                            // -1: the device closed the connection, and the reader ends.
                            if(size > 0){
                                // Decodes the bytes with the platform's default charset.
                                String text = new String(data, 0, size);
                                try {
                                    JSONObject jsonObject = new JSONObject(text);
                                    String msgid = "";
                                    if(jsonObject.has("msgid")){msgid = jsonObject.getString("msgid");}
                                    // SD status codes: 0 and 1 both mean a card is present, 2
                                    // means no card, and any other value means an error. getsdinfo
                                    // applies the same mapping.
                                    if("sd".equals(msgid)){
                                        jsonObject = jsonObject.getJSONObject("info");
                                        if(jsonObject != null){
                                            if(jsonObject.has("status")){
                                                int status = jsonObject.getInt("status");
                                                if(status == 0){
                                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.EXIST;
                                                }else if(status == 1){
                                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.EXIST;
                                                }else if(status == 2){
                                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.GONE;
                                                }else{
                                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.ERROR;
                                                }
                                                // The status callback fires only when the hash of
                                                // mDvrStatus.toString() differs from the last one
                                                // reported. A repeated event with the same status
                                                // therefore sends nothing.
                                                mDvrStatus.mIsChangePosition = true;
                                                int statusCode = mDvrStatus.toString().hashCode();
                                                if(statusCode != mDvrStatusCode){
                                                    mDvrStatusCode = statusCode;
                                                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                                                }
                                            }
                                        }
                                    }else if("mic".equals(msgid)){
                                        jsonObject = jsonObject.getJSONObject("info");
                                        if(jsonObject != null){
                                            if(jsonObject.has("value")){
                                                int value = jsonObject.getInt("value");
                                                // Any value other than 0 turns audio on, so 2 is
                                                // treated like 1.
                                                mDvrStatus.mAudioStatus = value == 0 ? DvrStatus.AudioStatus.OFF : DvrStatus.AudioStatus.ON;
                                                int statusCode = mDvrStatus.toString().hashCode();
                                                if(statusCode != mDvrStatusCode){
                                                    mDvrStatusCode = statusCode;
                                                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                                                }
                                            }
                                        }
                                    }else if("rec_lock".equals(msgid)){
                                        jsonObject = jsonObject.getJSONObject("info");
                                        if(jsonObject != null){
                                            if(jsonObject.has("value")){
                                                int value = jsonObject.getInt("value");
                                                // 0 sets recording off and 1 sets it to EVENT (a
                                                // locked recording). Other values leave the record
                                                // status as it was, and the hash check then finds
                                                // nothing new to report.
                                                if(value == 0){
                                                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.OFF;
                                                }else if(value == 1){
                                                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.EVENT;
                                                }
                                                int statusCode = mDvrStatus.toString().hashCode();
                                                if(statusCode != mDvrStatusCode){
                                                    mDvrStatusCode = statusCode;
                                                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                                                }
                                            }
                                        }
                                    }else if("bd_adas".equals(msgid)){
                                        jsonObject = jsonObject.getJSONObject("info");
                                        if(jsonObject != null){
                                            // A missing "adas" array throws JSONException, which
                                            // the catch below only logs.
                                            JSONArray jsonArray = jsonObject.getJSONArray("adas");
                                            if(jsonArray != null && jsonArray.length() > 0){
                                                ArrayList<AdasInfo> adasInfos = new ArrayList<>();
                                                for(int i = 0; i < jsonArray.length(); i++){
                                                    adasInfos.add(AdasInfo.toBean(jsonArray.getJSONObject(i)));
                                                }
                                                // Detections are forwarded only while the ADAS view
                                                // exists and is previewing. Otherwise the parsed
                                                // list is dropped.
                                                if(DvrManager.sAdasView != null && DvrManager.sAdasView.isPreviewing()){
                                                    DvrManager.sAdasView.onAdasInfos(adasInfos);
                                                }
                                            }
                                        }
                                    }else{
                                        MyLog.i("IDvr", text);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Set after every read with data, including reads whose text
                                // failed to parse.
                                mStatusUpdate = true;
                            }else{
                                break;
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        // Closing the socket and clearing both fields lets handleHello open a
                        // new socket after any failure or close.
                        disconnectSocket();
                        mSocket = null;
                        mSocketRunning = false;
                        MyLog.i("IDvr", "Socket exiting");
                    }
                }
            }).start();
        }
    }

    /**
     * Closing the socket makes the reader's blocked read fail, so its thread leaves the loop and
     * its finally clears mSocket. The flag is also cleared here at once.
     */
    private void disconnectSocket() {
        if(mSocket != null){
            try { mSocket.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        mSocketRunning = false;
    }

    @Override
    public String getUrlByDvrFile(DvrFile file){
        // A file with no fileFilename is fetched over HTTP as HOST plus "/" plus its filename,
        // unless the camera reports RTSP playback. Every other case is left to the base class.
        if(TextUtils.isEmpty(file.fileFilename) && !mIsPlaybackRtsp){
            return HOST + "/" + file.filename;
        }
        return super.getUrlByDvrFile(file);
    }

    @Override
    protected void handleHello() {
        if(isConnected()){
            if(isInPreview()) {
                if (mHelloCount%10 == 0 && !mSocketRunning) {
                    connectSocket();
                }
                checkPreviewRunning(-1);
            }
            if(mHelloCount%10 == 0) {
                getparamvalue("rec");
            }
            mHelloCount++;
            hello(500);
        }
    }

    @Override
    protected void handleConnect(String name){
        MyLog.i("IDvr", "[" + this.getClass().getSimpleName() + "] handleConnect: " + name);
        if(name != null && name.startsWith(IP) && isDisconnected()){
            callbackAny(DvrCallbackMsg.ON_CONNECTING_CALLBACK);
            handleSendData("/app/getproductinfo");
            handleRecvData(mBody);
            if(mDvrState == DvrState.CONNECTED){
                this.mName = name;
                // The push socket is opened only after the product check has succeeded.
                connectSocket();
                handleSendData("/app/setsystime?date=" + SDF.format(new Date()));
                handleRecvData(mBody);
                handleSendData("/app/bdcapability");
                handleRecvData(mBody);
                handleSendData("/app/getdeviceattr");
                handleRecvData(mBody);
                handleSendData("/app/getsdinfo");
                handleRecvData(mBody);
                getparamvalue("rec");
                getparamvalue("mic");
                // Resetting the counter makes the first handleHello tick poll recording and retry
                // the socket.
                mHelloCount = 0;
                hello(500);
            }else{
                callbackAny(DvrCallbackMsg.ON_UNCONNECTED_CALLBACK);
            }
        }
    }

    @Override
    protected void handleDisconnect() {
        MyLog.i("IDvr", "[" + this.getClass().getSimpleName() + "] handleDisconnect: ");
        if(isConnected()){
            if (isPreviewRunning()) {
                ffmpegWrapper.getInstance().naStop();
            }
            callbackAny(DvrCallbackMsg.ON_DISCONNECTING_CALLBACK);
            disconnectSocket();
            resetDvr();
            mCamnum = 0;
            mIsMulti = false;
            mIsGps = false;
            mIsAdas = false;
            mIsBsd = false;
            mIsReboot = false;
            mIsPasswd = false;
            mIsPlaybackRtsp = false;
            hwver = "";
            mDvrState = DvrState.DISCONNECTED;
            callbackAny(DvrCallbackMsg.ON_DISCONNECTED_CALLBACK);
        }
    }

    @Override
    protected void handleStartPreview() {
        callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
        mDvrState = DvrState.IN_PREVIEW;
        handleSendData("/app/enterrecorder");
        handleRecvData(mBody);
        handleSendData("/app/getmediainfo");
        handleRecvData(mBody);
        try {
            Thread.sleep(2000);
        }catch (InterruptedException e){
            throw new RuntimeException(e);
        }
        if(!isPreviewRunning()) {
            ffmpegWrapper.getInstance().naSetStreaming(true);
            ffmpegWrapper.getInstance().naInitAndPlay(mRtspUrl, "");
        }
    }

    @Override
    protected void handleStopPreview() {
        if(isPreviewRunning()){
            ffmpegWrapper.getInstance().naStop();
        }
    }

    @Override
    protected void handleStarRecord() {
        setparamvalue("rec", 1);
        getparamvalue("rec");
    }

    @Override
    protected void handleStopRecord() {
        setparamvalue("rec", 0);
        getparamvalue("rec");
    }
    @Override
    public void handleAudioOff() {
        setparamvalue("mic", 0);
        getparamvalue("mic");
    }
    @Override
    public void handleAudioOn() {
        setparamvalue("mic", 1);
        getparamvalue("mic");
    }

    @Override
    protected void handleSnapshot() {
        handleSendData("/app/snapshot");
        handleRecvData(mBody);
    }

    @Override
    protected void handleChangePosition(int position) {
        handleStopPreview();
        int value = (getparamvalue("switchcam") + 1) % mCamnum;
        setparamvalue("switchcam", value);
        while(value != 0 && value != getparamvalue("switchcam")) {
            value = (++value) % mCamnum;
            setparamvalue("switchcam", value);
        }
        handleStartPreview();
    }

    @Override
    public HashMap<DvrSetting.Option, ArrayList<DvrSetting>> initSettings() {
        return mSettingsDict;
    }

    /**
     * Entries held apart while the item list is parsed so that they can be added to their groups
     * in a fixed order afterwards, whatever order the camera lists them in.
     */
    private DvrSetting gsr_sensitivity;
    private DvrSetting speaker;
    private DvrSetting tone_language;
    private DvrSetting key_tone;
    private DvrSetting park_record_time;
    private DvrSetting park_record_sec;
    private DvrSetting parking_monitor;
    private DvrSetting language;
    private DvrSetting light_fre;
    private DvrSetting screen_standby;
    private DvrSetting auto_poweroff;
    private DvrSetting preview_back_mirr;
    @Override
    protected void handleLoadSettings() {
        DvrSetting setting;
        if (mDvrState.rawValue <= DvrState.IN_SETTINGS.rawValue) {
            mDvrState = DvrState.IN_SETTINGS;
            mIsSettingsLoaded = false;
            // A running or locked recording is stopped first. NO_SYNC marks the status as unknown
            // until the following read reports what the camera actually did.
            if(mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.ON || mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.EVENT) {
                mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.NO_SYNC;
                setparamvalue("rec", 0);
                getparamvalue("rec");
            }

            handleSendData("/app/setting?param=enter");
            handleRecvData(mBody);

            // Both collections are cleared so that a reload does not duplicate entries. Each
            // locally built entry below also adds its cmd to the cache.
            mSettingsDict.clear();
            mSettingsCache.clear();



            //region setting all
            handleSendData("/app/getparamitems?param=all");

            ArrayList<DvrSetting> groupGeneral;
            ArrayList<DvrSetting> groupRecord;
            ArrayList<DvrSetting> groupPark;
            ArrayList<DvrSetting> groupTimelapse;
            ArrayList<DvrSetting> groupLcd;
            String name = mContext.getString(R.string.dvr_setting_group_general);
            // The second Option argument numbers the groups: record 0, park 1, timelapse 2, LCD 3,
            // ADAS 4, BSD 5 and general 6.
            DvrSetting.Option optionGeneral = new DvrSetting.Option(name, 6);
            groupGeneral = new ArrayList<>();
            // These fields outlive a load, so they are cleared to stop entries from the previous
            // device or load from leaking into the new groups.
            gsr_sensitivity = null;
            speaker = null;
            tone_language = null;
            key_tone = null;
            park_record_time = null;
            park_record_sec = null;
            parking_monitor = null;
            language = null;
            light_fre = null;
            screen_standby = null;
            auto_poweroff = null;
            preview_back_mirr = null;

            // With an empty reply only the general group and any ADAS or BSD groups are built. The
            // record, park, timelapse and LCD groups are skipped.
            if(!TextUtils.isEmpty(mBody)) {
                String name1 = mContext.getString(R.string.setting_group_name_record);
                DvrSetting.Option option1 = new DvrSetting.Option(name1, 0);
                groupRecord = new ArrayList<>();

                String name2 = mContext.getString(R.string.setting_group_name_park);
                DvrSetting.Option option2 = new DvrSetting.Option(name2, 1);
                groupPark = new ArrayList<>();

                String name3 = mContext.getString(R.string.setting_group_name_timelapse);
                DvrSetting.Option option3 = new DvrSetting.Option(name3, 2);
                groupTimelapse = new ArrayList<>();

                String name4 = mContext.getString(R.string.dvr_setting_group_lcd);
                DvrSetting.Option option4 = new DvrSetting.Option(name4, 3);
                groupLcd = new ArrayList<>();

                try {
                    JSONObject object = new JSONObject(mBody);
                    int result = -1; if(object.has("result")){result=object.getInt("result");}
                    if(result == 0){
                        JSONArray array = object.getJSONArray("info");
                        if(array != null && array.length() > 0){
                            for(int i = 0; i < array.length(); i++){
                                object = array.getJSONObject(i);
                                // An entry without name, items and index is skipped.
                                boolean valid = object.has("name");
                                if(valid) valid = object.has("items");
                                if(valid) valid = object.has("index");
                                if(valid) {
                                    String str = object.getString("name");
                                    // switchcam is shown only for multi-camera devices and osd_gps
                                    // only with GPS. Without GPS, osd_gps_mode is skipped by the
                                    // wrapping condition. rec never becomes a setting, and adas
                                    // needs a hwver containing "lcd".
                                    if(!mIsMulti && "switchcam".equals(str)){continue;}
                                    if(!mIsGps && "osd_gps".equals(str)){continue;}
                                    if(mIsGps || !"osd_gps_mode".equals(str)){
                                        if("rec".equals(str)){continue;}
                                        if("adas".equals(str)){
                                            if(TextUtils.isEmpty(hwver)){continue;}
                                            if(!hwver.toLowerCase().contains("lcd")){continue;}
                                        }
                                        String title = StringUtil.getString(mContext, str);
                                        JSONArray items = object.getJSONArray("items");
                                        JSONArray index = object.getJSONArray("index");
                                        // An item list of exactly ["off", "on"] becomes a switch.
                                        // Anything else becomes a list whose labels are the
                                        // localized item strings and whose values come from the
                                        // index array at the same position. An index array shorter
                                        // than items throws JSONException, which ends the parse
                                        // for all later entries, while the groups already filled
                                        // are kept.
                                        if(items.length() == 2 && "off".equals(items.getString(0)) && "on".equals(items.getString(1))){
                                            setting = new DvrSetting(str, 0, title, DvrSetting.Form.OPTION_SWITCH);
                                            setting.isLoaded = true;
                                        }else{
                                            setting = new DvrSetting(str, 0, title, DvrSetting.Form.OPTION_LIST);
                                            setting.isLoaded = true;
                                            for(int j = 0; j < items.length(); j++){
                                                setting.options.add(new DvrSetting.Option(StringUtil.getString(mContext, items.getString(j)), index.getInt(j)));
                                            }
                                        }
                                        if("switchcam".equals(str)
                                                || "mic".equals(str)
                                                || "osd".equals(str)
                                                || "rec_resolution".equals(str)
                                                || "rec_split_duration".equals(str)
                                                || "encodec".equals(str)
                                                || "video_flip".equals(str)
                                                || "osd_gps".equals(str)
                                                || "osd_gps_mode".equals(str)){
                                            groupRecord.add(setting);
                                            // On cameras that reboot after a resolution change,
                                            // that entry gets a confirmation dialog.
                                            if("rec_resolution".equals(str) && mIsReboot){
                                                setting.dialogTitle = setting.name;
                                                setting.dialogContent = mContext.getString(R.string.setting_name_rec_resolution_reboot);
                                            }
                                        }else if("park_record_time".equals(str)
                                                || "park_record_sec".equals(str)
                                                || "parking_monitor".equals(str)){
                                            if("park_record_time".equals(str)){
                                                park_record_time = setting;
                                            }else if("park_record_sec".equals(str)){
                                                park_record_sec = setting;
                                            }else if("parking_monitor".equals(str)){
                                                parking_monitor = setting;
                                            }
                                        }else if("timelapse_rec_time".equals(str)
                                                || "timelapse_rate".equals(str)){
                                            groupTimelapse.add(setting);
                                        }else if("speaker".equals(str)
                                                || "tone_language".equals(str)
                                                || "gsr_sensitivity".equals(str)
                                                || "key_tone".equals(str)){
                                            switch (str){
                                                case "gsr_sensitivity":gsr_sensitivity = setting;break;
                                                case "speaker":speaker = setting;break;
                                                case "tone_language":tone_language = setting;break;
                                                case "key_tone":key_tone = setting;break;
                                                default:groupGeneral.add(setting);
                                            }
                                        }else if("language".equals(str)
                                                || "light_fre".equals(str)
                                                || "screen_standby".equals(str)
                                                || "auto_poweroff".equals(str)
                                                || "preview_back_mirr".equals(str)){
                                            switch (str){
                                                case "language":language = setting;break;
                                                case "light_fre":light_fre = setting;break;
                                                case "screen_standby":screen_standby = setting;break;
                                                case "auto_poweroff":auto_poweroff = setting;break;
                                                case "preview_back_mirr":preview_back_mirr = setting;break;
                                                default:groupGeneral.add(setting);
                                            }
                                        }else{
                                            groupRecord.add(setting);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // General order: G-sensor, speaker, tone language, key tone, light frequency. The
                // local Wi-Fi, format, reset and firmware entries follow them.
                if(gsr_sensitivity != null)groupGeneral.add(gsr_sensitivity);
                if(speaker != null)groupGeneral.add(speaker);
                if(tone_language != null)groupGeneral.add(tone_language);
                if(key_tone != null)groupGeneral.add(key_tone);

                if(light_fre != null)groupGeneral.add(light_fre);

                if(language != null)groupLcd.add(language);
                if(screen_standby != null)groupLcd.add(screen_standby);
                if(auto_poweroff != null)groupLcd.add(auto_poweroff);
                if(preview_back_mirr != null)groupLcd.add(preview_back_mirr);

                // Only one parking duration is shown, with park_record_sec taking priority over
                // park_record_time.
                if(park_record_sec != null){
                    groupPark.add(park_record_sec);
                }else if(park_record_time != null){
                    groupPark.add(park_record_time);
                }
                if(parking_monitor != null)groupPark.add(parking_monitor);

                // Empty groups are not added, so a camera without timelapse settings has no
                // timelapse section.
                if(!groupRecord.isEmpty())mSettingsDict.put(option1, groupRecord);
                if(!groupPark.isEmpty())mSettingsDict.put(option2, groupPark);
                if(!groupTimelapse.isEmpty())mSettingsDict.put(option3, groupTimelapse);
                if(!groupLcd.isEmpty())mSettingsDict.put(option4, groupLcd);
            }

            // Same item parsing as above, with no name filter. The group tag "adas" is what
            // handlePostSetting uses to route changes to the ADAS endpoints.
            if(mIsAdas) {
                handleSendData("/app/getadasparamitems?param=all");
                if(!TextUtils.isEmpty(mBody)) {
                    name = mContext.getString(R.string.setting_group_name_adas);
                    groupAdas = new DvrSetting.Option(name, 4);
                    ArrayList<DvrSetting> groupList = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(mBody);
                        int result = -1; if(object.has("result")){result=object.getInt("result");}
                        if(result == 0){
                            JSONArray array = object.getJSONArray("info");
                            if(array != null && array.length() > 0){
                                for(int i = 0; i < array.length(); i++){
                                    object = array.getJSONObject(i);
                                    boolean valid = object.has("name");
                                    if(valid) valid = object.has("items");
                                    if(valid) valid = object.has("index");
                                    if(valid) {
                                        String str = object.getString("name");
                                        String title = StringUtil.getString(mContext, str);
                                        JSONArray items = object.getJSONArray("items");
                                        JSONArray index = object.getJSONArray("index");
                                        if(items.length() == 2 && "off".equals(items.getString(0)) && "on".equals(items.getString(1))){
                                            setting = new DvrSetting(str, 0, title, DvrSetting.Form.OPTION_SWITCH);
                                            setting.isLoaded = true;
                                        }else{
                                            setting = new DvrSetting(str, 0, title, DvrSetting.Form.OPTION_LIST);
                                            setting.isLoaded = true;
                                            for(int j = 0; j < items.length(); j++){
                                                setting.options.add(new DvrSetting.Option(StringUtil.getString(mContext, items.getString(j)), index.getInt(j)));
                                            }
                                        }
                                        setting.group = "adas";
                                        groupList.add(setting);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!groupList.isEmpty())mSettingsDict.put(groupAdas, groupList);
                }
            }

            // Same as the ADAS block, tagging entries "bsd" and using the BSD endpoints.
            if(mIsBsd) {
                handleSendData("/app/getbsdparamitems?param=all");
                if(!TextUtils.isEmpty(mBody)) {
                    name = mContext.getString(R.string.setting_group_name_bsd);
                    groupBsd = new DvrSetting.Option(name, 5);
                    ArrayList<DvrSetting> groupList = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(mBody);
                        int result = -1; if(object.has("result")){result=object.getInt("result");}
                        if(result == 0){
                            JSONArray array = object.getJSONArray("info");
                            if(array != null && array.length() > 0){
                                for(int i = 0; i < array.length(); i++){
                                    object = array.getJSONObject(i);
                                    boolean valid = object.has("name");
                                    if(valid) valid = object.has("items");
                                    if(valid) valid = object.has("index");
                                    if(valid) {
                                        String str = object.getString("name");
                                        String title = StringUtil.getString(mContext, str);
                                        JSONArray items = object.getJSONArray("items");
                                        JSONArray index = object.getJSONArray("index");
                                        if(items.length() == 2 && "off".equals(items.getString(0)) && "on".equals(items.getString(1))){
                                            setting = new DvrSetting(str, 0, title, DvrSetting.Form.OPTION_SWITCH);
                                            setting.isLoaded = true;
                                        }else{
                                            setting = new DvrSetting(str, 0, title, DvrSetting.Form.OPTION_LIST);
                                            setting.isLoaded = true;
                                            for(int j = 0; j < items.length(); j++){
                                                setting.options.add(new DvrSetting.Option(StringUtil.getString(mContext, items.getString(j)), index.getInt(j)));
                                            }
                                        }
                                        setting.group = "bsd";
                                        groupList.add(setting);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!groupList.isEmpty())mSettingsDict.put(groupBsd, groupList);
                }
            }

            String title = mContext.getString(R.string.dvr_setting_wifi_ssid);
            // SSID editor. The regex allows 4 to 24 characters in the range 0x00 to 0x7F, and the
            // value shown is the SSID from getdeviceattr.
            setting = new DvrSetting("wifissid", 0, title, DvrSetting.Form.DIALOG_INPUT);
            setting.regex = "^[\\x00-\\x7F]{4,24}$";
            setting.dialogTitle = mContext.getString(R.string.dvr_setting_wifi_ssid);
            setting.dialogContent = mContext.getString(R.string.dvr_setting_wifi_ssid_tips);
            setting.tips = mContext.getString(R.string.dvr_setting_wifi_ssid_tips);
            setting.currOption.mark(mDisplayName, true, 0);
            setting.isLoaded = true;
            groupGeneral.add(setting);
            mSettingsCache.add(setting.cmd);


            if(mIsPasswd) {
                title = mContext.getString(R.string.dvr_setting_wifi_password);
                setting = new DvrSetting("wifipwd", 0, title, DvrSetting.Form.DIALOG_INPUT);
                // Password editor, offered only when the capability digit allows it. It takes 8 to
                // 24 characters in the same range and always shows empty.
                setting.regex = "^[\\x00-\\x7F]{8,24}$";
                setting.dialogTitle = mContext.getString(R.string.dvr_setting_wifi_password);
                setting.dialogContent = mContext.getString(R.string.dvr_setting_wifi_password_tips);
                setting.tips = mContext.getString(R.string.dvr_setting_wifi_password_tips_short);
                setting.currOption.mark("", true, 0);
                setting.isLoaded = true;
                groupGeneral.add(setting);
                mSettingsCache.add(setting.cmd);
            }

            title = mContext.getString(R.string.dvr_setting_format_tf_card);
            setting = new DvrSetting("sdformat", 0, title, DvrSetting.Form.DIALOG_CONFIRM);
            setting.dialogTitle = mContext.getString(R.string.dvr_setting_format_tf_card);
            setting.dialogContent = mContext.getString(R.string.dvr_setting_format_tf_card_tips);
            setting.currOption.mark("", true, 0);
            setting.isLoaded = true;
            groupGeneral.add(setting);
            mSettingsCache.add(setting.cmd);

            title = mContext.getString(R.string.dvr_setting_restore_factory_settings);
            setting = new DvrSetting("reset", 0, title, DvrSetting.Form.DIALOG_CONFIRM);
            setting.dialogTitle = mContext.getString(R.string.dvr_setting_restore_factory_settings);
            setting.dialogContent = mContext.getString(R.string.dvr_setting_restore_factory_settings_tips);
            setting.currOption.mark("", true, 0);
            setting.isLoaded = true;
            groupGeneral.add(setting);
            mSettingsCache.add(setting.cmd);

            title = mContext.getString(R.string.dvr_setting_firmware_version);
            // Read-only firmware row that shows the softver from getdeviceattr.
            setting = new DvrSetting("_fw", 0, title, DvrSetting.Form.TEXT_ONLY);
            setting.isLoaded = false;
            setting.currOption.mark(mFirmwareVersion, true, 0);
            groupGeneral.add(setting);
            mSettingsCache.add(setting.cmd);

            // The general group is always added, since it always holds the local entries.
            mSettingsDict.put(optionGeneral, groupGeneral);
            //endregion

            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_SETTINGS, AbstractDvr.EventState.STEP, null);

            //region value all
            handleSendData("/app/getparamvalue?param=all");
            if(!TextUtils.isEmpty(mBody)) {
                try {
                    JSONObject object = new JSONObject(mBody);
                    int result = -1; if(object.has("result")){result=object.getInt("result");}
                    if(result == 0){
                        JSONArray array = object.getJSONArray("info");
                        if(array != null && array.length() > 0){
                            for(int i = 0; i < array.length(); i++){
                                object = array.getJSONObject(i);
                                boolean valid = object.has("name");
                                if(valid) valid = object.has("value");
                                if(valid) {
                                    String str = object.getString("name");
                                    int value = object.getInt("value");
                                    setting = findSettings(str.hashCode());
                                    if(setting != null){
                                        if(setting.form == DvrSetting.Form.OPTION_SWITCH){
                                            setting.currOption.mark(value != 0, value);
                                            setting.postOption.mark(value != 0, value);
                                            setting.isLoaded = true;
                                            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                                        }else if(setting.form == DvrSetting.Form.OPTION_LIST){
                                            DvrSetting.Option option = setting.byOption(value);
                                            if(option != null){
                                                setting.currOption.mark(option);
                                                setting.postOption.mark(option);
                                                setting.isLoaded = true;
                                                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //endregion

            //region value adas
            if(mIsAdas) {
                handleSendData("/app/getadasparamvalue?param=all");
                if(!TextUtils.isEmpty(mBody)) {
                    try {
                        JSONObject object = new JSONObject(mBody);
                        int result = -1; if(object.has("result")){result=object.getInt("result");}
                        if(result == 0){
                            JSONArray array = object.getJSONArray("info");
                            if(array != null && array.length() > 0){
                                for(int i = 0; i < array.length(); i++){
                                    object = array.getJSONObject(i);
                                    boolean valid = object.has("name");
                                    if(valid) valid = object.has("value");
                                    if(valid) {
                                        String str = object.getString("name");
                                        int value = object.getInt("value");
                                        setting = findSettings(str.hashCode());
                                        if(setting != null){
                                            if(setting.form == DvrSetting.Form.OPTION_SWITCH){
                                                setting.currOption.mark(value != 0, value);
                                                setting.postOption.mark(value != 0, value);
                                                setting.isLoaded = true;
                                                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                                            }else if(setting.form == DvrSetting.Form.OPTION_LIST){
                                                DvrSetting.Option option = setting.byOption(value);
                                                if(option != null){
                                                    setting.currOption.mark(option);
                                                    setting.postOption.mark(option);
                                                    setting.isLoaded = true;
                                                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ArrayList<DvrSetting> groupList = mSettingsDict.get(groupAdas);
                if(groupList != null) {
                    // Every other ADAS setting is enabled only
                    // while adas_en is itself enabled and switched on. If the group lacks adas_en,
                    // this lookup is null and the loop throws.
                    DvrSetting settingAdasEn = findSettings("adas_en".hashCode(), groupList);
                    for (DvrSetting setting1 : groupList) {
                        if(!setting1.str.equals("adas_en")){
                            setting1.isEnable = settingAdasEn.isEnable && settingAdasEn.currOption.valueEnable;
                            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting1);
                        }
                    }
                    // The enable entry itself is reported after its dependents.
                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, settingAdasEn);
                }
            }
            //endregion

            //region value bsd
            if(mIsBsd) {
                handleSendData("/app/getbsdparamvalue?param=all");
                if(!TextUtils.isEmpty(mBody)) {
                    try {
                        JSONObject object = new JSONObject(mBody);
                        int result = -1; if(object.has("result")){result=object.getInt("result");}
                        if(result == 0){
                            JSONArray array = object.getJSONArray("info");
                            if(array != null && array.length() > 0){
                                for(int i = 0; i < array.length(); i++){
                                    object = array.getJSONObject(i);
                                    boolean valid = object.has("name");
                                    if(valid) valid = object.has("value");
                                    if(valid) {
                                        String str = object.getString("name");
                                        int value = object.getInt("value");
                                        setting = findSettings(str.hashCode());
                                        if(setting != null){
                                            if(setting.form == DvrSetting.Form.OPTION_SWITCH){
                                                setting.currOption.mark(value != 0, value);
                                                setting.postOption.mark(value != 0, value);
                                                setting.isLoaded = true;
                                                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                                            }else if(setting.form == DvrSetting.Form.OPTION_LIST){
                                                DvrSetting.Option option = setting.byOption(value);
                                                if(option != null){
                                                    setting.currOption.mark(option);
                                                    setting.postOption.mark(option);
                                                    setting.isLoaded = true;
                                                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ArrayList<DvrSetting> groupList = mSettingsDict.get(groupBsd);
                if(groupList != null) {
                    // bsd_en gates the other BSD settings in the same
                    // way that adas_en gates the ADAS settings.
                    DvrSetting settingBsdEn = findSettings("bsd_en".hashCode(), groupList);
                    for (DvrSetting setting1 : groupList) {
                        if(!setting1.str.equals("bsd_en")){
                            setting1.isEnable = settingBsdEn.isEnable && settingBsdEn.currOption.valueEnable;
                            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting1);
                        }
                    }
                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, settingBsdEn);
                }
            }
            //endregion

            mIsSettingsLoaded = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_SETTINGS, AbstractDvr.EventState.SUCCESS, null);
        }
    }

    @Override
    protected void handleExitSettings() {
        if(mDvrState == DvrState.IN_SETTINGS){
            handleSendData("/app/setting?param=exit");
            handleRecvData(mBody);
            setparamvalue("rec", 1);
            getparamvalue("rec");
            mDvrState = DvrState.INITIALIZED;
            mSettingPost = null;
            mIsSettingsLoaded = false;
        }
    }

    @Override
    protected void handlePostSetting(DvrSetting setting) {
        if(mDvrState == DvrState.IN_SETTINGS){
            if(setting.currOption.par != setting.postOption.par){
                if(setting.form == DvrSetting.Form.OPTION_SWITCH){
                    setting.currOption.mark(setting.postOption.par != 0, setting.postOption.par);
                    setting.postOption.mark(setting.postOption.par != 0, setting.postOption.par);
                }
                setting.currOption.mark(setting.postOption);
                if("wifissid".equals(setting.str)){
                    // Uri.encode percent-encodes the text for the query string. The Wi-Fi reboot
                    // that follows drops the link, so the driver disconnects itself.
                    handleSendData("/app/setwifi?wifissid=" + Uri.encode(setting.postOption.valueText));
                    handleRecvData(mBody);
                    handleSendData("/app/wifireboot");
                    handleRecvData(mBody);
                    disconnect();
                }else if("wifipwd".equals(setting.str)){
                    handleSendData("/app/setwifi?wifipwd=" + Uri.encode(setting.postOption.valueText));
                    handleRecvData(mBody);
                    handleSendData("/app/wifireboot");
                    handleRecvData(mBody);
                    disconnect();
                }else if("sdformat".equals(setting.str)){
                    // Formatting may take longer, so this one request gets 10 × 3000 ms = 30 s.
                    mTimeoutFactor = 10;
                    handleSendData("/app/sdformat");
                    handleRecvData(mBody);
                    sleep(1000);
                }else if("reset".equals(setting.str)){
                    handleSendData("/app/reset");
                    handleRecvData(mBody);
                    disconnect();
                }else if("rec_resolution".equals(setting.str)){
                    // ADAS and BSD can be turned on only at resolution index 0. A value of 0 sets
                    // isEnable true and any other value sets it false. The enable value is then
                    // re-read, which recomputes the dependent entries from the new isEnable.
                    setparamvalue(setting.str, setting.postOption.par);
                    if(mIsAdas) {
                        DvrSetting.Option option = groupAdas;
                        DvrSetting adasSetting = findSettings("adas_en".hashCode(), mSettingsDict.get(option));
                        adasSetting.isEnable = setting.postOption.par == 0;
                        getadasparamvalue("adas_en");
                    }
                    if(mIsBsd) {
                        DvrSetting.Option option = groupBsd;
                        DvrSetting bsdSetting = findSettings("bsd_en".hashCode(), mSettingsDict.get(option));
                        bsdSetting.isEnable = setting.postOption.par != 0 ? false : true;
                        getbsdparamvalue("bsd_en");
                    }
                } else if("adas".equals(setting.group)) {
                    // A disabled entry is not sent to the camera, though the final callback still
                    // reports it.
                    if(setting.isEnable) {
                        setadasparamvalue(setting.str, setting.postOption.par);
                        if(setting.str.equals("adas_en")) {
                            ArrayList<DvrSetting> groupList = mSettingsDict.get(groupAdas);
                            if(groupList != null) {
                                DvrSetting adasEn = findSettings("adas_en".hashCode(), groupList);
                                for (DvrSetting enSetting : groupList) {
                                    if(!enSetting.str.equals("adas_en")){
                                        enSetting.isEnable = adasEn.isEnable && adasEn.currOption.valueEnable;
                                        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, enSetting);
                                    }
                                }
                            }
                            getadasparamvalue("adas_en");
                            // Changing adas_en also re-reads bsd_en, since the camera may change
                            // one when the other changes. The BSD branch below does the reverse.
                            if(mIsBsd)getbsdparamvalue("bsd_en");
                        }
                    }
                }else if("bsd".equals(setting.group)) {
                    if(setting.isEnable) {
                        setbsdparamvalue(setting.str, setting.postOption.par);
                        if(setting.str.equals("bsd_en")) {
                            ArrayList<DvrSetting> groupList = mSettingsDict.get(groupBsd);
                            if(groupList != null) {
                                DvrSetting bsdEn = findSettings("bsd_en".hashCode(), groupList);
                                for (DvrSetting enSetting : groupList) {
                                    if(!enSetting.str.equals("bsd_en")){
                                        enSetting.isEnable = bsdEn.isEnable && bsdEn.currOption.valueEnable;
                                        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, enSetting);
                                    }
                                }
                            }
                            getbsdparamvalue("bsd_en");
                            if(mIsAdas)getadasparamvalue("adas_en");
                        }
                    }
                }else{
                    setparamvalue(setting.str, setting.postOption.par);
                }
            }
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
        }
    }

    @Override
    public boolean isRestoreFactorySettings(DvrSetting setting) {
        return "reset".equals(setting.str);
    }

    @Override
    public boolean isFormatTFCard(DvrSetting setting) {
        return "sdformat".equals(setting.str);
    }

    @Override
    public boolean isModifySSID(DvrSetting setting) {
        return "wifissid".equals(setting.str);
    }

    @Override
    public boolean isModifyPasswd(DvrSetting setting) {
        return "wifipwd".equals(setting.str);
    }

    @Override
    protected void handleLoadPlaybackList() {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            mDvrState = DvrState.IN_PLAYBACK_LIST;
            mIsPlaybackListLoaded = false;
            mIsFileListRead = false;

            clearListData();
            clearCacheDir();

            if(mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.ON || mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.EVENT) {
                mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.NO_SYNC;
                setparamvalue("rec", 0);
                getparamvalue("rec");
            }

            handleSendData("/app/playback?param=enter");
            handleRecvData(mBody);
            mTimeoutFactor = 30;
            handleSendData("/app/getfilelist");
            handleRecvData(mBody);
            // handleRecvData marks a reply that parses with result 0. An empty or malformed one (a
            // failed or timed-out request) takes the timeout branch below.
            mIsPlaybackListLoaded = mIsFileListRead;
            if(mIsPlaybackListLoaded) {
                // Sorting and the SUCCESS callback happen only after a good list read.
                sortDvrFile();
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, AbstractDvr.EventState.SUCCESS, null);
            } else {
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, AbstractDvr.EventState.TIMEOUT, null);
            }
        }
    }

    @Override
    protected void handleExitPlaybackList() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            handleSendData("/app/playback?param=exit");
            handleRecvData(mBody);
            setparamvalue("rec", 1);
            getparamvalue("rec");
            mDvrState = DvrState.INITIALIZED;
            mIsPlaybackListLoaded = false;

            clearListData();
            clearCacheDir();
        }
    }

    /**
     * Fetches one thumbnail as "<fullName>.jpg" in dir. The request runs asynchronously while this
     * thread waits up to 3 s, and a callback for the same file ends the wait early. Afterwards the
     * current-file marker is cleared and the call is cancelled, so each thumbnail has at most 3 s.
     */
    private void exeDownloadThumbnail(DvrFile dvrFile, File dir) {
        mDownloadThumbnail = dvrFile;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.STEP, mDownloadThumbnail);
        final File file = new File(dir, mDownloadThumbnail.fullName + ".jpg");
        // A fullName that resolves outside dir, for example through "..", is skipped without a
        // request and without a save.
        if(!isInsideDir(dir, file)) {
            mDownloadThumbnail = null;
            return;
        }

        String url = HOST + "/app/getthumbnail?file=" + mDownloadThumbnail.filename;
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call0, IOException e) {
                // A failure for a file that is no longer current does not signal, so it cannot end
                // the wait for the next thumbnail.
                if(mDownloadThumbnail == dvrFile) {
                    signal();
                }
            }

            @Override
            public void onResponse(Call call0, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    response.body().contentLength();
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    int len;
                    byte[] buff = new byte[16 * 1024];
                    while((len = is.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                    fos.flush();
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(fos != null)fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if(is != null)is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A response that arrives after the 3 s wait has ended finds mDownloadThumbnail
                // null or on the next file, so it is neither recorded nor signalled.
                if(mDownloadThumbnail == dvrFile) {
                    saveDownloadThumbnail(mDownloadThumbnail, file.getAbsolutePath());
                    signal();
                }
            }
        });
        timeout(3000);
        mDownloadThumbnail = null;
        if(!call.isCanceled()){
            call.cancel();
        }
    }
    /**
     * Compares canonical paths, with a separator added to the base so that a sibling such as
     * "/cache/thumb2" does not pass as inside "/cache/thumb". The directory itself does not count
     * as inside, and an IOException returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    @Override
    protected void handleDownloadThumbnailCancel() {
    }

    @Override
    protected void handleDownloadThumbnail(Object data) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            File dir = new File(getCacheUrl(), Thumbnail);
            createDir(dir);
            if (data instanceof DvrFile) {
                if (isDownloadThumbnailRunning) {
                    exeDownloadThumbnail((DvrFile) data, dir);
                }
            } else if (data instanceof ArrayList) {
                ArrayList<?> list = (ArrayList<?>) data;
                int i = 0;
                while(i < list.size() && isDownloadThumbnailRunning) {
                    exeDownloadThumbnail((DvrFile) list.get(i), dir);
                    i++;
                }
            }
            isDownloadThumbnailRunning = false;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.SUCCESS, "");
        }
    }
    @Override
    protected void handleDownloadFileCancel() {
    }
    /**
     * Downloads one file named fullName into dir over HTTP, only when fileFilename is empty. A
     * file with a fileFilename gets only the STEP callback. percent runs from 0 to 100, and -2
     * marks a failure. The connect timeout is 30 s and reads and writes 180 s, while this thread
     * waits up to 900000 ms (15 min) for a callback.
     */
    private void exeDownloadFile(DvrFile dvrFile, File dir) {
        mDownloadFile = dvrFile;
        mDownloadFile.percent = 0;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.STEP, mDownloadFile);
        if(TextUtils.isEmpty(mDownloadFile.fileFilename)) {
            final File file = new File(dir, mDownloadFile.fullName);
            if(!isInsideDir(dir, file)) {
                mDownloadFile.percent = -2;
                return;
            }
            String url = HOST + "/" + mDownloadFile.filename;
            final Request request = new Request.Builder().url(url).build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(180000, TimeUnit.MILLISECONDS)
                    .readTimeout(180000, TimeUnit.MILLISECONDS)
                    .build();
            Call call = client.newCall(request);
            synchronized (mSync) { // holds the callback's signal() until timeout() waits
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call0, IOException e) {
                    // percent is set to -2 only while downloading is still running, so a cancelled
                    // download is not counted as failed.
                    if(mDownloadFile != null) {
                        if(isDownloadFileRunning){
                            mDownloadFile.percent = -2;
                        }
                        call0.cancel();
                        signal();
                    }
                }

                @Override
                public void onResponse(Call call0, Response response) throws IOException {
                    long total = -1;
                    long process = 0;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        total = response.body().contentLength();
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        int len;
                        byte[] buff = new byte[16 * 1024];
                        while((len = is.read(buff)) != -1) {
                            // Clearing the running flag or the current file stops the stream at
                            // the next chunk, and the partial file is then deleted below.
                            if(isDownloadFileRunning) {
                                if(mDownloadFile == null) {
                                    call0.cancel();
                                    break;
                                }
                                process += len;
                                fos.write(buff, 0, len);
                                // Completion is declared when the byte count exactly equals
                                // Content-Length. A body without a length (-1) is complete once
                                // it has been read to its end (after the loop).
                                if(process == total) {
                                    mDownloadFile.percent = 100;
                                } else {
                                    // Percent is computed in long, so the product cannot
                                    // overflow. For example, 5 MiB of 20 MiB gives 25. While the
                                    // total is unknown (-1) it stays 0.
                                    int percent = total > 0 ? (int)(process * 100 / total) : 0;
                                    if(mDownloadFile.percent != percent) {
                                        mDownloadFile.percent = percent;
                                        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.STEP, mDownloadFile);
                                    }
                                }
                            } else {
                                call0.cancel();
                                break;
                            }
                        }
                        // If the loop broke early, len is not -1 and total stays unknown, so the
                        // completion check below fails.
                        if(total == -1 && len == -1) {
                            total = process;
                        }
                        fos.flush();
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if(fos != null)fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if(is != null)is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(mDownloadFile != null) {
                        // An error status (its page, not the file) is not saved.
                        if(response.isSuccessful() && process == total){
                            saveDownloadFile(mDownloadFile, file.getAbsolutePath());
                            mDownloadFile.percent = 0;
                        } else {
                            // A failed or partial file is removed. On success percent goes back to
                            // 0, since handleDownloadFile checks only for -2.
                            file.delete();
                            if(isDownloadFileRunning){
                                mDownloadFile.percent = -2;
                            }
                        }
                        call0.cancel();
                        signal();
                    }
                }
            });
            timeout(900000);//15分钟没回调，直接终止
            }
            if(!call.isCanceled()){
                call.cancel();
            }
        }
    }
    @Override
    protected void handleDownloadFile(Object data) {

        // Models recognised as TX18 get a 1 s pause before downloads start.
        if(AbstractDvr.Model.isTX18(mDescribe)){
            try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
        }
        if(mPlaybackFile != null)sleep(10);
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            File dir = getCacheUrl();
            createDir(dir);
            if (data instanceof DvrFile) {
                if (isDownloadFileRunning) {
                    DvrFile dvrFile = (DvrFile) data;
                    if(TextUtils.isEmpty(dvrFile.fileFilename)) {
                        exeDownloadFile(dvrFile, dir);
                    }
                }
            } else if (data instanceof ArrayList) {
                ArrayList<?> list = (ArrayList<?>) data;
                int i = 0;
                while(i < list.size() && isDownloadFileRunning) {
                    DvrFile dvrFile = (DvrFile) list.get(i);
                    if(TextUtils.isEmpty(dvrFile.fileFilename)) {
                        exeDownloadFile(dvrFile, dir);
                        // A list stops at its first failed file.
                        if(dvrFile.percent == -2){
                            break;
                        }
                    }
                    i++;
                }
            }
            isDownloadFileRunning = false;
            // Reports FAILURE with the last file when it ended at -2, and otherwise SUCCESS with
            // an empty string. The current-file marker is then cleared.
            if(mDownloadFile != null){
                if(mDownloadFile.percent == -2){
                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.FAILURE, mDownloadFile);
                }else{
                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.SUCCESS, "");
                }
                mDownloadFile = null;
            }else{
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.SUCCESS, "");
            }
        }
    }
    @Override
    protected void handleDeleteFileCancel() {
    }

    /**
     * Removes the file from the local list before the camera is asked to delete it, and the reply
     * is not checked. It then waits up to 100 ms before the next delete.
     */
    private void exeDeleteFile(DvrFile dvrFile) {
        mDeleteFile = dvrFile;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, AbstractDvr.EventState.STEP, mDeleteFile);
        removeDvrFile(mDeleteFile);
        handleSendData("/app/deletefile?file=" + mDeleteFile.filename);
        handleRecvData(mBody);
        timeout(100);
        mDeleteFile = null;
    }
    @Override
    protected void handleDeleteFile(Object data) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            if (data instanceof DvrFile) {
                if (isDeleteFileRunning) {
                    DvrFile dvrFile = (DvrFile) data;
                    exeDeleteFile(dvrFile);
                }
            } else if (data instanceof ArrayList) {
                ArrayList<?> list = (ArrayList<?>) data;
                int i = 0;
                while(i < list.size() && isDeleteFileRunning) {
                    exeDeleteFile((DvrFile) list.get(i));
                    i++;
                }
            }
            isDeleteFileRunning = false;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, AbstractDvr.EventState.SUCCESS, "");
        }
    }

    @Override
    protected void handleStartPlayback(DvrFile dvrFile) {
        if(mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue){
            mDvrState = DvrState.IN_PLAYBACK_ING;

            mPlaytbackDuration = -1;
            mPlaytbackPosition = dvrFile.duration;
            if (dvrFile.duration > 0) {
                mPlaytbackPosition = 0;
                mPlaytbackDuration = dvrFile.duration;
            } else {
                String url = HOST + "/app/gettotaltime?file=" + dvrFile.filename;
                String str = NetUtil.syncCall(url);
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int result = -1; if (jsonObject.has("result")) result = jsonObject.getInt("result");
                        if (result == 0) {
                            jsonObject = jsonObject.getJSONObject("info");
                            if (jsonObject != null) {
                                mPlaytbackPosition = 0;
                                mPlaytbackDuration = -1; if (jsonObject.has("duration")) mPlaytbackDuration = jsonObject.getInt("duration");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            String url = (TextUtils.isEmpty(mRtspUrl2) ? mRtspUrl : mRtspUrl2) + "/" + dvrFile.filename;
            ffmpegWrapper.getInstance().naSetStreaming(true);
            ffmpegWrapper.getInstance().naInitAndPlay(url, "");
            mPlaytbackStatusCurrent = PLAYBACK_STATUS_STARED;
            callbackAny(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);
            HashMap<String, Object> map = new HashMap<>();
            map.put("position", mPlaytbackPosition);
            map.put("duration", mPlaytbackDuration);
            callbackAny(DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK, AbstractDvr.EventState.BASE, map);
            // Removing pending ticks before sending one keeps a single one-second chain running.
            playHandler.removeMessages(0);
            playHandler.sendEmptyMessage(0);
        }
    }
    @Override
    protected void handleStopPlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            playHandler.removeMessages(0);
            mPlaytbackStatusCurrent = PLAYBACK_STATUS_STOPPED;
            callbackAny(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
            ffmpegWrapper.getInstance().naStop();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handler bound to the Looper of the thread that creates the driver. Each message advances the
     * position by 1 and re-posts itself after 1000 ms. With a duration of 60, positions 1 to 60
     * are reported. At 61 the position is clamped to 60 and playback is stopped, and later ticks
     * do nothing until a new start.
     */
    private Handler playHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (mPlaytbackStatusCurrent == PLAYBACK_STATUS_STARED) {
                mPlaytbackPosition++;
                if(mPlaytbackPosition > mPlaytbackDuration) {
                    mPlaytbackPosition = mPlaytbackDuration;
                    if(mPlaytbackStatusCurrent != PLAYBACK_STATUS_STOPPED) {
                        mPlaytbackStatusCurrent = PLAYBACK_STATUS_STOPPED;
                        callbackAny(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
                        ffmpegWrapper.getInstance().naStop();
                    }
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("position", mPlaytbackPosition);
                    map.put("duration", mPlaytbackDuration);
                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK, AbstractDvr.EventState.BASE, map);
                }
            }
            playHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void handleSendData(Object data) {
        if(data instanceof String) {
            mPara = (String)data;
            mBody = "";
            // keep the Wi-Fi password out of the log
            String logPara = mPara.startsWith("/app/setwifi?wifipwd=") ? "/app/setwifi?wifipwd=***" : mPara;
            MyLog.i("IDvr", "handleSendData: " + logPara);
            String url = HOST + mPara;
            final Request request = new Request.Builder().url(url).build();
            // The timeout is TIME_OUT times mTimeoutFactor, which is reset to 1 straight after. A
            // caller that sets it (10 for sdformat, 30 for getfilelist) therefore stretches only
            // the very next request: 3000 ms * 30 = 90 s.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT * mTimeoutFactor, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIME_OUT * mTimeoutFactor, TimeUnit.MILLISECONDS)
                    .readTimeout(TIME_OUT * mTimeoutFactor, TimeUnit.MILLISECONDS)
                    .build();
            mTimeoutFactor = 1;
            Call call = client.newCall(request);
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    mBody = response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void handleRecvData(Object data) {
        if(data instanceof String && !TextUtils.isEmpty(mBody)) {
            switch (mPara) {
                default:{
                    if(mPara.startsWith("/app/getfilelist")) {
                        try {
                            JSONObject object = new JSONObject(mBody);
                            int result = -1;
                            if (object.has("result")) result = object.getInt("result");
                            if (result == 0) {
                                // Set as soon as the result is 0, before the entries are read, so
                                // a list with no files still counts as loaded.
                                mIsFileListRead = true;
                                JSONArray array = object.getJSONArray("info");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONArray videoList = array.getJSONObject(i).getJSONArray("files");
                                        if (videoList != null && videoList.length() > 0) {
                                            for (int j = 0; j < videoList.length(); j++) {
                                                object = videoList.getJSONObject(j);
                                                String videoName = object.getString("name");
                                                String str = object.getString("createtimestr");
                                                // createtimestr is read by position: characters 0 to
                                                // 3 are the year, 4 to 5 the month, 6 to 7 the day,
                                                // 8 to 9 the hour, 10 to 11 the minute and 12 to 13
                                                // the second. group joins the date and the hour with
                                                // ":00", which puts files into hourly groups.
                                                String displayDate = str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8);
                                                String displayTime = str.substring(8, 10) + ":" + str.substring(10, 12) + ":" + str.substring(12, 14);
                                                String date = str.substring(8, 10);
                                                String time = str.substring(10, 12);
                                                String group = str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8) + " " + str.substring(8, 10) + ":00";
                                                int duration = -1; if (object.has("duration")) duration = object.getInt("duration");
                                                // displayName is the text between the last "_" and
                                                // the last "." of the path. For "sd/REC_0012.MP4" it
                                                // is "0012", typeName is "MP4", name is
                                                // "REC_0012.MP4", and fullName is "0012_" plus
                                                // createtimestr plus ".MP4".
                                                String displayName = videoName.substring(videoName.lastIndexOf("_") + 1, videoName.lastIndexOf("."));
                                                String typeName = videoName.substring(videoName.lastIndexOf(".") + 1);
                                                String fullName = String.format("%s_%s.%s", displayName, str, typeName);
                                                DvrFile dvrFile = new DvrFile();
                                                // index is the position of the enclosing entry in
                                                // the info array.
                                                dvrFile.index = i;
                                                dvrFile.name = videoName.substring(videoName.lastIndexOf("/") + 1);
                                                dvrFile.displayName = displayName;
                                                dvrFile.typeName = typeName;
                                                dvrFile.datetime = str;
                                                dvrFile.displayDate = displayDate;
                                                dvrFile.displayTime = displayTime;
                                                dvrFile.group = group;
                                                dvrFile.fullName = fullName;
                                                dvrFile.filename = videoName;
                                                dvrFile.duration = duration;
                                                // The checks run in this order, so a .jpg is a photo
                                                // even when its path contains "_lock".
                                                if ("jpg".equalsIgnoreCase(typeName)) {dvrFile.category = DvrFile.Category.PHOTO;}
                                                else if (videoName.contains("_lock")) {dvrFile.category = DvrFile.Category.EVENT;}
                                                else if (videoName.contains("_tlp_")) {dvrFile.category = DvrFile.Category.TIMELAPSE;}
                                                else {dvrFile.category = DvrFile.Category.VIDEO;}
                                                addDvrFile(dvrFile);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(mPara.startsWith("/app/gettotaltime")) {
                        try {
                            JSONObject jsonObject = new JSONObject(mBody);
                            int result = -1; if(jsonObject.has("result")){result=jsonObject.getInt("result");}
                            if(result == 0){
                                jsonObject = jsonObject.getJSONObject("info");
                                if(jsonObject != null){
                                    mPlaytbackPosition = 0;
                                    mPlaytbackDuration = -1; if(jsonObject.has("duration")){mPlaytbackDuration=jsonObject.getInt("duration");}
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }break;
                // The value is a string of '0' and '1' characters read by position: 0 GPS, 1 ADAS,
                // 2 BSD, 3 reboot on resolution change, 4 password editing, 5 RTSP playback. For
                // example, "110000" turns on GPS and ADAS only. A shorter string leaves the
                // remaining flags unchanged, and characters after position 5 are ignored.
                case "/app/bdcapability":{
                    try {
                        JSONObject jsonObject = new JSONObject(mBody);
                        int result = -1; if(jsonObject.has("result")){result=jsonObject.getInt("result");}
                        if(result == 0){
                            jsonObject = jsonObject.getJSONObject("info");
                            if(jsonObject != null){
                                String value = ""; if(jsonObject.has("value")){value=jsonObject.getString("value");}
                                for(int i = 0; i < value.length(); i++){
                                    if(i == 0){mIsGps = value.charAt(i) == '1' ? true : false;}
                                    else if(i == 1){mIsAdas = value.charAt(i) == '1' ? true : false;}
                                    else if(i == 2){mIsBsd = value.charAt(i) == '1' ? true : false;}
                                    else if(i == 3){mIsReboot = value.charAt(i) == '1' ? true : false;}
                                    else if(i == 4){mIsPasswd = value.charAt(i) == '1' ? true : false;}
                                    else if(i == 5){mIsPlaybackRtsp = value.charAt(i) == '1' ? true : false;}
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }break;
                // A missing camnum counts as one camera. The move to INITIALIZED and its callback
                // happen only from CONNECTED.
                case "/app/getdeviceattr":{
                    try {
                        JSONObject jsonObject = new JSONObject(mBody);
                        int result = -1; if(jsonObject.has("result")){result=jsonObject.getInt("result");}
                        if(result == 0){
                            jsonObject = jsonObject.getJSONObject("info");
                            mDisplayName = ""; if(jsonObject.has("ssid")){mDisplayName=jsonObject.getString("ssid");}
                            mFirmwareVersion = ""; if(jsonObject.has("softver")){mFirmwareVersion=jsonObject.getString("softver");}
                            hwver = ""; if(jsonObject.has("hwver")){hwver=jsonObject.getString("hwver");}
                            mCamnum = 1; if(jsonObject.has("camnum")){mCamnum=jsonObject.getInt("camnum");}
                            mIsMulti = mCamnum > 1;

                            if(mDvrState == DvrState.CONNECTED){
                                mDvrState = DvrState.INITIALIZED;
                                callbackAny(DvrCallbackMsg.ON_INITIALIZED_CALLBACK, AbstractDvr.EventState.BASE, true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }break;
                case "/app/getmediainfo":{
                    mRtspUrl2 = null;
                    try {
                        JSONObject jsonObject = new JSONObject(mBody);
                        int result = -1; if(jsonObject.has("result")){result=jsonObject.getInt("result");}
                        if(result == 0){
                            jsonObject = jsonObject.getJSONObject("info");
                            if(jsonObject != null){
                                mRtspUrl = RTSP; if(jsonObject.has("rtsp")){mRtspUrl=jsonObject.getString("rtsp");}
                                if(!mRtspUrl.endsWith(":554")){
                                    String[] streams = mRtspUrl.substring("rtsp://".length()).split("/");
                                    StringBuilder rtspUrl = new StringBuilder("rtsp://");
                                    StringBuilder rtspUrl2 = new StringBuilder();
                                    for(int i = 0; i < streams.length; i++){
                                        rtspUrl.append(streams[i]);
                                        if(i == 0 && !streams[i].contains(":")) rtspUrl.append(":554");
                                        if(i != streams.length - 1) rtspUrl.append("/");
                                        if(i == 0) rtspUrl2.append("rtsp://").append(streams[i]).append(streams[i].contains(":") ? "" : ":554");
                                    }
                                    mRtspUrl = rtspUrl.toString();
                                    mRtspUrl2 = rtspUrl2.toString();
                                }
                                MyLog.i("zzz", "rtsp url: " + mRtspUrl);
                                mRtspTransport = "tcp"; if(jsonObject.has("transport")){mRtspTransport=jsonObject.getString("transport");}
                                // The stream size defaults when absent and is passed on to the
                                // ADAS view's surface.
                                mWidth = DEFAULT_WIDTH; if(jsonObject.has("wifi_w")){mWidth=jsonObject.getInt("wifi_w");}
                                mHeight = DEFAULT_HEIGHT; if(jsonObject.has("wifi_h")){mHeight=jsonObject.getInt("wifi_h");}

                                if(DvrManager.sAdasView != null){
                                    DvrManager.sAdasView.setSurfaceSize(mWidth, mHeight);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }break;
                // Only a reply with result 0 sets CONNECTED, which is the state handleConnect
                // checks after this request.
                case "/app/getproductinfo":{
                    try {
                        JSONObject jsonObject = new JSONObject(mBody);
                        int result = -1; if(jsonObject.has("result")){result=jsonObject.getInt("result");}
                        if(result == 0){
                            jsonObject = jsonObject.getJSONObject("info");
                            if(jsonObject != null){
                                String sp = ""; if(jsonObject.has("sp")){sp=jsonObject.getString("sp");}
                                isHX = "hx".equals(sp);
                            }
                            mDvrState = DvrState.CONNECTED;
                            callbackAny(DvrCallbackMsg.ON_CONNECTED_CALLBACK);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }break;
                case "/app/getsdinfo":{
                    try {
                        JSONObject jsonObject = new JSONObject(mBody);
                        int result = -1; if(jsonObject.has("result")){result=jsonObject.getInt("result");}
                        if(result == 0){
                            jsonObject = jsonObject.getJSONObject("info");
                            if(jsonObject != null){
                                int status = -1;if(jsonObject.has("status")){status=jsonObject.getInt("status");}
                                if(status == 0){
                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.EXIST;
                                }else if(status == 1){
                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.EXIST;
                                }else if(status == 2){
                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.GONE;
                                }else{
                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.ERROR;
                                }
                                mDvrStatus.mIsChangePosition = true;
                                // Unlike the pushed SD event, this reply also sets the G-sensor
                                // flag.
                                mDvrStatus.mIsGSensor = true;
                                int statusCode = mDvrStatus.toString().hashCode();
                                if(statusCode != mDvrStatusCode){
                                    mDvrStatusCode = statusCode;
                                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }break;
                // These exact paths do nothing. The settings loader parses the two "param=all"
                // replies itself.
                case "/app/capability":{
                }break;
                case "/app/getparamitems?param=all":{
                }break;
                case "/app/getparamvalue?param=all":{
                }break;
            }
        }
    }

    /**
     * Reads one parameter with its own blocking request, leaving mPara and mBody untouched. It
     * returns the value, or -1 when the request fails, the result is not 0 or the reply has no
     * value. For "rec", 1 sets ON unless the status is already EVENT, so a locked recording stays
     * locked, and anything else sets OFF.
     */
    private int getparamvalue(String cmd){
        String url = HOST + "/app/getparamvalue?param=" + cmd;
        MyLog.i("IDvr", "Send Get: " + url);
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);
        int res = -1;
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                String str = response.body().string();
                MyLog.i("IDvr", "Recv Get: " + str);
                JSONObject jsonObject = new JSONObject(str);
                int result = -1; if(jsonObject.has("result")){result=jsonObject.getInt("result");}
                if(result == 0){
                    jsonObject = jsonObject.getJSONObject("info");
                    if(jsonObject != null){
                        int value = -1; if(jsonObject.has("value")){value=jsonObject.getInt("value");res=value;}
                        switch (cmd){
                            default:break;
                            case "rec":{
                                if(value == 1) {
                                    if(mDvrStatus.mRecordStatus != DvrStatus.RecordStatus.EVENT) {
                                        mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.ON;
                                    }
                                } else {
                                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.OFF;
                                }
                                mDvrStatus.mIsChangePosition = true;
                                int statusCode = mDvrStatus.toString().hashCode();
                                if(statusCode != mDvrStatusCode){
                                    mDvrStatusCode = statusCode;
                                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                                }
                            }break;
                            case "mic":{
                                if(value == 1){
                                    mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.ON;
                                }else{
                                    mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.OFF;
                                }
                                mDvrStatus.mIsChangePosition = true;
                                int statusCode = mDvrStatus.toString().hashCode();
                                if(statusCode != mDvrStatusCode){
                                    mDvrStatusCode = statusCode;
                                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                                }
                            }break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Writes one parameter and only logs the reply. Callers read the parameter afterwards to learn
     * the state the camera actually took.
     */
    private boolean setparamvalue(String cmd, int value){
        String url = HOST + "/app/setparamvalue?param=" + cmd + "&value=" + value;
        MyLog.i("IDvr", "Send Set: " + url);
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);
        boolean res = false;
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                String str = response.body().string();
                MyLog.i("IDvr", "Recv Set: " + str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Reads one ADAS parameter, marks the matching setting in the same way as the settings load
     * and, for adas_en, recomputes whether each other ADAS entry is enabled. It returns the value
     * or -1.
     */
    private int getadasparamvalue(String cmd){
        String url = HOST + "/app/getadasparamvalue?param=" + cmd;
        MyLog.i("IDvr", "Send Get: " + url);
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .build();
        Call call = client.newCall(request);
        int res = -1;
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                String str = response.body().string();
                MyLog.i("IDvr", "Recv Get: " + str);
                JSONObject jsonObject = new JSONObject(str);
                int result = -1; if(jsonObject.has("result")){result=jsonObject.getInt("result");}
                if(result == 0){
                    jsonObject = jsonObject.getJSONObject("info");
                    if(jsonObject != null){
                        int value = -1; if(jsonObject.has("value")){value=jsonObject.getInt("value");res=value;}
                        DvrSetting setting = findSettings(cmd.hashCode());
                        if(setting != null){
                            if(setting.form == DvrSetting.Form.OPTION_SWITCH){
                                setting.currOption.mark(value != 0, value);
                                setting.postOption.mark(value != 0, value);
                                setting.isLoaded = true;
                            }else if(setting.form == DvrSetting.Form.OPTION_LIST){
                                DvrSetting.Option option = setting.byOption(value);
                                if(option != null){
                                    setting.currOption.mark(option);
                                    setting.postOption.mark(option);
                                    setting.isLoaded = true;
                                }
                            }
                            if(cmd.equals("adas_en")) {
                                ArrayList<DvrSetting> groupList = mSettingsDict.get(groupAdas);
                                if(groupList != null) {
                                    DvrSetting adasEn = findSettings("adas_en".hashCode(), groupList);
                                    for (DvrSetting enSetting : groupList) {
                                        if(!enSetting.str.equals("adas_en")){
                                            enSetting.isEnable = adasEn.isEnable && adasEn.currOption.valueEnable;
                                            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, enSetting);
                                        }
                                    }
                                }
                            }
                        }
                        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Writes one ADAS parameter and only logs the reply.
     */
    private boolean setadasparamvalue(String cmd, int value){
        String url = HOST + "/app/setadasparamvalue?param=" + cmd + "&value=" + value ;
        MyLog.i("IDvr", "Send Set: " + url);
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);
        boolean res = false;
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                String str = response.body().string();
                MyLog.i("IDvr", "Recv Set: " + str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * BSD counterpart of getadasparamvalue. Here the final callback is sent only when a matching
     * setting was found.
     */
    private int getbsdparamvalue(String cmd){
        String url = HOST + "/app/getbsdparamvalue?param=" + cmd;
        MyLog.i("IDvr", "Send Get: " + url);
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);
        int res = -1;
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                String str = response.body().string();
                MyLog.i("IDvr", "Recv Get: " + str);
                JSONObject jsonObject = new JSONObject(str);
                int result = -1; if(jsonObject.has("result")){result=jsonObject.getInt("result");}
                if(result == 0){
                    jsonObject = jsonObject.getJSONObject("info");
                    if(jsonObject != null){
                        int value = -1; if(jsonObject.has("value")){value=jsonObject.getInt("value");res=value;}
                        DvrSetting setting = findSettings(cmd.hashCode());
                        if(setting != null){
                            if(setting.form == DvrSetting.Form.OPTION_SWITCH){
                                setting.currOption.mark(value != 0, value);
                                setting.postOption.mark(value != 0, value);
                                setting.isLoaded = true;
                            }else if(setting.form == DvrSetting.Form.OPTION_LIST){
                                DvrSetting.Option option = setting.byOption(value);
                                if(option != null){
                                    setting.currOption.mark(option);
                                    setting.postOption.mark(option);
                                    setting.isLoaded = true;
                                }
                            }
                            if(cmd.equals("bsd_en")) {
                                ArrayList<DvrSetting> groupList = mSettingsDict.get(groupBsd);
                                if(groupList != null) {
                                    DvrSetting bsdEn = findSettings("bsd_en".hashCode(), groupList);
                                    for (DvrSetting enSetting : groupList) {
                                        if(!enSetting.str.equals("bsd_en")){
                                            enSetting.isEnable = bsdEn.isEnable && bsdEn.currOption.valueEnable;
                                            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, enSetting);
                                        }
                                    }
                                }
                            }
                            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Writes one BSD parameter and only logs the reply.
     */
    private boolean setbsdparamvalue(String cmd, int value){
        String url = HOST + "/app/setbsdparamvalue?param=" + cmd + "&value=" + value ;
        MyLog.i("IDvr", "Send Set: " + url);
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);
        boolean res = false;
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                String str = response.body().string();
                MyLog.i("IDvr", "Recv Set: " + str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public View createPreview() {
        GLSurfaceView surfaceView = new GLSurfaceView(mContext);
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(ffmpegWrapper.getInstance());
        return surfaceView;
    }

    @Override
    public void attachedPreview(View view) {
        mPreviewTotal = 1;
        mPreviewCount = 0;
        mPreviewState = 0;
    }

    @Override
    protected boolean isPreviewRunning() {
        return ffmpegWrapper.getInstance().naStatus() == 1;
    }

    @Override
    public void detachedPreview() {
    }

    @Override
    public void destroyPreview() {
    }
}
