/*
 * Drives a network dashcam over plain HTTP, with a push socket for live status and an FFmpeg
 * wrapper for video. Every camera command is a GET path sent by handleSendData, which stores the
 * path in mPara and the reply in mBody. The caller must then call handleRecvData, which parses
 * mBody as XML and updates state according to the cmd number found in mPara. Connect, settings,
 * playback-list and playback handlers chain these pairs, and they move mDvrState through its
 * stages. A background thread reads status lines from the push socket. Playback either streams
 * over RTSP with a one-second position timer, or downloads an MJPEG file and splits it into frame
 * files that a reader thread feeds to the decoder.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tortenia.ffmpegLib.ffmpegWrapper;

import git.my.lib.util.FileUtil;
import git.my.lib.util.NetworkUtil;
import git.my.map.MapLocation;
import git.my.map.MapLocationUtil;
import git.my.map.callback.AppCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Camera driver built on AbstractDvr's state fields and callbacks. Instances come from the static
 * create methods rather than the protected constructor, and most handle* methods block their
 * thread on network I/O.
 */
public class NetDvr extends AbstractDvr {
    private static final boolean DEBUG = true;
    /**
     * Identifier returned by get().
     */
    private static final String T = "NetDvr";
    /**
     * Log tag shared by the connection, socket and command logging.
     */
    private static final String TAG = "IDvr";

    // The camera's address, read where each address is built: the system properties netdvr.host
    // (host[:port] of its HTTP API) and netdvr.push.port point NetDvr at another camera (a stand-in).
    private static String host() {
        // Rebuilt on every call, so a changed netdvr.host property applies to the next request.
        // The result has no trailing slash, so callers either add '/' or pass a path that already
        // starts with one.
        return "http://" + System.getProperty("netdvr.host", "192.168.1.254");
    }

    private static String cameraIp() {
        // Keeps only the part before any ':' so that the push socket and the RTSP URLs get a bare
        // host. For example, a property value of host:8080 gives host.
        return System.getProperty("netdvr.host", "192.168.1.254").split(":")[0];
    }

    /**
     * Log tag for the MJPEG playback thread.
     */
    private static final String PLAYING_TAG = "Play";

    /**
     * Base timeout in milliseconds for each of the connect, write and read phases of a command
     * request. handleSendData multiplies it by timeoutFactor.
     */
    private static final long TIME_OUT = 3 * 1000L;

    public static String get() {
        // Returns "NetDvr", the value of T.
        return T;
    }

    public static IDvr create(Context context, AbstractDvrCallback cb) {
        // The handler is given this class and runs on its own new thread; the IDvr it holds is
        // returned right away, before that thread has done any work.
        DvrHandler h = new DvrHandler(context, cb, NetDvr.class);
        new Thread(h).start();
        return h.getDvr();
    }

    public static IDvr create(Context context) {
        // Same as create(context, cb) with no callback.
        return create(context, null);
    }

    protected NetDvr(Context context, AbstractDvrCallback cb) {
        // Protected; callers go through create so that a DvrHandler thread owns the instance.
        super(context, cb);
    }

    @Override
    public String getUrlByDvrFile(DvrFile dvrFile) {
        // An empty fileFilename routes non-TX18/TX19 models to the camera copy. For example,
        // filename "CARDV/MOVIE/a.MP4" gives host() + "/CARDV/MOVIE/a.MP4". TX18, TX19 and files
        // with a fileFilename all use the base-class URL instead.
        if (TextUtils.isEmpty(dvrFile.fileFilename)) {
            if (Model.isTX19(mDescribe) || Model.isTX18(mDescribe)) {
                return super.getUrlByDvrFile(dvrFile);
            }
            return host() + '/' + dvrFile.filename;
        } else {
            return super.getUrlByDvrFile(dvrFile);
        }
    }

    /**
     * Prefix that handleConnect requires of the name it is given; any other name is ignored
     * without a callback.
     */
    public static final String IP = "192.168.1.";

    /**
     * Path of the last command, such as "/?custom=1&cmd=3017". handleRecvData reads the cmd number
     * from it to decide how to parse mBody, so it must not change between the send and the
     * receive.
     */
    private String mPara = "";
    /**
     * Body of the last reply. handleSendData resets it to "" first, so a failed or non-2xx request
     * leaves it empty and handleRecvData returns without doing anything.
     */
    private String mBody = "";

    /**
     * One-shot multiplier for the next request's timeouts. handleSendData puts it back to 1 as
     * soon as the client is built, so setting it to 10 affects exactly one call.
     */
    private long timeoutFactor = 1;

    /**
     * True from the moment a reader thread is requested until it finishes. It stops handleHello
     * and handleStartPreview from starting a second reader while the socket is still being opened.
     */
    private boolean mSocketRunning = false;
    /**
     * Push-status connection. It is null while no reader thread holds one.
     */
    private Socket mSocket;
    /**
     * Set by handleRecvData once a file-list reply passes the root-tag check, including a list
     * with no files. handleLoadPlaybackList clears it before the request and reads it afterwards.
     */
    private boolean mIsFileListRead = false;

