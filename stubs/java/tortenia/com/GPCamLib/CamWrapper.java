package tortenia.com.GPCamLib;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the camera maker's GPCam library (a native library in the real app, missing here).
 * It plays the Wi-Fi camera inside this process, with no network: only the members GPCamDvr calls.
 * Commands are queued and answered on the stand-in's own thread through
 * {@link CamWrapperCallback#handleAck} in the layout GPCamDvr reads:
 * (cmd, seq, type, subtype, size, body). The camera's card is a folder of small files made here
 * (system property "gpcam.card", default java.io.tmpdir/gpcam-card): MJPEG clips of one JPEG
 * frame per second (.avi) and JPEG photos, created on the first connect when the folder is absent;
 * what it records and snaps shows the view the phone switched to (front or rear camera).
 * No stream is served: the player stand-in only takes the stream URL.
 */
public class CamWrapper {

    // GPCamGetStatus values GPCamDvr waits for
    private static final int STATUS_CONNECTED = 2;
    private static final int STATUS_DISCONNECTED = 3;

    // vendor commands (16-byte little-endian header: cmd u16, par u16, idx u32, sum u32, len u32)
    private static final int VC_MODEL = 1;
    private static final int VC_STATUS = 11;
    private static final int VC_STATUS_REPLY = 12;
    private static final int VC_FIRMWARE = 13;
    private static final int VC_FORMAT = 21;
    private static final int VC_AUDIO = 22;
    private static final int VC_SEEK = 26;
    private static final int VC_DURATION = 27;
    private static final int VC_POSITION = 28;
    private static final int VC_FACTORY_RESET = 131;
    private static final int PARAM_SSID = 768;
    private static final int PARAM_PASSWD = 769;

    // what this camera has: g-sensor levels (status bit 0x80), a camera switch (0x1000)
    private static final int FEATURES = 0x80 | 0x1000;
    private static final String MODEL = "GPCAM_STANDIN";
    private static final String FIRMWARE = "STANDIN-1.0";
    private static final String DEFAULT_SSID = "GPCAM_STANDIN";
    private static final String DEFAULT_PASSWD = "12345678";
    // setting id -> {par that asks for the value, default value}
    private static final int[][] SETTINGS = {{24, 0, 1}, {128, 3, 1}, {VC_AUDIO, 3, 1}, {129, 3, 0}, {25, 3, 1}, {132, 4, 2}};

    private static final long LATENCY_MS = 20;

    private static final int PLAY_STARTED = 1;
    private static final int PLAY_PAUSED = 2;
    private static final int PLAY_STOPPED = 3;

    private static final CamWrapper sInstance = new CamWrapper();

    public static CamWrapper getInstance() {
        return sInstance;
    }

    // commands run in order on the camera's thread; their answers travel back a link's round trip
    // later on another (GPCamDvr sends, then waits to be signalled: no answer comes before it waits)
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Runnable> mAcks = new LinkedBlockingQueue<>();
    private volatile CamWrapperCallback mCallback;
    private volatile int mStatus = 0;
    private volatile boolean mAbort = false;
    private int mSeq = 0;

    private File mCard;
    private String mDownloadPath;
    private final HashMap<Character, String[]> mNaming = new HashMap<>();
    private final ArrayList<File> mFiles = new ArrayList<>();
    private final HashMap<Integer, Integer> mValues = new HashMap<>();
    private String mSsid = DEFAULT_SSID;
    private String mPasswd = DEFAULT_PASSWD;
    private long mClockOffset = 0;
    private int mMode = 0;
    // the view the camera shows and records (GPCamSendGetSetPIP): 0 the front camera's, else the rear's
    private int mPip = 0;
    // a dash cam records from power-on (the start of this process)
    private long mRecordStart = System.currentTimeMillis();

    private int mPlayIndex = -1;
    private int mPlayStatus = 0;
    private int mPlayDuration = 0;
    private long mPlayBaseMs = 0;
    private long mPlayResumedAt = 0;

    private CamWrapper() {
        mNaming.put('A', new String[]{"MOVI", "avi"});
        mNaming.put('J', new String[]{"PICT", "jpg"});
        mNaming.put('L', new String[]{"LOCK", "avi"});
        resetSettings();
        start(mQueue, "CamWrapper");
        start(mAcks, "CamWrapper-ack");
    }

    private static void start(LinkedBlockingQueue<Runnable> queue, String name) {
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    queue.take().run();
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    public void setCamWrapperCallback(CamWrapperCallback callback) {
        mCallback = callback;
    }

    public int GPCamGetStatus() {
        return mStatus;
    }

    public void GPCamConnectToDevice(String ip, int port) {
        mQueue.add(() -> {
            mCard = new File(System.getProperty("gpcam.card", new File(System.getProperty("java.io.tmpdir"), "gpcam-card").getPath()));
            try {
                if (!mCard.exists()) {
                    makeCard();
                }
                mStatus = STATUS_CONNECTED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public void GPCamDisconnect() {
        mQueue.clear();
        mAcks.clear();
        mAbort = true;
        mQueue.add(() -> {
            mPlayStatus = PLAY_STOPPED;
            mStatus = STATUS_DISCONNECTED;
        });
    }

    // drops the file transfers still waiting; commands already given go through
    public void GPCamClearCommandQueue() {
        mQueue.removeIf(job -> job instanceof Transfer);
    }

    public void GPCamAbort(int index) {
        mAbort = true;
    }

    public void GPCamSetFileNameMapping(String mapping) {
        // "A=MOVI,avi;J=PICT,jpg;..." : prefix and extension of the files this camera writes
        for (String entry : mapping.split(";")) {
            String[] kv = entry.split("=");
            if (kv.length == 2 && kv[0].length() == 1) {
                mNaming.put(kv[0].charAt(0), kv[1].split(","));
            }
        }
    }

    public void GPCamSetDownloadPath(String path) {
        mDownloadPath = path;
    }

    public void GPCamSendSetMode(int mode) {
        send(() -> {
            if (mode != 0) {
                stopRecording();
            }
            mMode = mode;
            ack(0, 0, new byte[0]);
        });
    }

    public void GPCamSendGetStatus() {
        // [mode, 0, flags]: flags bit 7 would mean RTSP; this camera serves HTTP MJPEG
        send(() -> ack(0, 1, new byte[]{(byte) mMode, 0, 0}));
    }

    public void GPCamSendRestartStreaming() {
        // no stream is served here
    }

    public void GPCamSendGetSetPIP(int position) {
        send(() -> mPip = position);
    }

    public void GPCamSendRecordCmd() {
        send(() -> {
            if (mMode != 0) {
                return;
            }
            if (mRecordStart < 0) {
                mRecordStart = System.currentTimeMillis();
            } else {
                stopRecording();
            }
        });
    }

    public void GPCamSendCapturePicture() {
        send(() -> {
            if (mMode == 1) {
                write(newFile('J'), 1);
            }
        });
    }

    public void GPCamSendGetParameter(int id) {
        send(() -> {
            String value = id == PARAM_SSID ? mSsid : id == PARAM_PASSWD ? mPasswd : null;
            if (value == null) {
                return;
            }
            // [idLo, idHi, 0, 0, value..., 0]
            byte[] v = value.getBytes();
            byte[] body = new byte[4 + v.length + 1];
            body[0] = (byte) id;
            body[1] = (byte) (id >> 8);
            System.arraycopy(v, 0, body, 4, v.length);
            ack(4, 0, body);
        });
    }

    public void GPCamSendSetParameter(int id, int length, byte[] data) {
        send(() -> {
            String value = new String(data, 0, length);
            if (id == PARAM_SSID) {
                mSsid = value;
            } else if (id == PARAM_PASSWD) {
                mPasswd = value;
            }
            // the camera restarts its Wi-Fi with the new name or password: the link drops
            mStatus = STATUS_DISCONNECTED;
        });
    }

    public void GPCamSendVendorCmd(byte[] data, int length) {
        byte[] frame = Arrays.copyOf(data, length);
        send(() -> vendor(frame));
    }

    public void GPCamSendGetFullFileList() {
        send(() -> {
            File[] files = mCard.listFiles(f -> f.isFile() && !f.isHidden());
            files = files != null ? files : new File[0];
            Arrays.sort(files);
            // the answers read names, times and sizes back from this list (on the answering thread)
            synchronized (mFiles) {
                mFiles.clear();
                mFiles.addAll(Arrays.asList(files));
            }
            int count = files.length;
            ack(3, 2, new byte[]{(byte) count, (byte) (count >> 8)});
            int start = 0;
            do {
                int n = Math.min(16, count - start);
                ack(3, 3, new byte[]{(byte) start, (byte) (start >> 8), (byte) n});
                start += n;
            } while (start < count);
        });
    }

    public String GPCamGetFileName(int index) {
        File file = fileAt(index);
        return file != null ? file.getName() : null;
    }

    public void GPCamGetFileTime(int index, byte[] time) {
        File file = fileAt(index);
        if (file == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(file.lastModified());
        time[0] = (byte) (c.get(Calendar.YEAR) - 2000);
        time[1] = (byte) (c.get(Calendar.MONTH) + 1);
        time[2] = (byte) c.get(Calendar.DAY_OF_MONTH);
        time[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        time[4] = (byte) c.get(Calendar.MINUTE);
        time[5] = (byte) c.get(Calendar.SECOND);
    }

    public int GPCamGetFileSize(int index) {
        File file = fileAt(index);
        return file != null ? (int) ((file.length() + 1023) / 1024) : 0;
    }

    public void GPCamSendGetFileThumbnail(int index) {
        transfer(() -> {
            File file = fileAt(index);
            if (file == null || mDownloadPath == null) {
                return;
            }
            // a photo is its own thumbnail; a clip gives its first frame
            byte[] jpeg = firstFrame(file);
            File dst = new File(mDownloadPath, file.getName() + ".thm.jpg");
            try (OutputStream out = new FileOutputStream(dst)) {
                out.write(jpeg);
            }
            ack(3, 4, pathBody(new byte[]{(byte) index, (byte) (index >> 8)}, dst));
        });
    }

    public void GPCamSendGetFileRawdata(int index) {
        transfer(() -> {
            File file = fileAt(index);
            if (file == null || mDownloadPath == null) {
                return;
            }
            mAbort = false;
            File dst = new File(mDownloadPath, file.getName());
            long total = Math.max(1, file.length());
            long done = 0;
            int percent = -1;
            byte[] buf = new byte[4096];
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dst)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (mAbort) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (percent != (int) (done * 100 / total)) {
                        percent = (int) (done * 100 / total);
                        ack(3, 5, new byte[]{0, (byte) percent});
                    }
                }
            }
            ack(3, 5, pathBody(new byte[]{1, (byte) index, (byte) (index >> 8)}, dst));
        });
    }

    public void GPCamSendDeleteFile(int index) {
        send(() -> {
            File file = fileAt(index);
            if (file != null && file.delete()) {
                // the files after it move down one index
                synchronized (mFiles) {
                    mFiles.remove(index);
                }
            }
            ack(3, 8, new byte[]{(byte) index, (byte) (index >> 8)});
        });
    }

    public void GPCamSendStartPlayback(int index) {
        send(() -> {
            // the same index again pauses or resumes
            if (index == mPlayIndex && mPlayStatus == PLAY_STARTED) {
                mPlayBaseMs = playPositionMs();
                mPlayStatus = PLAY_PAUSED;
            } else if (index == mPlayIndex && mPlayStatus == PLAY_PAUSED) {
                resume(mPlayBaseMs);
            } else {
                File file = fileAt(index);
                if (file == null) {
                    return;
                }
                mPlayIndex = index;
                mPlayDuration = Math.max(1, countFrames(file));
                resume(0);
            }
        });
    }

    public void GPCamSendStopPlayback() {
        send(() -> {
            mPlayStatus = PLAY_STOPPED;
            mPlayIndex = -1;
        });
    }

    private void vendor(byte[] frame) {
        if (frame.length >= 10 && new String(frame, 0, 8).equals("GPVENDOR")) {
            // clock: year u16, month 1-12, day, hour, minute, second
            Calendar c = Calendar.getInstance();
            c.set((frame[10] & 0xFF) | (frame[11] & 0xFF) << 8, (frame[12] & 0xFF) - 1, frame[13], frame[14], frame[15], frame[16]);
            mClockOffset = c.getTimeInMillis() - System.currentTimeMillis();
            return;
        }
        if (frame.length < 16) {
            return;
        }
        int cmd = (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8;
        int par = (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8;
        switch (cmd) {
            case VC_MODEL:
                reply(cmd, 0, 0, MODEL.getBytes());
                break;
            case VC_FIRMWARE:
                reply(cmd, 0, 0, FIRMWARE.getBytes());
                break;
            case VC_STATUS: {
                int flags = FEATURES;
                flags |= mCard.isDirectory() ? 0x1 : 0;
                flags |= mRecordStart >= 0 ? 0x2 : 0;
                flags |= mValues.get(VC_AUDIO) != 0 ? 0x20 : 0;
                reply(VC_STATUS_REPLY, flags, 0, null);
            }
            break;
            case VC_FORMAT: {
                File[] files = mCard.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                synchronized (mFiles) {
                    mFiles.clear();
                }
                reply(cmd, par, 0, null);
            }
            break;
            case VC_FACTORY_RESET:
                resetSettings();
                mSsid = DEFAULT_SSID;
                mPasswd = DEFAULT_PASSWD;
                reply(cmd, par, 0, null);
                break;
            case VC_SEEK:
                if (mPlayStatus == PLAY_STARTED || mPlayStatus == PLAY_PAUSED) {
                    resume(Math.min(par, mPlayDuration) * 1000L);
                }
                break;
            case VC_DURATION:
                reply(cmd, mPlayDuration, 0, null);
                break;
            case VC_POSITION: {
                int position = (int) (playPositionMs() / 1000);
                if (mPlayStatus == PLAY_STARTED && position >= mPlayDuration) {
                    mPlayStatus = PLAY_STOPPED;
                    mPlayBaseMs = mPlayDuration * 1000L;
                    position = mPlayDuration;
                }
                reply(cmd, mPlayStatus, position, null);
            }
            break;
            default:
                for (int[] setting : SETTINGS) {
                    if (setting[0] == cmd) {
                        // the asking par reads the value, any other par sets it
                        if (par != setting[1]) {
                            mValues.put(cmd, par);
                        }
                        reply(cmd, par, mValues.get(cmd), null);
                    }
                }
                break;
        }
    }

    private void reply(int cmd, int par, int idx, byte[] body) {
        int len = body != null ? body.length : 0;
        byte[] frame = new byte[16 + len];
        frame[0] = (byte) cmd;
        frame[1] = (byte) (cmd >> 8);
        frame[2] = (byte) par;
        frame[3] = (byte) (par >> 8);
        for (int i = 0; i < 4; i++) {
            frame[4 + i] = (byte) (idx >> (8 * i));
            frame[12 + i] = (byte) (len >> (8 * i));
        }
        if (body != null) {
            System.arraycopy(body, 0, frame, 16, len);
        }
        ack(255, 0, frame);
    }

    private void ack(int type, int subtype, byte[] body) {
        int seq = mSeq++;
        long due = System.currentTimeMillis() + LATENCY_MS;
        mAcks.add(() -> {
            long wait = due - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
            CamWrapperCallback callback = mCallback;
            if (callback != null) {
                callback.handleAck(type, seq, type, subtype, body.length, body);
            }
        });
    }

    private interface Job {
        void run() throws IOException;
    }

    private interface Transfer extends Runnable {
    }

    private void send(Job job) {
        mQueue.add(() -> run(job));
    }

    private void transfer(Job job) {
        mQueue.add((Transfer) () -> run(job));
    }

    // commands reach the camera only while connected
    private void run(Job job) {
        if (mStatus != STATUS_CONNECTED) {
            return;
        }
        try {
            job.run();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void resetSettings() {
        for (int[] setting : SETTINGS) {
            mValues.put(setting[0], setting[2]);
        }
    }

    private File fileAt(int index) {
        synchronized (mFiles) {
            return index >= 0 && index < mFiles.size() ? mFiles.get(index) : null;
        }
    }

    private static byte[] pathBody(byte[] head, File file) {
        byte[] path = file.getAbsolutePath().getBytes();
        byte[] body = Arrays.copyOf(head, head.length + 2 + path.length);
        body[head.length] = (byte) path.length;
        body[head.length + 1] = (byte) (path.length >> 8);
        System.arraycopy(path, 0, body, head.length + 2, path.length);
        return body;
    }

    private void resume(long fromMs) {
        mPlayBaseMs = fromMs;
        mPlayResumedAt = System.currentTimeMillis();
        mPlayStatus = PLAY_STARTED;
    }

    private long playPositionMs() {
        if (mPlayStatus == PLAY_STARTED) {
            return mPlayBaseMs + System.currentTimeMillis() - mPlayResumedAt;
        }
        return mPlayStatus == PLAY_PAUSED ? mPlayBaseMs : 0;
    }

    private void stopRecording() {
        if (mRecordStart >= 0) {
            int seconds = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
            mRecordStart = -1;
            try {
                write(newFile('A'), Math.min(10, Math.max(1, seconds)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // next free number for the kind's prefix, e.g. MOVI0003.avi
    private File newFile(char kind) {
        String[] naming = mNaming.get(kind);
        int last = 0;
        String[] names = mCard.list();
        for (String name : names != null ? names : new String[0]) {
            if (name.startsWith(naming[0]) && name.matches("\\w+\\d{4}\\.\\w+")) {
                last = Math.max(last, Integer.parseInt(name.substring(naming[0].length(), name.indexOf('.'))));
            }
        }
        return new File(mCard, String.format("%s%04d.%s", naming[0], last + 1, naming[1]));
    }

    // a clip is one JPEG frame per second, a photo is one frame
    private void write(File file, int frames) throws IOException {
        long now = System.currentTimeMillis() + mClockOffset;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame(file.getName().hashCode() + i, mPip != 0));
            }
        }
        file.setLastModified(now);
    }

    private void makeCard() throws IOException {
        mCard.mkdirs();
        long hour = 3600 * 1000L;
        long now = System.currentTimeMillis();
        String[][] files = {{"MOVI0001.avi", "5"}, {"MOVI0002.avi", "5"}, {"LOCK0001.avi", "3"}, {"PICT0001.jpg", "1"}};
        for (int i = 0; i < files.length; i++) {
            File file = new File(mCard, files[i][0]);
            write(file, Integer.parseInt(files[i][1]));
            file.setLastModified(now - (files.length - i) * hour);
        }
    }

    private static byte[] frame(int seed, boolean rear) throws IOException {
        // a small picture: a colour from the seed above a grey band; the rear camera's has the band on top
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 36; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, (rear ? y >= 12 : y < 24) ? seed & 0xFFFFFF : 0x808080);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static byte[] firstFrame(File file) throws IOException {
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = in.readAllBytes();
        }
        for (int i = 2; i + 1 < data.length; i++) {
            if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD9) {
                return Arrays.copyOf(data, i + 2);
            }
        }
        return data;
    }

    private static int countFrames(File file) throws IOException {
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = in.readAllBytes();
        }
        int count = 0;
        for (int i = 0; i + 2 < data.length; i++) {
            if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD8 && (data[i + 2] & 0xFF) == 0xFF) {
                count++;
            }
        }
        return count;
    }
}
