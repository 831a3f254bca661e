package com.bd.dvrkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Because the class extends Handler and the constructor chain calls the no-argument Handler
 * constructor, an instance binds to the Looper of the thread that builds it. That thread must
 * already have called Looper.prepare, which DvrHandler.run does, or construction fails with a
 * RuntimeException.
 */
public abstract class AbstractDvr extends Handler implements IDvr {

    protected static final String TAG = "IDvr";
    /**
     * Gates the mode-change log lines written by sendMode and recevieMode.
     */
    protected static final boolean DEBUG = true;

    static {
        MyLog.d(TAG, "[Bootstrap]");
    }

    /**
     * Returned by getWidth while mWidth is still 0, so callers get 1280x720 before the device
     * reports a size.
     */
    public static int DEFAULT_WIDTH = 1280; //16:9
    public static int DEFAULT_HEIGHT = 720; //16:9

    /**
     * Directory names under mLocalUrl: Cache and Thumbnail are created lazily by getCacheUrl and
     * getThumbnailUrl, and Export is created next to a downloaded file by getExportMp4File.
     */
    public static String Cache = "Cache";
    public static String Thumbnail = "Thumbnail";
    public static String Export = "Export";

    /**
     * Suffixes appended to DvrFile.fullName to name the side files in the thumbnail directory;
     * with fullName "A.MP4" the thumbnail is "A.MP4.data" and the duration file is "A.MP4.json".
     */
    public static String SUFFIX_DATA = ".data";
    public static String SUFFIX_JSON = ".json";

    /**
     * Codes for messages handled on the worker Looper by handleMessage. They also form the low 15
     * bits of control-family callback codes: START_RECORD 6 plus ON_CTRL_CALLBACK 32768 gives
     * 32774 (0x8006), and masking with ON_CTRL in handleMessageOnCtrl yields 6 again.
     */
    public interface DvrMsg {
        int DESTORY = -1;
        int HELLO = 0;
        int CONNECT = 1;
        int DISCONNECT = 2;
        int START_PREVIEW = 3;
        int STOP_PREVIEW = 4;
        int CHANGE_POSITION = 5;
        int START_RECORD = 6;
        int STOP_RECORD = 7;
        int EVENT_RECORD = 8;
        int SNAPSHOT = 9;
        int AUDIO_OFF = 10;
        int AUDIO_ON = 11;
        int ADJUST_BRIGHTNESS = 12;
        int FORMAT_TF_CARD = 13;
        int LOAD_SETTINGS = 14;
        int EXIT_SETTINGS = 15;
        int POST_SETTING = 16;
        int LOAD_PLAYBACK_LIST = 17;
        int EXIT_PLAYBACK_LIST = 18;
        int DOWNLOAD_THUMBNAIL = 19;
        int DOWNLOAD_THUMBNAIL_CANCEL = 20;
        int DOWNLOAD_FILE = 21;
        int DOWNLOAD_FILE_CANCEL = 22;
        int DELETE_FILE = 23;
        int DELETE_FILE_CANCEL = 24;
        int START_PLAYBACK = 25;
        int STOP_PLAYBACK = 26;
        int PAUSE_PLAYBACK = 27;
        int RESTART_PLAYBACK = 28;
        int SEEK_PLAYBACK = 29;
        /**
         * handleMessage has no case for SEND_DATA or RECV_DATA, so posting them does nothing;
         * msgToString is where they are referenced in this class.
         */
        int SEND_DATA = 65280;
        int RECV_DATA = 65281;
    }

    /**
     * Two code families share one int space. Base codes start at Integer.MIN_VALUE, so they all
     * have the sign bit 0x80000000 set. The control family is ON_CTRL_CALLBACK (0x8000) plus a
     * DvrMsg code, so bit 15 is set and the sign bit is clear.
     */
    public interface DvrCallbackMsg {
        /**
         * Used as the mask 0x7FFF that recovers the DvrMsg code from a control-family callback
         * code.
         */
        int ON_CTRL = Short.MAX_VALUE; //32767

        int ON_BASE_CALLBACK = Integer.MIN_VALUE; //-2147483648
        /**
         * Equals ON_BASE_CALLBACK, so the unconnected event and the family base share the same
         * code.
         */
        int ON_UNCONNECTED_CALLBACK = Integer.MIN_VALUE; //-2147483648
        int ON_CONNECTING_CALLBACK = ON_BASE_CALLBACK + 1; //-2147483647
        int ON_CONNECTED_CALLBACK = ON_BASE_CALLBACK + 2; //-2147483646
        int ON_DISCONNECTING_CALLBACK = ON_BASE_CALLBACK + 3; //-2147483645
        int ON_DISCONNECTED_CALLBACK = ON_BASE_CALLBACK + 4; //-2147483644
        int ON_INITIALIZED_CALLBACK = ON_BASE_CALLBACK + 5; //-2147483643

        //preview
        int ON_PREVIEW_ATTACHED_CALLBACK = ON_BASE_CALLBACK + 6; //-2147483642
        int ON_PREVIEW_DETACHED_CALLBACK = ON_BASE_CALLBACK + 7; //-2147483641
        int ON_PREVIEW_RUNNING_CALLBACK = ON_BASE_CALLBACK + 8; //-2147483640
        int ON_DVR_STATUS_CALLBACK = ON_BASE_CALLBACK + 9; //-2147483639
        int ON_PLAYBACK_TIME_CALLBACK = ON_BASE_CALLBACK + 0xA; //-2147483638
        int ON_PLAYBACK_STARTED_CALLBACK = ON_BASE_CALLBACK + 0xB; //-2147483637
        int ON_PLAYBACK_STOPPED_CALLBACK = ON_BASE_CALLBACK + 0xC; //-2147483636
        int ON_PLAYBACK_PAUSED_CALLBACK = ON_BASE_CALLBACK + 0xD; //-2147483635
        int ON_PLAYBACK_CACHING_CALLBACK = ON_BASE_CALLBACK + 0xE; //-2147483634

        /**
         * Requests add their DvrMsg code to this value. The first 15 codes added to
         * ON_BASE_CALLBACK stay below 0x80008000, so no base code also has bit 15 set, and the
         * sign-bit test in mHandler runs first regardless.
         */
        int ON_CTRL_CALLBACK = ON_CTRL + 1; //32768
    }

    /**
     * The main-thread router uses the state as well as the code: base-family events are delivered
     * only with BASE, and control-family events only with any other state.
     */
    public enum EventState {
        BASE(0),
        WAITING(1),
        SUCCESS(2),
        FAILURE(3),
        TIMEOUT(4),
        STEP(5),
        CANCEL(6),
        UPDATE(7);

        public int rawValue;

        EventState(int value) {
            this.rawValue = value;
        }
    }


    /**
     * The code field repeats the message's what value. mHandler routes on msg.what, then the
     * dispatch switches read this code, so callbackAny sets both from the same int.
     */
    public static class EventMessage {
        public int code;
        public EventState state;
        public Object obj;

        private EventMessage(int outerCode, EventState stat, Object param) {
            code = outerCode;
            state = stat;
            obj = param;
        }

        public int getCode() {
            return code;
        }

        public EventState getState() {
            return state;
        }

        public static EventMessage create(int outerCode, EventState stat, Object param) {
            return new EventMessage(outerCode, stat, param);
        }

        /**
         * Builds a BASE event with an empty-string payload; such an event is delivered only for a
         * base-family code.
         */
        public static EventMessage create(int outerCode) {
            return new EventMessage(outerCode, EventState.BASE, "");
        }
    }

    /**
     * A single-method hook passed to sendMode so a subclass supplies how a mode change is sent to
     * the device.
     */
    protected interface LibMode {
        void change(int mode);
    }

    /**
     * Device models recognised by a prefix of the describe string; the is* helpers return false
     * for null or empty input because TextUtils.isEmpty accepts null.
     */
    public enum Model {
        WH19("WH19"),
        TX19("TX19"),
        TX18("TX18");

        public final String value;

        Model(String outerValue) {
            value = outerValue;
        }

        /**
         * Prefix match: "WH19" followed by any suffix returns true, while "XWH19" returns false.
         */
        public static boolean isWH19(String describe) {
            if (!TextUtils.isEmpty(describe)) {
                return describe.startsWith(WH19.value);
            }
            return false;
        }

        public static boolean isTX19(String describe) {
            if (!TextUtils.isEmpty(describe)) {
                return describe.startsWith(TX19.value);
            }
            return false;
        }

        public static boolean isTX18(String describe) {
            if (!TextUtils.isEmpty(describe)) {
                return describe.startsWith(TX18.value);
            }
            return false;
        }
    }

    //playback status
    public static int PLAYBACK_STATUS_WAITTING = 0;
    public static int PLAYBACK_STATUS_STARED = 1;
    public static int PLAYBACK_STATUS_PAUSED = 2;
    public static int PLAYBACK_STATUS_STOPPED = 3;
    public static int PLAYBACK_STATUS_CACHING = 4;

    /**
     * Builds <parent of fileFilename>/Export/<displayName>_<datetime>.mp4 and creates the Export
     * directory first; with displayName "A" and datetime "B" the name is "A_B.mp4". fileFilename
     * must be set, because new File(null) throws NullPointerException.
     */
    public static File getExportMp4File(DvrFile outerFile) {
        final File srcFilename = new File(outerFile.fileFilename);
        File mp4Url = new File(srcFilename.getParentFile(), Export);
        mp4Url.mkdirs();
        File mp4Filename = new File(mp4Url, outerFile.displayName + "_" + outerFile.datetime + ".mp4");
        return mp4Filename;
    }