    private void connectSocket() {
        // Returns if a socket exists or a reader is already starting, so repeated calls from the
        // hello loop do nothing.
        if (mSocket != null) {
            return;
        }
        if (mSocketRunning) {
            return;
        }
        // Set before the thread starts, because mSocket stays null until the blocking constructor
        // inside the thread returns.
        mSocketRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyLog.i(TAG, "Socket running");
                try {
                    // Connects to the camera host on the netdvr.push.port property, defaulting to
                    // 3333. Failure goes to the catch, and the finally resets the flags so that a
                    // later hello pass can try again.
                    mSocket = new Socket(cameraIp(), Integer.getInteger("netdvr.push.port", 3333));
                    InputStream in = mSocket.getInputStream();
                    // Each read is parsed on its own, so a tag is only seen when its opening and
                    // closing text arrive in the same read and on the same line.
                    byte[] buffer = new byte[1024];
                    // isConnected stays true after a successful connect even once the peer closes,
                    // so the loop actually ends through the -1 read below or through an exception.
                    while (mSocket.isConnected()) {
                        int available = in.read(buffer, 0, buffer.length); // blocks; -1 once the camera closes its side
                        if (available > 0) {
                            String xml = new String(buffer, 0, available);
                            // One push read can hold several newline-separated messages, and each
                            // line is scanned for a Status tag and for a String tag.
                            String[] strings = xml.split("\\n");
                            if (strings.length > 0) {
                                for (String string : strings) {
                                    // Takes the text between <Status> and </Status>. For example,
                                    // "<Status>10</Status>" gives "10", which marks the card as
                                    // gone and recording as off.
                                    int s1Index = string.indexOf("<Status>");
                                    int s2Index = string.indexOf("</Status>");
                                    if (s1Index != -1 && s2Index != -1) {
                                        s1Index += "<Status>".length();
                                        if (s2Index > s1Index) {
                                            String status = string.substring(s1Index, s2Index);
                                            // Only all-digit values are parsed, so
                                            // Integer.parseInt cannot throw here. Codes with no
                                            // case below leave the status unchanged.
                                            if (!TextUtils.isEmpty(status) && status.matches("\\d+")) {
                                                int st = Integer.parseInt(status);
                                                switch (st) {
                                                    default:
                                                        break;
                                                    case 1: // Recording On
                                                        mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.ON;
                                                        break;
                                                    case 2: // Recording Off
                                                        mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.OFF;
                                                        break;
                                                    case 4: // Audio On
                                                        mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.ON;
                                                        break;
                                                    case 5: // Audio Off
                                                        mDvrStatus.mAudioStatus = DvrStatus.AudioStatus.OFF;
                                                        break;
                                                    case 9: // TF card exists
                                                        mDvrStatus.mTFStatus = DvrStatus.TFStatus.EXIST;
                                                        break;
                                                    case 10: // TF card disappear
                                                        mDvrStatus.mTFStatus = DvrStatus.TFStatus.GONE;
                                                        mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.OFF;
                                                        break;
                                                    case 11: // EVENT FILE
                                                        mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.EVENT;
                                                        break;
                                                    case 12: // Recording On
                                                        mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.ON;
                                                        break;
                                                }
                                                // The status object's string form is hashed, and the
                                                // status callback fires only when that hash differs
                                                // from the last one reported, so a repeated push of
                                                // the same state stays silent.
                                                int newDvrStatusCode = mDvrStatus.toString().hashCode();
                                                if (newDvrStatusCode != mDvrStatusCode) {
                                                    mDvrStatusCode = newDvrStatusCode;
                                                    callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                                                }
                                            }
                                        }
                                    }
                                    // The same line may also carry a <String> payload. It goes to
                                    // MapLocationUtil.convert and is forwarded only when that
                                    // returns a location and an app location callback is
                                    // registered.
                                    s1Index = string.indexOf("<String>");
                                    s2Index = string.indexOf("</String>");
                                    if (s1Index != -1 && s2Index != -1) {
                                        s1Index += "<String>".length();
                                        if (s2Index > s1Index) {
                                            String xstring = string.substring(s1Index, s2Index);
                                            MapLocation location = MapLocationUtil.convert(xstring);
                                            if (location != null && AppCallback.onLocationCallback != null) {
                                                AppCallback.onLocationCallback.onMapLocation(location);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A read of 0 or -1 ends the loop. -1 means the camera closed its
                            // side.
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any I/O failure, including the exception a blocked read throws after
                    // disconnectSocket closes the socket, ends the thread here.
                    e.printStackTrace();
                } finally {
                    // The finally clears mSocket and mSocketRunning on every exit path, which lets
                    // connectSocket open a fresh connection later.
                    disconnectSocket();
                    mSocket = null;
                    mSocketRunning = false;
                    MyLog.i(TAG, "Socket exiting");
                }
            }
        }).start();
    }

    private void disconnectSocket() {
        // Closing the socket makes the reader thread's blocked read throw, so the thread leaves
        // through its finally block.
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared here as well as by the reader thread, so a connectSocket call made after this
        // point is not blocked by the flag.
        mSocketRunning = false;
    }

    @Override
    protected void handleHello() {
        // Each pass while connected ends with hello(500L), so the modulo checks below count
        // passes. Once disconnected, the loop simply stops rescheduling itself.
        if (isConnected()) {
            if (isInPreview()) {
                // Every 20th pass in preview probes the camera with cmd 3016. An empty mBody
                // afterwards means either the request failed or handleRecvData cleared it because
                // the reply's Status was not "0", and both cases are reported as code 404.
                if (mHelloCount % 20 == 0) {
                    handleSendData("/?custom=1&cmd=3016");
                    handleRecvData(mBody);
                    if (TextUtils.isEmpty(mBody)) {
                        callbackAny(DvrCallbackMsg.ON_PREVIEW_RUNNING_CALLBACK, AbstractDvr.EventState.BASE, 404);
                    }
                }
                // Every 10th pass in preview restarts the push-socket reader if it has exited.
                if (mHelloCount % 10 == 0 && !mSocketRunning) {
                    connectSocket();
                }
                checkPreviewRunning(-1);
            }
            if (mHelloCount % 2 == 0) {
                // Disconnect once the phone has left the DVR's Wi-Fi network
                String wifiIp = NetworkUtil.getIpAddressByWifi(mContext);
                // mName holds the name given to handleConnect. Disconnects when the phone has no
                // Wi-Fi address or its address no longer equals that name.
                if (TextUtils.isEmpty(wifiIp) || !TextUtils.equals(wifiIp, mName)) {
                    disconnect();
                }
            }
            // The counter grows on every pass while connected, and handleConnect sets it back to 0
            // after a successful connect.
            mHelloCount++;
            hello(500L);
        }
    }

    @Override
    protected void handleConnect(String name) {
        MyLog.i(TAG, "[" + getClass().getSimpleName() + "] handleConnect: " + name);
        // Requires a name starting with IP and the DVR to be in the disconnected state. Otherwise
        // it returns with no callback.
        if (name == null || !name.startsWith(IP) || !isDisconnected()) {
            return;
        }
        callbackAny(DvrCallbackMsg.ON_CONNECTING_CALLBACK);

        // The only step that can succeed the connection: handleRecvData sets CONNECTED when this
        // reply parses with a Function root. Anything else leaves the state unchanged and leads to
        // the unconnected callback.
        handleSendData("/?custom=1&cmd=3035");
        handleRecvData(mBody);

        if (mDvrState == DvrState.CONNECTED) {
            // Stored only after success, because handleHello compares the phone's Wi-Fi address
            // against it.
            mName = name;
            connectSocket();

            handleSendData("/?custom=1&cmd=3001&par=1");
            handleRecvData(mBody);

            // Sends cmd 2001 with par=1, the same request handleStarRecord sends.
            handleSendData("/?custom=1&cmd=2001&par=1");
            handleRecvData(mBody);

            int year, month, dayOfMonth, hour, minute, second;
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added. The format calls below pad single
            // digits, so 7 becomes 07.
            month = calendar.get(Calendar.MONTH) + 1;
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);

            String date = String.format("%04d-%02d-%02d", year, month, dayOfMonth);
            String time = String.format("%02d:%02d:%02d", hour, minute, second);

            // The phone's date and time are sent as str parameters in yyyy-MM-dd and HH:mm:ss
            // form.
            handleSendData("/?custom=1&cmd=3005&str=" + date);
            handleRecvData(mBody);
            handleSendData("/?custom=1&cmd=3006&str=" + time);
            handleRecvData(mBody);

            handleSendData("/?custom=1&cmd=2019");
            handleRecvData(mBody);

            // Cleared before the 3031 reply refills them, so a reconnect does not keep features
            // that the previous camera reported.
            optionsSet.clear();
            movieSizeOptions.clear();
            movieWdrOptions.clear();

            // Must come before 3030. The 3030 reply is only parsed when this reply added
            // MOVIE_SIZE to optionsSet.
            handleSendData("/?custom=1&cmd=3031&str=all");
            handleRecvData(mBody);

            if (optionsSet.contains(MOVIE_SIZE)) {
                handleSendData("/?custom=1&cmd=3030");
                handleRecvData(mBody);
            }

            handleSendData("/?custom=1&cmd=3024");
            handleRecvData(mBody);

            handleSendData("/?custom=1&cmd=3017");
            handleRecvData(mBody);

            // Fetches the description string (cmd 9090). The model checks and "@BDLCD" tests
            // elsewhere rely on it being set here.
            handleSendData("/?custom=1&cmd=9090");
            handleRecvData(mBody);

            // Kept last because its reply moves the state from CONNECTED to INITIALIZED and fires
            // the initialized callback, which should only happen after the earlier setup requests
            // have run.
            handleSendData("/?custom=1&cmd=3029");
            handleRecvData(mBody);

            // Restarts the hello counter and the periodic loop for this connection.
            mHelloCount = 0;
            hello(500L);
        } else {
            callbackAny(DvrCallbackMsg.ON_UNCONNECTED_CALLBACK);
        }
    }

    @Override
    protected void handleDisconnect() {
        MyLog.i(TAG, "[" + getClass().getSimpleName() + "] handleDisconnect: ");
        // Only runs from a connected state, so a second call does nothing.
        if (!isConnected()) {
            return;
        }
        callbackAny(DvrCallbackMsg.ON_DISCONNECTING_CALLBACK);

        if (isPreviewRunning()) {
            // Stops the shared decoder if a preview or RTSP playback is still running, before the
            // socket and DVR state are reset.
            ffmpegWrapper.getInstance().naStop();
        }

        disconnectSocket();

        resetDvr();

        // These settings are created from the 3031 reply of the current camera. Clearing them
        // keeps the next camera's settings list from showing them.
        lcdContent = null;
        lcdDatetimeFormat = null;
        lcdRestingScreen = null;

        lcdContentPage = null;
        parkingSwitch = null;
        parkingTime = null;

        // The state changes to DISCONNECTED before the callback, so listeners see the final state.
        mDvrState = DvrState.DISCONNECTED;
        callbackAny(DvrCallbackMsg.ON_DISCONNECTED_CALLBACK);
    }

    @Override
    protected void handleSendData(Object para) {
        // Blocking request: the calling thread waits up to the timeouts below. Arguments that are
        // not a String are ignored, which leaves mPara and mBody unchanged.
        if (para instanceof String) {
            mPara = (String) para;
            mBody = "";

            MyLog.i(TAG, "handleSendData: " + mPara);
            String url = host() + mPara;
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // A new client is built for each request. With timeoutFactor 1 each phase gets 3000
            // ms; with 10 (used for card format) each gets 30000 ms.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT * timeoutFactor, TimeUnit.MILLISECONDS) // 连接超时时间
                    .writeTimeout(TIME_OUT * timeoutFactor, TimeUnit.MILLISECONDS)   // 写入超时时间
                    .readTimeout(TIME_OUT * timeoutFactor, TimeUnit.MILLISECONDS)    // 读取超时时间
                    .build();

            // Reset right after use so only this one request gets the longer timeouts.
            timeoutFactor = 1;

            Call call = client.newCall(request);
            // Try-with-resources closes the response. Only a successful status stores the body;
            // any other status leaves mBody empty.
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
    protected void handleRecvData(Object para) {
        // Parses mBody, not the argument; the argument is only checked to be a String, and callers
        // pass mBody. Any exception, from XML parsing or a bad number, is caught at the end,
        // leaving already-updated state in place.
        if (para instanceof String) {
            String body = mBody;
            MyLog.i(TAG, "handleRecvData: " + body);
            try {
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // Parsed as UTF-8 bytes through a standard DOM builder.
                Document document = builder.parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
                Element root = document.getDocumentElement();

                // The command comes from mPara, so this must follow the matching handleSendData
                // call before any other request overwrites it.
                int cmd = getCmd(mPara);
                String rootName = getRootName(cmd);
                // Replies whose root tag differs from the expected one are ignored. getRootName
                // returns "" for commands it does not list, such as 2001 or 4003, so their replies
                // are never inspected.
                if (root == null || !root.getTagName().equals(rootName)) {
                    return;
                }
                if (cmd == 3012) { // Firmware version Get
                    NodeList nodeList = root.getElementsByTagName("String");
                    if (nodeList != null && nodeList.getLength() > 0) {
                        // The first <String> element becomes the firmware version, and
                        // handleLoadSettings only asks again while this is empty. The settings
                        // entry is refreshed if initSettings has created it.
                        mFirmwareVersion = nodeList.item(0).getTextContent();

                        DvrSetting item = findSettings(SR_FIRMWARE_VERSION);
                        if (item != null) {
                            item.currOption.mark(mFirmwareVersion, true, 0);
                            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, item);
                        }
                    }
                } else if (cmd == 4005) { // Video length
                    NodeList nodeList = root.getElementsByTagName("String");
                    if (nodeList != null && nodeList.getLength() > 0) {
                        String string = nodeList.item(0).getTextContent();
                        // The text is split on commas and the piece starting with "Length:" is
                        // read up to its first space. For example, "Length:125 s" gives 125, which
                        // becomes the duration while the position resets to 0. A piece without a
                        // space makes substring throw, and the outer catch ends parsing.
                        String[] split = string.split(",");
                        for (int i = 0; i < split.length; i++) {
                            String lengthPrefix = "Length:";
                            string = split[i].trim();
                            if (string.startsWith(lengthPrefix)) {
                                int r = lengthPrefix.length();
                                String lengthString = string.substring(r, string.indexOf(" "));
                                if (lengthString.matches("\\d+")) {
                                    mPlaytbackPosition = 0;
                                    mPlaytbackDuration = Integer.parseInt(lengthString);
                                    HashMap<String, Integer> map = new HashMap<>();
                                    map.put("position", mPlaytbackPosition);
                                    map.put("duration", mPlaytbackDuration);
                                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK, AbstractDvr.EventState.BASE, map);
                                }
                            }

                        }
                    }
                } else if (cmd == 3014) { // Status Get All
                    NodeList nodeList1 = root.getElementsByTagName("Cmd");
                    NodeList nodeList2 = root.getElementsByTagName("Status");
                    if (nodeList1 != null && nodeList2 != null) {
                        // Pairs the i-th <Cmd> with the i-th <Status>, up to the shorter list. For
                        // example, Cmd 2007 with Status 1 marks the audio switch as on with par 1.
                        int max = Math.min(nodeList1.getLength(), nodeList2.getLength());
                        for (int i = 0; i < max; i++) {
                            String scmd = nodeList1.item(i).getTextContent();
                            String sstatus = nodeList2.item(i).getTextContent();
                            if (!TextUtils.isEmpty(scmd) && scmd.matches("\\d+")
                                    && !TextUtils.isEmpty(sstatus) && sstatus.matches("\\d+")) {
                                int c = Integer.parseInt(scmd);
                                int s = Integer.parseInt(sstatus);
                                DvrSetting item = findSettings(c);
                                if (item != null) {
                                    if (item.form == DvrSetting.Form.OPTION_SWITCH) {
                                        // For switches, any non-zero status counts as on and keeps
                                        // the raw value as par. Both the current and the posted
                                        // option are set, so handlePostSetting sees no pending
                                        // change.
                                        item.currOption.mark(s != 0, s);
                                        item.postOption.mark(s != 0, s);
                                        item.isLoaded = true;
                                        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, item);
                                    } else if (item.form == DvrSetting.Form.OPTION_LIST) {
                                        // For lists, the option for the reported status is looked
                                        // up, and a status with no matching option leaves the
                                        // setting untouched and not loaded.
                                        DvrSetting.Option option = item.byOption(s);
                                        if (option != null) {
                                            item.currOption.mark(option);
                                            item.postOption.mark(option);
                                            item.isLoaded = true;
                                            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.SUCCESS, item);
                                        }
                                    }
                                }
                            }

                        }
                    }
                } else if (cmd == 3015) { // ALL File GET LIST
                    // Set before any entry is parsed, so an empty list still counts as read and
                    // the playback list loads with no files.
                    mIsFileListRead = true;
                    NodeList nodeList = root.getElementsByTagName("ALLFile");
                    if (nodeList != null && nodeList.getLength() > 0) {
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node item = nodeList.item(i);
                            // Only the first child of each ALLFile is read, and it must be a File
                            // element. Its children are then matched by tag name, and unknown tags
                            // are skipped.
                            Node node = item.getFirstChild();
                            if (node != null && node.getNodeName().equals("File")) {
                                NodeList childNodes = node.getChildNodes();
                                if (childNodes != null && childNodes.getLength() > 0) {
                                    String fileName = null;
                                    String datetime = null;
                                    String fileSize = null;
                                    String gpsFilename = null;
                                    String filePath = null;

                                    for (int j = 0; j < childNodes.getLength(); j++) {
                                        Node item1 = childNodes.item(j);
                                        if (item1.getNodeName().equals("NAME")) {
                                            fileName = item1.getTextContent();
                                        } else if (item1.getNodeName().equals("FPATH")) {
                                            filePath = item1.getTextContent();
                                        } else if (item1.getNodeName().equals("SIZE")) {
                                            fileSize = item1.getTextContent();
                                        } else if (item1.getNodeName().equals("TIME")) {
                                            datetime = item1.getTextContent();
                                        } else if (item1.getNodeName().equals("GPSPATH")) {
                                            gpsFilename = item1.getTextContent();
                                        }
                                    }
                                    // Entries with no name or no dot in the name are skipped.
                                    if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
                                        continue;
                                    }
                                    String displayName;
                                    String timeString;
                                    String test;

                                    // Names with an underscore have their dots turned into
                                    // underscores and are split. For example, "A_" + 14 digits +
                                    // ".MP4" gives ["A", 14 digits, "MP4"]. A 14-character second
                                    // part is used as the timestamp.
                                    if (fileName.contains("_")) {
                                        test = fileName.replace(".", "_");
                                        String[] split = test.split("_");
                                        displayName = split[0];

                                        if (split[1].length() == 14) {
                                            timeString = split[1];
                                        } else {
                                            if (!TextUtils.isEmpty(datetime)) {
                                                // Otherwise the TIME text is used with '/', ' ' and
                                                // ':' removed, so "YYYY/MM/DD hh:mm:ss" becomes 14
                                                // digits. With no TIME at all, fourteen zeros are
                                                // used.
                                                timeString = datetime.replace("/", "").replace(" ", "").replace(":", "");
                                            } else {
                                                timeString = "00000000000000";
                                            }
                                        }

                                        test = split[2];
                                    } else {
                                        // Names without an underscore split on the dot: "A.MP4"
                                        // gives displayName "A" and type "MP4", and the time
                                        // always comes from TIME.
                                        String[] split = fileName.split("\\.");
                                        displayName = split[0];
                                        test = split[1];
                                        if (!TextUtils.isEmpty(datetime)) {
                                            timeString = datetime.replace("/", "").replace(" ", "").replace(":", "");
                                        } else {
                                            timeString = "00000000000000";
                                        }
                                    }

                                    // Reads fixed positions from the 14-character timestamp:
                                    // characters 0–8 give YYYY-MM-DD. A shorter TIME string throws
                                    // here, and the outer catch abandons the rest of the list.
                                    String displayDate = new StringBuilder()
                                            .append(timeString.substring(0, 4))
                                            .append("-")
                                            .append(timeString.substring(4, 6))
                                            .append("-")
                                            .append(timeString.substring(6, 8))
                                            .toString();

                                    String displayTime;
                                    displayTime = new StringBuilder()
                                            .append(timeString.substring(8, 10))
                                            .append(":")
                                            .append(timeString.substring(10, 12))
                                            .append(":")
                                            .append(timeString.substring(12, 14))
                                            .toString();

                                    // TX18 shows hours and minutes only, dropping the seconds.
                                    if (Model.isTX18(mDescribe)) {
                                        displayTime = timeString.substring(8, 10) + ":" + timeString.substring(10, 12);
                                    }

                                    // Files are grouped by hour, for example "YYYY-MM-DD hh:00",
                                    // built from the same timestamp.
                                    String group = timeString.substring(0, 4) + "-" + timeString.substring(4, 6) + "-" + timeString.substring(6, 8) + " " + timeString.substring(8, 10) + ":00";

                                    int size = 0;
                                    // Only all-digit sizes are parsed; anything else leaves the
                                    // size at 0.
                                    if (!TextUtils.isEmpty(fileSize) && fileSize.matches("\\d+")) {
                                        size = Integer.parseInt(fileSize);
                                    }

                                    // Builds the local name from the parts, for example "A_" +
                                    // timestamp + ".MP4". Thumbnails and downloads are saved under
                                    // this name.
                                    String filenameWithDatetime = String.format("%s_%s.%s", displayName, timeString, test);

                                    DvrFile dvrFile = new DvrFile();
                                    dvrFile.index = i;
                                    dvrFile.name = fileName;
                                    dvrFile.displayName = displayName;
                                    dvrFile.typeName = test;
                                    dvrFile.datetime = timeString;
                                    dvrFile.displayDate = displayDate;
                                    dvrFile.displayTime = displayTime;
                                    dvrFile.group = group;
                                    dvrFile.size = size;
                                    dvrFile.fullName = filenameWithDatetime;
                                    dvrFile.gpsFilename = gpsFilename;
                                    // The first three characters of FPATH are dropped and
                                    // backslashes become slashes. For example, a path of
                                    // "A:\CARDV\MOVIE\x.MP4" becomes "CARDV/MOVIE/x.MP4", the path
                                    // used in camera URLs.
                                    if (!TextUtils.isEmpty(filePath) && filePath.length() > 3) {
                                        dvrFile.filename = filePath.substring(3).replaceAll("\\\\", "/");
                                    }

                                    // Names ending in .jpg (any case) are photos, names that
                                    // isVideoName accepts are videos, and everything else is an
                                    // event file.
                                    if (fileName.toLowerCase().endsWith(".jpg")) {
                                        dvrFile.category = DvrFile.Category.PHOTO;
                                    } else {
                                        if (isVideoName(fileName)) {
                                            dvrFile.category = DvrFile.Category.VIDEO;
                                        } else {
                                            dvrFile.category = DvrFile.Category.EVENT;
                                        }
                                    }

                                    addDvrFile(dvrFile);
                                }
                            }
                        }
                    }
                } else if (cmd == 3016) {
                    NodeList nodeList1 = root.getElementsByTagName("Cmd");
                    NodeList nodeList2 = root.getElementsByTagName("Status");
                    if (nodeList1 != null && nodeList1.getLength() > 0 && nodeList2 != null && nodeList2.getLength() > 0) {
                        String xCmd = nodeList1.item(0).getTextContent();
                        String xStatus = nodeList2.item(0).getTextContent();
                        // A 3016 reply carrying a non-zero Status empties mBody, so handleHello
                        // treats it the same as a failed request.
                        if ("3016".equals(xCmd) && !"0".equals(xStatus)) {
                            mBody = "";
                        }
                    }
                } else if (cmd == 3017) { // TF card storage
                    NodeList nodeList = root.getElementsByTagName("Value");
                    if (nodeList != null && nodeList.getLength() > 0) {
                        String string = nodeList.item(0).getTextContent();
                        // Value must be "available|total" with two all-digit parts, for example
                        // "1073741824|32212254720", which gives 1 GiB available and 30 GiB total.
                        if (!TextUtils.isEmpty(string) && string.contains("|")) {
                            String[] xs = string.split("\\|");
                            if (xs.length == 2 && xs[0].matches("\\d+") && xs[1].matches("\\d+")) {
                                availableSize = Long.parseLong(xs[0]);
                                totalSize = Long.parseLong(xs[1]);
                            }
                        }
                    }
                    // For TX18 the format entry's text is rebuilt even when parsing above failed,
                    // using whatever sizes were stored before.
                    if (Model.isTX18(mDescribe)) {
                        DvrSetting item = findSettings(SR_FORMAT_TF_CARD);
                        if (item != null) {
                            // Divides bytes by 2^30 and keeps two decimals: 32212254720 prints as
                            // 30.00GB.
                            String ts = String.format("%.2fGB", totalSize / 1073741824.0);
                            String as = String.format("%.2fGB", availableSize / 1073741824.0);
                            String xs = mContext.getString(R.string.settings_dvr_storage_available) + " " + as + " / " + mContext.getString(R.string.settings_dvr_storage_total) + " " + ts;
                            item.currOption.mark(xs, true, 0);
                            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.UPDATE, item);
                        }
                    }
                } else if (cmd == 3024) { // TF card status
                    NodeList nodeList = root.getElementsByTagName("Value");
                    if (nodeList != null && nodeList.getLength() > 0) {
                        String string = nodeList.item(0).getTextContent();
                        if (string != null && string.matches("\\d+")) {
                            int status = Integer.parseInt(string);
                            // 0 means the card is gone, and recording is set to off as well. 1
                            // means the card is present. Other values change nothing, and the
                            // status callback still only fires when the hash differs.
                            switch (status) {
                                case 0: // TF card gone
                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.GONE;
                                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.OFF;
                                    break;
                                case 1:
                                    mDvrStatus.mTFStatus = DvrStatus.TFStatus.EXIST;
                                    break;
                            }
                            int newDvrStatusCode = mDvrStatus.toString().hashCode();
                            if (newDvrStatusCode != mDvrStatusCode) {
                                mDvrStatusCode = newDvrStatusCode;
                                callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
                            }
                        }
                    }
                } else if (cmd == 3029) { // Passphrase, SSID Get
                    NodeList nodeList1 = root.getElementsByTagName("PASSPHRASE");
                    if (nodeList1 != null && nodeList1.getLength() > 0) {
                        // PASSPHRASE and SSID are read independently, and either may be missing.
                        mPasswd = nodeList1.item(0).getTextContent();
                    }
                    NodeList nodeList2 = root.getElementsByTagName("SSID");
                    if (nodeList2 != null && nodeList2.getLength() > 0) {
                        mDisplayName = nodeList2.item(0).getTextContent();
                        // Only the first SSID reply after a connect triggers initialization,
                        // because the transition needs the CONNECTED state.
                        if (mDvrState == DvrState.CONNECTED) {
                            mDvrState = DvrState.INITIALIZED;
                            callbackAny(DvrCallbackMsg.ON_INITIALIZED_CALLBACK, AbstractDvr.EventState.BASE, Boolean.valueOf(true));
                        }
                    }
                } else if (cmd == 3030) { // Movie size options
                    // Only parsed after the 3031 reply flagged the resolution setting. The list is
                    // replaced whenever the reply has Items.
                    if (optionsSet.contains(MOVIE_SIZE)) {
                        NodeList children = root.getElementsByTagName("Item");
                        if (children != null && children.getLength() > 0) {
                            movieSizeOptions.clear();
                            for (int i = 0; i < children.getLength(); i++) {
                                Node iNode = children.item(i);
                                NodeList iNodeList = iNode.getChildNodes();
                                if (iNodeList == null || iNodeList.getLength() <= 0) {
                                    continue;
                                }
                                String index = null;
                                String name = null;
                                for (int j = 0; j < iNodeList.getLength(); j++) {
                                    Node jNode = iNodeList.item(j);
                                    if (jNode.getNodeName().equals("Name")) {
                                        name = jNode.getTextContent();
                                    } else if (jNode.getNodeName().equals("Index")) {
                                        index = jNode.getTextContent();
                                    }
                                }
                                // Items need an all-digit Index and a Name. The Index becomes the
                                // option's par, which is the value handlePostSetting later sends.
                                if (!TextUtils.isEmpty(index) && index.matches("\\d+") && name != null) {
                                    movieSizeOptions.add(new DvrSetting.Option(name, Integer.parseInt(index)));
                                }
                            }
                        }
                    }
                } else if (cmd == 3031) { // Supported menu items
                    NodeList children = root.getElementsByTagName("Item");
                    if (children != null && children.getLength() > 0) {
                        // Each Item's Cmd number decides what it enables. Feature flags and option
                        // lists set here shape what initSettings builds.
                        for (int i = 0; i < children.getLength(); i++) {
                            Node iNode = children.item(i);
                            NodeList iNodeList = iNode.getChildNodes();
                            if (iNodeList == null || iNodeList.getLength() <= 0) {
                                continue;
                            }
                            String scmd = null;
                            Node menuList = null;
                            for (int j = 0; j < iNodeList.getLength(); j++) {
                                Node jNode = iNodeList.item(j);
                                if (jNode.getNodeName().equals("Cmd")) {
                                    scmd = jNode.getTextContent();
                                } else if (jNode.getNodeName().equals("Name")) {
                                    jNode.getTextContent();
                                } else if (jNode.getNodeName().equals("MenuList")) {
                                    menuList = jNode;
                                }
                            }
                            if (!TextUtils.isEmpty(scmd) && scmd.matches("\\d+")) {
                                int c = Integer.parseInt(scmd);

                                if (c == SR_GSENSOR) {
                                    mDvrStatus.mIsGSensor = true;
                                } else if (c == SR_TIMELAPSE_FRAME_RATE || c == SR_TIMELAPSE_TIME) {
                                    mDvrStatus.mIsTimelapse = true;
                                } else if (c == SR_WIDE_DYNAMIC_RANGE) {
                                    // The WDR options come from the item's MenuList: each Option's
                                    // Index is the par and its Id is the text. initSettings later
                                    // swaps "OFF" and "ON" for localized labels.
                                    optionsSet.add(MOVIE_WDR);

                                    if (menuList != null) {
                                        NodeList optionNodeList = menuList.getChildNodes();
                                        if (optionNodeList != null && optionNodeList.getLength() > 0) {
                                            movieWdrOptions.clear();
                                            for (int k = 0; k < optionNodeList.getLength(); k++) {
                                                Node mnode = optionNodeList.item(k);
                                                if (mnode.getNodeName().equals("Option")) {
                                                    NodeList mnodeList = mnode.getChildNodes();
                                                    if (mnodeList == null || mnodeList.getLength() <= 0) {
                                                        continue;
                                                    }
                                                    String index = null;
                                                    String name = null;
                                                    for (int l = 0; l < mnodeList.getLength(); l++) {
                                                        Node lnode = mnodeList.item(l);
                                                        if (lnode.getNodeName().equals("Index")) {
                                                            index = lnode.getTextContent();
                                                        } else if (lnode.getNodeName().equals("Id")) {
                                                            name = lnode.getTextContent();
                                                        }
                                                    }
                                                    if (!TextUtils.isEmpty(index) && index.matches("\\d+") && name != null) {
                                                        movieWdrOptions.add(new DvrSetting.Option(name, Integer.parseInt(index)));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (c == SR_RECORDING_RESOLUTION) {
                                    optionsSet.add(MOVIE_SIZE);
                                } else if (c == 6021
                                        || c == 6022
                                        || c == 6023
                                        || c == 6024
                                        || c == 6025
                                        || c == 6026) {
                                    // A fresh setting is created for each of these numbers,
                                    // replacing any one left from an earlier reply, and is kept in
                                    // the matching field for initSettings.
                                    DvrSetting item = new DvrSetting(c, 0, "", DvrSetting.Form.OPTION_LIST);
                                    if (c == 6021) {
                                        lcdDatetimeFormat = item;
                                        item.name = mContext.getString(R.string.dvr_setting_lcd_datetime_format);
                                    } else if (c == 6022) {
                                        lcdRestingScreen = item;
                                        item.name = mContext.getString(R.string.dvr_setting_lcd_resting_screen_time);
                                    } else if (c == 6023) {
                                        lcdContent = item;
                                        item.name = mContext.getString(R.string.dvr_setting_lcd_content);
                                    } else if (c == 6024) {
                                        lcdContentPage = item;
                                        item.name = mContext.getString(R.string.dvr_setting_lcd_content_page);
                                    } else if (c == 6025) {
                                        parkingSwitch = item;
                                        item.name = mContext.getString(R.string.dvr_setting_parking_switch);
                                    } else if (c == 6026) {
                                        parkingTime = item;
                                        item.name = mContext.getString(R.string.dvr_setting_parking_time);
                                    }
                                    // Options are appended from MenuList Option entries with an
                                    // all-digit Index, and their Id text goes through
                                    // StringUtil.getString for the display label.
                                    if (menuList != null) {
                                        NodeList optionNodeList = menuList.getChildNodes();
                                        if (optionNodeList != null && optionNodeList.getLength() > 0) {
                                            for (int k = 0; k < optionNodeList.getLength(); k++) {
                                                Node mnode = optionNodeList.item(k);
                                                if (mnode.getNodeName().equals("Option")) {
                                                    NodeList mnodeList = mnode.getChildNodes();
                                                    if (mnodeList == null || mnodeList.getLength() <= 0) {
                                                        continue;
                                                    }
                                                    String index = null;
                                                    String name = null;
                                                    for (int l = 0; l < mnodeList.getLength(); l++) {
                                                        Node lnode = mnodeList.item(l);
                                                        if (lnode.getNodeName().equals("Index")) {
                                                            index = lnode.getTextContent();
                                                        } else if (lnode.getNodeName().equals("Id")) {
                                                            name = lnode.getTextContent();
                                                        }
                                                    }
                                                    if (!TextUtils.isEmpty(index) && index.matches("\\d+") && name != null) {
                                                        item.options.add(new DvrSetting.Option(StringUtil.getString(mContext, name), Integer.parseInt(index)));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (cmd == 9090) { // Device description
                    NodeList nodeList = root.getElementsByTagName("String");
                    if (nodeList != null && nodeList.getLength() > 0) {
                        // The description string drives every Model.isTX18/isTX19/isWH19 check and
                        // the "@BDLCD" suffix tests. Playback audio is only enabled for TX18.
                        mDescribe = nodeList.item(0).getTextContent();
                        mDvrStatus.mIsPlaybackAudio = Model.isTX18(mDescribe);
                        Log.i("zzz", mDescribe);
                    }
                } else if (cmd == 3035) {
                    // Any reply to 3035 that parses with a Function root counts as connected; the
                    // body needs nothing else.
                    mDvrState = DvrState.CONNECTED;
                    callbackAny(DvrCallbackMsg.ON_CONNECTED_CALLBACK);
                    return;
                }
            } catch (Exception e) {
                // Parse and number errors are logged, and the state set before the failure
                // remains.
                e.printStackTrace();
                MyLog.w(TAG, e.getMessage());
            }
        }
    }

    private int getCmd(String string) {
        // Splits the path on '&' and reads the first piece containing "cmd=". For example,
        // "/?custom=1&cmd=3001&par=1" gives 3001, and "/x.MP4?custom=1&cmd=4005" gives 4005. No
        // cmd gives 0, and non-digits throw into handleRecvData's catch.
        String[] ss = string.split("&");
        for (String s : ss) {
            if (s.contains("cmd=")) {
                ss = s.split("=");
                if (ss.length == 2) {
                    return Integer.parseInt(ss[1]);
                }
                break;
            }
        }
        return 0;
    }

    private String getRootName(int cmd) {
        // Expected root tag per command: "Function" for status-style replies, "LIST" for list
        // replies, and "" for everything else, which matches no parsed root.
        switch (cmd) {
            case 9090:
            case 3012:
            case 3014:
            case 3024:
            case 3035:
            case 4005:
                return "Function";
            case 3016:
            case 3017:
                return "Function";
            case 3015:
                return "LIST";
            case 3029:
            case 3030:
            case 3031:
                return "LIST";
        }
        return "";
    }

    @Override
    public View createPreview() {
        // OpenGL ES 2 surface whose renderer is the shared ffmpegWrapper instance, the same
        // instance that preview and playback start and stop.
        GLSurfaceView glSurfaceView = new GLSurfaceView(mContext);
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        return glSurfaceView;
    }

    @Override
    public void attachedPreview(View view) {
        // Resets the base class's preview counters for a single preview view. The view itself is
        // not used.
        mPreviewTotal = 1;
        mPreviewCount = 0;
        mPreviewState = 0;
    }

    @Override
    protected boolean isPreviewRunning() {
        // The decoder counts as running only when its status is exactly 1.
        return ffmpegWrapper.getInstance().naStatus() == 1;
    }

    @Override
    public void destroyPreview() {

    }

    @Override
    public void detachedPreview() {

    }


    @Override
    protected void handleStartPreview() {
        // Makes sure the push-status reader is running before preview starts.
        if (!mSocketRunning) {
            connectSocket();
        }

        // TX19 keeps separate record and capture preview states, and starting preview puts it in
        // record mode.
        if (Model.isTX19(mDescribe)) {
            mDvrState = DvrState.IN_PREVIEW_RECORD;
        } else {
            mDvrState = DvrState.IN_PREVIEW;
        }
        callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);

        int count = 0;
        // First pass stops a running decoder, then polls every 40 ms. After 26 sleeps (about 1.04
        // s), or as soon as it stops, or during a connect or disconnect, the loop ends.
        while (true) {
            if (isPreviewRunning() && !isConnecting && !isDisconnecting) {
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
            } else {
                break;
            }
        }

        MyLog.i("zzz", "StartPreview 0");

        // A new RTSP stream starts only if the old one has actually stopped. A decoder still
        // running after the wait is left as it is.
        if (!isPreviewRunning()) {
            MyLog.i("zzz", "StartPreview 1");
            ffmpegWrapper.getInstance().naSetStreaming(true);
            ffmpegWrapper.getInstance().naInitAndPlay("rtsp://" + cameraIp() + "/xxx.mov", "");
        }
    }

    @Override
    protected void handleStopPreview() {
        MyLog.i("zzz", "StopPreview 0");
        if (isPreviewRunning()) {
            MyLog.i("zzz", "StopPreview 1");
            ffmpegWrapper.getInstance().naStop();
        }
        // A TX19 leaving capture mode goes back to record mode and sends the same request as
        // handleStarRecord.
        if (Model.isTX19(mDescribe)) {
            if (mDvrState == DvrState.IN_PREVIEW_CAPTURE) {
                mDvrState = DvrState.IN_PREVIEW_RECORD;
                handleSendData("/?custom=1&cmd=2001&par=1");
                handleRecvData(mBody);
            }
        }
    }

    @Override
    protected void handleStarRecord() {
        // Every branch sends cmd 2001 with par=1. For TX19 outside record mode it also waits 500
        // ms through timeout() before switching to the record state and reporting it.
        if (Model.isTX19(mDescribe)) {
            if (mDvrState == DvrState.IN_PREVIEW_RECORD) {
                handleSendData("/?custom=1&cmd=2001&par=1");
                handleRecvData(mBody);
            } else {
                handleSendData("/?custom=1&cmd=2001&par=1");
                handleRecvData(mBody);
                timeout(500L);
                mDvrState = DvrState.IN_PREVIEW_RECORD;
                callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
            }
        } else {
            handleSendData("/?custom=1&cmd=2001&par=1");
            handleRecvData(mBody);
        }
    }

    @Override
    protected void handleStopRecord() {
        // For TX19 in record mode, and for every other model, recording stops with cmd 2001 and
        // par=0.
        if (Model.isTX19(mDescribe)) {
            if (mDvrState == DvrState.IN_PREVIEW_RECORD) {
                handleSendData("/?custom=1&cmd=2001&par=0");
                handleRecvData(mBody);
            } else {
                handleSendData("/?custom=1&cmd=2001&par=1");
                handleRecvData(mBody);
                timeout(500L);
                mDvrState = DvrState.IN_PREVIEW_RECORD;
                callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
            }
        } else {
            handleSendData("/?custom=1&cmd=2001&par=0");
            handleRecvData(mBody);
        }
    }

    @Override
    protected void handleEventRecord() {

    }

    @Override
    protected void handleFormatTFCard() {

    }

    @Override
    protected void handleSnapshot() {
        // On TX19 a snapshot takes two calls. The first, outside capture mode, pauses any
        // recording and switches to IN_PREVIEW_CAPTURE. Only a call made in capture mode sends cmd
        // 2017. Other models send 2017 right away.
        if (Model.isTX19(mDescribe)) {
            if (mDvrState == DvrState.IN_PREVIEW_CAPTURE) {
                handleSendData("/?custom=1&cmd=2017");
                handleRecvData(mBody);
            } else {
                if (mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.ON || mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.EVENT) {
                    // NO_SYNC records that this code stopped recording. handleExitSettings
                    // restarts recording when it finds NO_SYNC or OFF.
                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.NO_SYNC;
                    handleSendData("/?custom=1&cmd=2001&par=0");
                    handleRecvData(mBody);
                }
                timeout(500L);
                mDvrState = DvrState.IN_PREVIEW_CAPTURE;
                callbackAny(DvrCallbackMsg.ON_DVR_STATUS_CALLBACK);
            }
        } else {
            handleSendData("/?custom=1&cmd=2017");
            handleRecvData(mBody);
        }
    }

    @Override
    protected void handleAudioOff() {
        // Cmd 2007 is the same number as SR_AUDIO. par=0 turns audio off and par=1 turns it on.
        handleSendData("/?custom=1&cmd=2007&par=0");
        handleRecvData(mBody);
    }

    @Override
    protected void handleAudioOn() {
        handleSendData("/?custom=1&cmd=2007&par=1");
        handleRecvData(mBody);
    }

    // for dvr settings
    public final static int SR_RECORDING_RESOLUTION = 2002;
    public final static int SR_RECORD_DUTATION = 2003;
    public final static int SR_WIDE_DYNAMIC_RANGE = 2004;
    public final static int SR_AUDIO = 2007;
    public final static int SR_TIME_WATERMARK = 2008;
    public final static int SR_GSENSOR = 2011;
    public final static int SR_FLIP = 2023;

    public final static int SR_TIMELAPSE_VOLTAGE = 0;
    public final static int SR_TIMELAPSE_FRAME_RATE = 3040;
    public final static int SR_TIMELAPSE_TIME = 3041;

    /**
     * These two are sent with a str text value instead of par, and after either one the camera is
     * sent 3018 and the link is dropped.
     */
    public final static int WIFI_NAME = 3003;
    public final static int WIFI_PASSWD = 3004;
    public final static int SR_FORMAT_TF_CARD = 3010;
    public final static int SR_RESTORE_FACTORY_SETTINGS = 3011;
    public final static int SR_FIRMWARE_VERSION = 3012;

    /**
     * Same number that handlePostSetting sends as a literal after Wi-Fi changes and factory reset.
     */
    public final static int REBOOT = 3018;

    /**
     * Created only when the 3031 reply lists them, and null otherwise. handleDisconnect nulls
     * them, and initSettings adds only the non-null ones.
     */
    private DvrSetting lcdDatetimeFormat;
    private DvrSetting lcdRestingScreen;
    private DvrSetting lcdContent;
    private DvrSetting lcdContentPage;
    private DvrSetting parkingSwitch;
    private DvrSetting parkingTime;

    /**
     * Feature flags from the 3031 reply that decide whether resolution and WDR settings appear.
     */
    private final static String MOVIE_SIZE = "MOVIE_SIZE";
    private final static String MOVIE_WDR = "MOVIE_WDR";
    private HashSet<String> optionsSet = new HashSet<>();
    /**
     * Option lists filled from the 3030 reply (sizes) and the 3031 MenuList (WDR). handleConnect
     * clears both before asking again.
     */
    private ArrayList<DvrSetting.Option> movieSizeOptions = new ArrayList<>();
    private ArrayList<DvrSetting.Option> movieWdrOptions = new ArrayList<>();

    @Override
    public HashMap<DvrSetting.Option, ArrayList<DvrSetting>> initSettings() {
        // Builds the grouped settings only once, while mIsSettingsInit is false; later calls
        // return the same map. Groups are keyed by options with par 0 (video), 2 (timelapse), 3
        // (LCD) and 4 (general).
        if (!mIsSettingsInit) {
            mSettingsDict.clear();
            mSettingsCache.clear();

            // Names of the camera-supplied settings are reloaded from resources each time the map
            // is rebuilt.
            if (lcdDatetimeFormat != null) {
                lcdDatetimeFormat.name = mContext.getString(R.string.dvr_setting_lcd_datetime_format);
            }
            if (lcdRestingScreen != null) {
                lcdRestingScreen.name = mContext.getString(R.string.dvr_setting_lcd_resting_screen_time);
            }
            if (lcdContent != null) {
                lcdContent.name = mContext.getString(R.string.dvr_setting_lcd_content);
            }
            if (lcdContentPage != null) {
                lcdContentPage.name = mContext.getString(R.string.dvr_setting_lcd_content_page);
            }
            if (parkingSwitch != null) {
                parkingSwitch.name = mContext.getString(R.string.dvr_setting_parking_switch);
            }
            if (parkingTime != null) {
                parkingTime.name = mContext.getString(R.string.dvr_setting_parking_time);
            }

            ArrayList<DvrSetting> settingArrayList;
            DvrSetting.Option option;
            DvrSetting sr;

            option = new DvrSetting.Option(mContext.getString(R.string.dvr_setting_group_video), 0);
            settingArrayList = new ArrayList<>();
            mSettingsDict.put(option, settingArrayList);

            // Record duration choices 1, 2 and 3, each labelled with the unit string and using the
            // number itself as par.
            sr = new DvrSetting(SR_RECORD_DUTATION, 0, mContext.getString(R.string.dvr_setting_record_duration), DvrSetting.Form.OPTION_LIST);
            String unit = mContext.getString(R.string.dvr_setting_record_duration_unit);
            sr.options.add(new DvrSetting.Option(String.format("%d %s", 1, unit), 1));
            sr.options.add(new DvrSetting.Option(String.format("%d %s", 2, unit), 2));
            sr.options.add(new DvrSetting.Option(String.format("%d %s", 3, unit), 3));
            settingArrayList.add(sr);

            sr = new DvrSetting(SR_TIME_WATERMARK, 0, mContext.getString(R.string.dvr_setting_time_watermark), DvrSetting.Form.OPTION_SWITCH);
            settingArrayList.add(sr);

            sr = new DvrSetting(SR_AUDIO, 0, mContext.getString(R.string.dvr_setting_audio), DvrSetting.Form.OPTION_SWITCH);
            settingArrayList.add(sr);

            sr = new DvrSetting(SR_FLIP, 0, mContext.getString(R.string.dvr_setting_flip), DvrSetting.Form.OPTION_SWITCH);
            // The flip switch's current option is marked with valueEnable set to false.
            sr.currOption.valueEnable = false;
            settingArrayList.add(sr);

            // Only added when the 3031 reply listed SR_GSENSOR. The par values 0–3 map to off,
            // high, middle and low.
            if (mDvrStatus.mIsGSensor) {
                sr = new DvrSetting(SR_GSENSOR, 0, mContext.getString(R.string.dvr_setting_gsensor), DvrSetting.Form.OPTION_LIST);
                sr.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_off), 0));
                sr.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_high), 1));
                sr.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_middle), 2));
                sr.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_low), 3));
                settingArrayList.add(sr);
            }

            // Resolution appears only when 3031 flagged it and 3030 returned at least one size.
            // The camera's options are reused as they are.
            if (optionsSet.contains(MOVIE_SIZE) && movieSizeOptions.size() > 0) {
                sr = new DvrSetting(SR_RECORDING_RESOLUTION, 0, mContext.getString(R.string.dvr_setting_recording_resolution), DvrSetting.Form.OPTION_LIST);
                for (DvrSetting.Option movieSizeOption : movieSizeOptions) {
                    sr.options.add(movieSizeOption);
                }
                settingArrayList.add(sr);
            }

            // WDR options keep the camera's par. Only the "OFF" and "ON" texts are swapped for
            // localized labels.
            if (optionsSet.contains(MOVIE_WDR) && movieWdrOptions.size() > 0) {
                sr = new DvrSetting(SR_WIDE_DYNAMIC_RANGE, 0, mContext.getString(R.string.dvr_setting_wide_dynamic_range), DvrSetting.Form.OPTION_LIST);
                for (DvrSetting.Option item : movieWdrOptions) {
                    String valueName = item.valueText;
                    if ("OFF".equals(valueName)) {
                        valueName = mContext.getString(R.string.setting_app_common_off);
                    } else if ("ON".equals(valueName)) {
                        valueName = mContext.getString(R.string.setting_app_common_on);
                    } else {
                        valueName = item.valueText;
                    }
                    sr.options.add(new DvrSetting.Option(valueName, item.par));
                }
                settingArrayList.add(sr);
            }

            // The timelapse group is also created when only the parking settings exist.
            if (mDvrStatus.mIsTimelapse || parkingSwitch != null || parkingTime != null) {
                option = new DvrSetting.Option(mContext.getString(R.string.dvr_setting_group_timelapse), 2);
                settingArrayList = new ArrayList<>();
                mSettingsDict.put(option, settingArrayList);

                if (mDvrStatus.mIsTimelapse) {
                    sr = new DvrSetting(SR_TIMELAPSE_FRAME_RATE, 0, mContext.getString(R.string.dvr_setting_timelapse_frame_rate), DvrSetting.Form.OPTION_LIST);
                    unit = mContext.getString(R.string.dvr_setting_timelapse_frame_rate_unit);
                    // Frame-rate pars are the rates themselves (2, 3, 5), with 0 for off.
                    sr.options.add(new DvrSetting.Option(String.format("%d %s", 2, unit), 2));
                    sr.options.add(new DvrSetting.Option(String.format("%d %s", 3, unit), 3));
                    sr.options.add(new DvrSetting.Option(String.format("%d %s", 5, unit), 5));
                    sr.options.add(new DvrSetting.Option(mContext.getString(R.string.setting_app_common_off), 0));
                    settingArrayList.add(sr);

                    sr = new DvrSetting(SR_TIMELAPSE_TIME, 0, mContext.getString(R.string.dvr_setting_timelapse_time), DvrSetting.Form.OPTION_LIST);
                    unit = mContext.getString(R.string.dvr_setting_timelapse_time_unit);
                    // Time choices of 12, 24 and 48 use pars 0, 1 and 2, so the label number and
                    // par differ here.
                    sr.options.add(new DvrSetting.Option(String.format("%d %s", 12, unit), 0));
                    sr.options.add(new DvrSetting.Option(String.format("%d %s", 24, unit), 1));
                    sr.options.add(new DvrSetting.Option(String.format("%d %s", 48, unit), 2));
                    settingArrayList.add(sr);
                }

                if (parkingSwitch != null) {
                    settingArrayList.add(parkingSwitch);
                }
                if (parkingTime != null) {
                    settingArrayList.add(parkingTime);
                }
            }

            // The LCD group appears when any of its four settings exists, in the order content,
            // date-time format, resting screen, content page.
            if (lcdContent != null || lcdDatetimeFormat != null || lcdRestingScreen != null || lcdContentPage != null) {
                option = new DvrSetting.Option(mContext.getString(R.string.dvr_setting_group_lcd), 3);
                settingArrayList = new ArrayList<>();
                mSettingsDict.put(option, settingArrayList);

                if (lcdContent != null) {
                    settingArrayList.add(lcdContent);
                }

                if (lcdDatetimeFormat != null) {
                    settingArrayList.add(lcdDatetimeFormat);
                }

                if (lcdRestingScreen != null) {
                    settingArrayList.add(lcdRestingScreen);
                }

                if (lcdContentPage != null) {
                    settingArrayList.add(lcdContentPage);
                }
            }

            option = new DvrSetting.Option(mContext.getString(R.string.dvr_setting_group_general), 4);
            settingArrayList = new ArrayList<>();
            mSettingsDict.put(option, settingArrayList);

            sr = new DvrSetting(WIFI_NAME, 0, mContext.getString(R.string.dvr_setting_wifi_ssid), DvrSetting.Form.DIALOG_INPUT);
            // Accepts 4 to 24 ASCII characters, so a 3-character SSID is rejected. The current
            // value is the SSID read from the 3029 reply.
            sr.regex = "^[\\x00-\\x7F]{4,24}$";
            sr.dialogTitle = mContext.getString(R.string.dvr_setting_wifi_ssid);
            sr.dialogContent = mContext.getString(R.string.dvr_setting_wifi_ssid_tips);
            sr.tips = mContext.getString(R.string.dvr_setting_wifi_ssid_tips);
            sr.currOption.mark(mDisplayName, true, 0);
            sr.isLoaded = true;
            settingArrayList.add(sr);
            mSettingsCache.add(sr.cmd);

            // A password entry is only offered when the description ends in "@BDLCD". It accepts 8
            // to 24 ASCII characters and starts blank.
            if (mDescribe.endsWith("@BDLCD")) {
                sr = new DvrSetting(WIFI_PASSWD, 0, mContext.getString(R.string.dvr_setting_wifi_password), DvrSetting.Form.DIALOG_INPUT);
                sr.regex = "^[\\x00-\\x7F]{8,24}$";
                sr.dialogTitle = mContext.getString(R.string.dvr_setting_wifi_password);
                sr.dialogContent = mContext.getString(R.string.dvr_setting_wifi_password_tips);
                sr.tips = mContext.getString(R.string.dvr_setting_wifi_password_tips_short);
                sr.currOption.mark("", true, 0);
                sr.isLoaded = true;
                settingArrayList.add(sr);
                mSettingsCache.add(sr.cmd);
            }

            sr = new DvrSetting(SR_FORMAT_TF_CARD, 0, mContext.getString(R.string.dvr_setting_format_tf_card), DvrSetting.Form.DIALOG_CONFIRM);
            sr.dialogTitle = mContext.getString(R.string.dvr_setting_format_tf_card);
            sr.dialogContent = mContext.getString(R.string.dvr_setting_format_tf_card_tips);
            // For TX18 the format entry shows space from the last 3017 reply; sizes not yet read
            // print as 0.00GB.
            if (Model.isTX18(mDescribe)) {
                String ts = String.format("%.2fGB", totalSize / 1073741824.0);
                String as = String.format("%.2fGB", availableSize / 1073741824.0);
                String xs = mContext.getString(R.string.settings_dvr_storage_available) + " " + as + " / " + mContext.getString(R.string.settings_dvr_storage_total) + " " + ts;
                sr.currOption.mark(xs, true, 0);
            } else {
                sr.currOption.mark("", true, 0);
            }
            sr.isLoaded = true;
            settingArrayList.add(sr);
            mSettingsCache.add(sr.cmd);

            sr = new DvrSetting(SR_RESTORE_FACTORY_SETTINGS, 0, mContext.getString(R.string.dvr_setting_restore_factory_settings), DvrSetting.Form.DIALOG_CONFIRM);
            sr.dialogTitle = mContext.getString(R.string.dvr_setting_restore_factory_settings);
            sr.dialogContent = mContext.getString(R.string.dvr_setting_restore_factory_settings_tips);
            sr.currOption.mark("", true, 0);
            sr.isLoaded = true;
            settingArrayList.add(sr);
            mSettingsCache.add(sr.cmd);

            sr = new DvrSetting(SR_FIRMWARE_VERSION, 0, mContext.getString(R.string.dvr_setting_firmware_version), DvrSetting.Form.TEXT_ONLY);
            // Left unloaded until a 3012 reply marks it with the firmware version.
            sr.isLoaded = false;
            settingArrayList.add(sr);
            mSettingsCache.add(sr.cmd);

            mIsSettingsInit = true;
        }
        return mSettingsDict;
    }

    @Override
    public boolean isRestoreFactorySettings(DvrSetting setting) {
        // Setting type checks compare the setting's cmd with the constants above.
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
        // Runs only from states whose rawValue does not exceed IN_SETTINGS. mIsSettingsLoaded
        // stays false during the requests, so handlePostSetting skips its status re-read until
        // they finish.
        if (mDvrState.rawValue <= DvrState.IN_SETTINGS.rawValue) {
            mDvrState = DvrState.IN_SETTINGS;

            mIsSettingsLoaded = false;

            // Storage first, then the firmware version only while it is unknown.
            handleSendData("/?custom=1&cmd=3017");
            handleRecvData(mBody);

            if (TextUtils.isEmpty(mFirmwareVersion)) {
                handleSendData("/?custom=1&cmd=3012");
                handleRecvData(mBody);
            }

            // "@BDLCD" cameras get cmd 3001 with par=3 on entry, and handleExitSettings sends
            // par=1 on exit.
            if (mDescribe.endsWith("@BDLCD")) {
                handleSendData("/?custom=1&cmd=3001&par=3");
                handleRecvData(mBody);
            }

            // The 3014 reply marks every switch and list setting with the camera's values.
            handleSendData("/?custom=1&cmd=3014");
            handleRecvData(mBody);

            mIsSettingsLoaded = true;

            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.LOAD_SETTINGS, AbstractDvr.EventState.SUCCESS, null);
        }
    }

