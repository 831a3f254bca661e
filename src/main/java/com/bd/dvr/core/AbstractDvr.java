/*
 * Runs a DVR device object on its own looper thread and reports back to the main thread. Public
 * calls such as connect, postAction or destroy check the current DvrState, report a VALID, INVALID
 * or IGNORE step, and queue a message on this Handler. handleMessage then runs the matching
 * protected hook, which subclasses override, between a BEGIN and an END step. Steps and
 * IDvrCallback notifications go through a second handler on the main looper, so the callback
 * object is only ever invoked on the main thread. DvrHandler creates the instance on a freshly
 * prepared looper thread, and that is what binds this Handler to that thread.
 */
package com.bd.dvr.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.bd.dvr.api.DvrEvent;
import com.bd.dvr.api.DvrSetting;
import com.bd.dvr.api.DvrState;
import com.bd.dvr.api.DvrStatus;
import com.bd.dvr.api.IDvr;
import com.bd.dvr.api.PreviewParams;
import com.bd.dvr.api.callback.IDvrCallback;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uses Handler's no-argument constructor, so it binds to the looper of the thread that constructs
 * it; it must be created on a thread that has called Looper.prepare, as DvrHandler.run does.
 */
public abstract class AbstractDvr extends Handler implements IDvr {

    private static final String TAG = "IDvr";
    private static final boolean DEBUG = true;

    protected final Object mSync = new Object();

    protected final Context mContext;
    protected final IDvrCallback mCallback;

    /**
     * Each flag is 0 or 1. The public entry point sets it with compareAndSet, and it is cleared on
     * the looper thread once the action is handled, so a second request made while one is queued
     * reports IGNORE instead of queuing twice.
     */
    private AtomicInteger isDestroying = new AtomicInteger();
    private AtomicInteger isConnecting = new AtomicInteger();
    private AtomicInteger isDisconnecting = new AtomicInteger();
    private AtomicInteger isBusy = new AtomicInteger();

    /**
     * Volatile because it is written on the looper thread and read from caller threads by the is*
     * checks and getState.
     */
    protected volatile DvrState mState = DvrState.DISCONNECTED;
    protected DvrStatus mStatus = new DvrStatus();
    /**
     * Stays -1 until a subclass stores a code; reset puts it back to -1 on disconnect.
     */
    protected int mStatusCode = -1;

    protected DvrSetting mSetting = new DvrSetting();

    /**
     * Progress values passed to onDownloadFile when ON_DOWNLOAD_FILE_CALLBACK is delivered.
     */
    protected int mDownloadCurrent;
    protected int mDownloadTotal;

    /**
     * Ignores null (which the int overload passes on for an unknown code), a repeat of the current
     * state, and any change once DESTROYED. A destroyed object therefore stays destroyed, and
     * ON_STATE_CALLBACK fires only on a real transition.
     */
    protected void setState(final DvrState state) {
        if (state != null && !isDestroyed() && mState != state) {
            if (DEBUG) MyLog.d(TAG, "state: " + this.mState + " > " + state);
            mState = state;
            callback(DvrEvent.Callback.ON_STATE_CALLBACK);
        }
    }

    protected void setState(final int stateCode) {
        setState(DvrState.get(stateCode));
    }

    /**
     * Called on the looper thread after handleDisconnect, so a later connect starts from empty
     * status and settings.
     */
    protected void reset() {
        mStatus.reset();
        mStatusCode = -1;
        mSetting.reset();
    }

    protected boolean isDestroying() {
        return isDestroying.get() != 0;
    }

    protected boolean isConnecting() {
        return isConnecting.get() != 0;
    }

    protected boolean isDisconnecting() {
        return isDisconnecting.get() != 0;
    }

    protected boolean isBusy() {
        return isBusy.get() != 0;
    }