    /**
     * Sizes the array from file.length() cast to int and fills it with one read call, so it suits
     * small files such as the .json side files that sortDvrFile parses. Close failures are
     * swallowed; open and read failures propagate as IOException.
     */
    public static byte[] readFileToByteArray(File file) throws IOException {
        FileInputStream in = null;
        byte[] ret = null;
        try {
            in = new FileInputStream(file);
            ret = new byte[(int) file.length()];
            in.read(ret);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
        return ret;
    }

    /**
     * Reads at most min(file length, buffer length) bytes into the caller's buffer and returns the
     * read count. A 10-byte file and a 4-byte buffer ask for 4 bytes; an empty file asks for 0 and
     * gets 0.
     */
    public static int readFileToByteArray(File file, byte[] bytes) throws IOException {
        FileInputStream in = null;
        int n = 0;
        try {
            in = new FileInputStream(file);
            n = in.read(bytes, 0, Math.min((int) file.length(), bytes.length));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
        return n;
    }

    /**
     * FileOutputStream creates or truncates the target, so any old content is replaced. Write
     * failures propagate, while a failure while closing is ignored.
     */
    public static void writeByteArrayToFile(File file, byte[] bytes) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
    }

    /**
     * Writes min(size, bytes.length) bytes from the start of the buffer; size 100 with a 64-byte
     * buffer writes 64. A negative size makes the stream throw IndexOutOfBoundsException.
     */
    public static void writeByteArrayToFile(File file, byte[] bytes, int size) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes, 0, Math.min(size, bytes.length));
            out.flush();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
    }

    /**
     * Streams in 1024-byte chunks until read returns -1 and overwrites dst. Both streams are
     * closed in the finally block, destination first, whether or not the copy succeeded.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream srcIn = null;
        FileOutputStream dstOut = null;
        try {
            srcIn = new FileInputStream(src);
            dstOut = new FileOutputStream(dst);
            byte[] buff = new byte[1024];
            int length;
            while ((length = srcIn.read(buff)) != -1) {
                dstOut.write(buff, 0, length);
            }
            dstOut.flush();
        } finally {
            if (dstOut != null) {
                try {
                    dstOut.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
            if (srcIn != null) {
                try {
                    srcIn.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
    }

    /**
     * Makes sure a directory exists at the path. An existing plain file there is deleted and
     * replaced by a directory, and an existing directory is left alone; the results of delete and
     * mkdirs are not checked.
     */
    public static void createDir(File file) {
        if (file.exists()) {
            if (!file.isDirectory()) {
                file.delete();
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
    }

    /**
     * Deletes depth-first, so children go before their parent. The exclude list is matched by
     * simple name at every level, the root included. A directory that keeps an excluded child is
     * not removed, because File.delete fails on a non-empty directory.
     */
    public static void deleteDir(File file, List<String> excludes) {
        if (file.isDirectory()) {
            File[] childs = file.listFiles();
            if (childs != null) {
                for (File child : childs) {
                    if (excludes != null && excludes.contains(child.getName())) {
                        //exclude
                    } else {
                        deleteDir(child, excludes);
                    }
                }
            }
        }
        if (excludes != null && excludes.contains(file.getName())) {
            //exclude
            return;
        } else {
            file.delete();
        }
    }

    /**
     * Removes plain files and keeps the directory tree. For a directory root only its children's
     * names are checked against the excludes; a plain-file root is checked by its own name.
     * Excluded children are skipped together with everything below them.
     */
    public static void clearDir(File file, List<String> excludes) {
        if (file.isDirectory()) {
            File[] childs = file.listFiles();
            if (childs != null) {
                for (File child : childs) {
                    if (excludes != null && excludes.contains(child.getName())) {
                        //exclude
                    } else {
                        clearDir(child, excludes);
                    }
                }
            }
        } else {
            if (excludes != null && excludes.contains(file.getName())) {
                //exclude
            } else {
                file.delete();
            }
        }
    }


    /**
     * Fields shared between the caller thread, which runs the request methods, and the worker
     * Looper, which runs the handle hooks.
     */
    public Context mContext;
    /**
     * May be null; every dispatch in handleMessageOnBase and handleMessageOnCtrl checks it before
     * calling.
     */
    protected AbstractDvrCallback mCallback;
    /**
     * Root for downloaded files and the Cache and Thumbnail directories. The constructor picks it
     * from the subclass, and createLocalUrl may switch it to a model-specific directory after a
     * connect.
     */
    protected File mLocalUrl;
    /**
     * Monitor used by timeout() to block a worker and by signal() to wake it.
     */
    protected Object mSync = new Object();
    /**
     * Every root this device type may use; clearCacheDir and clearLocalFiles walk all of them, and
     * createLocalUrl picks among them.
     */
    protected ArrayList<File> mLocalUrls = new ArrayList<>();
    /**
     * Lazily built from mLocalUrl and reset to null by resetDvr, so the next getter call rebuilds
     * it under whichever root is current.
     */
    private File mCacheUrl;
    private File mThumbnailUrl;

    protected int mHelloCount = 0;
    /**
     * Set by connect or disconnect and cleared by handleMessage after the matching handler
     * returns, so repeated calls during that window do not queue a second request.
     */
    protected boolean isConnecting = false;
    protected boolean isDisconnecting = false;
    /**
     * Counters for checkPreviewRunning: mPreviewTotal is the number of polls to let pass first,
     * mPreviewCount counts polls, and mPreviewState is the last reported running state.
     */
    protected int mPreviewTotal = 0;
    protected int mPreviewCount = 0;
    protected int mPreviewState = 0;

    /**
     * Set by the request methods and cleared by the cancel, exit, connect and disconnect paths;
     * the isDownloadThumbnail, isDownloadFile and isDeleteFile getters expose them.
     */
    protected boolean isSettingsRunning = false;
    protected boolean isDownloadThumbnailRunning = false;
    protected boolean isDownloadFileRunning = false;
    protected boolean isDeleteFileRunning = false;

    /**
     * The request gates compare rawValue order against this, starting from DISCONNECTED.
     */
    protected DvrState mDvrState = DvrState.DISCONNECTED;
    protected DvrStatus mDvrStatus = new DvrStatus();
    /**
     * Zero means no status has been received; isDvrStatusSync reports any non-zero value as
     * synced.
     */
    protected int mDvrStatusCode = 0;

    protected String mName = "";
    protected String mDisplayName = "";
    protected String mPasswd = "";
    protected String mDescribe = "";
    protected String mStreamUrl = "";
    protected String mFirmwareVersion = "";
    protected int mWidth;
    protected int mHeight;
    protected long totalSize;
    protected long availableSize;

    /**
     * -1 means unknown. recevieMode moves the current mode into mLastMode when a new one arrives,
     * and sendMode compares against mThisMode to skip redundant changes.
     */
    protected int mLastMode = -1;
    protected int mThisMode = -1;

    /**
     * Settings grouped by option; findSettings searches across all groups and initSettings returns
     * this map itself.
     */
    protected HashMap<DvrSetting.Option, ArrayList<DvrSetting>> mSettingsDict = new HashMap<>();
    protected HashSet<Integer> mSettingsCache = new HashSet<>();
    protected DvrSetting mSettingPost;
    /**
     * The playback list in insertion order. The same DvrFile objects are also filed by group in
     * the four category maps below.
     */
    protected ArrayList<DvrFile> mPlaybackArray = new ArrayList<>();
    /**
     * File names in the thumbnail directory. After sortDvrFile it holds only names that matched no
     * listed file, and clearListData deletes those files.
     */
    protected ArrayList<String> mThumbnailArray = new ArrayList<>();
    protected HashMap<String, ArrayList<DvrFile>> mVideoDict = new HashMap<>();
    protected HashMap<String, ArrayList<DvrFile>> mEventDict = new HashMap<>();
    protected HashMap<String, ArrayList<DvrFile>> mPhotoDict = new HashMap<>();
    protected HashMap<String, ArrayList<DvrFile>> mTimelapseDict = new HashMap<>();
    /**
     * Selected files; clearListData empties it together with the list.
     */
    protected HashSet<DvrFile> mSelectSet = new HashSet<>();

    protected boolean mIsSettingsInit = false;
    protected boolean mIsSettingsLoaded = false;
    protected boolean mIsPlaybackListLoaded = false;

    protected DvrFile mDownloadThumbnail;
    protected DvrFile mDownloadFile;
    protected DvrFile mDeleteFile;

    /**
     * Target starts equal to current, so no playback transition is pending at construction.
     */
    protected int mPlaytbackStatusCurrent = PLAYBACK_STATUS_WAITTING;
    protected int mPlaytbackStatusTarget = mPlaytbackStatusCurrent;
    protected int mPlaytbackStatusTick = 0;
    protected int mPlaytbackDuration = 0;
    protected int mPlaytbackPosition = 0;
    protected int mPlaybackCount;
    protected DvrFile mPlaybackFile;

    /**
     * Picks the storage root by runtime subclass. A NetDvr registers three candidate roots, the
     * base name plus "-WH19" and "-TX19" variants, and starts on the base one; createLocalUrl
     * chooses among them once the model is known. The other types use a single root.
     */
    protected AbstractDvr(Context context, AbstractDvrCallback callback) {
        mContext = context;
        mCallback = callback;
        if (this instanceof NetDvr) {
            mLocalUrl = mContext.getExternalFilesDir(NetDvr.get());
            mLocalUrls.add(mLocalUrl);
            mLocalUrls.add(mContext.getExternalFilesDir(NetDvr.get() + "-" + Model.WH19.value));
            mLocalUrls.add(mContext.getExternalFilesDir(NetDvr.get() + "-" + Model.TX19.value));
        } else if (this instanceof GPCamDvr) {
            mLocalUrl = mContext.getExternalFilesDir(GPCamDvr.get());
            mLocalUrls.add(mLocalUrl);
        } else if (this instanceof GPStreamDvr) {
            mLocalUrl = mContext.getExternalFilesDir(GPStreamDvr.get());
            mLocalUrls.add(mLocalUrl);
        } else if (this instanceof EEDvr) {
            mLocalUrl = mContext.getExternalFilesDir(EEDvr.get());
            mLocalUrls.add(mLocalUrl);
        } else if (this instanceof UsbDvr) {
            mLocalUrl = mContext.getExternalFilesDir("UsbDvr");
            mLocalUrls.add(mLocalUrl);
        } else {
            mLocalUrl = mContext.getExternalFilesDir("IDvr");
            mLocalUrls.add(mLocalUrl);
        }
    }

    /**
     * Sleeps on the calling thread; an interrupt ends the sleep early and is only logged.
     */
    protected void sleep(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller on mSync for at most t milliseconds or until signal() is called; t of 0
     * waits until signalled. The caller must not hold other locks the signalling thread needs.
     */
    protected void timeout(long t) {
        synchronized (mSync) {
            try {
                mSync.wait(t);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes all threads waiting in timeout(). The cancel and exit paths call it after clearing
     * their flags, so a waiting worker wakes up and can observe the new flag value at once instead
     * of after its full timeout.
     */
    protected void signal() {
        synchronized (mSync) {
            mSync.notifyAll();
        }
    }

    /**
     * Runs on the worker after a successful CONNECT. For a NetDvr whose describe starts with WH19
     * or TX19, mLocalUrl switches to the root whose name ends with that suffix; for any other
     * describe the current root is kept, including one chosen on an earlier connect.
     */
    private void createLocalUrl() {
        if (this instanceof NetDvr) {

            if (Model.isWH19(mDescribe)) {
                for (File file : mLocalUrls) {
                    if (file.getName().endsWith("-" + Model.WH19.value)) {
                        mLocalUrl = file;
                        break;
                    }
                }
            } else if (Model.isTX19(mDescribe)) {
                for (File file : mLocalUrls) {
                    if (file.getName().endsWith("-" + Model.TX19.value)) {
                        mLocalUrl = file;
                        break;
                    }
                }
            }

        }

        // Creates the chosen root, replacing a plain file of that name if one exists.
        createDir(mLocalUrl);
        MyLog.i(TAG, "******** " + mLocalUrl.getName() + " ********");
    }

    /**
     * Built on first use under the current mLocalUrl and created on disk then; later calls return
     * the cached File until resetDvr clears it.
     */
    protected File getCacheUrl() {
        if (mCacheUrl == null) {
            mCacheUrl = new File(mLocalUrl, Cache);
            createDir(mCacheUrl);
        }
        return mCacheUrl;
    }

    protected File getThumbnailUrl() {
        if (mThumbnailUrl == null) {
            mThumbnailUrl = new File(mLocalUrl, Thumbnail);
            createDir(mThumbnailUrl);
        }
        return mThumbnailUrl;
    }

    /**
     * Returns false here, so the polling branch of checkPreviewRunning never reports running
     * unless a subclass overrides this.
     */
    protected boolean isPreviewRunning() {
        return false;
    }

    protected boolean isInPreview() {
        if (mDvrState == DvrState.IN_PREVIEW
                || mDvrState == DvrState.IN_PREVIEW_RECORD
                || mDvrState == DvrState.IN_PREVIEW_CAPTURE) {
            return true;
        }
        return false;
    }

    /**
     * Asks the hook to change mode only when the requested mode differs from the last received
     * one. mThisMode is not updated here; it changes when recevieMode reports the mode. With
     * mThisMode -1 and thisMode 3 the log reads "Send Mode[0xffffffff to 0x03]", because %x prints
     * negative ints in two's complement.
     */
    protected void sendMode(LibMode libMode, int thisMode) {
        if (mThisMode != thisMode) {
            if (DEBUG) {
                MyLog.i(TAG, String.format("Send Mode[0x%02x to 0x%02x]", mThisMode, thisMode));
            }
            libMode.change(thisMode);
        }
    }

    /**
     * Records a mode reported by the device; a repeated value leaves both fields untouched, so
     * mLastMode keeps the mode before the last real change.
     */
    protected void recevieMode(int thisMode) {
        if (mThisMode != thisMode) {
            if (DEBUG) {
                MyLog.i(TAG, String.format("Recv Mode[0x%02x to 0x%02x]", mThisMode, thisMode));
            }
            mLastMode = mThisMode;
            mThisMode = thisMode;
        }
    }

    /**
     * A state other than -1 is an explicit report and is forwarded only when it differs from the
     * last one. With -1 the call is a poll: while not running it counts polls and reports state 1
     * once the count exceeds mPreviewTotal and isPreviewRunning is true. With mPreviewTotal 3,
     * polls 1 to 3 do nothing and poll 4 can report.
     */
    protected void checkPreviewRunning(int state) {
        if (state != -1) {
            if (mPreviewState != state) {
                mPreviewState = state;
                callbackAny(DvrCallbackMsg.ON_PREVIEW_RUNNING_CALLBACK, EventState.BASE, mPreviewState);
            }
        } else if (mPreviewState <= 0) {
            mPreviewCount++;
            if ((mPreviewCount > mPreviewTotal) && isPreviewRunning()) {
                mPreviewState = 1;
                callbackAny(DvrCallbackMsg.ON_PREVIEW_RUNNING_CALLBACK, EventState.BASE, mPreviewState);
            }
        }
    }

    /**
     * Clears device identity, modes, settings and sizes. The playback list, mDvrState and
     * mLocalUrl are left alone; clearListData handles the list.
     */
    protected void resetDvr() {
        //reset
        mCacheUrl = null;
        mThumbnailUrl = null;

        mDvrStatus.reset();
        mDvrStatusCode = 0;

        mName = "";
        mDisplayName = "";
        mPasswd = "";
        mDescribe = "";
        mStreamUrl = "";
        mFirmwareVersion = "";

        mLastMode = -1;
        mThisMode = -1;

        mSettingsDict.clear();
        mIsSettingsInit = false;
        mIsSettingsLoaded = false;
        mIsPlaybackListLoaded = false;
        mWidth = 0;
        mHeight = 0;
        totalSize = 0;
        availableSize = 0;
    }

    /**
     * Empties every list view of the playback data and resets mPlaybackCount.
     */
    protected void clearListData() {
        mVideoDict.clear();
        mEventDict.clear();
        mPhotoDict.clear();
        mTimelapseDict.clear();
        mPlaybackCount=0;

        mPlaybackArray.clear();
        mSelectSet.clear();

        // The names left in mThumbnailArray are side files that sortDvrFile could not match to a
        // listed file, so their files are deleted here; getThumbnailUrl may create the directory
        // if it is not cached yet.
        if (!mThumbnailArray.isEmpty()) {
            //clear thubnail
            for (int i = 0; i < mThumbnailArray.size(); i++) {
                new File(getThumbnailUrl(), mThumbnailArray.get(i)).delete();
            }
            mThumbnailArray.clear();
        }
    }

    /**
     * Returns the live category map, so a caller's changes affect the list. Categories other than
     * the four shown, such as the LOCAL_ ones, get a new empty map.
     */
    public HashMap<String, ArrayList<DvrFile>> getPlaybackList(DvrFile.Category category) {
        HashMap<String, ArrayList<DvrFile>> ret = new HashMap<>();
        switch (category) {
            case VIDEO:
                ret = mVideoDict;
                break;
            case EVENT:
                ret = mEventDict;
                break;
            case PHOTO:
                ret = mPhotoDict;
                break;
            case TIMELAPSE:
                ret = mTimelapseDict;
                break;
        }
        return ret;
    }

    /**
     * Appends to the flat list and files the entry under its group in the category map, creating
     * the group's list on first use. Other categories go only into the flat list. Order is
     * restored later by sortDvrFile.
     */
    protected void addDvrFile(DvrFile dvrFile) {
        mPlaybackArray.add(dvrFile);
        ArrayList<DvrFile> array;
        switch (dvrFile.category) {
            case VIDEO:
                array = mVideoDict.get(dvrFile.group);
                if (array == null) {
                    array = new ArrayList<>();
                    mVideoDict.put(dvrFile.group, array);
                }
                array.add(dvrFile);
                break;
            case EVENT:
                array = mEventDict.get(dvrFile.group);
                if (array == null) {
                    array = new ArrayList<>();
                    mEventDict.put(dvrFile.group, array);
                }
                array.add(dvrFile);
                break;
            case PHOTO:
                array = mPhotoDict.get(dvrFile.group);
                if (array == null) {
                    array = new ArrayList<>();
                    mPhotoDict.put(dvrFile.group, array);
                }
                array.add(dvrFile);
                break;
            case TIMELAPSE:
                array = mTimelapseDict.get(dvrFile.group);
                if (array == null) {
                    array = new ArrayList<>();
                    mTimelapseDict.put(dvrFile.group, array);
                }
                array.add(dvrFile);
                break;
        }
    }

    /**
     * Removes the entry from the flat list and deletes its side files. The category maps keep
     * their reference to it.
     */
    protected void removeDvrFile(DvrFile dvrFile) {
        //remove from array
        int find = mPlaybackArray.indexOf(dvrFile);
        // Except for UsbDvr, later entries have their index lowered by one to close the gap:
        // removing index 2 from indexes 0 to 4 turns the old 3 and 4 into 2 and 3.
        if (find != -1) {
            if (!(this instanceof UsbDvr)) {
                //reset index
                for (int i = find + 1; i < mPlaybackArray.size(); i++) {
                    mPlaybackArray.get(i).index = mPlaybackArray.get(i).index - 1;
                }
            }
            mPlaybackArray.remove(find);
        }

        // Only a GPStreamDvr keeps a .json side file; its name is dropped from mThumbnailArray
        // before the file is deleted, so clearListData does not try to delete it again.
        if (this instanceof GPStreamDvr && !TextUtils.isEmpty(dvrFile.jsonFilename)) {
            //remove from list
            String name = dvrFile.fullName + SUFFIX_JSON;
            mThumbnailArray.remove(name);
            //delete file
            new File(dvrFile.jsonFilename).delete();
        }

        // The .data thumbnail is removed the same way, but only when a thumbnail path was recorded
        // for this entry.
        if (!TextUtils.isEmpty(dvrFile.thumbnailFilename)) {
            //remove from list
            String name = dvrFile.fullName + SUFFIX_DATA;
            mThumbnailArray.remove(name);
            //delete file
            new File(dvrFile.thumbnailFilename).delete();
        }
    }

    /**
     * Expects the list to be filled by addDvrFile first. It attaches existing local files to each
     * entry, leaves in mThumbnailArray only the side-file names that matched nothing, and then
     * sorts each group newest-first.
     */
    protected void sortDvrFile() {
        // Starts from every name in the thumbnail directory; each name matched below is removed,
        // and the rest are deleted later by clearListData.
        String[] thumnails = getThumbnailUrl().list();
        mThumbnailArray.addAll(Arrays.asList(thumnails));

        // For each entry, a plain file with the expected name is attached by absolute path, while
        // a directory sitting on that name is deleted (File.delete removes only empty
        // directories).
        for (DvrFile f : mPlaybackArray) {

            if (this instanceof GPStreamDvr) {
                String jsonName = f.fullName + SUFFIX_JSON;
                File jsonFilename = new File(getThumbnailUrl(), jsonName);
                if (jsonFilename.exists()) {
                    if (!jsonFilename.isDirectory()) {
                        f.jsonFilename = jsonFilename.getAbsolutePath();
                        mThumbnailArray.remove(jsonName);
                        try {
                            byte[] buff = readFileToByteArray(jsonFilename);
                            String json = new String(buff);
                            JSONObject jobj = new JSONObject(json);
                            // The .json side file holds {"duration": N}, written by
                            // saveDownloadThumbnail; any read or parse error is logged and leaves
                            // duration unchanged.
                            if (jobj.has("duration")) {
                                f.duration = jobj.getInt("duration");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        jsonFilename.delete();
                    }
                }
            }

            String dataName = f.fullName + SUFFIX_DATA;
            File thumbnailFilename = new File(getThumbnailUrl(), dataName);
            if (thumbnailFilename.exists()) {
                if (!thumbnailFilename.isDirectory()) {
                    f.thumbnailFilename = thumbnailFilename.getAbsolutePath();
                    mThumbnailArray.remove(dataName);
                } else {
                    thumbnailFilename.delete();
                }
            }

            // A file already downloaded into mLocalUrl under fullName is recognised here, which is
            // how downloads survive a list reload.
            File fileFilename = new File(mLocalUrl, f.fullName);
            if (fileFilename.exists()) {
                if (!fileFilename.isDirectory()) {
                    f.fileFilename = fileFilename.getAbsolutePath();
                } else {
                    fileFilename.delete();
                }
            }
        }

        for (String key : mVideoDict.keySet()) {
            ArrayList<DvrFile> array = mVideoDict.get(key);
            // EEDvr sorts by datetime without its last character, followed by displayName,
            // comparing rhs against lhs so larger keys come first. datetime "1230" with
            // displayName "N" gives the key "123N". An empty datetime makes substring throw.
            if (this instanceof EEDvr) {
                Collections.sort(array, new Comparator<DvrFile>() {
                    @Override
                    public int compare(DvrFile lhs, DvrFile rhs) {
                        String part1 = rhs.datetime.substring(0, rhs.datetime.length() - 1) + rhs.displayName;
                        String part2 = lhs.datetime.substring(0, lhs.datetime.length() - 1) + lhs.displayName;
                        return part1.compareTo(part2);
                    }
                });
            } else {
                // Other types sort descending by DvrFile's own natural order, so DvrFile must be
                // Comparable for this call.
                Collections.sort(array, Collections.reverseOrder());
            }
        }

        for (String key : mEventDict.keySet()) {
            ArrayList<DvrFile> array = mEventDict.get(key);
            if (this instanceof EEDvr) {
                Collections.sort(array, new Comparator<DvrFile>() {
                    @Override
                    public int compare(DvrFile lhs, DvrFile rhs) {
                        String part1 = rhs.datetime.substring(0, rhs.datetime.length() - 1) + rhs.displayName;
                        String part2 = lhs.datetime.substring(0, lhs.datetime.length() - 1) + lhs.displayName;
                        return part1.compareTo(part2);
                    }
                });
            } else {
                Collections.sort(array, Collections.reverseOrder());
            }
        }

        for (String key : mPhotoDict.keySet()) {
            ArrayList<DvrFile> array = mPhotoDict.get(key);
            if (this instanceof EEDvr) {
                Collections.sort(array, new Comparator<DvrFile>() {
                    @Override
                    public int compare(DvrFile lhs, DvrFile rhs) {
                        String part1 = rhs.datetime.substring(0, rhs.datetime.length() - 1) + rhs.displayName;
                        String part2 = lhs.datetime.substring(0, lhs.datetime.length() - 1) + lhs.displayName;
                        return part1.compareTo(part2);
                    }
                });
            } else {
                Collections.sort(array, Collections.reverseOrder());
            }
        }

        for (String key : mTimelapseDict.keySet()) {
            ArrayList<DvrFile> array = mTimelapseDict.get(key);
            if (this instanceof EEDvr) {
                Collections.sort(array, new Comparator<DvrFile>() {
                    @Override
                    public int compare(DvrFile lhs, DvrFile rhs) {
                        String part1 = rhs.datetime.substring(0, rhs.datetime.length() - 1) + rhs.displayName;
                        String part2 = lhs.datetime.substring(0, lhs.datetime.length() - 1) + lhs.displayName;
                        return part1.compareTo(part2);
                    }
                });
            } else {
                Collections.sort(array, Collections.reverseOrder());
            }
        }
    }

    /**
     * Moves a downloaded thumbnail from a temporary path into Thumbnail/<fullName>.data; for
     * fullName "A.MP4" the target is "A.MP4.data". A GPStreamDvr also writes A.MP4.json holding
     * the entry's duration, so sortDvrFile can restore it after a reload.
     */
    protected void saveDownloadThumbnail(DvrFile dvrFile, String srcFilename) {
        File src = new File(srcFilename);

        if (this instanceof GPStreamDvr) {
            //add json file
            String jsonName = dvrFile.fullName + SUFFIX_JSON;
            File dst = new File(getThumbnailUrl(), jsonName);
            // Any old .json file is removed first; a failure while writing the new one is logged
            // and leaves jsonFilename unset.
            if (dst.exists()) {
                dst.delete();
            }
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("duration", dvrFile.duration);
                byte[] buff = jobj.toString().getBytes();
                writeByteArrayToFile(dst, buff);
                dvrFile.jsonFilename = dst.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //add thumbnail file
        File dst = new File(getThumbnailUrl(), dvrFile.fullName + SUFFIX_DATA);
        // Nothing happens for the .data file when the temporary file is missing; otherwise any old
        // target is deleted so renameTo can take its place.
        if (src.exists()) {
            if (dst.exists()) {
                //delete old
                dst.delete();
            }
            //rename
            src.renameTo(dst);
            dvrFile.thumbnailFilename = dst.getAbsolutePath();
        }
    }

    /**
     * Moves a downloaded file from its temporary path to mLocalUrl/<fullName> and records the new
     * path. Nothing happens when the temporary file does not exist.
     */
    protected void saveDownloadFile(DvrFile dvrFile, String srcFilename) {
        File src = new File(srcFilename);
        File dst = new File(mLocalUrl, dvrFile.fullName);
        if (src.exists()) {
            if (dst.exists()) {
                //delete old
                dst.delete();
            }
            //rename
            src.renameTo(dst);
            dvrFile.fileFilename = dst.getAbsolutePath();
            // copy the side files next to the downloaded file
            if (this instanceof GPStreamDvr && !TextUtils.isEmpty(dvrFile.jsonFilename)) {
                // The side files are copied rather than moved, so the thumbnail directory keeps
                // its copy for the playback list while the download directory gets its own.
                String jsonName = dvrFile.fullName + SUFFIX_JSON;
                src = new File(getThumbnailUrl(), jsonName);
                dst = new File(mLocalUrl, jsonName);
                try {
                    copy(src, dst);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(dvrFile.thumbnailFilename)) {
                String dataName = dvrFile.fullName + SUFFIX_DATA;
                src = new File(getThumbnailUrl(), dataName);
                dst = new File(mLocalUrl, dataName);
                try {
                    copy(src, dst);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //DvrManager清单j监听才复制
            if (DvrManager.getInstance().isLocalsLoaded()) {
                // The local entry is a new DvrFile copying the fields one by one, so changes to
                // the device entry do not reach the local list.
                DvrFile localFile = new DvrFile();
                localFile.name = dvrFile.name;
                localFile.fullName = dvrFile.fullName;
                localFile.displayName = dvrFile.displayName;
                localFile.typeName = dvrFile.typeName;
                localFile.datetime = dvrFile.datetime;
                localFile.displayDate = dvrFile.displayDate;
                localFile.displayTime = dvrFile.displayTime;
                localFile.group = dvrFile.group;
                localFile.duration = dvrFile.duration;
                localFile.fileFilename = dvrFile.fileFilename;
                localFile.thumbnailFilename = dvrFile.thumbnailFilename;
                localFile.jsonFilename = dvrFile.jsonFilename;

                // VIDEO and TIMELAPSE both map to LOCAL_VIDEO, EVENT to LOCAL_EVENT and PHOTO to
                // LOCAL_PHOTO; any other category leaves the new object's default.
                if (dvrFile.category == DvrFile.Category.VIDEO || dvrFile.category == DvrFile.Category.TIMELAPSE) {
                    localFile.category = DvrFile.Category.LOCAL_VIDEO;
                } else if (dvrFile.category == DvrFile.Category.EVENT) {
                    localFile.category = DvrFile.Category.LOCAL_EVENT;
                } else if (dvrFile.category == DvrFile.Category.PHOTO) {
                    localFile.category = DvrFile.Category.LOCAL_PHOTO;
                }

                DvrManager.getInstance().addAndSortLocals(localFile);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DvrMsg.DESTORY:
                // Quits the worker Looper, which discards messages still queued, including a
                // pending delayed HELLO; DvrHandler.run then clears its references.
                Looper.myLooper().quit();
                break;

            case DvrMsg.HELLO:
                handleHello();
                break;

            case DvrMsg.CONNECT:
                handleConnect((String) msg.obj);
                // The flag is cleared only after handleConnect returns, so connect() calls made
                // while the connect runs are ignored; the storage root is switched only when the
                // connect succeeded.
                isConnecting = false;
                if (isConnected()) {
                    createLocalUrl();
                }
                break;

            case DvrMsg.DISCONNECT:
                handleDisconnect();
                isDisconnecting = false;
                break;

            case DvrMsg.START_PREVIEW:
                handleStartPreview();
                // The attached and detached callbacks are posted after the hook returns, whatever
                // the hook did.
                callbackAny(DvrCallbackMsg.ON_PREVIEW_ATTACHED_CALLBACK);
                break;

            case DvrMsg.STOP_PREVIEW:
                handleStopPreview();
                callbackAny(DvrCallbackMsg.ON_PREVIEW_DETACHED_CALLBACK);
                break;

            case DvrMsg.CHANGE_POSITION:
                handleChangePosition(((Integer) msg.obj).intValue());
                break;

            case DvrMsg.START_RECORD:
                handleStarRecord();
                break;

            case DvrMsg.STOP_RECORD:
                handleStopRecord();
                break;

            case DvrMsg.EVENT_RECORD:
                handleEventRecord();
                break;

            case DvrMsg.SNAPSHOT:
                handleSnapshot();
                break;

            case DvrMsg.AUDIO_OFF:
                handleAudioOff();
                break;

            case DvrMsg.AUDIO_ON:
                handleAudioOn();
                break;

            case DvrMsg.ADJUST_BRIGHTNESS:
                handleAdjustBrightness(((Integer) msg.obj).intValue());
                break;

            case DvrMsg.FORMAT_TF_CARD:
                handleFormatTFCard();
                break;

            case DvrMsg.LOAD_SETTINGS:
                handleLoadSettings();
                break;

            case DvrMsg.EXIT_SETTINGS:
                handleExitSettings();
                break;

            case DvrMsg.POST_SETTING:
                handlePostSetting((DvrSetting) msg.obj);
                break;

            case DvrMsg.LOAD_PLAYBACK_LIST:
                handleLoadPlaybackList();
                break;

            case DvrMsg.EXIT_PLAYBACK_LIST:
                handleExitPlaybackList();
                break;

            case DvrMsg.DOWNLOAD_THUMBNAIL:
                handleDownloadThumbnail(msg.obj);
                break;

            case DvrMsg.DOWNLOAD_THUMBNAIL_CANCEL:
                handleDownloadThumbnailCancel();
                break;

            case DvrMsg.DOWNLOAD_FILE:
                handleDownloadFile(msg.obj);
                break;

            case DvrMsg.DOWNLOAD_FILE_CANCEL:
                handleDownloadFileCancel();
                break;

            case DvrMsg.DELETE_FILE:
                handleDeleteFile(msg.obj);
                break;

            case DvrMsg.DELETE_FILE_CANCEL:
                handleDeleteFileCancel();
                break;

            case DvrMsg.START_PLAYBACK:
                handleStartPlayback((DvrFile) msg.obj);
                break;
            case DvrMsg.STOP_PLAYBACK:
                handleStopPlayback();
                break;
            case DvrMsg.PAUSE_PLAYBACK:
                handlePausePlayback();
                break;
            case DvrMsg.RESTART_PLAYBACK:
                handleRestartPlayback();
                break;
            case DvrMsg.SEEK_PLAYBACK:
                handleSeekPlayback((Integer) msg.obj);
                break;

        }
    }

    protected void callbackAny(int msg, EventState state, Object obj) {
        // The EventMessage carries the same code as msg.what. Routing uses msg.what, while the
        // dispatch switches read event.code. Posting through mHandler means every AbstractDvrCallback
        // method runs on the main thread, never on the worker looper.
        mHandler.sendMessage(mHandler.obtainMessage(msg, EventMessage.create(msg, state, obj)));
    }

    /**
     * Sends state BASE with a null payload, so it is delivered only for base-family codes; a
     * control-family code sent this way is dropped by mHandler.
     */
    protected void callbackAny(int msg) {
        callbackAny(msg, EventState.BASE, null);
    }

    /**
     * Schedules a HELLO on the worker after delayMs; sendEmptyMessageDelayed does not merge
     * messages, so each call queues its own HELLO.
     */
    protected void hello(long delayMs) {
        sendEmptyMessageDelayed(DvrMsg.HELLO, delayMs);
    }

    protected void handleHello() {
    }

    /**
     * Queued behind earlier requests, so those run before the Looper quits.
     */
    @Override
    public void destroy() {
        sendEmptyMessage(DvrMsg.DESTORY);
    }

    protected void handleConnect(String content) {
    }

    @Override
    public void connect(String hint) {
        // Connects only from DISCONNECTED and only when no connect is pending. The three running
        // flags are cleared and waiters are woken first, so a worker stuck in timeout() gives up
        // before CONNECT is handled; the hint is passed to handleConnect as a String.
        if (isDisconnected() && !isConnecting) {
            isConnecting = true;
            isDownloadThumbnailRunning = false;
            isDownloadFileRunning = false;
            isDeleteFileRunning = false;
            signal();
            sendMessage(obtainMessage(DvrMsg.CONNECT, hint));
        }
    }


    protected void handleDisconnect() {
    }

    @Override
    public void disconnect() {
        // Mirrors connect: it needs a connected state and no pending disconnect, and it wakes
        // waiting workers before DISCONNECT is queued.
        if (isConnected() && !isDisconnecting) {
            isDisconnecting = true;
            isDownloadThumbnailRunning = false;
            isDownloadFileRunning = false;
            isDeleteFileRunning = false;
            signal();
            sendEmptyMessage(DvrMsg.DISCONNECT);
        }
    }

    @Override
    public boolean isConnected() {
        // Every state whose rawValue is at least CONNECTED's counts as connected, so the order of
        // DvrState values matters here.
        if (mDvrState.rawValue >= DvrState.CONNECTED.rawValue) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDisconnected() {
        if (mDvrState.rawValue == DvrState.DISCONNECTED.rawValue) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isInitialized() {
        // Returns false while a disconnect is pending even if the state is still high, which
        // blocks new control requests during teardown.
        if (isDisconnecting) {
            return false;
        }
        if (mDvrState.rawValue >= DvrState.INITIALIZED.rawValue) {
            return true;
        }
        return false;

    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String getPasswd() {
        return mPasswd;
    }

    @Override
    public String getDescribe() {
        return mDescribe;
    }

    @Override
    public boolean isMultiple() {
        // Exact match on the whole describe string, unlike the Model prefix checks.
        return "WIFI_Dual_Demo".equals(mDescribe);
    }

    @Override
    public boolean isVideoName(String name) {
        // Classifies by file-name prefix; a null name throws NullPointerException.
        if (name.startsWith("MOV") || name.startsWith("TOV")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEventName(String name) {
        if (name.startsWith("LOC")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPhotoName(String name) {
        if (name.startsWith("PIC")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAudioInPreview() {
        // Preview carries audio unless describe starts with TX19 or TX18; an empty describe
        // returns true.
        return !Model.isTX19(mDescribe) && !Model.isTX18(mDescribe);
    }

    @Override
    public int getWidth() {
        // A size of 0 means none was reported, so the 16:9 defaults are returned.
        return mWidth == 0 ? DEFAULT_WIDTH : mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight == 0 ? DEFAULT_HEIGHT : mHeight;
    }

    @Override
    public DvrState getDvrState() {
        return mDvrState;
    }

    @Override
    public DvrStatus getDvrStatus() {
        return mDvrStatus;
    }

    @Override
    public boolean isDvrStatusSync() {
        // Compares the status code to 0, matching its reset value in resetDvr.
        return mDvrStatusCode != 0;
    }

    protected void handleStartPreview() {
    }

    protected void handleStopPreview() {
    }

    @Override
    public View createPreview() {
        // Returns null by default, meaning this type supplies no preview view.
        return null;
    }

    @Override
    public void destroyPreview() {
    }

    @Override
    public void attachedPreview(View videoView) {
    }

    @Override
    public void detachedPreview() {
    }

    @Override
    public void startPreview() {
        // Unlike the control commands, preview requests post no WAITING event; the attached or
        // detached callback follows once the worker handles the message.
        if (isInitialized()) {
            sendEmptyMessage(DvrMsg.START_PREVIEW);
        }
    }

    @Override
    public void stopPreview() {
        if (isInitialized()) {
            sendEmptyMessage(DvrMsg.STOP_PREVIEW);
        }
    }

    protected void handleChangePosition(int position) {
    }

    @Override
    public void changePosition(int position) {
        // Posts WAITING with code 32768 + 5 = 32773, then queues the work; handleMessageOnCtrl
        // masks 32773 back to 5 and has no callback for it, so the event is dropped there.
        if (isInitialized()) {
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.CHANGE_POSITION, EventState.WAITING, "");
            sendMessage(obtainMessage(DvrMsg.CHANGE_POSITION, Integer.valueOf(position)));
        }
    }

    protected void handleStarRecord() {
    }

    @Override
    public void startRecord() {
        // Posts WAITING first, then queues the work, so onStartRecord hears WAITING before any
        // result the worker posts.
        if (isInitialized()) {
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.START_RECORD, EventState.WAITING, "");
            sendEmptyMessage(DvrMsg.START_RECORD);
        }
    }

    protected void handleStopRecord() {
    }

    @Override
    public void stopRecord() {
        if (isInitialized()) {
            // Same pattern as startRecord, reported through onStopRecord.
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.STOP_RECORD, EventState.WAITING, "");
            sendEmptyMessage(DvrMsg.STOP_RECORD);
        }
    }

    protected void handleEventRecord() {
    }

    @Override
    public void eventRecord() {
        if (isInitialized()) {
            // Same pattern, reported through onEventRecord.
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.EVENT_RECORD, EventState.WAITING, "");
            sendEmptyMessage(DvrMsg.EVENT_RECORD);
        }
    }

    protected void handleSnapshot() {
    }

    @Override
    public void snapshot() {
        if (isInitialized()) {
            // Same pattern, reported through onSnapshot.
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.SNAPSHOT, EventState.WAITING, "");
            sendEmptyMessage(DvrMsg.SNAPSHOT);
        }
    }

    protected void handleAudioOff() {
    }

    @Override
    public void audioOff() {
        if (isInitialized()) {
            // Same pattern, reported through onAudioOff; audioOn below uses onAudioOn.
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.AUDIO_OFF, EventState.WAITING, "");
            sendEmptyMessage(DvrMsg.AUDIO_OFF);
        }
    }

    protected void handleAudioOn() {
    }

    @Override
    public void audioOn() {
        if (isInitialized()) {
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.AUDIO_ON, EventState.WAITING, "");
            sendEmptyMessage(DvrMsg.AUDIO_ON);
        }
    }

    protected void handleAdjustBrightness(int brightness) {
    }

    @Override
    public void adjustBrightness(int brightness) {
        if (isInitialized()) {
            // The WAITING event for brightness reaches no callback, because handleMessageOnCtrl
            // has an empty case for it; the value travels to the worker boxed as an Integer.
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.ADJUST_BRIGHTNESS, EventState.WAITING, "");
            sendMessage(obtainMessage(DvrMsg.ADJUST_BRIGHTNESS, Integer.valueOf(brightness)));
        }
    }

    protected void handleFormatTFCard() {
    }

    @Override
    public void formatTFCard() {
        if (isInitialized()) {
            // As with brightness, the WAITING event for formatting reaches no callback.
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.FORMAT_TF_CARD, EventState.WAITING, "");
            sendEmptyMessage(DvrMsg.FORMAT_TF_CARD);
        }
    }

    @Override
    public HashMap<DvrSetting.Option, ArrayList<DvrSetting>> initSettings() {
        // Returns the live map, so callers see later loads and any changes they make affect
        // findSettings.
        return mSettingsDict;
    }

    @Override
    public boolean isFormatTFCard(DvrSetting setting) {
        return false;
    }

    @Override
    public boolean isModifySSID(DvrSetting setting) {
        return false;
    }

    @Override
    public boolean isModifyPasswd(DvrSetting setting) {
        return false;
    }

    @Override
    public boolean isRestoreFactorySettings(DvrSetting setting) {
        return false;
    }

    /**
     * Returns the first setting with this cmd while walking the HashMap, whose iteration order is
     * unspecified. If two options hold the same cmd, which one wins is not fixed. Returns null
     * when nothing matches.
     */
    @Override
    public DvrSetting findSettings(int cmd) {
        Iterator iterator = mSettingsDict.keySet().iterator();
        while (iterator.hasNext()) {
            DvrSetting.Option option = (DvrSetting.Option) iterator.next();
            ArrayList<DvrSetting> array = mSettingsDict.get(option);
            for (DvrSetting setting : array) {
                if (setting.cmd == cmd) {
                    return setting;
                }
            }
        }
        return null;
    }

    @Override
    public DvrSetting findSettings(int cmd, List<DvrSetting> array) {
        // Returns the first match in list order, or null; a null list throws NullPointerException.
        for (DvrSetting setting : array) {
            if (setting.cmd == cmd) {
                return setting;
            }
        }
        return null;
    }

    protected void handleLoadSettings() {
    }

    @Override
    public void loadSettings() {
        // Allowed once initialized and while the state is no higher than IN_SETTINGS, so a reload
        // from inside settings is accepted. The running flag is set before the message is queued,
        // so the worker sees it set.
        if (isInitialized() && mDvrState.rawValue <= DvrState.IN_SETTINGS.rawValue) {
            isSettingsRunning = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_SETTINGS, EventState.WAITING, "");
            sendEmptyMessage(DvrMsg.LOAD_SETTINGS);
        }
    }

    protected void handleExitSettings() {
    }

    @Override
    public void exitSettings() {
        // Accepted only in exactly IN_SETTINGS. Clearing the flag and signalling before queuing
        // lets a worker waiting during a load return before EXIT_SETTINGS is handled.
        if (mDvrState == DvrState.IN_SETTINGS) {
            isSettingsRunning = false;
            signal();
            sendEmptyMessage(DvrMsg.EXIT_SETTINGS);
        }
    }

    @Override
    public boolean isSettingsLoaded() {
        return mIsSettingsLoaded;
    }

    protected void handlePostSetting(DvrSetting setting) {
    }

    @Override
    public void postSetting(DvrSetting setting) {
        if (mDvrState == DvrState.IN_SETTINGS) {
            // The setting itself rides on the WAITING event, so onPostSetting receives the object
            // being changed.
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, EventState.WAITING, setting);
            sendMessage(obtainMessage(DvrMsg.POST_SETTING, setting));
        }
    }

    protected void handleLoadPlaybackList() {
    }

    @Override
    public void loadPlaybackList() {
        // Accepted only below IN_PLAYBACK_LIST, so a second load while the list is open is
        // ignored; leftover transfer flags are cleared first.
        if (isInitialized() && mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDownloadThumbnailRunning = false;
            isDownloadFileRunning = false;
            isDeleteFileRunning = false;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, EventState.WAITING, null);
            sendEmptyMessage(DvrMsg.LOAD_PLAYBACK_LIST);
        }
    }

    protected void handleExitPlaybackList() {
    }

    @Override
    public void exitPlaybackList() {
        // Clears all transfer flags and wakes waiting workers before queuing the exit, so running
        // downloads or deletes can stop first.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDownloadThumbnailRunning = false;
            isDownloadFileRunning = false;
            isDeleteFileRunning = false;
            signal();
            sendEmptyMessage(DvrMsg.EXIT_PLAYBACK_LIST);
        }
    }

    @Override
    public boolean isPlaybackListLoaded() {
        return mIsPlaybackListLoaded;
    }

    protected void handleDownloadThumbnail(Object obj) {
    }

    @Override
    public void downloadThumbnail(DvrFile dvrFile) {
        // The single-file and list overloads use the same message code; handleDownloadThumbnail
        // receives an Object and must check whether it is one DvrFile or a list.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDownloadThumbnailRunning = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, EventState.WAITING, "");
            sendMessage(obtainMessage(DvrMsg.DOWNLOAD_THUMBNAIL, dvrFile));
        }
    }

    @Override
    public void downloadThumbnail(ArrayList<DvrFile> dvrFiles) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDownloadThumbnailRunning = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, EventState.WAITING, "");
            sendMessage(obtainMessage(DvrMsg.DOWNLOAD_THUMBNAIL, dvrFiles));
        }
    }

    protected void handleDownloadThumbnailCancel() {
    }

    @Override
    public void downloadThumbnailCancel() {
        // Clears the flag and signals before queuing, so a worker looping on the flag can stop
        // before the cancel message runs.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDownloadThumbnailRunning = false;
            signal();
            sendEmptyMessage(DvrMsg.DOWNLOAD_THUMBNAIL_CANCEL);
        }
    }

    @Override
    public boolean isDownloadThumbnail() {
        return isDownloadThumbnailRunning;
    }

    protected void handleDownloadFile(Object obj) {
    }

    @Override
    public void downloadFile(DvrFile dvrFile) {
        // Same dispatch as the thumbnail download: one code for both overloads, with the payload
        // type telling them apart.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDownloadFileRunning = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, EventState.WAITING, "");
            sendMessage(obtainMessage(DvrMsg.DOWNLOAD_FILE, dvrFile));
        }
    }

    @Override
    public void downloadFile(ArrayList<DvrFile> dvrFiles) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDownloadFileRunning = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, EventState.WAITING, "");
            sendMessage(obtainMessage(DvrMsg.DOWNLOAD_FILE, dvrFiles));
        }
    }

    protected void handleDownloadFileCancel() {
    }

    @Override
    public void downloadFileCancel() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDownloadFileRunning = false;
            signal();
            sendEmptyMessage(DvrMsg.DOWNLOAD_FILE_CANCEL);
        }
    }

    @Override
    public boolean isDownloadFile() {
        return isDownloadFileRunning;
    }

    protected void handleDeleteFile(Object obj) {
    }

    @Override
    public void deleteFile(DvrFile dvrFile) {
        // Delete requests follow the download pattern: set the flag, post WAITING, then queue the
        // file or list.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDeleteFileRunning = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, EventState.WAITING, "");
            sendMessage(obtainMessage(DvrMsg.DELETE_FILE, dvrFile));
        }
    }

    @Override
    public void deleteFile(ArrayList<DvrFile> dvrFiles) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDeleteFileRunning = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, EventState.WAITING, "");
            sendMessage(obtainMessage(DvrMsg.DELETE_FILE, dvrFiles));
        }
    }

    protected void handleDeleteFileCancel() {
    }

    @Override
    public void deleteFileCancel() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            isDeleteFileRunning = false;
            signal();
            sendEmptyMessage(DvrMsg.DELETE_FILE_CANCEL);
        }
    }

    @Override
    public boolean isDeleteFile() {
        return isDeleteFileRunning;
    }

    @Override
    public void insertSelect(DvrFile f) {
        mSelectSet.add(f);
    }

    @Override
    public void removeSelect(DvrFile f) {
        mSelectSet.remove(f);
    }

    @Override
    public boolean hasSelect(DvrFile f) {
        return mSelectSet.contains(f);
    }

    @Override
    public void clearSelect() {
        mSelectSet.clear();
    }

    /**
     * Returns the live set, so changes made by the caller change the selection.
     */
    @Override
    public Set<DvrFile> getSelect() {
        return mSelectSet;
    }

    @Override
    public void clearCacheDir() {
        // For each root, the first pass clears files in Cache while skipping children named Cache
        // or Thumbnail; the second pass clears files in Cache/Thumbnail while keeping children
        // named Thumbnail.
        for (File file : mLocalUrls) {
            File cacheUrl = new File(file, Cache);
            clearDir(cacheUrl, Arrays.asList(Cache, Thumbnail));
            File thumUrl = new File(cacheUrl, Thumbnail);
            clearDir(thumUrl, Arrays.asList(Thumbnail));
        }
    }

    @Override
    public void clearLocalFiles() {
        // Deletes the files under every root, keeping any child named Thumbnail at any depth, so
        // thumbnails survive while downloads and Cache contents go.
        for (File file : mLocalUrls) {
            clearDir(file, Arrays.asList(Thumbnail));
        }
    }

    @Override
    public void startPlayback(DvrFile dvrFile) {
        // Playback requests post no WAITING event; results arrive through the base-family playback
        // callbacks.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            sendMessage(obtainMessage(DvrMsg.START_PLAYBACK, dvrFile));
        }
    }

    @Override
    public void stopPlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            sendMessage(obtainMessage(DvrMsg.STOP_PLAYBACK));
        }
    }

    @Override
    public void pausePlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            sendMessage(obtainMessage(DvrMsg.PAUSE_PLAYBACK));
        }
    }

    @Override
    public void restartPlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            sendMessage(obtainMessage(DvrMsg.RESTART_PLAYBACK));
        }
    }

    @Override
    public void seekPlayback(int time) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // The int is autoboxed to Integer, which handleMessage casts back before calling
            // handleSeekPlayback.
            sendMessage(obtainMessage(DvrMsg.SEEK_PLAYBACK, time));
        }
    }

    @Override
    public String getUrlByDvrFile(DvrFile dvrFile) {
        // Returns the local path set by sortDvrFile or saveDownloadFile; a file that was not
        // downloaded has no path from either.
        return dvrFile.fileFilename;
    }

    /**
     * handleMessage has no case that calls these two hooks.
     */
    protected void handleSendData(Object data) {
    }

    protected void handleRecvData(Object data) {
    }

    protected void handleStartPlayback(DvrFile dvrFile) {
    }

    protected void handleStopPlayback() {
    }

    protected void handlePausePlayback() {
    }

    protected void handleRestartPlayback() {
    }

    protected void handleSeekPlayback(int time) {
    }


    // delivers callbacks on the main thread
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread. A set sign bit selects the base family: ON_CONNECTED is
        // 0x80000002, for example. Otherwise bit 0x8000 selects the control family: a START_RECORD
        // result is 0x8006.
        @Override
        public void handleMessage(Message msg) {
            if ((msg.what & 0x80000000) != 0) {
                if (msg.obj instanceof EventMessage) {
                    EventMessage event = (EventMessage) msg.obj;
                    // A base-family message is delivered only when its state is EventState.BASE. Anything
                    // else with a negative code is dropped silently.
                    if (event.state == EventState.BASE) {
                        handleMessageOnBase(event);
                        return;
                    }
                }
            } else if ((msg.what & 0x8000) != 0) {
                if (msg.obj instanceof EventMessage) {
                    EventMessage event = (EventMessage) msg.obj;
                    // A control-family message is delivered only when its state is not EventState.BASE, for
                    // example WAITING, SUCCESS or FAILURE. Codes with neither bit set, and objects
                    // that are not EventMessage, fall through and are ignored.
                    if (event.state != EventState.BASE) {
                        handleMessageOnCtrl(event);
                        return;
                    }
                }
            }
        }
    };

    private void handleMessageOnBase(EventMessage msg) {
        // The casts fix the payload contract: ON_INITIALIZED needs a Boolean, ON_PREVIEW_RUNNING
        // an Integer, and ON_PLAYBACK_TIME a HashMap with "duration" and "position" keys; a
        // missing key passes null.
        switch (msg.code) {
            case DvrCallbackMsg.ON_UNCONNECTED_CALLBACK:
                if (mCallback != null) {
                    mCallback.onUnconnected(this);
                }
                break;
            case DvrCallbackMsg.ON_CONNECTING_CALLBACK:
                if (mCallback != null) {
                    mCallback.onConnecting(this);
                }
                break;
            case DvrCallbackMsg.ON_CONNECTED_CALLBACK:
                if (mCallback != null) {
                    mCallback.onConnected(this);
                }
                break;
            case DvrCallbackMsg.ON_DISCONNECTING_CALLBACK:
                if (mCallback != null) {
                    mCallback.onDisconnecting(this);
                }
                break;
            case DvrCallbackMsg.ON_DISCONNECTED_CALLBACK:
                if (mCallback != null) {
                    mCallback.onDisconnected(this);
                }
                break;
            case DvrCallbackMsg.ON_INITIALIZED_CALLBACK:
                if (mCallback != null) {
                    mCallback.onInitialized(this, (Boolean) msg.obj);
                }
                break;
            case DvrCallbackMsg.ON_PREVIEW_ATTACHED_CALLBACK:
                if (mCallback != null) {
                    mCallback.onPreviewAttached(this);
                }
                break;
            case DvrCallbackMsg.ON_PREVIEW_DETACHED_CALLBACK:
                if (mCallback != null) {
                    mCallback.onPreviewDetached(this);
                }
                break;
            case DvrCallbackMsg.ON_PREVIEW_RUNNING_CALLBACK:
                if (mCallback != null) {
                    mCallback.onPreviewRunning(this, (Integer) msg.obj);
                }
                break;
            case DvrCallbackMsg.ON_DVR_STATUS_CALLBACK:
                if (mCallback != null) {
                    mCallback.onDvrStatus(this);
                }
                break;
            case DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK:
                if (mCallback != null) {
                    HashMap<String, Integer> m = (HashMap<String, Integer>) msg.obj;
                    Integer duration = m.get("duration");
                    Integer positon = m.get("position");
                    // Note the argument order: position first, then duration.
                    mCallback.onPlaybackTime(this, positon, duration);
                }
                break;
            case DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK:
                if (mCallback != null) {
                    mCallback.onPlaybackStared(this);
                }
                break;
            case DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK:
                if (mCallback != null) {
                    mCallback.onPlaybackStopped(this);
                }
                break;
            case DvrCallbackMsg.ON_PLAYBACK_PAUSED_CALLBACK:
                if (mCallback != null) {
                    mCallback.onPlaybackPaused(this);
                }
                break;
            case DvrCallbackMsg.ON_PLAYBACK_CACHING_CALLBACK:
                if (mCallback != null) {
                    mCallback.onPlaybackCaching(this);
                }
                break;
        }
    }

    private void handleMessageOnCtrl(EventMessage msg) {
        // Strips bit 15 to recover the DvrMsg code: 0x8006 & 0x7FFF = 6, which is START_RECORD.
        // CHANGE_POSITION, ADJUST_BRIGHTNESS and FORMAT_TF_CARD have empty cases, and codes with
        // no case are dropped.
        switch (msg.code & DvrCallbackMsg.ON_CTRL) {
            case DvrMsg.CHANGE_POSITION:
                break;

            case DvrMsg.START_RECORD:
                if (mCallback != null) {
                    mCallback.onStartRecord(this, msg.state);
                }
                break;

            case DvrMsg.STOP_RECORD:
                if (mCallback != null) {
                    mCallback.onStopRecord(this, msg.state);
                }
                break;

            case DvrMsg.EVENT_RECORD:
                if (mCallback != null) {
                    mCallback.onEventRecord(this, msg.state);
                }
                break;

            case DvrMsg.SNAPSHOT:
                if (mCallback != null) {
                    mCallback.onSnapshot(this, msg.state);
                }
                break;

            case DvrMsg.AUDIO_OFF:
                if (mCallback != null) {
                    mCallback.onAudioOff(this, msg.state);
                }
                break;

            case DvrMsg.AUDIO_ON:
                if (mCallback != null) {
                    mCallback.onAudioOn(this, msg.state);
                }
                break;

            case DvrMsg.ADJUST_BRIGHTNESS:
                break;

            case DvrMsg.FORMAT_TF_CARD:
                break;

            case DvrMsg.LOAD_SETTINGS:
                if (mCallback != null) {
                    mCallback.onLoadSettings(this, msg.state);
                }
                break;

            case DvrMsg.POST_SETTING:
                if (mCallback != null) {
                    // Post, thumbnail-download and delete results also pass the payload, so the
                    // listener can tell which file or setting the state refers to.
                    mCallback.onPostSetting(this, msg.state, msg.obj);
                }
                break;

            case DvrMsg.LOAD_PLAYBACK_LIST:
                if (mCallback != null) {
                    mCallback.onLoadPlaybackList(this, msg.state);
                }
                break;

            case DvrMsg.DOWNLOAD_THUMBNAIL:
                if (mCallback != null) {
                    mCallback.onDownloadThumbnail(this, msg.state, msg.obj);
                }
                break;

            case DvrMsg.DOWNLOAD_FILE:
                if (mCallback != null) {
                    mCallback.onDownloadFile(this, msg.state, msg.obj);
                }
                break;

            case DvrMsg.DELETE_FILE:
                if (mCallback != null) {
                    mCallback.onDeleteFile(this, msg.state, msg.obj);
                }
                break;
        }
    }

    /**
     * Maps a message or callback code to its constant name for log output; unmatched codes return
     * an empty string.
     */
    private static String msgToString(int msg) {
        switch (msg) {
            // handler messages
            case DvrMsg.DESTORY:
                return "DESTORY";
            case DvrMsg.HELLO:
                return "HELLO";
            case DvrMsg.CONNECT:
                return "CONNECT";
            case DvrMsg.DISCONNECT:
                return "DISCONNECT";
            case DvrMsg.START_PREVIEW:
                return "START_PREVIEW";
            case DvrMsg.STOP_PREVIEW:
                return "STOP_PREVIEW";
            case DvrMsg.CHANGE_POSITION:
                return "CHANGE_POSITION";
            case DvrMsg.START_RECORD:
                return "START_RECORD";
            case DvrMsg.STOP_RECORD:
                return "STOP_RECORD";
            case DvrMsg.EVENT_RECORD:
                return "EVENT_RECORD";
            case DvrMsg.SNAPSHOT:
                return "SNAPSHOT";
            case DvrMsg.AUDIO_OFF:
                return "AUDIO_OFF";
            case DvrMsg.AUDIO_ON:
                return "AUDIO_ON";
            case DvrMsg.ADJUST_BRIGHTNESS:
                return "ADJUST_BRIGHTNESS";
            case DvrMsg.FORMAT_TF_CARD:
                return "FORMAT_TF_CARD";
            case DvrMsg.LOAD_SETTINGS:
                return "LOAD_SETTINGS";
            case DvrMsg.EXIT_SETTINGS:
                return "EXIT_SETTINGS";
            case DvrMsg.POST_SETTING:
                return "POST_SETTING";
            case DvrMsg.LOAD_PLAYBACK_LIST:
                return "LOAD_PLAYBACK_LIST";
            case DvrMsg.EXIT_PLAYBACK_LIST:
                return "EXIT_PLAYBACK_LIST";
            case DvrMsg.DOWNLOAD_THUMBNAIL:
                return "DOWNLOAD_THUMBNAIL";
            case DvrMsg.DOWNLOAD_THUMBNAIL_CANCEL:
                return "DOWNLOAD_THUMBNAIL_CANCEL";
            case DvrMsg.DOWNLOAD_FILE:
                return "DOWNLOAD_FILE";
            case DvrMsg.DOWNLOAD_FILE_CANCEL:
                return "DOWNLOAD_FILE_CANCEL";
            case DvrMsg.DELETE_FILE:
                return "DELETE_FILE";
            case DvrMsg.DELETE_FILE_CANCEL:
                return "DELETE_FILE_CANCEL";
            case DvrMsg.START_PLAYBACK:
                return "START_PLAYBACK";
            case DvrMsg.STOP_PLAYBACK:
                return "STOP_PLAYBACK";
            case DvrMsg.PAUSE_PLAYBACK:
                return "PAUSE_PLAYBACK";
            case DvrMsg.RESTART_PLAYBACK:
                return "RESTART_PLAYBACK";
            case DvrMsg.SEEK_PLAYBACK:
                return "SEEK_PLAYBACK";

            case DvrMsg.SEND_DATA:
                return "SEND_DATA";
            case DvrMsg.RECV_DATA:
                return "RECV_DATA";

            // base callbacks
            case DvrCallbackMsg.ON_UNCONNECTED_CALLBACK:
                return "ON_UNCONNECTED_CALLBACK";
            case DvrCallbackMsg.ON_CONNECTING_CALLBACK:
                return "ON_CONNECTING_CALLBACK";
            case DvrCallbackMsg.ON_CONNECTED_CALLBACK:
                return "ON_CONNECTED_CALLBACK";
            case DvrCallbackMsg.ON_DISCONNECTING_CALLBACK:
                return "ON_DISCONNECTING_CALLBACK";
            case DvrCallbackMsg.ON_DISCONNECTED_CALLBACK:
                return "ON_DISCONNECTED_CALLBACK";
            case DvrCallbackMsg.ON_INITIALIZED_CALLBACK:
                return "ON_INITIALIZED_CALLBACK";

            case DvrCallbackMsg.ON_PREVIEW_ATTACHED_CALLBACK:
                return "ON_PREVIEW_ATTACHED_CALLBACK";
            case DvrCallbackMsg.ON_PREVIEW_DETACHED_CALLBACK:
                return "ON_PREVIEW_DETACHED_CALLBACK";
            case DvrCallbackMsg.ON_PREVIEW_RUNNING_CALLBACK:
                return "ON_PREVIEW_RUNNING_CALLBACK";
            case DvrCallbackMsg.ON_DVR_STATUS_CALLBACK:
                return "ON_DVR_STATUS_CALLBACK";
            case DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK:
                return "ON_PLAYBACK_TIME_CALLBACK";
            case DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK:
                return "ON_PLAYBACK_STARTED_CALLBACK";
            case DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK:
                return "ON_PLAYBACK_STOPPED_CALLBACK";
            case DvrCallbackMsg.ON_PLAYBACK_PAUSED_CALLBACK:
                return "ON_PLAYBACK_PAUSED_CALLBACK";
        }
        return "";
    }

    /**
     * Meant to be run on its own thread. run prepares a Looper, builds the AbstractDvr subclass on
     * it so the object's Handler binds there, then loops until DESTORY quits. getDvr lets other
     * threads wait for the instance.
     */
    static final class DvrHandler implements Runnable {
        private Context mContext;
        private AbstractDvrCallback mCallback;
        private Class<? extends AbstractDvr> mClazz;
        private AbstractDvr mDvr;
        private boolean mDone;
        private final Object mSync = new Object();

        public DvrHandler(Context context, AbstractDvrCallback callback, Class<? extends AbstractDvr> clazz) {
            mContext = context;
            mCallback = callback;
            mClazz = clazz;
        }

        /**
         * Blocks until run has tried construction, then returns the instance, or null if
         * construction failed or the wait was interrupted.
         */
        public IDvr getDvr() {
            if (mDvr == null) {
                synchronized (mSync) {
                    if (mDvr == null && !mDone) {
                        try {
                            // This waits only while construction has not been tried, so a caller
                            // arriving after it (built or failed) returns at once without waiting
                            // for a notify that already happened.
                            mSync.wait();
                        } catch (InterruptedException e) {
                            //do nothing
                        }
                    }
                }
            }
            return mDvr;
        }

        @Override
        public void run() {
            MyLog.d(AbstractDvr.TAG, "[" + mClazz.getSimpleName() + "] running");
            // Must come before construction: the new object is a Handler and binds to this
            // thread's Looper while being built.
            Looper.prepare();
            synchronized (mSync) {
                try {
                    try {
                        // Reflection needs a constructor taking exactly (Context,
                        // AbstractDvrCallback); setAccessible lets a protected or private one be
                        // used.
                        Constructor c = mClazz.getDeclaredConstructor(Context.class, AbstractDvrCallback.class);
                        c.setAccessible(true);
                        mDvr = (AbstractDvr) c.newInstance(mContext, mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When reflection throws, the four listed types are built directly; any
                        // other type gets no instance, and its Looper is quit so loop() below
                        // returns at once.
                        if (GPStreamDvr.class.equals(mClazz)) {
                            mDvr = new GPStreamDvr(mContext, mCallback);
                        } else if (GPCamDvr.class.equals(mClazz)) {
                            mDvr = new GPCamDvr(mContext, mCallback);
                        } else if (NetDvr.class.equals(mClazz)) {
                            mDvr = new NetDvr(mContext, mCallback);
                        } else if (UsbDvr.class.equals(mClazz)) {
                            mDvr = new UsbDvr(mContext, mCallback);
                        } else {
                            Looper.myLooper().quit();
                        }
                    }
                } finally {
                    // Set in finally, so waiters are released even when construction throws; mDone
                    // stops later getDvr calls from waiting for a notify that has already
                    // happened.
                    mDone = true;
                    mSync.notifyAll();
                }
            }
            // Blocks here handling messages until DESTORY quits the Looper.
            Looper.loop();
            // Drops the context and callback references once the worker ends.
            mContext = null;
            mCallback = null;
            MyLog.d(AbstractDvr.TAG, "[" + mClazz.getSimpleName() + "] exiting");
        }
    }
}