    @Override
    protected void handleExitSettings() {
        // Only acts when in the settings state.
        if (mDvrState == DvrState.IN_SETTINGS) {
            if (mDescribe.endsWith("@BDLCD")) {
                handleSendData("/?custom=1&cmd=3001&par=1");
                handleRecvData(mBody);
            }

            // Recording is restarted if it was paused for a setting change (NO_SYNC) or was off.
            if (mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.NO_SYNC || mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.OFF) {
                handleSendData("/?custom=1&cmd=2001&par=1");
                handleRecvData(mBody);
            }

            handleSendData("/?custom=1&cmd=3024");
            handleRecvData(mBody);

            // Back to INITIALIZED, with the pending post and the loaded flag cleared for the next
            // visit.
            mDvrState = DvrState.INITIALIZED;

            mSettingPost = null;
            mIsSettingsLoaded = false;

            // TX19 gets an extra 500 ms before the caller continues. An interrupt here is rethrown
            // as a RuntimeException.
            if (Model.isTX19(mDescribe)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    protected void handlePostSetting(DvrSetting setting) {
        if (mDvrState == DvrState.IN_SETTINGS) {
            // Only acts in the settings state and when the posted par differs from the current
            // one.
            if (setting.currOption.par != setting.postOption.par) {
                MyLog.i(TAG, "Send: " + setting.info());
                mSettingPost = setting;

                // Active recording is stopped first and marked NO_SYNC so that handleExitSettings
                // restarts it. TX19 also waits 500 ms.
                if (mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.ON || mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.EVENT) {
                    mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.NO_SYNC;
                    handleSendData("/?custom=1&cmd=2001&par=0");
                    handleRecvData(mBody);
                    if (Model.isTX19(mDescribe)) {
                        timeout(500L);
                    }
                }

                if (setting.cmd == WIFI_NAME || setting.cmd == WIFI_PASSWD) {
                    // Text values are URL-encoded, so "Car DVR" sent as the SSID becomes
                    // "/?custom=1&cmd=3003&str=Car%20DVR". The 3018 request and the disconnect
                    // follow because the phone's link changes.
                    handleSendData(String.format("/?custom=1&cmd=%d&str=%s", setting.cmd, Uri.encode(setting.postOption.valueText)));
                    handleRecvData(mBody);

                    handleSendData("/?custom=1&cmd=3018");
                    handleRecvData(mBody);

                    disconnect();
                } else if (setting.cmd == SR_FORMAT_TF_CARD) {
                    // Formatting gets ten times the normal timeouts (30 s per phase) for this one
                    // request. Cached thumbnails are removed and storage is read again afterwards.
                    timeoutFactor = 10;
                    handleSendData("/?custom=1&cmd=3010&par=1");
                    handleRecvData(mBody);
                    clearDir(getThumbnailUrl(), null);
                    if (Model.isWH19(mDescribe)) {
                        // WH19 waits three seconds before the storage query.
                        sleep(3000);
                    }
                    handleSendData("/?custom=1&cmd=3017");
                    handleRecvData(mBody);
                } else if (setting.cmd == SR_RESTORE_FACTORY_SETTINGS) {
                    handleSendData("/?custom=1&cmd=3011");
                    handleRecvData(mBody);

                    handleSendData("/?custom=1&cmd=3018");
                    handleRecvData(mBody);

                    disconnect();
                } else {
                    // Other settings are sent as cmd and par, for example
                    // "/?custom=1&cmd=2007&par=1" for audio. A 3014 re-read then syncs the current
                    // and posted options with the camera.
                    handleSendData(String.format("/?custom=1&cmd=%d&par=%d", setting.cmd, setting.postOption.par));
                    handleRecvData(mBody);
                    if (mIsSettingsLoaded) {
                        MyLog.i(TAG, "Reqs: " + setting.info());
                        handleSendData("/?custom=1&cmd=3014");
                        handleRecvData(mBody);
                    }
                }

                // Reported with the TIMEOUT event state on every path through this block.
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.POST_SETTING, AbstractDvr.EventState.TIMEOUT, setting);
            }

        }
    }

    @Override
    protected void handleLoadPlaybackList() {
        // Only runs from states below IN_PLAYBACK_LIST, so a second call while in the list does
        // nothing.
        if (mDvrState.rawValue < DvrState.IN_PLAYBACK_LIST.rawValue) {
            mDvrState = DvrState.IN_PLAYBACK_LIST;

            mIsPlaybackListLoaded = false;
            mIsFileListRead = false;

            // Old entries and the cache directory are cleared before the request, so a failed load
            // shows an empty list.
            clearListData();

            clearCacheDir();

            // Active recording is paused as NO_SYNC before the list is requested.
            if (mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.ON || mDvrStatus.mRecordStatus == DvrStatus.RecordStatus.EVENT) {
                mDvrStatus.mRecordStatus = DvrStatus.RecordStatus.NO_SYNC;
                handleSendData("/?custom=1&cmd=2001&par=0");
                handleRecvData(mBody);
            }

            // Sends cmd 3001 with par=2 before the list request. handleExitPlaybackList sends
            // par=1.
            handleSendData("/?custom=1&cmd=3001&par=2");
            handleRecvData(mBody);

            handleSendData("/?custom=1&cmd=3015");
            handleRecvData(mBody);

            // handleRecvData marks a reply that parses as a LIST. An empty or malformed one (a failed
            // or timed-out request) takes the timeout branch below.
            mIsPlaybackListLoaded = mIsFileListRead;

            // On success the files added during parsing are sorted before the success callback.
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
        // Works from the list state or any deeper playback state.
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            handleSendData("/?custom=1&cmd=3001&par=1");
            handleRecvData(mBody);

            // Recording is restarted unconditionally, with the same request as handleStarRecord.
            handleSendData("/?custom=1&cmd=2001&par=1");
            handleRecvData(mBody);

            handleSendData("/?custom=1&cmd=3024");
            handleRecvData(mBody);

            mDvrState = DvrState.INITIALIZED;

            mIsPlaybackListLoaded = false;

            clearListData();

            clearCacheDir();
            // TX19 gets 500 ms extra before returning, and an interrupt is rethrown as a
            // RuntimeException.
            if (Model.isTX19(mDescribe)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    protected void handleDownloadThumbnailCancel() {

    }

    @Override
    protected void handleDownloadThumbnail(Object o) {
        // A short pause while a playback file is set.
        if (mPlaybackFile != null) {
            sleep(10);
        }
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // Thumbnails go in the Thumbnail folder under the cache directory.
            File thumbnailUrl = new File(getCacheUrl(), Thumbnail);
            createDir(thumbnailUrl);
            if (o instanceof DvrFile) {
                if (isDownloadThumbnailRunning) {
                    exeDownloadThumbnail((DvrFile) o, thumbnailUrl);
                }
            } else if (o instanceof ArrayList) {
                @SuppressWarnings("unchecked")
                ArrayList<DvrFile> dvrFiles = (ArrayList<DvrFile>) o;
                // The running flag is checked before each file, so clearing it stops the batch
                // between files. The flag is then cleared and success is always reported.
                for (int i = 0; i < dvrFiles.size(); i++) {
                    if (!isDownloadThumbnailRunning) {
                        break;
                    }
                    exeDownloadThumbnail(dvrFiles.get(i), thumbnailUrl);
                }
            }
            isDownloadThumbnailRunning = false;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.SUCCESS, "");
        }
    }

    private void exeDownloadThumbnail(DvrFile dvrFile, File thumbnailUrl) {
        // The current file is kept in mDownloadThumbnail. The callbacks only save or signal while
        // it is still set, so clearing it after the wait makes a late response do nothing.
        mDownloadThumbnail = dvrFile;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_THUMBNAIL, AbstractDvr.EventState.STEP, mDownloadThumbnail);
        // The thumbnail file is named fullName plus ".jpg", for example "A_<timestamp>.MP4.jpg".
        File targetFile = new File(thumbnailUrl, mDownloadThumbnail.fullName + ".jpg");
        String typeName = dvrFile.typeName.toLowerCase();
        // JPEG files are fetched as they are. MP4 files, and any file on TX18, get
        // "?custom=1&cmd=4001" appended, for example "CARDV/MOVIE/x.MP4?custom=1&cmd=4001".
        if ("jpg".equals(typeName) || "mp4".equals(typeName) || Model.isTX18(mDescribe)) {
            String filename = mDownloadThumbnail.filename;
            if (!"jpg".equals(typeName)) {
                filename += "?custom=1&cmd=4001";
            }
            String url = host() + "/" + filename;
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3000, TimeUnit.MILLISECONDS) // 连接超时时间
                    .writeTimeout(3000, TimeUnit.MILLISECONDS)   // 写入超时时间
                    .readTimeout(3000, TimeUnit.MILLISECONDS)    // 读取超时时间
                    .build();

            Call call = client.newCall(request);
            // Runs asynchronously; both callbacks call signal() when done. The body is written to
            // the target file in 16 KiB chunks and saved only if this download is still the
            // current one.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mDownloadThumbnail != null) {
                        signal();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int len; //读取每次读取的字节数
                    byte[] buf = new byte[16384]; //存放的是每次读取的文件内容
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        response.body().contentLength();
                        is = response.body().byteStream(); //获取当前响应的字节流
                        fos = new FileOutputStream(targetFile);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (mDownloadThumbnail != null) {
                        saveDownloadThumbnail(mDownloadThumbnail, targetFile.getAbsolutePath());
                        signal();
                    }
                }
            });
            // timeout() is given three seconds. The current file is then cleared and the call
            // cancelled if it has not been already.
            timeout(3 * 1000L);
            mDownloadThumbnail = null;

