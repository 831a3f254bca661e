/*
 * Drives a DVR device through a native library. The constructor creates the native instance with a
 * callback object, registers a receiver for USB permission, attach and detach broadcasts, and
 * builds a UMSDBridge. Connecting by a USB device path asks for permission, blocking on mSync
 * until the receiver answers, then opens the bridge and hands the native side a JSON descriptor.
 * From then on the native side calls back to seek, read and write through the bridge, to read or
 * set the state, to stream PCM audio, and to report events whose JSON is parsed into mStatus,
 * mSetting and the download counters before listeners hear of them.
 */
package com.bd.dvr.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.bd.dvr.api.DvrEvent;
import com.bd.dvr.api.DvrFile;
import com.bd.dvr.api.DvrState;
import com.bd.dvr.api.IDvr;
import com.bd.dvr.api.IPreview;
import com.bd.dvr.api.PreviewParams;
import com.bd.dvr.api.callback.IDvrCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDvr extends AbstractDvr {

    private static final String TAG = "IDvr";
    private static final boolean DEBUG = true;

    static {
        // Loads the JNI library once, when the class is initialized, so the native methods
        // declared below can be bound before any instance calls them.
        System.loadLibrary("mydvr");
    }

    /**
     * Callback handed to nativeCreate so the native side can call back into Java for control
     * events, USB transfers and audio frames.
     */
    private interface NativeDvrCallback {
        // ctrl
        void onLog(int what, String log);
        void onCallback(int what, String json);
        int onGetState();
        void onSetState(int state);
        // usb
        void usbSeek(int position);
        /**
         * Forwards a read request to the bridge, passing size, chunk size and delay through
         * unchanged.
         */
        int usbRead(byte[] data, int size, int chunkSize, int delay);
        void usbWrite(byte[] data, int size);
        // audio
        void onFrame(int sampleRate, int channels, int bits, int mills, byte[] data, int size);
    }

    private interface NativePreviewCallback {
    }

    /**
     * Set by register() and cleared by unregister(); requestPermission reads it.
     */
    private UsbManager mUsbManager;
    private PendingIntent mPendingIntent;

    /**
     * Device picked by requestPermission; it is null unless permission is held, and it is cleared
     * on disconnect, so the receiver then ignores broadcasts for the old device.
     */
    private UsbDevice mUsbDevice;
    private UMSDBridge mBridge;
    /**
     * Created lazily by the first audio frame and released on disconnect.
     */
    private PcmPlayer mPcmPlayer;

    /**
     * Handle returned by nativeCreate; 0 means there is no native instance, and each native call
     * below is skipped while it is 0.
     */
    public long mNativePtr = 0;

    private NativeDvrCallback mNativeDvrCallback = new NativeDvrCallback() {
        @Override
        public void onLog(int what, String log) {
            handleOnLog(what, log);
        }

        @Override
        public void onCallback(int what, String json) {
            // Codes that DvrEvent.isCallback rejects are dropped here rather than dispatched.
            if (DvrEvent.isCallback(what)) {
                handleOnCallback(what, json);
            }
        }

        @Override
        public int onGetState() {
            return getState().value;
        }

        @Override
        public void onSetState(int state) {
            setState(state);
        }

        @Override
        public void usbSeek(int position) {
            // The constructor creates the native instance before mBridge exists, so each USB hook
            // checks for null to cover that window.
            if (mBridge != null) {
                mBridge.seek(position);
            }
        }

        @Override
        public int usbRead(byte[] data, int size, int chunkSize, int delay) {
            if (mBridge != null) {
                return mBridge.read(data, size, chunkSize, delay);
            }
            // With no bridge, the native side is told that 0 was read.
            return 0;
        }

        @Override
        public void usbWrite(byte[] data, int size) {
            if (mBridge != null) {
                mBridge.write(data, size);
            }
        }

        @Override
        public void onFrame(int sampleRate, int channels, int bits, int mills, byte[] data, int size) {
            // The player takes its sample rate from the first frame; later rate changes are
            // handled inside PcmPlayer.onFrame.
            if (mPcmPlayer == null) {
                mPcmPlayer = new PcmPlayer(sampleRate);
            }
            mPcmPlayer.onFrame(data, size, sampleRate);
        }
    };

    /**
     * Plays mono 16-bit PCM through a streaming AudioTrack and rebuilds the track whenever the
     * incoming sample rate changes.
     */
    private static final class PcmPlayer {
        private int mSampleRateInHz;
        private AudioTrack mAudioTrack;

        private PcmPlayer(int sampleRateInHz) {
            create(sampleRateInHz);
        }

        private void create(int sampleRateInHz) {
            if (mAudioTrack == null) {
                mSampleRateInHz = sampleRateInHz;
                // The smallest buffer the platform accepts for this rate and format is also used
                // as the track's buffer size.
                int minBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,  mSampleRateInHz,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
                        AudioTrack.MODE_STREAM);
                // Playback starts at once, so data written later in stream mode is played as it
                // arrives.
                mAudioTrack.play();
            }
        }

        /**
         * Stops and releases the track and logs any failure; the finally block always drops the
         * reference so create() can build a new one.
         */
        private void release() {
            if (mAudioTrack != null) {
                try {
                    mAudioTrack.stop();
                    mAudioTrack.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mAudioTrack = null;
                }
            }
            // Resetting the rate to 0 makes the next frame with a non-zero rate differ from it and
            // rebuild the track.
            mSampleRateInHz = 0;
        }

        /**
         * Frames with a zero rate, null data or a size of 0 or less are ignored. For example, with
         * the track at 16000 Hz, a frame at 8000 Hz releases it, creates a new track at 8000 Hz
         * and then writes the frame.
         */
        private void onFrame(byte[] data, int size, int sampleRate) {
            if (sampleRate != 0 && data != null && size > 0) {
                if (mSampleRateInHz != sampleRate) {
                    release();
                    create(sampleRate);
                }
                if (mAudioTrack != null) {
                    // In stream mode this write blocks until the bytes are queued, so the calling
                    // thread is paced by playback.
                    mAudioTrack.write(data, 0, size);
                }
            }
        }
    }

    private static class Preview implements IPreview {

        @Override
        public void addPreview(int channel, Surface handle) {

        }

        @Override
        public void removePreview(int channel) {

        }

        @Override
        public void onFrameData(byte[] data, int size) {

        }

        @Override
        public void destroy() {

        }
    }

    /**
     * The permission action string combines the class name with this instance's hash code, so each
     * instance's receiver answers only its own permission replies. Being a field initializer, it
     * is set before the constructor calls register().
     */
    private final String ACTION_USB_PERMISSION = getClass().getName() + '.' + hashCode();
    /**
     * Each branch acts only when the broadcast's device equals mUsbDevice, and each one wakes any
     * thread waiting on mSync.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null && device.equals(mUsbDevice)) {
                    boolean ret = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (ret) {
                        MyLog.d(TAG, '[' + device.getDeviceName() + "] granted");
                    } else {
                        MyLog.d(TAG, '[' + device.getDeviceName() + "] canceled");
                    }
                    // Granted or denied, the waiter in requestPermission is woken and checks
                    // hasPermission again itself.
                    synchronized (mSync) {
                        mSync.notifyAll();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null && device.equals(mUsbDevice)) {
                    MyLog.d(TAG, '[' + device.getDeviceName() + "] detached");
                    // The bridge is told to exit before disconnect() is requested, and waiters are
                    // then woken so that a pending permission request does not keep blocking for a
                    // device that is gone.
                    if (mBridge != null) {
                        mBridge.exit();
                    }
                    disconnect();
                    synchronized (mSync) {
                        mSync.notifyAll();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null && device.equals(mUsbDevice)) {
                    MyLog.d(TAG, '[' + device.getDeviceName() + "] attached");
                    synchronized (mSync) {
                        mSync.notifyAll();
                    }
                }
            }
        }
    };

    /**
     * Order matters: the native instance exists before the receiver is registered, and the bridge
     * is created last, which is why the callback guards mBridge against null.
     */
    protected MyDvr(Context context, IDvrCallback callback) {
        super(context, callback);

        mNativePtr = nativeCreate(mNativeDvrCallback);

        register();

        mBridge = new UMSDBridge(context);
    }

    /**
     * The DvrHandler runs on a newly started thread, and the returned instance comes from
     * handler.getDvr().
     */
    public static IDvr create(Context context, IDvrCallback callback) {
        AbstractDvr.DvrHandler handler = new AbstractDvr.DvrHandler(context, callback, MyDvr.class);

        Thread thread = new Thread(handler);
        thread.start();

        return handler.getDvr();
    }

    public static IDvr create(Context context) {
        return create(context, null);
    }

    /**
     * Non-negative codes are ignored. A negative one is treated as an error: for example, -5 logs
     * "error: -5" and asks to disconnect.
     */
    private void handleOnLog(int what, String log) {
        if (what >= 0) {
            return;
        }
        MyLog.e(TAG, "error: " + what);
        disconnect();
    }

    /**
     * Maps the code to its enum constant and, for each case, parses the JSON payload into shared
     * fields before notifying listeners; a JSON parse error silently drops the event, except for
     * the playback list.
     */
    private void handleOnCallback(int what, String json) {
        DvrEvent.Callback callback = DvrEvent.Callback.get(what);
        switch (callback) {
            case ON_STATUS_CALLBACK:
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject json_status = new JSONObject(json);
                        // A missing "value" becomes -1, and each missing flag reads as false.
                        mStatus.setValue(json_status.has("value") ? json_status.getInt("value") : -1);
                        mStatus.setMulti(json_status.has("isMulti") && json_status.getBoolean("isMulti"));
                        mStatus.setExtMulti(json_status.has("isExtMulti") && json_status.getBoolean("isExtMulti"));
                        mStatus.setTFExist(json_status.has("isTFExist") && json_status.getBoolean("isTFExist"));
                        mStatus.setTFFull(json_status.has("isTFFull") && json_status.getBoolean("isTFFull"));
                        mStatus.setTFError(json_status.has("isTFError") && json_status.getBoolean("isTFError"));
                        mStatus.setRecoding(json_status.has("isRecording") && json_status.getBoolean("isRecording"));
                        mStatus.setEventRecoding(json_status.has("isEventRecoding") && json_status.getBoolean("isEventRecoding"));
                        mStatus.setAudioEnable(json_status.has("isAudioEnable") && json_status.getBoolean("isAudioEnable"));
                        mStatus.setWifiEnable(json_status.has("isWifiEnable") && json_status.getBoolean("isWifiEnable"));
                        mStatus.setGSensorEnable(json_status.has("isGSensorEnable") && json_status.getBoolean("isGSensorEnable"));
                        // Change detection: listeners are notified only when the hash of mStatus's
                        // text differs from the last one, so repeated identical status reports are
                        // suppressed.
                        int code = mStatus.toString().hashCode();
                        if (mStatusCode != code) {
                            mStatusCode = code;
                            callback(callback);
                        }
                    } catch (JSONException e) {
                    }
                }
                break;
            case ON_SETTING_CALLBACK:
                if (!TextUtils.isEmpty(json)) {
                    MyLog.i(TAG, json);
                    try {
                        JSONObject json_setting = new JSONObject(json);
                        // Missing keys fall back to a record time of 1 and false flags; unlike
                        // status, every parsed setting notifies listeners.
                        mSetting.recordTime = json_setting.has("recordTime") ? json_setting.getInt("recordTime") : 1;
                        mSetting.isAudioEnable = json_setting.has("isAudioEnable") ? json_setting.getBoolean("isAudioEnable") : false;
                        mSetting.isMirrorEnable = json_setting.has("isMirrorEnable") ? json_setting.getBoolean("isMirrorEnable") : false;
                        callback(callback);
                    } catch (JSONException e) {
                    }
                }
                break;
            case ON_DOWNLOAD_FILE_CALLBACK:
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject json_status = new JSONObject(json);
                        // Both counters are overwritten even when their keys are absent; for
                        // example, {"current":0,"total":100} stores 0 and 100 but notifies no one,
                        // because a notification needs both to be non-zero.
                        mDownloadCurrent = json_status.has("current") ? json_status.getInt("current") : 0;
                        mDownloadTotal = json_status.has("total") ? json_status.getInt("total") : 0;
                        if (mDownloadCurrent != 0 && mDownloadTotal != 0) {
                            callback(callback);
                        }
                    } catch (JSONException e) {
                    }
                }
                break;
            case ON_DOWNLOAD_THUMBNAIL_CALLBACK:
                callback(callback);
                break;
            case ON_LOAD_PLAYBACK_CALLBACK:
                // A list is always delivered. It is empty for an empty payload, and if entry three
                // fails to parse, the two entries already added are still passed on.
                List<DvrFile> playback_list = new ArrayList<>();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject json_playback_list = new JSONObject(json);
                        // getJSONArray throws when "list" is absent, which ends parsing and
                        // delivers whatever the list holds.
                        JSONArray array_list = json_playback_list.getJSONArray("list");
                        if (array_list != null && array_list.length() > 0) {
                            for (int i = 0; i < array_list.length(); i++) {
                                DvrFile file = new DvrFile();
                                JSONObject json_file = array_list.getJSONObject(i);
                                file.index = json_file.has("index") ? json_file.getInt("index") : 0;
                                file.name = json_file.has("name") ? json_file.getString("name") : "";
                                file.displayName = json_file.has("displayName") ? json_file.getString("displayName") : "";
                                file.datetime = json_file.has("datetime") ? json_file.getString("datetime") : "";
                                file.displayDate = json_file.has("displayDate") ? json_file.getString("displayDate") : "";
                                file.displayTime = json_file.has("displayTime") ? json_file.getString("displayTime") : "";
                                file.group = json_file.has("group") ? json_file.getString("group") : "";
                                playback_list.add(file);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                callback(callback, playback_list);
                break;
            case ON_GUID_CALLBACK:
                // A null or empty payload is passed on as "", so listeners always receive a
                // string.
                callback(callback, TextUtils.isEmpty(json) ? "" : json);
                break;
            case ON_RESOLUTION_CALLBACK:
                if (!TextUtils.isEmpty(json)) {
                    callback(callback, json);
                }
                break;
            case ON_FIRMWARE_VERSION_CALLBACK:
            case ON_FIRMWARE_EDITION_CALLBACK:
                callback(callback, TextUtils.isEmpty(json) ? "" : json);
                break;
            // Other recognized callbacks are forwarded without a payload.
            default:
                callback(callback);
                break;
        }
    }

    /**
     * Runs only with a context. It obtains the UsbManager, builds the permission PendingIntent,
     * and listens for this instance's permission action plus the system attach and detach
     * broadcasts.
     */
    private void register() {
        if (mContext != null) {
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

            // Android 12 and later require an explicit mutability flag on a PendingIntent; it must
            // be mutable, since the system adds the device and granted extras to the reply, and
            // the app's package keeps it explicit, as Android 14 requires of a mutable one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
            } else {
                mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
            }

            final IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mBroadcastReceiver, filter);
            }
        }
    }

    /**
     * Reverses register(), again only when a context exists.
     */
    private void unregister() {
        if (mContext != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mPendingIntent = null;
            mUsbManager = null;
        }
    }

    /**
     * Resolves the device by name through DeviceUtils. If permission is missing, it requests
     * permission and blocks until the receiver wakes it; afterwards mUsbDevice is kept only if
     * permission is actually held, so callers test it for null.
     */
    private void requestPermission(String dvrName) {
        mUsbDevice = DeviceUtils.getUsbDeviceByName(mContext, dvrName);

        if (mUsbDevice != null) {
            if (!mUsbManager.hasPermission(mUsbDevice)) {
                try {
                    ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0);
                    if (applicationInfo != null) {
                        int flags = applicationInfo.flags;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.w(TAG, e.getMessage());
                } finally {
                    // Permission is checked again before asking, so a grant that arrived in the
                    // meantime skips the request.
                    if (!mUsbManager.hasPermission(mUsbDevice)) {
                        MyLog.d(TAG, '[' + mUsbDevice.getDeviceName() + "] requestPermission");

                        // wait until the permission receiver answers; the request is made while
                        // holding mSync, so its reply cannot notify before the wait begins
                        synchronized (mSync) {
                            mUsbManager.requestPermission(mUsbDevice, mPendingIntent);
                            try {
                                // The wait has no timeout and ends on any notifyAll from the
                                // receiver for this device: a grant, a denial, an attach or a
                                // detach.
                                mSync.wait();
                            } catch (InterruptedException e) {
                                // An interruption is logged and falls through to the permission
                                // check below.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Denied, canceled or interrupted requests all end with no device selected.
            if (!mUsbManager.hasPermission(mUsbDevice)) {
                mUsbDevice = null;
            }
        }
    }

    @Override
    protected void handleDestroy() {
        // Disconnecting first still has a live native pointer for nativeDisconnect. The pointer is
        // then destroyed and zeroed, so later guarded calls become no-ops, and the receiver is
        // removed last.
        handleDisconnect();

        if (mNativePtr != 0) {
            nativeDestroy(mNativePtr);
            mNativePtr = 0;
        }

        unregister();
    }

    /**
     * Builds the connection descriptor passed to nativeConnect. For example, index 2, size 1024
     * and chunk size 512 give {"dvr":<name>,"idx":2,"size":1024,"chunkSize":512}.
     */
    private String json(String dvrName, int dvrSize, int chunkSize) {
        String json = null;

        int dvrIdx = DeviceUtils.getDvrIdx(dvrName);
        if (dvrIdx != -1) {
            try {
                JSONObject object = new JSONObject();
                object.put("dvr", dvrName);
                object.put("idx", dvrIdx);
                object.put("size", dvrSize);
                object.put("chunkSize", chunkSize);
                json = object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // If JSONObject fails, the same fields are assembled by hand, so a known index
                // always yields a descriptor.
                if (TextUtils.isEmpty(json)) {
                    json = "{\"dvr\":\"" + dvrName + "\",\"idx\":" + dvrIdx + ",\"size\":" + dvrSize + ",\"chunkSize\":" + chunkSize + "}";
                }
            }
        } else {
            // no index found: pass the name through unchanged
            json = dvrName;
        }

        return json;
    }

    /**
     * Acts only from the disconnected state and with a non-empty name. A USB device node goes
     * through permission and the bridge; any other absolute path goes to nativeConnect with size
     * and chunk size 0; a name not starting with "/" reaches no connect call at all.
     */
    @Override
    protected void handleConnect(String dvrName) {
        if (!isDisconnected()) {
            return;
        }

        if (TextUtils.isEmpty(dvrName)) {
            return;
        }
        int dvrLength = 0;

        if (dvrName.startsWith("/dev/bus/usb/")) {
            requestPermission(dvrName);

            // The permission is checked again because requestPermission can leave the device null
            // or the request can be denied.
            if (mUsbDevice != null && mUsbManager != null && mUsbManager.hasPermission(mUsbDevice)) {
                if (mBridge != null) {
                    mBridge.open(mUsbDevice);
                    String name = mBridge.getDeviceName();
                    dvrLength = mBridge.getDeviceSize();
                    int chunkSize = mBridge.getChunkSize();
                    // nativeConnect is reached only when the opened bridge reports a non-empty
                    // name and a positive size.
                    if (!TextUtils.isEmpty(name) && dvrLength > 0) {
                        if (mNativePtr != 0) {
                            nativeConnect(mNativePtr, json(name, dvrLength, chunkSize), chunkSize);
                        }
                    }
                }
            }
        } else if (dvrName.startsWith("/")) {
            dvrLength = 0;
            if (mNativePtr != 0) {
                nativeConnect(mNativePtr, json(dvrName, dvrLength, 0), 0);
            }
        }

        // The outcome rests on nativeIsConnected alone. Success sets CONNECTED and notifies
        // listeners; failure closes the bridge opened above and reports unconnected.
        if (mNativePtr != 0 && nativeIsConnected(mNativePtr)) {
            setState(DvrState.CONNECTED);
            callback(DvrEvent.Callback.ON_CONNECTED_CALLBACK);
        } else {
            if (mBridge != null) {
                mBridge.close();
            }
            callback(DvrEvent.Callback.ON_UNCONNECTED_CALLBACK);
        }
    }

    @Override
    protected void handleDisconnect() {
        // Runs only from the connected state, so repeated calls, including the one made from
        // handleDestroy, do nothing.
        if (!isConnected()) {
            return;
        }

        if (mNativePtr != 0) {
            // The native side is disconnected before the audio player and the bridge are torn
            // down.
            nativeDisconnect(mNativePtr);
        }
        if (mPcmPlayer != null) {
            mPcmPlayer.release();
            mPcmPlayer = null;
        }
        if (mBridge != null) {
            mBridge.close();
        }
        mUsbDevice = null;

        // The state becomes DISCONNECTED before listeners are told, so a listener reading the
        // state sees the new value.
        setState(DvrState.DISCONNECTED);
        callback(DvrEvent.Callback.ON_DISCONNECTED_CALLBACK);
    }

    /**
     * The preview and action handlers below forward to the native instance only while the pointer
     * is set, so calls after destroy are ignored.
     */
    @Override
    protected void handleAddPreview(int id, int channel, Surface handle) {
        if (mNativePtr != 0) {
            nativeAddPreview(mNativePtr, id, channel, handle);
        }
    }

    @Override
    protected void handleRemovePreview(int id, int channel) {
        if (mNativePtr != 0) {
            nativeRemovePreview(mNativePtr, id, channel);
        }
    }

    @Override
    protected void handleChangePreviewParams(PreviewParams params) {
        if (mNativePtr != 0) {
            // The PreviewParams must be non-null; only the format, width, height and frame rate
            // are passed on.
            nativeChangePreviewParams(mNativePtr, params.getFmt(), params.getWidth(), params.getHeight(), params.getFps());
        }
    }

    @Override
    protected void handleActionExt(DvrEvent.Action action, int id, int what, String extras) {
        if (mNativePtr != 0) {
            nativePostAction(mNativePtr, action.value, id, what, extras);
        }
    }

    /**
     * These static helpers need no instance; the static initializer has already loaded the
     * library. They act on a raw USB file descriptor supplied by the caller.
     */
    public static boolean resetUsbDevice(int fd) {
        return nativeResetUsbDevice(fd);
    }

    public static boolean clearHalt(int fd, int ep) {
        return nativeClearHalt(fd, ep);
    }

    /**
     * Returns the errno value as read by the native side.
     */
    public static int errno() {
        return nativeErrno();
    }

    /**
     * Each instance native takes mNativePtr as p, and the callers above skip them while it is 0.
     */
    private native long nativeCreate(NativeDvrCallback callback);
    private native void nativeDestroy(long p);
    private native void nativeConnect(long p, String json, int chunkSize);
    private native void nativeDisconnect(long p);
    private native boolean nativeIsConnected(long p);
    private native void nativeAddPreview(long p, int id, int channel, Surface handle);
    private native void nativeRemovePreview(long p, int id, int channel);
    private native void nativePostAction(long p, int action, int id, int what, String extras);

    private static native long nativeCreatePreview(NativePreviewCallback callback);
    private static native void nativeDestroyPreview(long p);
    private native void nativeChangePreviewParams(long p, int fmt, int width, int height, int fps);
    private static native boolean nativeResetUsbDevice(int fd);
    private static native boolean nativeClearHalt(int fd, int ep);
    private static native int nativeErrno();
}
