/*
 * Controls a recorder reached over Wi-Fi through the CamWrapper singleton and shows its live or
 * playback stream with the ffmpegWrapper decoder, filling in the AbstractDvr handle* hooks.
 * Worker-side methods send a command and then wait with timeout(), while replies arrive separately
 * in mCamWrapperCallback.handleAck, which updates shared fields (stream URL, display name,
 * playback list, download and delete targets) and calls signal() when an awaited reply lands.
 * Vendor requests and replies travel as 16-byte little-endian GPCamData frames through
 * handleSendData and handleRecvData, which decode status bits, playback timing, the model string
 * and setting values. Most operations first move the camera into a numbered mode with
 * changeModeCount (0 record, 1 capture, 2 playback list, 3 settings) and go back to mode 0 or the
 * last mode on exit. The state moves from CONNECTED to INITIALIZED only after both the Wi-Fi name
 * and the stream URL have been received.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tortenia.ffmpegLib.ffmpegWrapper;

import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.CamWrapperCallback;

import git.my.lib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class GPCamDvr extends AbstractDvr {

    private static final String T = "GPCamDvr";

    /**
     * Returns the fixed tag T, the simple class name, which is separate from the TAG used for log
     * output.
     */
    public static String get() {
        return T;
    }

    public static IDvr create(Context context) {
        return create(context, null);
    }

    /**
     * Builds a DvrHandler for this class, runs it on its own new thread, and returns whatever
     * handler.getDvr() yields once that thread has been started.
     */
    public static IDvr create(Context context, AbstractDvrCallback callback) {
        DvrHandler handler = new DvrHandler(context, callback, GPCamDvr.class);
        Thread thread = new Thread(handler);
        thread.start();

        return handler.getDvr();
    }

    protected GPCamDvr(Context context, AbstractDvrCallback callback) {
        super(context, callback);
        // Java runs field initializers before the rest of the constructor body, so
        // mCamWrapperCallback is already built here; from this point acks from the CamWrapper
        // singleton are delivered to this instance.
        CamWrapper.getInstance().setCamWrapperCallback(mCamWrapperCallback);
    }

    /**
     * Receives every reply from the camera library; handleAck dispatches on type and then subtype,
     * and handleCmd and handleNak do nothing.
     */
    private CamWrapperCallback mCamWrapperCallback = new CamWrapperCallback() {
        @Override
        public void handleAck(int cmd, int seq, int type, int subtype, int size, byte[] body) {
            // Type 0 carries status and mode acks, type 4 parameter values, type 3 playback-list,
            // thumbnail, download and delete replies, and type 255 vendor frames decoded by
            // GPCamData.
            switch (type) {
                case 0: {
                    switch (subtype) {
                        case 0: {
                            // Subtype 0 only triggers a fresh status request; the answer comes
                            // back as a later ack.
                            CamWrapper.getInstance().GPCamSendGetStatus();
                        }
                        break;

                        case 1: {
                            // Mode Change OK
                            int par = body[0] & 0xFF;
                            recevieMode(par);
                            // A match with mReqsMode ends the timeout(2000) wait in
                            // changeModeCount early; acks for any other mode update the reported
                            // mode without waking that wait.
                            if (mReqsMode == par) {
                                MyLog.i(TAG, String.format("Reqs Mode[0x%02x]", mReqsMode));
                                signal();
                            }

                            if (TextUtils.isEmpty(mStreamUrl)) {
                                int rtsp = (body[2] & 0xFF) >> 7;
                                if (rtsp == 1) {
                                    int port = 8080;
                                    mStreamUrl = String.format("rtsp://%s:%d/?action=stream", IP + "1", port);
                                    CamWrapper.getInstance().GPCamSetFileNameMapping("A=MOVI,mov;J=PICT,jpg;L=LOCK,mov;S=SOS0,mov");
                                } else {
                                    int port = 8080;
                                    mStreamUrl = String.format("http://%s:%d/?action=stream", IP + "1", port);
                                    CamWrapper.getInstance().GPCamSetFileNameMapping("A=MOVI,avi;J=PICT,jpg;L=LOCK,avi;S=SOS0,avi");
                                }
                                MyLog.d(TAG, mStreamUrl);
                                // The same check appears in the WIFI_NAME branch, so whichever of
                                // the two replies arrives second moves CONNECTED to INITIALIZED
                                // and fires the initialized callback once.
                                if (!TextUtils.isEmpty(mDisplayName)
                                        && !TextUtils.isEmpty(mStreamUrl)
                                        && mDvrState == DvrState.CONNECTED) {
                                    mDvrState = DvrState.INITIALIZED;
                                    GPCamDvr.this.callbackAny(DvrCallbackMsg.ON_INITIALIZED_CALLBACK, AbstractDvr.EventState.BASE, true);
                                }
                            }
                        }
                        break;

                        default:
                            break;
                    }
                }
                break;

                case 4: {
                    // Requires a body longer than the 4-byte header whose reported size fits
                    // inside the array, so the copies below stay in bounds.
                    if (body != null && size > 4 && size <= body.length) {
                        // The parameter id is a 16-bit little-endian value: body[0]=0x00 and
                        // body[1]=0x03 give 0x0300, which is 768, the WIFI_NAME id.
                        int par = (body[0] & 0xFF) | ((body[1] & 0xFF) << 8);
                        int idx = body[2];
                        int idy = body[3];
                        switch (par) {
                            case WIFI_NAME:
                                // The name is taken as size-5 bytes starting at offset 4, leaving
                                // out the last byte covered by size; with size 12 that is the 7
                                // bytes at body[4..10]. A size of 5 or less leaves mDisplayName
                                // unchanged.
                                if (size - 5 > 0) {
                                    byte[] b = new byte[size - 4 - 1];
                                    System.arraycopy(body, 4, b, 0, b.length);
                                    mDisplayName = new String(b);
                                    MyLog.d(TAG, mDisplayName);
                                    if (!TextUtils.isEmpty(mDisplayName)
                                            && !TextUtils.isEmpty(mStreamUrl)
                                            && mDvrState == DvrState.CONNECTED) {
                                        mDvrState = DvrState.INITIALIZED;
                                        GPCamDvr.this.callbackAny(DvrCallbackMsg.ON_INITIALIZED_CALLBACK, AbstractDvr.EventState.BASE, true);
                                    }
                                }
                                break;

                            case WIFI_PASSWD:
                                // Exactly 8 bytes from offset 4 are kept, and only when at least 8
                                // bytes follow the header under the size-5 rule; size 13
                                // qualifies, size 12 does not.
                                if (size - 5 >= 8) {
                                    byte[] b = new byte[8];
                                    System.arraycopy(body, 4, b, 0, b.length);
                                    mPasswd = new String(b);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

                case 3: {
                    switch (subtype) {
                        case 2: {
                            // Total file count on the card as a 16-bit little-endian value; the
                            // list counts as loaded once mPlaybackArray holds at least this many
                            // entries.
                            mPlaybackCount = (body[0] & 0xFF) | ((body[1] & 0xFF) << 8);
                        }
                        break;

                        case 3: {
                            // One batch of the list: a 16-bit starting index and an 8-bit count.
                            // Each entry's name, time and size are then read back from CamWrapper
                            // by its absolute index, index + i.
                            int index = (body[0] & 0xFF) | ((body[1] & 0xFF) << 8);
                            int count = body[2] & 0xFF;
                            for (int i = 0; i < count; i++) {
                                String name = CamWrapper.getInstance().GPCamGetFileName(index + i);
                                // Entries with no name or no dot are not added, since the name is
                                // split into base name and extension below.
                                if (TextUtils.isEmpty(name) || !name.contains(".")) {
                                    continue;
                                }

                                // dt is the shared 6-byte buffer that GPCamGetFileTime fills; its
                                // bytes are read as year offset from 2000, month, day, hour,
                                // minute and second.
                                CamWrapper.getInstance().GPCamGetFileTime(index + i, dt);

                                int year = (dt[0] & 0xFF) + 2000;
                                int montch = dt[1] & 0xFF;
                                int day = dt[2] & 0xFF;
                                int hour = dt[3] & 0xFF;
                                int minute = dt[4] & 0xFF;
                                int second = dt[5] & 0xFF;

                                // datetime is the 14-digit yyyyMMddHHmmss stamp used in fullName,
                                // and group buckets files by the hour for display.
                                String datetime = String.format("%04d%02d%02d%02d%02d%02d", year, montch, day, hour, minute, second);
                                String displayDate = String.format("%04d-%02d-%02d", year, montch, day);
                                String displayTime = String.format("%02d:%02d:%02d", hour, minute, second);
                                String group = String.format("%04d-%02d-%02d %02d:00", year, montch, day, hour);

                                // The camera reports size in KB; multiplying by 1024 gives bytes,
                                // so the thresholds below are compared in bytes.
                                int fileSize = CamWrapper.getInstance().GPCamGetFileSize(index + i) * 1024;

                                // The split is on a literal dot: sss[0] is the text before the
                                // first dot and sss[1] the segment after it.
                                String[] sss = name.split("\\.");
                                String displayName = sss[0];
                                String typeName = sss[1];

                                DvrFile ttt = new DvrFile();
                                ttt.index = index + i;
                                ttt.name = name;
                                ttt.displayName = displayName;
                                ttt.typeName = typeName;
                                ttt.datetime = datetime;
                                ttt.displayDate = displayDate;
                                ttt.displayTime = displayTime;
                                ttt.group = group;
                                ttt.size = fileSize;

                                // In multi-camera mode the front/rear channel is decided per file.
                                // Photos under 30 KB count as rear, position 1, and get renamed PICB.
                                // Otherwise they are front, PICA.
                                if (isMultiple()) {
                                    if (name.toLowerCase().endsWith(".jpg")) {
                                        ttt.category = DvrFile.Category.PHOTO;
                                        ttt.typeName = "jpg";
                                        // Because fileSize is a KB count times 1024, this branch
                                        // is taken for a reported size of 29 KB or less.
                                        if (fileSize < 30 * 1024) {
                                            ttt.position = 1;
                                            ttt.name = ttt.name.replace("PICT", "PICB");
                                            ttt.displayName = displayName.replace("PICT", "PICB");
                                            ttt.fullName = String.format("%s_%s.%s", ttt.displayName, datetime, "jpg");
                                        } else {
                                            ttt.position = 0;
                                            ttt.name = ttt.name.replace("PICT", "PICA");
                                            ttt.displayName = displayName.replace("PICT", "PICA");
                                            ttt.fullName = String.format("%s_%s.%s", ttt.displayName, datetime, "jpg");
                                        }
                                    } else if (isVideoName(name)) {
                                        ttt.category = DvrFile.Category.VIDEO;

                                        // The extension comes from the model string rather than
                                        // from the name: a model ending in _O19 gets mov, all
                                        // others avi.
                                        if (mDescribe.endsWith("_O19")) {
                                            ttt.typeName = "mov";
                                        } else {
                                            ttt.typeName = "avi";
                                        }

                                        ttt.name = displayName + "." + ttt.typeName;

                                        // Numbers of 10000 or more are rebased under a MOVB
                                        // prefix: MOVI10023 gives num "10023", move 23, and
                                        // displayName MOVB0023. Smaller numbers keep the MOVI
                                        // name.
                                        String num = displayName.replace("MOVI", "");
                                        if (num.matches("\\d+")) {
                                            int move = Integer.parseInt(num);
                                            if (move >= 10000) {
                                                move -= 10000;
                                                displayName = "MOVB" + String.format("%04d", move);
                                            }
                                        }

                                        // Rear position 1 is chosen when the size is exactly
                                        // 76800, 153600 or 230400 bytes (75, 150 or 225 KB
                                        // reported) or the rebased name already starts with MOVB;
                                        // every other video is front position 0.
                                        if (fileSize == 76800 || fileSize == 76800 * 2 || fileSize == 76800 * 3 || displayName.startsWith("MOVB")) {
                                            ttt.position = 1;
                                            // A rebased name is used whole, e.g. MOVB0023.avi;
                                            // otherwise MOVI is swapped for MOVB in the name built
                                            // from the camera name, so MOVI0005 of 76800 bytes
                                            // becomes MOVB0005.avi.
                                            if (displayName.startsWith("MOVB")) {
                                                ttt.name = displayName + "." + ttt.typeName;
                                                ttt.displayName = displayName;
                                                ttt.fullName = String.format("%s_%s.%s", ttt.displayName, datetime, ttt.typeName);
                                            } else {
                                                ttt.name = ttt.name.replace("MOVI", "MOVB");
                                                ttt.displayName = displayName.replace("MOVI", "MOVB");
                                                ttt.fullName = String.format("%s_%s.%s", ttt.displayName, datetime, ttt.typeName);
                                            }
                                        } else {
                                            // Front videos are renamed MOVI to MOVA, so MOVI0005
                                            // of any other size becomes MOVA0005 with the model's
                                            // extension.
                                            ttt.position = 0;
                                            ttt.name = ttt.name.replace("MOVI", "MOVA");
                                            ttt.displayName = displayName.replace("MOVI", "MOVA");
                                            ttt.fullName = String.format("%s_%s.%s", ttt.displayName, datetime, ttt.typeName);
                                        }
                                    } else {
                                        // Files that are neither jpg nor a video name count as
                                        // events and follow the same rebasing and position rules
                                        // with LOCK, LOCB and LOCA in place of MOVI, MOVB and
                                        // MOVA.
                                        ttt.category = DvrFile.Category.EVENT;

                                        if (mDescribe.endsWith("_O19")) {
                                            ttt.typeName = "mov";
                                        } else {
                                            ttt.typeName = "avi";
                                        }

                                        ttt.name = displayName + "." + ttt.typeName;

                                        // As with videos, LOCK10007 becomes LOCB0007, while
                                        // numbers under 10000 keep the LOCK name until the
                                        // position rule renames them.
                                        String num = displayName.replace("LOCK", "");
                                        if (num.matches("\\d+")) {
                                            int lock = Integer.parseInt(num);
                                            if (lock >= 10000) {
                                                lock -= 10000;
                                                displayName = "LOCB" + String.format("%04d", lock);
                                            }
                                        }

                                        if (fileSize == 76800 || fileSize == 76800 * 2 || fileSize == 76800 * 3 || displayName.startsWith("LOCB")) {
                                            ttt.position = 1;
                                            if (displayName.startsWith("LOCB")) {
                                                ttt.name = displayName + "." + ttt.typeName;
                                                ttt.displayName = displayName;
                                                ttt.fullName = String.format("%s_%s.%s", ttt.displayName, datetime, ttt.typeName);
                                            } else {
                                                ttt.name = ttt.name.replace("LOCK", "LOCB");
                                                ttt.displayName = displayName.replace("LOCK", "LOCB");
                                                ttt.fullName = String.format("%s_%s.%s", ttt.displayName, datetime, ttt.typeName);
                                            }
                                        } else {
                                            ttt.position = 0;
                                            ttt.name = ttt.name.replace("LOCK", "LOCA");
                                            ttt.displayName = displayName.replace("LOCK", "LOCA");
                                            ttt.fullName = String.format("%s_%s.%s", ttt.displayName, datetime, ttt.typeName);
                                        }
                                    }
                                } else {
                                    // Single-camera lists keep the camera's names with no prefix
                                    // swap and do not set position; only the extension is forced
                                    // to jpg, mov or avi.
                                    if (name.toLowerCase().endsWith(".jpg")) {
                                        ttt.category = DvrFile.Category.PHOTO;
                                        ttt.typeName = "jpg";
                                        ttt.fullName = String.format("%s_%s.%s", displayName, datetime, "jpg");
                                    } else {
                                        if (isVideoName(name)) {
                                            ttt.category = DvrFile.Category.VIDEO;
                                        } else {
                                            ttt.category = DvrFile.Category.EVENT;
                                        }
                                        if (mDescribe.endsWith("_O19")) {
                                            ttt.typeName = "mov";
                                        } else {
                                            ttt.typeName = "avi";
                                        }
                                        ttt.name = displayName + "." + ttt.typeName;
                                        ttt.fullName = String.format("%s_%s.%s", displayName, datetime, ttt.typeName);
                                    }
                                }

                                addDvrFile(ttt);
                            }

                            // signal() ends the timeout(30000) wait in handleLoadPlaybackList;
                            // batches arriving before the count is reached just add files.
                            if (mPlaybackArray.size() >= mPlaybackCount) {
                                mIsPlaybackListLoaded = true;
                                signal();
                            }
                        }
                        break;

                        case 4: {
                            // Thumbnail reply layout: 16-bit index at bytes 0..1, 16-bit length
                            // with body[2] as low byte and body[3] as high byte, then the data
                            // from offset 4. body[2]=0x20 and body[3]=0x00 give length 32, read
                            // from body[4..35].
                            if (body == null || body.length < 4) {
                                break;
                            }
                            int index = (body[0] & 0xFF) | ((body[1] & 0xFF) << 8);
                            int idy = body[2] & 0xFF;
                            int length = ((body[3] & 0xFF) << 8) | idy;
                            // A length longer than the bytes present drops the reply instead of
                            // copying past the array.
                            if (length > body.length - 4) {
                                break;
                            }
                            byte[] buf = new byte[length];
                            System.arraycopy(body, 4, buf, 0, buf.length);
                            String rawdata = new String(buf);

                            // Only the thumbnail exeDownloadThumbnail is waiting for is saved;
                            // replies for another index, or after its wait has ended and cleared
                            // mDownloadThumbnail, are dropped.
                            if (mDownloadThumbnail != null && mDownloadThumbnail.index == index) {
                                GPCamDvr.this.saveDownloadThumbnail(mDownloadThumbnail, rawdata);
                                signal();
                            }
                        }
                        break;

                        case 5: {
                            if (body == null || body.length < 2) {
                                break;
                            }
                            // body[0]=1 marks a finished download whose index and length sit one
                            // byte later than in the thumbnail reply; any other value means
                            // body[1] is a progress percentage.
                            int par = body[0] & 0xFF;
                            if (par == 1) {
                                if (body.length < 5) {
                                    break;
                                }
                                int index = (body[1] & 0xFF) | ((body[2] & 0xFF) << 8);
                                int idy = body[3] & 0xFF;
                                int length = ((body[4] & 0xFF) << 8) | idy;
                                if (length > body.length - 5) {
                                    break;
                                }
                                byte[] buf = new byte[length];
                                System.arraycopy(body, 5, buf, 0, buf.length);
                                String rawdata = new String(buf);

                                if (mDownloadFile != null && mDownloadFile.index == index) {
                                    GPCamDvr.this.saveDownloadFile(mDownloadFile, rawdata);
                                    signal();
                                }
                            } else {
                                if (mDownloadFile != null) {
                                    int percent = body[1] & 0xFF;
                                    // Progress is reported only when the percentage changes, so
                                    // repeated values from the camera raise no extra callbacks.
                                    if (mDownloadFile.percent != percent) {
                                        mDownloadFile.percent = percent;
                                        GPCamDvr.this.callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.STEP, mDownloadFile);
                                    }
                                }
                            }
                        }
                        break;

                        case 8: {
                            // A delete ack only ends the timeout(3000) wait in exeDeleteFile; with
                            // no delete pending it is ignored.
                            if (mDeleteFile != null) {
                                signal();
                            }
                        }
                        break;

                        default:
                            break;
                    }
                }
                break;

                case 255: {
                    // Vendor command reply: parsed by GPCamData
                    int length = Math.min(mBufferRecv.length, Math.min(size, body.length));
                    System.arraycopy(body, 0, mBufferRecv, 0, length);
                    // mCacheRecv is reused for every vendor reply, so handleRecvData must finish
                    // with it before the next ack overwrites it.
                    mCacheRecv.loadRecv(mBufferRecv, length);
                    handleRecvData(mCacheRecv);
                }
                break;

                default:
                    break;
            }
        }

        @Override
        public void handleCmd(int cmd, int seq, int type, int subtype, int size, byte[] body) {
        }

        @Override
        public void handleNak(int cmd, int seq, int type, int subtype, int size, byte[] body) {
        }
    };

    /**
     * Adapts the base class's sendMode to the library call that sets the camera mode.
     */
    private AbstractDvr.LibMode mLibMode = new AbstractDvr.LibMode() {
        @Override
        public void change(int mode) {
            CamWrapper.getInstance().GPCamSendSetMode(mode);
        }
    };

    /**
     * Holds the mode changeModeCount is waiting for, or -1 when no wait is active; handleAck
     * compares incoming mode acks against it.
     */
    private int mReqsMode = -1;

    /**
     * Makes up to count attempts: each requests the mode if it differs and waits up to 2000 ms,
     * then queries status and waits 500 ms if it still differs, returning true once mThisMode
     * matches. With count 3 that is at most 3 requests and about 7.5 s; when already in the mode
     * it returns true without sending. A disconnect in progress ends it early with false.
     */
    private boolean changeModeCount(int mode, int count) {
        while (count-- > 0 && !isDisconnecting) {
            if (mThisMode != mode) {
                mReqsMode = mode;
                sendMode(mLibMode, mode);
                timeout(2000);
            }

            if (!isDisconnecting) {
                if (mThisMode != mode) {
                    CamWrapper.getInstance().GPCamSendGetStatus();
                    timeout(500);
                }

                if (mThisMode == mode) {
                    mReqsMode = -1;
                    return true;
                }
            }
        }

        // Clearing the request on every exit keeps a late ack for the old target from waking an
        // unrelated wait.
        mReqsMode = -1;
        return false;
    }

    /**
     * In preview states only, mirrors the camera mode into the state: mode 0 gives
     * IN_PREVIEW_RECORD and mode 1 IN_PREVIEW_CAPTURE, with a status callback only on a real
     * change. Other modes and non-preview states are left as they are.
     */
    private void changeModeCheck() {
        if (mDvrState == DvrState.IN_PREVIEW || mDvrState == DvrState.IN_PREVIEW_RECORD || mDvrState == DvrState.IN_PREVIEW_CAPTURE) {
            if (mThisMode == 0) {
                if (mDvrState != DvrState.IN_PREVIEW_RECORD) {
                    mDvrState = DvrState.IN_PREVIEW_RECORD;
                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                }
            } else if (mThisMode == 1) {
                if (mDvrState != DvrState.IN_PREVIEW_CAPTURE) {
                    mDvrState = DvrState.IN_PREVIEW_CAPTURE;
                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                }
            }
        }
    }

    @Override
    public String getUrlByDvrFile(DvrFile dvrFile) {
        return super.getUrlByDvrFile(dvrFile);
    }

    @Override
    protected void handleHello() {
        if (isConnected()) {
            if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
                if (mHelloCount % 4 == 0) {
                    mCacheSend.loadSend(SR_STATUS_SEND, 0);
                    handleSendData(mCacheSend);
                }
                changeModeCheck();
            } else if (mDvrState.rawValue == DvrState.IN_PLAYBACK_ING.rawValue) {
                if (mHelloCount % 2 == 0) {
                    if (mPlaytbackDuration == 0) {
                        mCacheSend.loadSend(SR_PLAYBACK_DURATION, 0);
                        handleSendData(mCacheSend);
                    }

                    if (mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_WAITTING
                            || mPlaytbackPosition < mPlaytbackDuration) {
                        mCacheSend.loadSend(SR_PLAYBACK_POSITION, 0);
                        handleSendData(mCacheSend);
                    }
                }
            }

            // Runs on every tick so the base class can track the decoder state, whatever the DVR
            // state.
            checkPreviewRunning(-1);

            // Every 2nd tick the phone's Wi-Fi address is compared with mName, the address stored
            // at connect; a missing or changed address triggers disconnect().
            if (mHelloCount % 2 == 0) {
                String wanAddress = NetworkUtil.getIpAddressByWifi(mContext);
                if (TextUtils.isEmpty(wanAddress) || !TextUtils.equals(wanAddress, mName)) {
                    disconnect();
                }
            }

            // The next tick is scheduled only from inside the isConnected() branch, so the loop
            // stops once the connection is gone.
            mHelloCount++;
            hello(500);
        }
    }

    @Override
    protected void handleConnect(String ip) {
        MyLog.i(TAG, "[" + getClass().getSimpleName() + "] handleConnect: " + ip);
        // Proceeds only for an address with the camera subnet prefix and while disconnected, so
        // repeated connect requests on an active link are ignored.
        if (ip == null || !ip.startsWith(IP) || !isDisconnected()) {
            return;
        }

        callbackAny(DvrCallbackMsg.ON_CONNECTING_CALLBACK);

        // Any earlier session is dropped and given 500 ms before connecting to host .1 on port
        // 8081.
        CamWrapper.getInstance().GPCamDisconnect();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        CamWrapper.getInstance().GPCamConnectToDevice(IP + "1", 8081);
        // Polls the library status every 500 ms for up to 20 rounds, about 10 s; status 2 is
        // treated as connected and raises the connected callback.
        int i = 20;
        while (i-- > 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int status = CamWrapper.getInstance().GPCamGetStatus();
            if (status == 2) {
                mDvrState = DvrState.CONNECTED;
                callbackAny(DvrCallbackMsg.ON_CONNECTED_CALLBACK);
            }

            if (mDvrState == DvrState.CONNECTED) {
                break;
            }
        }

        // After connecting: mode 0 is requested, the phone clock frame is sent, and the model,
        // Wi-Fi name and password are requested. Their replies arrive through handleAck and
        // handleRecvData, and the hello loop starts from count 0.
        if (mDvrState == DvrState.CONNECTED) {
            mName = ip;
            changeModeCount(0, 3);
            handleSendData(getGPCamDataByDatetime());
            mCacheSend.loadSend(SR_MODEL, 0);
            handleSendData(mCacheSend);
            CamWrapper.getInstance().GPCamSendGetParameter(WIFI_NAME);
            CamWrapper.getInstance().GPCamSendGetParameter(WIFI_PASSWD);
            mHelloCount = 0;
            hello(500);
        } else {
            CamWrapper.getInstance().GPCamDisconnect();
            callbackAny(DvrCallbackMsg.ON_UNCONNECTED_CALLBACK);
        }
    }

    @Override
    protected void handleDisconnect() {
        MyLog.i(TAG, "[" + getClass().getSimpleName() + "] handleDisconnect: ");
        if (!isConnected()) {
            return;
        }

        callbackAny(DvrCallbackMsg.ON_DISCONNECTING_CALLBACK);

        // The decoder is stopped before the camera link is closed so it is not left reading a dead
        // stream.
        if (isPreviewRunning()) {
            ffmpegWrapper.getInstance().naStop();
        }

        CamWrapper.getInstance().GPCamDisconnect();
        // Polls up to 20 times at 500 ms for status 3; if it never appears the state is forced to
        // DISCONNECTED below, so each path raises the disconnected callback from exactly one place
        // before resetDvr().
        int i = 20;
        while (i-- > 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int status = CamWrapper.getInstance().GPCamGetStatus();
            if (status == 3) {
                mDvrState = DvrState.DISCONNECTED;
                callbackAny(DvrCallbackMsg.ON_DISCONNECTED_CALLBACK);
            }

            if (mDvrState == DvrState.DISCONNECTED) {
                break;
            }
        }

        if (mDvrState != DvrState.DISCONNECTED) {
            mDvrState = DvrState.DISCONNECTED;
            callbackAny(DvrCallbackMsg.ON_DISCONNECTED_CALLBACK);
        }

        resetDvr();
    }

    @Override
    protected void handleStartPreview() {
        // Read before the state is overwritten: only a preview started from INITIALIZED waits for
        // the decoder and retries once.
        boolean isNaInit = mDvrState == DvrState.INITIALIZED;

        if (mThisMode == 0) {
            mDvrState = DvrState.IN_PREVIEW_RECORD;
        } else if (mThisMode == 1) {
            mDvrState = DvrState.IN_PREVIEW_CAPTURE;
        } else {
            mDvrState = DvrState.IN_PREVIEW;
        }
        callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);

        // Stops a decoder that is still running and waits in 40 ms steps, giving up after about 26
        // checks (roughly 1 s), unless a connect or disconnect is under way.
        int count = 0;
        while (isPreviewRunning() && !isConnecting && !isDisconnecting) {
            if (count == 0) {
                ffmpegWrapper.getInstance().naStop();
            } else if (count > 25) {
                break;
            }
            count++;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The command queue is cleared and the camera told to restart streaming before the decoder
        // opens mStreamUrl, so the decoder attaches to a fresh stream.
        CamWrapper.getInstance().GPCamClearCommandQueue();
        CamWrapper.getInstance().GPCamSendRestartStreaming();
        ffmpegWrapper.getInstance().naSetStreaming(true);
        ffmpegWrapper.getInstance().naInitAndPlay(mStreamUrl, "");
        // On the first preview it waits up to about 1 s for naStatus to report running; if it does
        // not, the restart and decoder start are issued one more time.
        if (isNaInit) {
            count = 0;
            while (!isPreviewRunning() && !isConnecting && !isDisconnecting) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (count++ > 25) {
                    CamWrapper.getInstance().GPCamClearCommandQueue();
                    CamWrapper.getInstance().GPCamSendRestartStreaming();
                    ffmpegWrapper.getInstance().naSetStreaming(true);
                    ffmpegWrapper.getInstance().naInitAndPlay(mStreamUrl, "");
                    break;
                }
            }
        }
    }

    @Override
    protected void handleStopPreview() {
        if (isPreviewRunning()) {
            ffmpegWrapper.getInstance().naStop();
            CamWrapper.getInstance().GPCamClearCommandQueue();
        }
        if (isInPreview()) {
            if (mThisMode != 0) {
                changeModeCount(0, 3);
                if (mThisMode == 0) {
                    sleep(50);
                    CamWrapper.getInstance().GPCamSendRecordCmd();
                }
            }
        }
        sleep(500);
    }

    @Override
    protected void handleChangePosition(int po) {
        CamWrapper.getInstance().GPCamSendGetSetPIP(po);
    }

    @Override
    protected void handleEventRecord() {
    }

    @Override
    protected void handleStarRecord() {
        if (mThisMode == 0) {
            CamWrapper.getInstance().GPCamSendRecordCmd();
        } else {
            changeModeCount(0, 3);
            changeModeCheck();
            if (mThisMode == 0) {
                sleep(50);
                CamWrapper.getInstance().GPCamSendRecordCmd();
            }
        }
    }

    @Override
    protected void handleStopRecord() {
        if (mThisMode == 0) {
            CamWrapper.getInstance().GPCamSendRecordCmd();
        } else {
            changeModeCount(0, 3);
            changeModeCheck();
        }
    }

    @Override
    protected void handleSnapshot() {
        if (mThisMode == 1) {
            CamWrapper.getInstance().GPCamSendCapturePicture();
        } else {
            changeModeCount(1, 3);
            changeModeCheck();
        }
    }

    @Override
    protected void handleAdjustBrightness(int value) {
    }

    @Override
    protected void handleAudioOff() {
        mCacheSend.loadSend(SR_AUDIO, 0);
        handleSendData(mCacheSend);
    }

    @Override
    protected void handleAudioOn() {
        mCacheSend.loadSend(SR_AUDIO, 1);
        handleSendData(mCacheSend);
    }

    @Override
    protected void handleFormatTFCard() {
        mCacheSend.loadSend(SR_FORMAT_TF_CARD, 0);
        handleSendData(mCacheSend);
        clearDir(getThumbnailUrl(), null);
    }

    @Override
    public HashMap<DvrSetting.Option, ArrayList<DvrSetting>> initSettings() {
        if (!mIsSettingsInit) {
            mSettingsDict.clear();
            mSettingsCache.clear();

            String title = mContext.getString(R.string.dvr_setting_group_video);
            DvrSetting.Option option = new DvrSetting.Option(title, 0);
            ArrayList<DvrSetting> settings = new ArrayList<>();

            String unit;

            String zh = mContext.getString(R.string.dvr_setting_record_duration);
            DvrSetting setting = new DvrSetting(24, 0, zh, DvrSetting.Form.OPTION_LIST);
            unit = mContext.getString(R.string.dvr_setting_record_duration_unit);
            setting.options.add(new DvrSetting.Option(String.format("%d %s", 1, unit), 1));
            setting.options.add(new DvrSetting.Option(String.format("%d %s", 2, unit), 2));
            setting.options.add(new DvrSetting.Option(String.format("%d %s", 3, unit), 3));
            settings.add(setting);

            zh = mContext.getString(R.string.dvr_setting_time_watermark);
            setting = new DvrSetting(128, 3, zh, DvrSetting.Form.OPTION_SWITCH);
            settings.add(setting);

            zh = mContext.getString(R.string.dvr_setting_audio);
            setting = new DvrSetting(SR_AUDIO, 3, zh, DvrSetting.Form.OPTION_SWITCH);
            settings.add(setting);

            zh = mContext.getString(R.string.dvr_setting_flip);
            setting = new DvrSetting(129, 3, zh, DvrSetting.Form.OPTION_SWITCH);
            // Flip and voice broadcast start with valueEnable false until a reply from the camera
            // marks their current value.
            setting.currOption.valueEnable = false;
            settings.add(setting);

            zh = mContext.getString(R.string.dvr_setting_voice_broadcast);
            setting = new DvrSetting(25, 3, zh, DvrSetting.Form.OPTION_SWITCH);
            setting.currOption.valueEnable = false;
            settings.add(setting);

            if (mDvrStatus.mIsVoiceControl) {
                zh = mContext.getString(R.string.dvr_setting_voice_control);
                setting = new DvrSetting(139, 4, zh, DvrSetting.Form.OPTION_LIST);
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_off), 0));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_high), 1));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_middle), 2));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_low), 3));
                settings.add(setting);
            }

            if (mDvrStatus.mIsGSensor) {
                zh = mContext.getString(R.string.dvr_setting_gsensor);
                setting = new DvrSetting(132, 4, zh, DvrSetting.Form.OPTION_LIST);
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_off), 0));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_high), 1));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_middle), 2));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_low), 3));
                settings.add(setting);
            }

            if (isMultiple()) {
                zh = mContext.getString(R.string.dvr_setting_recording_resolution);
                // The resolution setting lives only in SharedPreferences: a stored value other
                // than 1296, 1440 or 2160, including the missing-key default 0, shows as 2160.
                setting = new DvrSetting(VM_RESOLUTION, 0, zh, DvrSetting.Form.OPTION_LIST);
                setting.options.add(new DvrSetting.Option("1296P", 1296));
                setting.options.add(new DvrSetting.Option("1440P", 1440));
                setting.options.add(new DvrSetting.Option("2160P", 2160));

                SharedPreferences settingss = mContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
                int value = settingss.getInt(MY_RESOLUTION, 0);
                value = (value == 1296 || value == 1440 || value == 2160 ? value : 2160);
                DvrSetting.Option opt = setting.byOption(value);
                if (opt != null) {
                    setting.currOption.mark(opt);
                    setting.isLoaded = true;
                }
                settings.add(setting);
            }

            // An extra resolution list is added only when the model string is exactly WIFI_1167.
            if ("WIFI_1167".equals(mDescribe)) {
                zh = mContext.getString(R.string.dvr_setting_recording_resolution);
                setting = new DvrSetting(133, 255, zh, DvrSetting.Form.OPTION_LIST);
                setting.options.add(new DvrSetting.Option("1440P", 5));
                setting.options.add(new DvrSetting.Option("1080P", 0));
                settings.add(setting);
            }

            mSettingsDict.put(option, settings);

            if (mDvrStatus.mIsLCD) {
                title = mContext.getString(R.string.dvr_setting_group_lcd);
                option = new DvrSetting.Option(title, 1);
                settings = new ArrayList<>();

                zh = mContext.getString(R.string.dvr_setting_lcd_content);
                setting = new DvrSetting(135, 4, zh, DvrSetting.Form.OPTION_LIST);
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.dvr_setting_lcd_content_preview), 0));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.dvr_setting_lcd_content_date), 1));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.dvr_setting_lcd_content_time), 2));
                settings.add(setting);

                zh = mContext.getString(R.string.dvr_setting_lcd_wifi);
                setting = new DvrSetting(136, 3, zh, DvrSetting.Form.OPTION_SWITCH);
                settings.add(setting);

                zh = mContext.getString(R.string.dvr_setting_lcd_zoom);
                setting = new DvrSetting(137, 4, zh, DvrSetting.Form.OPTION_LIST);
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.dvr_setting_lcd_zoom_full), 0));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.dvr_setting_lcd_zoom_x1), 1));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.dvr_setting_lcd_zoom_x2), 2));
                settings.add(setting);

                mSettingsDict.put(option, settings);
            }

            if (mDvrStatus.mIsTimelapse) {
                title = mContext.getString(R.string.dvr_setting_group_timelapse);
                option = new DvrSetting.Option(title, 2);
                settings = new ArrayList<>();

                zh = mContext.getString(R.string.dvr_setting_timelapse_frame_rate);
                setting = new DvrSetting(130, 0, zh, DvrSetting.Form.OPTION_LIST);
                unit = mContext.getString(R.string.dvr_setting_timelapse_frame_rate_unit);
                setting.options.add(new DvrSetting.Option(String.format("%d %s", 1, unit), 1));
                setting.options.add(new DvrSetting.Option(String.format("%d %s", 2, unit), 2));
                setting.options.add(new DvrSetting.Option(String.format("%d %s", 3, unit), 3));
                setting.options.add(new DvrSetting.Option(String.format("%d %s", 4, unit), 4));
                setting.options.add(new DvrSetting.Option(String.format("%d %s", 5, unit), 5));
                setting.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_off), 6));
                settings.add(setting);

                zh = mContext.getString(R.string.dvr_setting_timelapse_time);
                setting = new DvrSetting(138, 4, zh, DvrSetting.Form.OPTION_LIST);
                unit = mContext.getString(R.string.dvr_setting_timelapse_time_unit);
                setting.options.add(new DvrSetting.Option(String.format("%d %s", 12, unit), 0));
                setting.options.add(new DvrSetting.Option(String.format("%d %s", 24, unit), 1));
                setting.options.add(new DvrSetting.Option(String.format("%d %s", 48, unit), 2));
                settings.add(setting);

                zh = mContext.getString(R.string.dvr_setting_timelapse_voltage);
                setting = new DvrSetting(134, 0, zh, DvrSetting.Form.OPTION_LIST);
                unit = mContext.getString(R.string.dvr_setting_timelapse_voltage_unit);
                setting.options.add(new DvrSetting.Option(String.format("%.1f %s", 11.5, unit), 1));
                setting.options.add(new DvrSetting.Option(String.format("%.1f %s", 11.8, unit), 2));
                setting.options.add(new DvrSetting.Option(String.format("%.1f %s", 12.0, unit), 3));
                settings.add(setting);

                mSettingsDict.put(option, settings);
            }

            title = mContext.getString(R.string.dvr_setting_group_general);
            option = new DvrSetting.Option(title, 3);
            settings = new ArrayList<>();

            zh = mContext.getString(R.string.dvr_setting_wifi_ssid);
            // SSID input allows 4 to 24 ASCII characters; its value comes from mDisplayName, and
            // being in mSettingsCache keeps it from being reset or re-queried on later calls.
            setting = new DvrSetting(WIFI_NAME, 0, zh, DvrSetting.Form.DIALOG_INPUT);
            setting.regex = "^[\\x00-\\x7F]{4,24}$";
            setting.dialogTitle = mContext.getString(R.string.dvr_setting_wifi_ssid);
            setting.dialogContent = mContext.getString(R.string.dvr_setting_wifi_ssid_tips);
            setting.tips = mContext.getString(R.string.dvr_setting_wifi_ssid_tips);
            setting.currOption.mark(mDisplayName, true, 0);
            setting.isLoaded = true;
            settings.add(setting);
            mSettingsCache.add(setting.cmd);

            zh = mContext.getString(R.string.dvr_setting_wifi_password);
            setting = new DvrSetting(WIFI_PASSWD, 0, zh, DvrSetting.Form.DIALOG_INPUT);
            // The password must be exactly 8 digits and is shown as empty text rather than the
            // stored mPasswd.
            setting.regex = "^\\d{8}$";
            setting.dialogTitle = mContext.getString(R.string.dvr_setting_wifi_password);
            setting.dialogContent = mContext.getString(R.string.dvr_setting_wifi_password_tips_x);
            setting.tips = mContext.getString(R.string.dvr_setting_wifi_password_tips_short_x);
            setting.currOption.mark("", true, 0);
            setting.isLoaded = true;
            settings.add(setting);
            mSettingsCache.add(setting.cmd);

            zh = mContext.getString(R.string.dvr_setting_format_tf_card);
            setting = new DvrSetting(SR_FORMAT_TF_CARD, 0, zh, DvrSetting.Form.DIALOG_CONFIRM);
            setting.dialogTitle = mContext.getString(R.string.dvr_setting_format_tf_card);
            setting.dialogContent = mContext.getString(R.string.dvr_setting_format_tf_card_tips);
            setting.currOption.mark("", true, 0);
            setting.isLoaded = true;
            settings.add(setting);
            mSettingsCache.add(setting.cmd);

            zh = mContext.getString(R.string.dvr_setting_restore_factory_settings);
            setting = new DvrSetting(SR_RESTORE_FACTORY_SETTINGS, 0, zh, DvrSetting.Form.DIALOG_CONFIRM);
            setting.dialogTitle = mContext.getString(R.string.dvr_setting_restore_factory_settings);
            setting.dialogContent = mContext.getString(R.string.dvr_setting_restore_factory_settings_tips);
            setting.currOption.mark("", true, 0);
            setting.isLoaded = true;
            settings.add(setting);
            mSettingsCache.add(setting.cmd);

            zh = mContext.getString(R.string.dvr_setting_firmware_version);
            // Firmware version starts unloaded so the first handleLoadSettings requests it; the
            // SR_FIRMWARE_VERSION reply fills in its text, and its place in mSettingsCache keeps
            // later calls from resetting it.
            setting = new DvrSetting(SR_FIRMWARE_VERSION, 0, zh, DvrSetting.Form.TEXT_ONLY);
            setting.isLoaded = false;
            settings.add(setting);
            mSettingsCache.add(setting.cmd);

            mSettingsDict.put(option, settings);

            mIsSettingsInit = true;
        } else {
            // Resets the loaded flag for every setting the camera owns, so each entry into
            // settings reads current values again.
            for (DvrSetting.Option option : mSettingsDict.keySet()) {
                for (DvrSetting setting : mSettingsDict.get(option)) {
                    if (!mSettingsCache.contains(setting.cmd)) {
                        setting.isLoaded = false;
                    }
                }
            }
        }

        return mSettingsDict;
    }

    @Override
    public boolean isRestoreFactorySettings(DvrSetting setting) {
        return setting.cmd == SR_RESTORE_FACTORY_SETTINGS;
    }

    @Override
    public boolean isFormatTFCard(DvrSetting setting) {
        return setting.cmd == SR_FORMAT_TF_CARD;
    }

    @Override
    public boolean isModifySSID(DvrSetting setting) {
        return setting.cmd == WIFI_NAME;
    }

    @Override
    public boolean isModifyPasswd(DvrSetting setting) {
        return setting.cmd == WIFI_PASSWD;
    }

    @Override
    protected void handleLoadSettings() {
        // Runs only from states at or below IN_SETTINGS by rawValue, such as preview, and never
        // from the playback states.
        if (mDvrState.rawValue > DvrState.IN_SETTINGS.rawValue) {
            return;
        }

        mDvrState = DvrState.IN_SETTINGS;
        mIsSettingsLoaded = false;

        if (isPreviewRunning()) {
            sleep(500);
        }

        // While recording is ON or EVENT, the record command is sent and given 500 ms before the
        // switch to mode 3.
        if (mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.ON || mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.EVENT) {
            CamWrapper.getInstance().GPCamSendRecordCmd();
            sleep(500);
        }

        // Mode 3 gets 5 attempts; on success each unloaded setting is requested by posting its req
        // value, in the sorted order of the group Options.
        if (changeModeCount(3, 5)) {
            ArrayList<DvrSetting.Option> options = new ArrayList<>();
            for (DvrSetting.Option option : mSettingsDict.keySet()) {
                options.add(option);
            }
            Collections.sort(options);

            for (DvrSetting.Option option : options) {
                for (DvrSetting setting : mSettingsDict.get(option)) {
                    // Clearing isSettingsRunning ends only the inner loop, but each later group
                    // then stops at its first entry, so no further requests are sent.
                    if (isSettingsRunning) {
                        if (!setting.isLoaded) {
                            setting.postOption.mark(setting.req);
                            handlePostSetting(setting);
                        }
                    } else {
                        break;
                    }
                }
            }

            // SUCCESS is reported once all requests were sent, even if some timed out; FAILURE
            // only when the mode switch failed. mIsSettingsLoaded becomes true either way, which
            // turns on the read-back in handlePostSetting.
            mIsSettingsLoaded = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_SETTINGS, AbstractDvr.EventState.SUCCESS, null);
        } else {
            mIsSettingsLoaded = true;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_SETTINGS, AbstractDvr.EventState.FAILURE, null);
        }
    }

    @Override
    protected void handleExitSettings() {
        // Returns to the last mode when it was 0 or 1, otherwise to mode 0, and sends the record
        // command when mode 0 is reached.
        if (mDvrState == DvrState.IN_SETTINGS) {
            if (mLastMode == 0 || mLastMode == 1) {
                MyLog.i(TAG, "ExitSettings for Mode: " + mLastMode);
                changeModeCount(mLastMode, 3);
            } else {
                MyLog.i(TAG, "ExitSettings for Mode Record");
                changeModeCount(0, 3);
            }

            if (mThisMode == 0) {
                sleep(50);
                CamWrapper.getInstance().GPCamSendRecordCmd();
            }

            mDvrState = DvrState.INITIALIZED;
            mSettingPost = null;
            mIsSettingsLoaded = false;
        }
    }

    @Override
    protected void handlePostSetting(DvrSetting setting) {
        // Skips sends outside settings or when the value is unchanged: during loading postOption
        // holds req, so a setting whose current par already equals req is not requested.
        if (mDvrState != DvrState.IN_SETTINGS || setting.currOption.par == setting.postOption.par) {
            return;
        }

        MyLog.i(TAG, "Send: " + setting.info());

        mSettingPost = setting;

        switch (setting.cmd) {
            case WIFI_NAME:
            case WIFI_PASSWD: {
                // Name and password are sent as raw bytes, followed by a 1 s wait and a
                // disconnect; empty text sends nothing and does not disconnect.
                byte[] data = setting.postOption.valueText.getBytes();
                if (data.length > 0) {
                    CamWrapper.getInstance().GPCamSendSetParameter(setting.cmd, data.length, data);
                    timeout(1000);
                    disconnect();
                }
            }
            break;

            case VM_RESOLUTION: {
                // Resolution is never sent to the camera: a nonzero value is stored in preferences
                // and marked as current, while par 0 (as during loading) is ignored.
                if (setting.postOption.par == 0) {
                    break;
                }

                SharedPreferences settings = mContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(MY_RESOLUTION, setting.postOption.par);
                editor.apply();
                DvrSetting ok = findSettings(setting.cmd);
                if (ok != null) {
                    DvrSetting.Option opt = ok.byOption(setting.postOption.par);
                    if (opt != null) {
                        ok.currOption.mark(opt);
                        ok.isLoaded = true;
                    }
                }
            }
            break;

            default: {
                // Other settings go out as a vendor frame. Format clears thumbnails and waits up
                // to 10 s, restore waits 1 s then disconnects, and firmware waits 500 ms. The rest
                // wait 500 ms and, once the initial load is done, send a second frame with req to
                // read the value back.
                mCacheSend.loadSend(setting.cmd, setting.postOption.par);
                handleSendData(mCacheSend);
                if (setting.cmd == SR_FORMAT_TF_CARD) {
                    clearDir(getThumbnailUrl(), null);
                    timeout(10000);
                } else if (setting.cmd == SR_RESTORE_FACTORY_SETTINGS) {
                    timeout(1000);
                    disconnect();
                } else {
                    if (setting.cmd == SR_FIRMWARE_VERSION) {
                        timeout(500);
                    } else {
                        timeout(500);
                        if (mIsSettingsLoaded) {
                            MyLog.i(TAG, "Reqs: " + setting.info());
                            mCacheSend.loadSend(setting.cmd, setting.req);
                            handleSendData(mCacheSend);
                            timeout(500);
                        }
                    }
                }
            }
            break;
        }

        // mSettingPost is cleared and a TIMEOUT callback raised at the end of every post; the
        // SUCCESS callback for the same setting comes separately from handleRecvData when a
        // matching reply arrives.
        mSettingPost = null;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.TIMEOUT, setting);
    }

    @Override
    protected void handleLoadPlaybackList() {
        // Entered only from states below IN_PLAYBACK_LIST; the list and cache are cleared first so
        // batches from handleAck fill an empty array.
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            mDvrState = DvrState.IN_PLAYBACK_LIST;
            mIsPlaybackListLoaded = false;
            clearListData();
            clearCacheDir();

            // The model string is requested if still unknown, because the extension choice in
            // handleAck reads mDescribe.
            if (TextUtils.isEmpty(mDescribe)) {
                mCacheSend.loadSend(SR_MODEL, 0);
                handleSendData(mCacheSend);
            }

            CamWrapper.getInstance().GPCamSetDownloadPath(getCacheUrl().getAbsolutePath());

            // After mode 2 is reached the full list is requested and waited on for up to 30 s; a
            // disconnect in progress skips the request and raises no callback.
            if (changeModeCount(2, 5)) {
                if (!isDisconnecting) {
                    CamWrapper.getInstance().GPCamSendGetFullFileList();
                    timeout(30000);
                    if (mIsPlaybackListLoaded) {
                        sortDvrFile();
                        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, AbstractDvr.EventState.SUCCESS, null);
                    } else {
                        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, AbstractDvr.EventState.TIMEOUT, null);
                    }
                }
            } else {
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_PLAYBACK_LIST, AbstractDvr.EventState.FAILURE, null);
            }
        }
    }

    @Override
    protected void handleExitPlaybackList() {
        // Returns to the last mode, 0 or 1, or to mode 0 otherwise, restarts recording when in
        // mode 0, and drops the list and cached files.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            if (mLastMode == 0 || mLastMode == 1) {
                MyLog.i(TAG, "ExitPlaybackList for Mode: " + mLastMode);
                changeModeCount(mLastMode, 3);
            } else {
                MyLog.i(TAG, "ExitPlaybackList for Mode Record");
                changeModeCount(0, 3);
            }

            if (mThisMode == 0) {
                sleep(50);
                CamWrapper.getInstance().GPCamSendRecordCmd();
            }

            mDvrState = DvrState.INITIALIZED;
            mIsPlaybackListLoaded = false;
            clearListData();
            clearCacheDir();
        }
    }

    /**
     * Sets the thumbnail that ack type 3 subtype 4 matches by index, waits up to 3 s for it, then
     * clears it so late replies are dropped.
     */
    private void exeDownloadThumbnail(DvrFile df) {
        mDownloadThumbnail = df;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.STEP, mDownloadThumbnail);
        CamWrapper.getInstance().GPCamSendGetFileThumbnail(mDownloadThumbnail.index);
        timeout(3000);
        mDownloadThumbnail = null;
    }

    @Override
    protected void handleDownloadThumbnail(Object params) {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }

        if (params instanceof DvrFile) {
            if (isDownloadThumbnailRunning) {
                exeDownloadThumbnail((DvrFile) params);
            }
        } else if (params instanceof ArrayList<?>) {
            ArrayList<?> list = (ArrayList<?>) params;
            for (int i = 0; i < list.size() && isDownloadThumbnailRunning; i++) {
                exeDownloadThumbnail((DvrFile) list.get(i));
            }
        }

        isDownloadThumbnailRunning = false;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.SUCCESS, "");
    }

    @Override
    protected void handleDownloadThumbnailCancel() {
    }

    private void exeDownloadFile(DvrFile df) {
        // Starts at 0 percent for the progress callbacks in handleAck. A file whose fileFilename
        // is already set is skipped; otherwise it waits up to 900000 ms (15 minutes) for the
        // finished-download ack.
        mDownloadFile = df;
        mDownloadFile.percent = 0;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.STEP, mDownloadFile);
        if (TextUtils.isEmpty(mDownloadFile.fileFilename)) {
            CamWrapper.getInstance().GPCamSendGetFileRawdata(mDownloadFile.index);
            timeout(1000 * 60 * 15);
        }
        mDownloadFile.percent = 0;
        mDownloadFile = null;
    }

    @Override
    protected void handleDownloadFile(Object params) {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }

        if (params instanceof DvrFile) {
            if (isDownloadFileRunning) {
                exeDownloadFile((DvrFile) params);
            }
        } else if (params instanceof ArrayList<?>) {
            ArrayList<?> list = (ArrayList<?>) params;
            for (int i = 0; i < list.size() && isDownloadFileRunning; i++) {
                exeDownloadFile((DvrFile) list.get(i));
            }
        }

        // After the batch, pending commands are cleared, any transfer aborted with index 0, and
        // status requested before SUCCESS is reported.
        CamWrapper.getInstance().GPCamClearCommandQueue();
        CamWrapper.getInstance().GPCamAbort(0);
        CamWrapper.getInstance().GPCamSendGetStatus();
        isDownloadFileRunning = false;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.SUCCESS, "");
    }

    @Override
    protected void handleDownloadFileCancel() {
    }

    private void exeDeleteFile(DvrFile df) {
        mDeleteFile = df;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, AbstractDvr.EventState.STEP, mDeleteFile);
        // The entry leaves the local list before the camera confirms, then up to 3 s is allowed
        // for the delete ack.
        removeDvrFile(mDeleteFile);
        CamWrapper.getInstance().GPCamSendDeleteFile(mDeleteFile.index);
        timeout(3000);
        mDeleteFile = null;
    }

    @Override
    protected void handleDeleteFile(Object params) {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }

        if (params instanceof DvrFile) {
            if (isDeleteFileRunning) {
                exeDeleteFile((DvrFile) params);
            }
        } else if (params instanceof ArrayList<?>) {
            ArrayList<?> list = (ArrayList<?>) params;
            for (int i = 0; i < list.size() && isDeleteFileRunning; i++) {
                exeDeleteFile((DvrFile) list.get(i));
            }
        }

        isDeleteFileRunning = false;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, AbstractDvr.EventState.SUCCESS, "");
    }

    @Override
    protected void handleDeleteFileCancel() {
    }

    @Override
    protected void handleStartPlayback(DvrFile df) {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }

        // Playback starts with duration and position at 0 and status WAITTING aimed at STARED,
        // which handleHello and handleRecvData use to poll and settle the reported status.
        mDvrState = DvrState.IN_PLAYBACK_ING;

        mPlaytbackDuration = 0;
        mPlaytbackPosition = 0;

        mPlaytbackStatusCurrent = PLAYBACK_STATUS_WAITTING;
        mPlaytbackStatusTarget = PLAYBACK_STATUS_STARED;
        mPlaytbackStatusTick = 0;

        mPlaybackFile = df;
        CamWrapper.getInstance().GPCamClearCommandQueue();
        CamWrapper.getInstance().GPCamSendRestartStreaming();
        CamWrapper.getInstance().GPCamSendStartPlayback(mPlaybackFile.index);
        // The decoder is started only if not already running, on the same stream URL as live
        // preview.
        if (!isPreviewRunning()) {
            ffmpegWrapper.getInstance().naSetStreaming(true);
            ffmpegWrapper.getInstance().naInitAndPlay(mStreamUrl, "");
        }
    }

    @Override
    protected void handleStopPlayback() {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }

        // Goes back to the list state with STOPPED as target, aborts the playing file by index (0
        // if none), and stops the decoder.
        mDvrState = DvrState.IN_PLAYBACK_LIST;

        mPlaytbackStatusCurrent = PLAYBACK_STATUS_WAITTING;
        mPlaytbackStatusTarget = PLAYBACK_STATUS_STOPPED;
        mPlaytbackStatusTick = 0;

        CamWrapper.getInstance().GPCamSendStopPlayback();
        CamWrapper.getInstance().GPCamClearCommandQueue();
        CamWrapper.getInstance().GPCamAbort(mPlaybackFile != null ? mPlaybackFile.index : 0);
        mPlaybackFile = null;

        if (isPreviewRunning()) {
            ffmpegWrapper.getInstance().naStop();
        }
    }

    @Override
    protected void handlePausePlayback() {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }

        // Pausing is allowed only while started with a file; it sends the same start command as
        // restarting, and the PAUSED target tells handleRecvData which reported status to settle
        // on.
        if (mPlaytbackStatusCurrent != PLAYBACK_STATUS_STARED || mPlaybackFile == null) {
            return;
        }

        mPlaytbackStatusCurrent = PLAYBACK_STATUS_WAITTING;
        mPlaytbackStatusTarget = PLAYBACK_STATUS_PAUSED;
        mPlaytbackStatusTick = 0;

        CamWrapper.getInstance().GPCamSendStartPlayback(mPlaybackFile.index);
    }

    @Override
    protected void handleRestartPlayback() {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }

        // Restarting is allowed only from PAUSED with a file, aiming the status back at STARED.
        if (mPlaytbackStatusCurrent != PLAYBACK_STATUS_PAUSED || mPlaybackFile == null) {
            return;
        }

        mPlaytbackStatusCurrent = PLAYBACK_STATUS_WAITTING;
        mPlaytbackStatusTarget = PLAYBACK_STATUS_STARED;
        mPlaytbackStatusTick = 0;

        CamWrapper.getInstance().GPCamSendStartPlayback(mPlaybackFile.index);
    }

    @Override
    protected void handleSeekPlayback(int position) {
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            return;
        }

        // Seeking is allowed while started or paused; the position travels in the 16-bit par
        // field, so loadSend keeps only its low 16 bits, e.g. 70000 is sent as 4464.
        if ((mPlaytbackStatusCurrent != PLAYBACK_STATUS_STARED && mPlaytbackStatusCurrent != PLAYBACK_STATUS_PAUSED) || mPlaybackFile == null) {
            return;
        }

        mPlaytbackStatusCurrent = PLAYBACK_STATUS_WAITTING;
        mPlaytbackStatusTarget = PLAYBACK_STATUS_STARED;
        mPlaytbackStatusTick = 0;

        mCacheSend.loadSend(SR_PLAYBACK_SEEK, position);
        handleSendData(mCacheSend);
    }

    @Override
    protected void handleSendData(Object args) {
        if (args instanceof GPCamData) {
            GPCamData gpCamData = (GPCamData) args;
            int maxLength = Math.min(mBufferSend.length, gpCamData.buf.length);
            System.arraycopy(gpCamData.buf, 0, mBufferSend, 0, maxLength);
            CamWrapper.getInstance().GPCamSendVendorCmd(mBufferSend, maxLength);
        }
    }

    @Override
    protected void handleRecvData(Object args) {
        if (args instanceof GPCamData) {
            GPCamData gpCamData = (GPCamData) args;
            // Status bits in par: 0x1 card present, 0x4 event recording (taking precedence over
            // 0x2 recording), 0x20 audio, then feature flags 0x40 to 0x1000. par 0x26 gives no
            // card, EVENT, audio ON.
            if (gpCamData.cmd == SR_STATUS_RECV) {
                if ((gpCamData.par & 0x1) != 0) {
                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.EXIST;
                } else {
                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.GONE;
                }

                if ((gpCamData.par & 0x4) != 0) {
                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.EVENT;
                } else if ((gpCamData.par & 0x2) != 0) {
                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.ON;
                } else {
                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.OFF;
                }

                if ((gpCamData.par & 0x20) != 0) {
                    mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.ON;
                } else {
                    mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.OFF;
                }

                mDvrStatus.mIsTimelapse = (gpCamData.par & 0x40) != 0;
                mDvrStatus.mIsGSensor = (gpCamData.par & 0x80) != 0;
                mDvrStatus.mIsBrightness = (gpCamData.par & 0x100) != 0;
                mDvrStatus.mIsLCD = (gpCamData.par & 0x200) != 0;
                mDvrStatus.mIsVoiceControl = (gpCamData.par & 0x400) != 0;
                mDvrStatus.mIsPlaybackAudio = (gpCamData.par & 0x800) != 0;
                mDvrStatus.mIsChangePosition = (gpCamData.par & 0x1000) != 0;

                // Changes are detected by the hash of the status text, and the status callback
                // fires only when that hash differs from the last one.
                int code = mDvrStatus.toString().hashCode();
                if (code != mDvrStatusCode) {
                    mDvrStatusCode = code;
                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                }
            } else if (gpCamData.cmd == SR_PLAYBACK_DURATION) {
                if (mPlaytbackDuration != gpCamData.par) {
                    mPlaytbackDuration = gpCamData.par;
                }
            } else if (gpCamData.cmd == SR_PLAYBACK_POSITION) {
                // Position comes from the 32-bit idx field and duration from par; each position
                // change sends both in a map to the playback-time callback.
                if (mPlaytbackPosition != gpCamData.idx) {
                    mPlaytbackPosition = gpCamData.idx;
                    HashMap<String, Integer> map = new HashMap<>();
                    map.put("position", mPlaytbackPosition);
                    map.put("duration", mPlaytbackDuration);
                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK, AbstractDvr.EventState.BASE, map);
                }

                // A status that differs from the target is ignored for 6 replies (tick 0 to 5),
                // then adopted on the 7th, after which tick 10 lets every later value through. A
                // status equal to the target is adopted at once, with a callback only on change.
                if (mPlaytbackStatusTarget != gpCamData.par && mPlaytbackStatusTick <= 5) {
                    mPlaytbackStatusTick++;
                } else {
                    mPlaytbackStatusTick = 10;
                    if (mPlaytbackStatusCurrent != gpCamData.par) {
                        mPlaytbackStatusCurrent = gpCamData.par;
                        if (mPlaytbackStatusCurrent == PLAYBACK_STATUS_STARED) {
                            callbackAny(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);
                        } else if (mPlaytbackStatusCurrent == PLAYBACK_STATUS_STOPPED) {
                            callbackAny(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
                        } else if (mPlaytbackStatusCurrent == PLAYBACK_STATUS_PAUSED) {
                            callbackAny(DvrCallbackMsg.ON_PLAYBACK_PAUSED_CALLBACK);
                        }
                    }
                }
            } else if (gpCamData.cmd == SR_MODEL) {
                if (gpCamData.body != null) {
                    // The model string decides video extensions in the file list and whether the
                    // extra resolution setting is offered.
                    mDescribe = new String(gpCamData.body);
                    Log.i("zzz", "gpcam: " + mDescribe);
                }
            } else {
                // Any other id is looked up as a setting; values are accepted only when the
                // reply's par equals the setting's req. Switches read idx as on or off, lists map
                // idx to an option, and an unknown idx is ignored.
                DvrSetting setting = findSettings(gpCamData.cmd);
                if (setting != null) {
                    MyLog.i(TAG, "Recv: " + setting.info() + String.format("[%d, %d]", gpCamData.par, gpCamData.idx));
                    switch (setting.cmd) {
                        case WIFI_NAME:
                        case WIFI_PASSWD:
                        case SR_FORMAT_TF_CARD:
                        case SR_RESTORE_FACTORY_SETTINGS:
                            break;

                        case SR_FIRMWARE_VERSION: {
                            if (gpCamData.body != null) {
                                mFirmwareVersion = new String(gpCamData.body);
                                setting.currOption.mark(mFirmwareVersion, true, 0);
                                setting.isLoaded = true;
                                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                            }
                        }
                        break;

                        default: {
                            if (setting.form == DvrSetting.Form.OPTION_SWITCH) {
                                if (setting.req == gpCamData.par) {
                                    setting.currOption.mark(gpCamData.idx != 0, gpCamData.idx);
                                    setting.isLoaded = true;
                                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                                }
                            } else if (setting.form == DvrSetting.Form.OPTION_LIST) {
                                if (setting.req == gpCamData.par) {
                                    DvrSetting.Option opt = setting.byOption(gpCamData.idx);
                                    if (opt != null) {
                                        setting.currOption.mark(opt);
                                        setting.isLoaded = true;
                                        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, setting);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // signal() runs for any known setting, even when the value was ignored, ending
                    // the current timeout in handlePostSetting.
                    signal();
                }
            }
        }
    }

    private static GPCamData getGPCamDataByDatetime() {
        // Built from the phone's local clock on each connect; Calendar.MONTH is zero-based, hence
        // the +1.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // "GPVENDOR" header, two zero bytes, then year (little endian), month, day, hour, minute, second
        byte[] data = {71, 80, 86, 69, 78, 68, 79, 82, 0, 0,
                (byte) year, (byte) (year >>> 8),
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND)};
        return new GPCamData(data);
    }

    /**
     * 16-byte vendor frame: 16-bit cmd and par, then 32-bit idx, sum and len, all little-endian.
     * loadSend fills buf for sending, loadRecv parses a received buf, and the array constructor
     * keeps the given bytes as buf.
     */
    private static final class GPCamData {
        byte[] buf;

        private int cmd;
        private int par;
        private int idx;
        private int sum;
        private int len;
        byte[] body;

        public GPCamData() {
            buf = new byte[16];
        }

        public GPCamData(byte[] buf) {
            this.buf = buf;
        }

        public void loadSend(int cmd, int par) {
            this.loadSend(cmd, par, 0, 0, 0);
        }

        /**
         * Only the low 16 bits of cmd and par are stored. cmd 28 with par 0 gives buf[0]=0x1C and
         * zeros in every other byte.
         */
        public void loadSend(int cmd, int par, int idx, int sum, int len) {
            this.cmd = cmd;
            this.par = par;
            this.idx = idx;
            this.sum = sum;
            this.len = len;

            buf[0] = (byte) (cmd & 0xFF);
            buf[1] = (byte) ((cmd & 0xFF00) >> 8);

            buf[2] = (byte) (par & 0xFF);
            buf[3] = (byte) ((par & 0xFF00) >> 8);

            buf[4] = (byte) (idx & 0xFF);
            buf[5] = (byte) ((idx & 0xFF00) >> 8);
            buf[6] = (byte) ((idx & 0xFF0000) >> 16);
            buf[7] = (byte) ((idx & 0xFF000000) >> 24);

            buf[8] = (byte) (sum & 0xFF);
            buf[9] = (byte) ((sum & 0xFF00) >> 8);
            buf[10] = (byte) ((sum & 0xFF0000) >> 16);
            buf[11] = (byte) ((sum & 0xFF000000) >> 24);

            buf[12] = (byte) (len & 0xFF);
            buf[13] = (byte) ((len & 0xFF00) >> 8);
            buf[14] = (byte) ((len & 0xFF0000) >> 16);
            buf[15] = (byte) ((len & 0xFF000000) >> 24);
        }

        /**
         * Input shorter than the 16-byte header is ignored, leaving every field as it was. body is
         * set only when bytes follow the header, so after a header-only reply it still holds what
         * the instance had before.
         */
        public void loadRecv(byte[] buf, int len) {
            if (len < this.buf.length) {
                return;
            }

            System.arraycopy(buf, 0, this.buf, 0, this.buf.length);

            cmd = (this.buf[0] & 0xFF) | ((this.buf[1] & 0xFF) << 8);
            par = (this.buf[2] & 0xFF) | ((this.buf[3] & 0xFF) << 8);
            idx = (this.buf[4] & 0xFF) | ((this.buf[5] & 0xFF) << 8) | ((this.buf[6] & 0xFF) << 16) | ((this.buf[7] & 0xFF) << 24);
            sum = (this.buf[8] & 0xFF) | ((this.buf[9] & 0xFF) << 8) | ((this.buf[10] & 0xFF) << 16) | ((this.buf[11] & 0xFF) << 24);
            this.len = (this.buf[12] & 0xFF) | ((this.buf[13] & 0xFF) << 8) | ((this.buf[14] & 0xFF) << 16) | ((this.buf[15] & 0xFF) << 24);

            int bodyLength = len - this.buf.length;
            if (bodyLength > 0) {
                body = new byte[bodyLength];
                System.arraycopy(buf, this.buf.length, body, 0, body.length);
            }
        }
    }

    @Override
    public View createPreview() {
        // The decoder singleton is the OpenGL ES 2 renderer, so decoded frames are drawn into this
        // view.
        GLSurfaceView mGLSurfaceView = new GLSurfaceView(mContext);
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        return mGLSurfaceView;
    }

    @Override
    public void attachedPreview(View view) {
        // One preview surface is counted as expected, with the count and state reset for the base
        // class.
        mPreviewTotal = 1;
        mPreviewCount = 0;
        mPreviewState = 0;
    }

    @Override
    public void detachedPreview() {
    }

    @Override
    public void destroyPreview() {
    }

    @Override
    protected boolean isPreviewRunning() {
        // The decoder counts as running only when naStatus() returns 1; preview, playback,
        // settings and disconnect paths all rely on this.
        return ffmpegWrapper.getInstance().naStatus() == 1;
    }

    /**
     * handleConnect accepts only phone addresses with this prefix and connects to the camera at
     * the prefix plus 1.
     */
    public static final String IP = "192.168.25.";
    private static final String TAG = "IDvr";

    /**
     * Preferences file and key holding the locally stored recording resolution.
     */
    private static final String APP_SETTINGS = "app_settings";
    private static final String MY_RESOLUTION = "MyResolution";

    /**
     * Ids placed in the cmd field of GPCamData frames and matched against reply cmd; status is
     * sent as SR_STATUS_SEND and answered as SR_STATUS_RECV. WIFI_NAME and WIFI_PASSWD also serve
     * as library parameter ids, and VM_RESOLUTION never reaches the camera.
     */
    private static final int SR_MODEL = 1;
    private static final int SR_STATUS_SEND = 11;
    private static final int SR_STATUS_RECV = 12;
    private static final int SR_FIRMWARE_VERSION = 13;
    private static final int SR_FORMAT_TF_CARD = 21;
    private static final int SR_AUDIO = 22;
    private static final int SR_PLAYBACK_SEEK = 26;
    private static final int SR_PLAYBACK_DURATION = 27;
    private static final int SR_PLAYBACK_POSITION = 28;
    private static final int SR_RESTORE_FACTORY_SETTINGS = 131;
    private static final int WIFI_NAME = 768;
    private static final int WIFI_PASSWD = 769;
    private static final int VM_RESOLUTION = 65280;

    /**
     * The send buffer holds up to 20 bytes per vendor command and the receive buffer up to 128
     * bytes of a reply.
     */
    private byte[] mBufferSend = new byte[20];
    private byte[] mBufferRecv = new byte[128];

    /**
     * Shared frames: mCacheSend is refilled by every loadSend, so each must be sent before the
     * next is loaded, and mCacheRecv is refilled by each vendor ack.
     */
    private GPCamData mCacheSend = new GPCamData();
    private GPCamData mCacheRecv = new GPCamData();

    /**
     * Scratch buffer filled by GPCamGetFileTime for each file while building the playback list.
     */
    private byte[] dt = new byte[6];

}