            if (!call.isCanceled()) {
                call.cancel();
            }
        } else if ("avi".equals(typeName)) {
            // AVI files are streamed in full and scanned for the first embedded JPEG, since no
            // 4001 path is used for them.
            String url = host() + "/" + mDownloadThumbnail.filename;
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3000, TimeUnit.MILLISECONDS) // 连接超时时间
                    .writeTimeout(3000, TimeUnit.MILLISECONDS)   // 写入超时时间
                    .readTimeout(3000, TimeUnit.MILLISECONDS)    // 读取超时时间
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mDownloadThumbnail != null) {
                        signal();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int len; //读取每次读取的字节数
                    byte[] buf = new byte[16384]; //存放的是每次读取的文件内容

                    InputStream is = null;
                    try {
                        is = response.body().byteStream(); //获取当前响应的字节流
                        int m = 0;
                        boolean ok = false;
                        boolean isFF = false;

                        // Scan the stream for the first JPEG frame (FFD8 ... FFD9) and save it
                        isFinding = true;
                        while ((len = is.read(buf)) != -1) {
                            if (!isFinding) {
                                call.cancel();
                                break;
                            }
                            if (isDownloadThumbnailRunning && mDownloadThumbnail != null) {
                                for (int i = 0; i < len; i++) {
                                    // isFF remembers whether the previous byte was 0xFF. For
                                    // example, "FF D8 01 02 FF D9" fills bytes with FF D8, 01, 02,
                                    // FF and then D9, and writes those six bytes.
                                    if (isFF) {
                                        if ((buf[i] & 0xFF) == 0xd8) {
                                            bytes[0] = (byte) 0xFF;
                                            bytes[1] = buf[i];
                                            m = 2;
                                            ok = true;
                                        } else if ((buf[i] & 0xFF) == 0xd9) {
                                            if (ok) {
                                                // Appending stops one byte short of the buffer's end
                                                // so that the closing D9 always fits. A frame that
                                                // needs more than that is not written.
                                                if (m > 0 && m < bytes.length - 1) {
                                                    bytes[m++] = buf[i];
                                                    writeByteArrayToFile(targetFile, bytes, m);
                                                    ok = false;
                                                    isFinding = false;
                                                    break;
                                                }
                                            }
                                        } else {
                                            if (ok) {
                                                if (m > 0 && m < bytes.length - 1) {
                                                    bytes[m++] = buf[i];
                                                }
                                            }
                                        }
                                    } else {
                                        if (ok) {
                                            if (m > 0 && m < bytes.length - 1) {
                                                bytes[m++] = buf[i];
                                            }
                                        }
                                    }
                                    isFF = (buf[i] & 0xFF) == 0xff;
                                }
                            } else {
                                call.cancel();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (mDownloadThumbnail != null) {
                        // An empty or missing result file is deleted instead of being saved.
                        if (targetFile.exists() && targetFile.length() > 0) {
                            saveDownloadThumbnail(mDownloadThumbnail, targetFile.getAbsolutePath());
                        } else {
                            targetFile.delete();
                        }
                        signal();
                    }
                }
            });
            timeout(3 * 1000L);
            mDownloadThumbnail = null;

            if (!call.isCanceled()) {
                call.cancel();
            }

            // TX19 pauses briefly between thumbnails.
            if (Model.isTX19(mDescribe)) {
                sleep(10);
            }
        }

        // Cleared on every path, including types that match neither branch.
        mDownloadThumbnail = null;
    }

    @Override
    protected void handleDownloadFileCancel() {

    }

    /**
     * Set only after a complete file has been saved. It gates fetching the GPS text.
     */
    private boolean mDownloadFlag;

    @Override
    protected void handleDownloadFile(Object o) {
        // TX18 waits one second before downloading.
        if (Model.isTX18(mDescribe)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mPlaybackFile != null) {
            sleep(10);
        }
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            File cacheUrl = getCacheUrl();
            createDir(cacheUrl);
            if (o instanceof DvrFile) {
                if (isDownloadFileRunning) {
                    DvrFile file = (DvrFile) o;
                    // Only files with no fileFilename are downloaded.
                    if (TextUtils.isEmpty(file.fileFilename)) {
                        exeDownloadFile(file, cacheUrl);
                        int percent = file.percent;
                    }
                }
            } else if (o instanceof ArrayList) {
                @SuppressWarnings("unchecked")
                ArrayList<DvrFile> dvrFiles = (ArrayList<DvrFile>) o;
                for (int i = 0; i < dvrFiles.size(); i++) {
                    if (!isDownloadFileRunning) {
                        break;
                    }
                    DvrFile file = dvrFiles.get(i);
                    if (TextUtils.isEmpty(file.fileFilename)) {
                        exeDownloadFile(file, cacheUrl);
                        // percent -2 marks a failure and ends the batch.
                        if (file.percent == -2) {
                            break;
                        }
                    }
                }
            }
            isDownloadFileRunning = false;
            // The final callback reports failure, with the file, when the last file ended at -2,
            // and success otherwise.
            if (mDownloadFile != null) {
                if (mDownloadFile.percent == -2) {
                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.FAILURE, mDownloadFile);
                } else {
                    callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.SUCCESS, "");
                }
                mDownloadFile = null;
            } else {
                callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.SUCCESS, "");
            }
        }
    }

    private void exeDownloadFile(DvrFile dvrFile, File cacheUrl) {
        mDownloadFlag = false;
        mDownloadFile = dvrFile;
        mDownloadFile.percent = 0;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.STEP, mDownloadFile);

        File targetFile;
        if (TextUtils.isEmpty(mDownloadFile.fileFilename)) {
            // The file is saved in the cache directory under fullName.
            targetFile = new File(cacheUrl, mDownloadFile.fullName);

            String url = host() + "/" + mDownloadFile.filename;
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // Long timeouts for whole videos: 30 s to connect and 180 s per read or write.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30000, TimeUnit.MILLISECONDS) // 连接超时时间
                    .writeTimeout(180000, TimeUnit.MILLISECONDS)   // 写入超时时间
                    .readTimeout(180000, TimeUnit.MILLISECONDS)    // 读取超时时间
                    .build();

            Call call = client.newCall(request);
            synchronized (mSync) { // holds the callback's signal() until timeout() waits
            call.enqueue(new okhttp3.Callback() {
                         @Override
                         public void onFailure(Call call, IOException e) {
                             // A failure only marks -2 while downloading is still enabled, so a
                             // cancelled batch does not report an error.
                             if (mDownloadFile != null) {
                                 if (isDownloadFileRunning) {
                                     mDownloadFile.percent = -2;
                                 }
                                 call.cancel();
                                 signal();
                             }
                         }

                         @Override
                         public void onResponse(Call call, Response response) throws IOException {
                             long total = 0; //当前读取的字节数
                             int len; //读取每次读取的字节数
                             byte[] buf = new byte[16384]; //存放的是每次读取的文件内容
                             InputStream is = null;
                             FileOutputStream fos = null;
                             long contentLength = -1;
                             try {
                                 contentLength = response.body().contentLength(); //总字节数
                                 is = response.body().byteStream(); //获取当前响应的字节流
                                 fos = new FileOutputStream(targetFile);

                                 while ((len = is.read(buf)) != -1) {
                                     // Clearing isDownloadFileRunning or mDownloadFile cancels the
                                     // call at the next chunk.
                                     if (isDownloadFileRunning && mDownloadFile != null) {
                                         total += len;
                                         fos.write(buf, 0, len);
                                         if (total == contentLength) {
                                             mDownloadFile.percent = 100;
                                         } else {
                                             // Progress is total*100/contentLength, so 5,000,000
                                             // of 20,000,000 bytes gives 25. A callback fires only
                                             // when the whole percent changes, and an unknown
                                             // length (-1) shows 0.
                                             int p = contentLength > 0 ? (int) (total * 100 / contentLength) : 0;
                                             //每下载完成1%就通知任务更新
                                             if (mDownloadFile.percent != p) {
                                                 mDownloadFile.percent = p;
                                                 callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DOWNLOAD_FILE, AbstractDvr.EventState.STEP, mDownloadFile);
                                             }
                                         }
                                     } else {
                                         call.cancel();
                                         break;
                                     }
                                 }
                                 // With no Content-Length the transfer counts as complete once the
                                 // stream ends, so the total check below passes.
                                 if (contentLength == -1 && len == -1) {
                                     contentLength = total; // sent without its length: all of it has come
                                 }
                                 fos.flush();
                             } catch (Exception e) {
                                 e.printStackTrace();
                             } finally {
                                 if (fos != null) {
                                     try {
                                         fos.close();
                                     } catch (IOException e) {
                                         e.printStackTrace();
                                     }
                                 }
                                 if (is != null) {
                                     try {
                                         is.close();
                                     } catch (IOException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             }

                             if (mDownloadFile != null) {
                                 // Saved only on an HTTP success with every byte received; percent
                                 // then returns to 0. Otherwise the partial file is deleted.
                                 if (response.isSuccessful() && total == contentLength) {
                                     saveDownloadFile(mDownloadFile, targetFile.getAbsolutePath());
                                     mDownloadFile.percent = 0;
                                     mDownloadFlag = true;
                                 } else {
                                     targetFile.delete();
                                     if (isDownloadFileRunning) {
                                         mDownloadFile.percent = -2;
                                     }
                                 }
                                 call.cancel();
                                 signal();
                             }
                         }
                     }
            );
            // Waits up to fifteen minutes via timeout(). Holding mSync here means a fast callback
            // cannot signal before this wait begins.
            timeout(15 * 60 * 1000L);
            }

            if (!call.isCanceled()) {
                call.cancel();
            }
        }

        // After a full download the GPS path is fetched from host() with no '/' added, and stored
        // as fullName plus ".txt" in mLocalUrl.
        if (mDownloadFlag && !TextUtils.isEmpty(mDownloadFile.gpsFilename)) {
            String syncCall = NetUtil.syncCall(host() + mDownloadFile.gpsFilename);
            if (!TextUtils.isEmpty(syncCall)) {
                FileUtil.writeStringToFile(new File(mLocalUrl, mDownloadFile.fullName + ".txt"), syncCall);
            }
        }
    }

    @Override
    protected void handleDeleteFileCancel() {

    }

    @Override
    protected void handleDeleteFile(Object o) {
        // TX18 waits one second before deleting.
        if (Model.isTX18(mDescribe)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            if (o instanceof DvrFile) {
                if (isDeleteFileRunning) {
                    exeDeleteFile((DvrFile) o);
                }
            } else if (o instanceof ArrayList) {
                @SuppressWarnings("unchecked")
                ArrayList<DvrFile> dvrFiles = (ArrayList<DvrFile>) o;
                // The running flag is checked before each file. Success is reported once the loop
                // ends.
                for (int i = 0; i < dvrFiles.size(); i++) {
                    if (!isDeleteFileRunning) {
                        break;
                    }
                    exeDeleteFile(dvrFiles.get(i));
                }
            }
            isDeleteFileRunning = false;
            callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, AbstractDvr.EventState.SUCCESS, "");
        }
    }

    private void exeDeleteFile(DvrFile dvrFile) {
        mDeleteFile = dvrFile;
        callbackAny(DvrCallbackMsg.ON_CTRL_CALLBACK + DvrMsg.DELETE_FILE, AbstractDvr.EventState.STEP, mDeleteFile);

        // The entry leaves the local list before the camera is asked to delete it. The 4003 reply
        // is not checked.
        removeDvrFile(mDeleteFile);

        handleSendData("/?custom=1&cmd=4003&str=" + mDeleteFile.filename);
        handleRecvData(mBody);
        // Short wait between deletions.
        timeout(100L);

        mDeleteFile = null;
    }

    @Override
    protected void handleStartPlayback(DvrFile dvrFile) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // Position and duration start at -1. On TX18 the 4005 reply replaces them with 0 and
            // the real duration.
            mDvrState = DvrState.IN_PLAYBACK_ING;
            mPlaytbackDuration = -1;
            mPlaytbackPosition = -1;
            if (Model.isTX18(mDescribe)) {
                handleSendData("/" + dvrFile.filename + "?custom=1&cmd=4005");
                handleRecvData(mBody);

                // The file's GPS track, if any, is fetched and passed to the app as a list of
                // locations.
                if (!TextUtils.isEmpty(dvrFile.gpsFilename)) {
                    String syncCall = NetUtil.syncCall(host() + dvrFile.gpsFilename);
                    if (!TextUtils.isEmpty(syncCall)) {
                        List<MapLocation> list = MapLocationUtil.convertList(syncCall);
                        if (AppCallback.onLocationsCallback != null) {
                            AppCallback.onLocationsCallback.onMapLocations(list);
                        }
                    }
                }

                // TX18 plays the file over RTSP from the camera host, and the one-second timer
                // then advances the position.
                String url = "rtsp://" + cameraIp() + "/" + dvrFile.filename;
                ffmpegWrapper.getInstance().naSetStreaming(true);
                ffmpegWrapper.getInstance().naInitAndPlay(url, "");

                mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_STARED;
                callbackAny(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);

                HashMap<String, Integer> map = new HashMap<>();
                map.put("position", mPlaytbackPosition);
                map.put("duration", mPlaytbackDuration);
                callbackAny(DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK, AbstractDvr.EventState.BASE, map);

                playHandler.removeMessages(0);
                playHandler.sendEmptyMessage(0);
            } else {
                // Other models download the file as MJPEG on a new thread. isPlaying keeps a
                // second start from launching another thread, and the status stays CACHING until
                // the first frame is pushed.
                if (!isPlaying) {
                    isPlaying = true;
                    mPlaybackFile = dvrFile;

                    HashMap<String, Integer> map = new HashMap<>();
                    map.put("position", mPlaytbackPosition);
                    map.put("duration", mPlaytbackDuration);
                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK, AbstractDvr.EventState.BASE, map);

                    mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_CACHING;
                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_CACHING_CALLBACK);

                    new Thread(playingRunnable).start();
                }
            }
        }
    }

    @Override
    protected void handleStopPlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // Stopping always returns to the list state.
            mDvrState = DvrState.IN_PLAYBACK_LIST;
            if (mPlaytbackStatusCurrent != AbstractDvr.PLAYBACK_STATUS_STOPPED) {
                if (Model.isTX18(mDescribe)) {
                    // TX18 sends cmd 6019 with par=2, reports stopped and stops the decoder.
                    handleSendData("/?custom=1&cmd=6019&par=2");
                    handleRecvData(mBody);

                    mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_STOPPED;
                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
                    ffmpegWrapper.getInstance().naStop();
                } else {
                    if (isPlaying) {
                        // Clearing both flags ends the frame download and the reader loop.
                        // signal() is sent alongside for the playing thread.
                        isPlaying = false;
                        isFinding = false;
                        mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_STOPPED;
                        callbackAny(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
                        signal();
                    }
                }
            }
        }
    }

    @Override
    protected void handlePausePlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // Only a started playback can pause. TX18 sends cmd 6019 with par=0 and halts the
            // position timer. Other models only signal; their reader loop sees PAUSED and waits in
            // five-second slices.
            if (mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_STARED) {
                mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_PAUSED;
                callbackAny(DvrCallbackMsg.ON_PLAYBACK_PAUSED_CALLBACK);
                if (Model.isTX18(mDescribe)) {
                    handleSendData("/?custom=1&cmd=6019&par=0");
                    handleRecvData(mBody);

                    playHandler.removeMessages(0);
                } else {
                    signal();
                }
            }
        }
    }

    @Override
    protected void handleRestartPlayback() {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // Only a paused playback resumes. TX18 sends par=1 and restarts the timer, while other
            // models signal the reader thread.
            if (mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_PAUSED) {
                mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_STARED;
                callbackAny(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);
                if (Model.isTX18(mDescribe)) {
                    handleSendData("/?custom=1&cmd=6019&par=1");
                    handleRecvData(mBody);

                    playHandler.removeMessages(0);
                    playHandler.sendEmptyMessage(0);
                } else {
                    signal();
                }
            }
        }
    }

    @Override
    protected void handleSeekPlayback(int percent) {
        if (mDvrState.rawValue >= DvrState.IN_PLAYBACK_LIST.rawValue) {
            // The value is stored as it is in mPlaytbackPosition and sent as cmd 6018's par, after
            // which playback is marked started and the timer restarts.
            mPlaytbackPosition = percent;
            handleSendData("/?custom=1&cmd=6018&par=" + percent);
            handleRecvData(mBody);

            mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_STARED;
            callbackAny(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);

            playHandler.removeMessages(0);
            playHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Read across the download callback thread, the reader thread and the stop handler, hence
     * volatile. isFinding stays true while frames are still arriving, and isPlaying guards a
     * single playback thread.
     */
    private volatile boolean isFinding = false;
    private volatile boolean isPlaying = false;
    /**
     * Splits the downloaded MJPEG into numbered frame files in a per-file folder, while this
     * thread reads them in order and pushes each to the decoder. The folder and the flags are
     * cleared on exit.
     */
    private Runnable playingRunnable = new Runnable() {
        @Override
        public void run() {
            MyLog.i(PLAYING_TAG, "running");
            if (isPlaying) {
                if (mPlaybackFile != null) {
                    isFinding = true;

                    File cacheUrl = getCacheUrl();
                    // The folder name is displayName_datetime, for example "A_<timestamp>", under
                    // the cache directory. Both indices restart at 0.
                    String name = String.format("%s_%s", mPlaybackFile.displayName, mPlaybackFile.datetime);
                    File wrUrl = new File(cacheUrl, name);
                    wrUrl.mkdirs();
                    writeIndex = 0;
                    readIndex = 0;

                    String url = host() + "/" + mPlaybackFile.filename;
                    Request request = new Request.Builder()
                            .url(url)
                            .build();

                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS) // 连接超时时间
                            .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)   // 写入超时时间
                            .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)    // 读取超时时间
                            .build();

                    Call call = client.newCall(request);
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            long total = 0; //当前读取的字节数
                            int len; //读取每次读取的字节数
                            byte[] buf = new byte[16384]; //存放的是每次读取的文件内容
                            InputStream is = null;
                            long contentLength = -1;
                            try {
                                contentLength = response.body().contentLength(); //总字节数
                                is = response.body().byteStream(); //获取当前响应的字节流
                                int m = 0;
                                boolean isFF = false;

                                // Split the MJPEG stream into frame files (FFD8 ... FFD9)
                                while ((len = is.read(buf)) != -1 && isFinding) {
                                    total += len;
                                    for (int i = 0; i < len; i++) {
                                        if (!isFinding) {
                                            break;
                                        }
                                        if (isFF) {
                                            // Unlike the thumbnail scan, m > 0 itself means
                                            // "inside a frame". For example, "FF D8 01 FF D9"
                                            // gives m = 4 at D9, and m + 1 = 5 bytes are written.
                                            if ((buf[i] & 0xFF) == 0xd8) {
                                                bytes[0] = (byte) 0xFF;
                                                bytes[1] = buf[i];
                                                m = 2;
                                            } else if ((buf[i] & 0xFF) == 0xd9) {
                                                if (m > 0 && m < bytes.length - 1) {
                                                    bytes[m] = buf[i];

                                                    // Frames are numbered "%04d.frame": 0 gives
                                                    // "0000.frame". Past 9999 the name just grows a
                                                    // digit and stays unique.
                                                    String filename = String.format("%04d.frame", writeIndex++);
                                                    writeByteArrayToFile(new File(wrUrl, filename), bytes, m + 1);
                                                    m = 0;
                                                }
                                            } else {
                                                if (m > 0 && m < bytes.length - 1) {
                                                    bytes[m++] = buf[i];
                                                }
                                            }
                                        } else {
                                            if (m > 0 && m < bytes.length - 1) {
                                                bytes[m++] = buf[i];
                                            }
                                        }
                                        isFF = (buf[i] & 0xFF) == 0xff;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            MyLog.d(PLAYING_TAG, "W jpg did");

                            // Cleared when the download ends so the reader can detect that it has
                            // caught up.
                            isFinding = false;
                            if (total == contentLength) {
                                MyLog.d(PLAYING_TAG, "W jpg did ok");
                            }

                        }
                    });
                    // A ten-second timeout() before reading gives the download a head start. The
                    // download callbacks never call signal().
                    timeout(10 * 1000L);

                    if (isPlaying) {
                        MyLog.i(PLAYING_TAG, "running 0");

                        if (!isPreviewRunning()) {
                            // The decoder switches to a custom mjpeg input so that frames can be
                            // pushed by hand.
                            ffmpegWrapper.getInstance().naCustomProtocol("mjpeg", "", "");
                            ffmpegWrapper.getInstance().naPlay();
                        }

                        // The read buffer is as large as the frame buffer, so any written frame
                        // fits.
                        byte[] rm = new byte[bytes.length];
                        while (isPlaying && mDvrState == DvrState.IN_PLAYBACK_ING) {
                            // Playback ends when the download is finished and every written frame
                            // has been read.
                            if (!isFinding && readIndex == writeIndex) {
                                MyLog.d(PLAYING_TAG, "R jpg did");
                                mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_STOPPED;
                                callbackAny(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
                                break;
                            }
                            if (mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_STOPPED) {
                                break;
                            } else if (mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_PAUSED) {
                                // While paused, the thread waits in five-second timeout() slices
                                // and then checks the status again.
                                timeout(5 * 1000L);
                            } else {
                                String filename = String.format("%04d.frame", readIndex);
                                File file = new File(wrUrl, filename);
                                // A frame that does not exist yet, or is still empty, is retried
                                // without advancing, so the reader waits for the writer.
                                if (file.exists() && file.length() > 0) {
                                    try {
                                        int len = readFileToByteArray(file, rm);
                                        if (len > 0) {
                                            ffmpegWrapper.getInstance().naPushCustomPacket(rm, len, 0, 0);
                                            file.delete();

                                            // The first pushed frame turns CACHING into STARED and
                                            // fires the started callback.
                                            if (mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_CACHING) {
                                                mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_STARED;
                                                callbackAny(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);
                                            }

                                            try {
                                                // A 33 ms gap between frames gives roughly 30 frames
                                                // per second.
                                                Thread.sleep(33);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The index advances even if reading failed, so a bad frame is
                                    // skipped.
                                    readIndex++;
                                }
                            }
                        }

                        if (isPreviewRunning()) {
                            ffmpegWrapper.getInstance().naStop();
                        }

                        MyLog.i(PLAYING_TAG, "exiting 0");
                    }

                    if (!call.isCanceled()) {
                        call.cancel();
                    }

                    // Frames still on disk after a stop are removed with the folder.
                    deleteDir(wrUrl, null);

                    isFinding = false;
                    isPlaying = false;
                    mPlaybackFile = null;
                }
            }

            MyLog.i(PLAYING_TAG, "exiting");
        }
    };

    /**
     * 256 KiB (262144 bytes) frame buffer shared by the AVI thumbnail scan and the playback
     * writer.
     */
    private byte[] bytes = new byte[256 * 1024];
    private int writeIndex = 0;
    private int readIndex = 0;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this object. Once started, each message schedules the next one a second later until
     * removeMessages(0) is called.
     */
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Adds one to the position per second while started. For example, with duration 125
            // the tick reaching 126 clamps it to 125 and stops. With duration -1, because no 4005
            // reply arrived, the first tick stops playback at once.
            if (mPlaytbackStatusCurrent == PLAYBACK_STATUS_STARED) {
                mPlaytbackPosition++;
                if (mPlaytbackPosition > mPlaytbackDuration) {
                    mPlaytbackPosition = mPlaytbackDuration;
                    mPlaytbackStatusCurrent = AbstractDvr.PLAYBACK_STATUS_STOPPED;
                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
                    ffmpegWrapper.getInstance().naStop();
                } else {
                    HashMap<String, Integer> map = new HashMap<>();
                    map.put("position", mPlaytbackPosition);
                    map.put("duration", mPlaytbackDuration);
                    callbackAny(DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK, AbstractDvr.EventState.BASE, map);
                }
            }
            playHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

}