    protected AbstractDvr(final Context context, final IDvrCallback callback) {
        super();
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void destroy() {
        final DvrEvent.Action action = DvrEvent.Action.DESTROY;
        if (!isDestroyed()) {
            // The first check avoids taking the flag when the request is already pointless.
            // compareAndSet lets only one caller queue the action while another is pending, and
            // later callers get IGNORE. The second check catches a state change made on the looper
            // thread in between. connect and disconnect follow the same pattern.
            if (isDestroying.compareAndSet(0, 1)) {
                if (!isDestroyed()) {
                    callActionStep(action, DvrEvent.Step.VALID);
                    sendMessage(obtainMessage(action.value));
                } else {
                    callActionStep(action, DvrEvent.Step.INVALID);
                }
            } else {
                callActionStep(action, DvrEvent.Step.IGNORE);
            }
        } else {
            callActionStep(action, DvrEvent.Step.INVALID);
        }
    }

    @Override
    public void connect(final String path) {
        final DvrEvent.Action action = DvrEvent.Action.CONNECT;
        if (isDisconnected()) {
            if (isConnecting.compareAndSet(0, 1)) {
                if (isDisconnected()) {
                    callActionStep(action, DvrEvent.Step.VALID);
                    // The path travels as msg.obj and is cast back to String in handleAction.
                    sendMessage(obtainMessage(action.value, path));
                } else {
                    callActionStep(action, DvrEvent.Step.INVALID);
                }
            } else {
                callActionStep(action, DvrEvent.Step.IGNORE);
            }
        } else {
            callActionStep(action, DvrEvent.Step.INVALID);
        }
    }

    @Override
    public void disconnect() {
        final DvrEvent.Action action = DvrEvent.Action.DISCONNECT;
        if (isConnected()) {
            if (isDisconnecting.compareAndSet(0, 1)) {
                if (isConnected()) {
                    callActionStep(action, DvrEvent.Step.VALID);
                    sendMessage(obtainMessage(action.value));
                } else {
                    callActionStep(action, DvrEvent.Step.INVALID);
                }
            } else {
                callActionStep(action, DvrEvent.Step.IGNORE);
            }
        } else {
            callActionStep(action, DvrEvent.Step.INVALID);
        }
    }

    @Override
    public void postAction(final DvrEvent.Action action, final int arg1, final int arg2, final Object obj) {
        // Preview add and remove need only a connection, while every other action needs
        // INITIALIZED. In a state that counts as connected but whose value is below INITIALIZED,
        // ADD_PREVIEW is queued and START_RECORD reports INVALID.
        if (action == DvrEvent.Action.ADD_PREVIEW || action == DvrEvent.Action.REMOVE_PREVIEW) {
            if (isConnected()) {
                callActionStep(action, DvrEvent.Step.VALID);
                sendMessage(obtainMessage(action.value, arg1, arg2, obj));
            } else {
                callActionStep(action, DvrEvent.Step.INVALID);
            }
        } else if (isInitialized()) {
            callActionStep(action, DvrEvent.Step.VALID);
            sendMessage(obtainMessage(action.value, arg1, arg2, obj));
        } else {
            callActionStep(action, DvrEvent.Step.INVALID);
        }
    }

    @Override
    public void postAction(final DvrEvent.Action action) {
        postAction(action, 0, 0, null);
    }

    @Override
    public void addPreview(final int arg1, final int arg2, final Surface surface) {
        postAction(DvrEvent.Action.ADD_PREVIEW, arg1, arg2, surface);
    }

    @Override
    public void removePreview(final int arg1, final int arg2) {
        postAction(DvrEvent.Action.REMOVE_PREVIEW, arg1, arg2, null);
    }

    @Override
    public void addPreview(final int id, final Surface surface) {
        // arg1 is fixed at -1, and the id travels in arg2.
        addPreview(-1, id, surface);
    }

    @Override
    public void removePreview(final int id) {
        removePreview(-1, id);
    }

    @Override
    public void addPreview(final Surface surface) {
        // The surface's hashCode serves as its id, so removePreview(Surface) must be given the
        // same Surface object to reach the same preview.
        addPreview(surface.hashCode(), surface);
    }

    @Override
    public void removePreview(final Surface surface) {
        removePreview(surface.hashCode());
    }

    @Override
    public boolean isDestroyed() {
        return mState == DvrState.DESTROYED;
    }

    @Override
    public boolean isDisconnected() {
        return mState == DvrState.DISCONNECTED;
    }

    @Override
    public boolean isConnected() {
        // Compares values rather than testing equality, so every state whose value is at least
        // CONNECTED's counts as connected; isInitialized works the same way against INITIALIZED.
        return mState.value >= DvrState.CONNECTED.value;
    }

    @Override
    public boolean isInitialized() {
        return mState.value >= DvrState.INITIALIZED.value;
    }

    @Override
    public DvrState getState() {
        return mState;
    }

    @Override
    public DvrStatus getStatus() {
        return mStatus;
    }

    @Override
    public DvrSetting getSetting() {
        return mSetting;
    }

    @Override
    public void changePreviewParams(final int surfHashCode, final int format, final int width, final int height) {
        // The parameters travel as msg.obj; arg1 and arg2 are set to 0.
        postAction(DvrEvent.Action.CHANGE_PREVIEW_PARAMS, 0, 0,
                new PreviewParams(surfHashCode, format, width, height));
    }

    @Override
    public void startRecord() {
        postAction(DvrEvent.Action.START_RECORD);
    }

    @Override
    public void eventRecord() {
        postAction(DvrEvent.Action.EVENT_RECORD);
    }

    @Override
    public void stopRecord() {
        postAction(DvrEvent.Action.STOP_RECORD);
    }

    @Override
    public void snapshot() {
        postAction(DvrEvent.Action.SNAPSHOT);
    }

    @Override
    public void formatTF() {
        postAction(DvrEvent.Action.FORMAT_TF);
    }

    @Override
    public void loadPlayback() {
        postAction(DvrEvent.Action.LOAD_PLAYBACK);
    }

    @Override
    public void exitPlayback() {
        postAction(DvrEvent.Action.EXIT_PLAYBACK);
    }

    @Override
    public void handleMessage(final Message msg) {
        final int code = msg.what;
        // Messages whose code is not an action code are dropped. Steps and callbacks are sent to
        // mHandler, not here.
        if (DvrEvent.isAction(code)) {
            final DvrEvent.Action action = DvrEvent.Action.get(code);
            if (action != null) {
                handleAction(action, msg.arg1, msg.arg2, msg.obj);
            } else {
                if (DEBUG) MyLog.d(TAG, "handleAction: [null]");
            }
            return;
        }
    }

    private void handleAction(final DvrEvent.Action action, final int arg1, final int arg2, final Object obj) {
        if (DEBUG) MyLog.d(TAG, "handleAction: ["
                + action + " = " + String.format("0x%04x", action.value) + "] ["
                + arg1 + ", " + arg2 + ", " + obj + "]");
        // The hooks run synchronously on this thread, so END is reported only after the hook has
        // returned.
        callActionStep(action, DvrEvent.Step.BEGIN);
        switch (action) {
            // core actions
            case DESTROY:
                // The hook runs before the state turns DESTROYED, so a subclass can still use the
                // object. Quitting this looper afterwards ends the loop in DvrHandler.run, and any
                // messages still queued are discarded.
                handleDestroy();
                setState(DvrState.DESTROYED);
                isDestroying.set(0);
                Looper.myLooper().quit();
                break;
            case CONNECT:
                // isConnecting is cleared only after handleConnect returns, so a connect made
                // while the hook runs, with the state still DISCONNECTED, reports IGNORE.
                handleConnect((String) obj);
                isConnecting.set(0);
                break;
            case DISCONNECT:
                handleDisconnect();
                isDisconnecting.set(0);
                // reset runs after the hook, so handleDisconnect can still read the old status and
                // settings.
                reset();
                break;

            // preview
            case ADD_PREVIEW:
                handleAddPreview(arg1, arg2, (Surface) obj);
                break;
            case REMOVE_PREVIEW:
                handleRemovePreview(arg1, arg2);
                break;
            case CHANGE_PREVIEW_PARAMS:
                handleChangePreviewParams((PreviewParams) obj);
                break;

            case HELLO:
                handleHello();
                break;

            // extra actions
            default:
                // Every action without its own case reaches handleActionExt, with obj cast to
                // String.
                handleActionExt(action, arg1, arg2, (String) obj);
                break;
        }
        callActionStep(action, DvrEvent.Step.END);
    }

    protected void callback(final DvrEvent.Callback callback, final Object obj) {
        // Called inline when already on the main thread; otherwise posted to it with the
        // callback's value as the message code, so IDvrCallback always runs on the main thread.
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            handleCallback(callback, obj);
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(callback.value, obj));
        }
    }

    protected void callback(final DvrEvent.Callback callback) {
        callback(callback, null);
    }

    protected void callActionStep(final DvrEvent.Action action, final DvrEvent.Step step, final Object obj) {
        // A CALLBACK_ONLY step is never delivered.
        if (step == DvrEvent.Step.CALLBACK_ONLY) {
            return;
        }
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            handleActionStep(action, step, obj);
        } else {
            // DvrEvent.getActionStep packs the action and step into one code, which Step.get and
            // Action.get in mHandler take apart again.
            final int code = DvrEvent.getActionStep(action, step);
            mHandler.sendMessage(mHandler.obtainMessage(code, obj));
        }
    }

    protected void callActionStep(final DvrEvent.Action action, final DvrEvent.Step step) {
        callActionStep(action, step, null);
    }

    /**
     * Main-looper handler that delivers every step and callback. A code whose step is
     * CALLBACK_ONLY is read as a callback, any other recognised step as an action step, and codes
     * with no step are dropped.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            final int code = msg.what;
            final Object obj = msg.obj;
            final DvrEvent.Step step = DvrEvent.Step.get(code);
            if (step != null) {
                if (step == DvrEvent.Step.CALLBACK_ONLY) {
                    final DvrEvent.Callback callback = DvrEvent.Callback.get(code);
                    handleCallback(callback, obj);
                    return;
                }
                final DvrEvent.Action action = DvrEvent.Action.get(code);
                handleActionStep(action, step, obj);
            }
        }
    };

    /**
     * Does nothing when no IDvrCallback was given. State, status and settings are read from the
     * fields at delivery time, so a posted ON_STATE_CALLBACK reports the state current when the
     * main thread runs it, not when it was posted.
     */
    private void handleCallback(final DvrEvent.Callback callback, final Object obj) {
        if (callback != null && mCallback != null) {
            switch (callback) {
                // core lifecycle
                case ON_DESTROYED_CALLBACK:
                    mCallback.onDestroyed(this);
                    break;
                case ON_UNCONNECTED_CALLBACK:
                    mCallback.onUnconnected(this);
                    break;
                case ON_CONNECTING_CALLBACK:
                    mCallback.onConnecting(this);
                    break;
                case ON_CONNECTED_CALLBACK:
                    mCallback.onConnected(this);
                    break;
                case ON_DISCONNECTING_CALLBACK:
                    mCallback.onDisconnecting(this);
                    break;
                case ON_DISCONNECTED_CALLBACK:
                    mCallback.onDisconnected(this);
                    break;
                case ON_INITIALIZED_CALLBACK:
                    mCallback.onInitialized(this);
                    break;
                case ON_STATE_CALLBACK:
                    mCallback.onState(this, mState);
                    break;

                // info
                case ON_STATUS_CALLBACK:
                    mCallback.onStatus(this, mStatus);
                    break;

                // playback
                case ON_LOAD_PLAYBACK_CALLBACK:
                    mCallback.onLoadPlayback(this, (List) obj);
                    break;

                // download
                case ON_DOWNLOAD_FILE_CALLBACK:
                    mCallback.onDownloadFile(this, mDownloadCurrent, mDownloadTotal);
                    break;
                case ON_DOWNLOAD_THUMBNAIL_CALLBACK:
                    // Thumbnail progress is always reported as 100 of 100.
                    mCallback.onDownloadThumbnail(this, 100, 100);
                    break;

                // info
                case ON_FIRMWARE_VERSION_CALLBACK:
                    // String results arrive as obj; when obj is anything else, including null,
                    // this callback and the two below are skipped.
                    if (obj instanceof String) {
                        mCallback.onFirmwareVersion(this, (String) obj);
                    }
                    break;
                case ON_FIRMWARE_EDITION_CALLBACK:
                    if (obj instanceof String) {
                        mCallback.onFirmwareEdition(this, (String) obj);
                    }
                    break;
                case ON_GUID_CALLBACK:
                    if (obj instanceof String) {
                        mCallback.onGUID(this, (String) obj);
                    }
                    break;

                // setting
                case ON_SETTING_CALLBACK:
                    mCallback.onSetting(this, mSetting);
                    break;

                // preview
                case ON_RESOLUTION_CALLBACK:
                    mCallback.onResolution(this, (String) obj);
                    break;

                // extra callbacks
                default:
                    break;
            }
        }
    }

    /**
     * Receives each action step on the main thread and logs the pair.
     */
    private void handleActionStep(final DvrEvent.Action action, final DvrEvent.Step step, final Object obj) {
        if (DEBUG) MyLog.d(TAG, "handleActionStep: ["
                + action + " = " + step + "]");
        if (action != null) {
            switch (action) {
                // core lifecycle
                case DESTROY:
                    break;
                case CONNECT:
                    break;
                case DISCONNECT:
                    break;

                // preview
                case ADD_PREVIEW:
                    break;
                case REMOVE_PREVIEW:
                    break;

                // hello
                case HELLO:
                    break;

                // extra actions
                default:
                    break;
            }
        }
    }

    /**
     * The hooks run on the looper thread from handleAction. These defaults do nothing, so a
     * subclass overrides only the actions it supports.
     */
    protected void handleDestroy() {
        // Override this
    }

    protected void handleConnect(final String path) {
        // Override this
    }

    protected void handleDisconnect() {
        // Override this
    }

    protected void handleAddPreview(final int arg1, final int arg2, final Surface surface) {
        // Override this
    }

    protected void handleRemovePreview(final int arg1, final int arg2) {
        // Override this
    }

    protected void handleChangePreviewParams(final PreviewParams params) {
        // Override this
    }

    protected void handleHello() {
        // blank implementation
    }

    protected void handleActionExt(final DvrEvent.Action action, final int arg1, final int arg2, final String extras) {
        // Override this
    }

    /**
     * Meant as the body of a worker thread. It prepares a looper, builds the DVR on that thread so
     * its Handler binds there, publishes the instance to getDvr, and then loops until destroy
     * quits the looper.
     */
    protected static final class DvrHandler implements Runnable {

        private final Object mSync = new Object();

        private IDvr mDvr;
        private boolean mDone;

        private Context mContext;
        private IDvrCallback mCallback;
        private Class<? extends AbstractDvr> mClazz;

        public DvrHandler(final Context context, final IDvrCallback callback, final Class<? extends AbstractDvr> clazz) {
            mContext = context;
            mCallback = callback;
            mClazz = clazz;
        }

        /**
         * Blocks until run has either published an instance or finished trying. It returns null if
         * construction failed or after the loop has ended. An interrupt is printed and the wait
         * continues.
         */
        public IDvr getDvr() {
            if (mDvr == null) {
                synchronized (mSync) {
                    while (mDvr == null && !mDone) {
                        try {
                            mSync.wait();
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return mDvr;
        }

        @Override
        public void run() {
            // construct the IDvr instance on this worker thread
            if (DEBUG) MyLog.d(TAG, "[@"
                    + Thread.currentThread().getId() + " = " +  mClazz.getSimpleName()
                    + "] running");
            Looper.prepare();
            synchronized (mSync) { try {
                try {
                    // Looks up a (Context, IDvrCallback) constructor on the class; setAccessible
                    // allows calling it when it is not public.
                    final Constructor<? extends AbstractDvr> ctor = mClazz.getDeclaredConstructor(Context.class, IDvrCallback.class);
                    ctor.setAccessible(true);
                    mDvr = ctor.newInstance(mContext, mCallback);
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (DEBUG) MyLog.d(TAG, "[@"
                            + Thread.currentThread().getId() + " = " +  mClazz.getSimpleName()
                            + "] warning");
                    // Only MyDvr gets a second attempt through direct construction. For any other
                    // class the looper is quit before loop starts, so Looper.loop returns at once
                    // and run exits.
                    if (MyDvr.class.equals(mClazz)) {
                        // fall back to direct construction of the default implementation
                        mDvr = new MyDvr(mContext, mCallback);
                    } else {
                        // instantiation failed, quit the worker thread
                        Looper.myLooper().quit();
                    }
                }
            } finally {
                // release references and wake up getDvr()
                mContext = null;
                mCallback = null;
                mDone = true;
                mSync.notifyAll(); }
            }
            // Handles this DVR's messages on the current thread until the looper quits, normally
            // from the DESTROY branch of handleAction.
            Looper.loop();
            if (DEBUG) MyLog.d(TAG, "[@"
                    + Thread.currentThread().getId() + " = " +  mClazz.getSimpleName()
                    + "] exiting");
            // clear everything
            mClazz = null;
            // mDone is already true, so from here on getDvr returns null without waiting.
            mDvr = null;
        }
    }

}
