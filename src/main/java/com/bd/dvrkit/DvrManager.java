/*
 * Keeps one object per camera kind, turns their callbacks into EventBus messages and indexes the
 * downloads kept on the phone. init builds the device list, starts a background scan of each
 * device's local folders and makes the first device current. connect asks every reachable device
 * to connect, and the shared mCallback re-posts each device event, switching the current device
 * when one reports it is initialized. The local album lives in three maps keyed by hour group. The
 * loader, clear and delete threads and addAndSortLocals change those maps while holding this
 * object's monitor, and each background job posts a start code before its work and a done code
 * after.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.hardware.usb.UsbAccessory;

import com.bd.dvr.core.DeviceUtils;

import git.my.lib.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds every device object and the local album. It creates one object of each camera kind on
 * init, picks the one a connect request can reach, and re-posts each device callback on EventBus as
 * the AbstractDvr.EventMessage that BaseDvrActivity decodes. The local album is the files that
 * downloads left in the devices' local folders.
 */
public class DvrManager {
    private static final String TAG = "DvrManager";

    // local album codes, posted with state BASE
    public static final int LOCALS_LOAD_START = 0xFF0000;
    public static final int LOCALS_LOADED = 0xFF0001;
    public static final int LOCALS_CLEAR_START = 0xFF0002;
    public static final int LOCALS_CLEARED = 0xFF0003;
    public static final int LOCALS_DELETE_START = 0xFF0004;
    public static final int LOCALS_DELETED = 0xFF0005;
    /**
     * Posted once for each deleted file, between LOCALS_DELETE_START and LOCALS_DELETED, with that
     * DvrFile as obj.
     */
    public static final int LOCALS_DELETE_ONE = 0xFF0006;

    // downloads are saved as <displayName>_<yyyyMMddHHmmss>.<type>
    private static final Pattern LOCAL_NAME = Pattern.compile("^(.+)_(\\d{14})\\.([^.]+)$");

    /**
     * Set by the live preview; read from the device worker and socket threads.
     */
    public static volatile AdasView sAdasView;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock;
     * the constructor also sets mCallback, which init hands to each device.
     */
    private static final DvrManager sInstance = new DvrManager();

    public static DvrManager getInstance() {
        return sInstance;
    }

    /**
     * The context given to init; connect and getDeviceName read the Wi-Fi address and USB devices
     * through it, so connect must follow init.
     */
    private Context mContext;
    private final ArrayList<IDvr> mDvrArray = new ArrayList<>();
    /**
     * Volatile so that a write from a device callback in onInitialized is seen by the threads that
     * read it through getDvr.
     */
    private volatile IDvr mDvr;

    /**
     * Set to true once the first full scan in runLoadLocals ends; the shown code never sets it
     * back to false, so a later clear leaves it true.
     */
    private volatile boolean mIsLocalsLoaded = false;
    /**
     * Each map goes from an hour group to that hour's files; addAndSortLocals fills the three maps
     * by category, and getLocalsList hands them out live.
     */
    private final HashMap<String, ArrayList<DvrFile>> mLocalVideoDict = new HashMap<>();
    private final HashMap<String, ArrayList<DvrFile>> mLocalEventDict = new HashMap<>();
    private final HashMap<String, ArrayList<DvrFile>> mLocalPhotoDict = new HashMap<>();
    /**
     * Files ticked in the album; membership depends on DvrFile's equals and hashCode. Only
     * runClearLocals empties it under the monitor; the other selection methods take no lock.
     */
    private final HashSet<DvrFile> mSelectSet = new HashSet<>();

    private DvrManager() {
    }

    /**
     * Creates one device object of each kind and loads the local album. Called once by the
     * application's start; a later call replaces the devices of the earlier one.
     */
    public synchronized void init(Context context) {
        // Earlier devices are disconnected and destroyed before the list is refilled, so a second
        // init does not leave the old ones connected.
        for (IDvr dvr : mDvrArray) {
            dvr.disconnect();
            dvr.destroy();
        }
        mDvrArray.clear();
        mContext = context;

        add(NetDvr.create(context, mCallback));
        add(EEDvr.create(context, mCallback));
        add(GPCamDvr.create(context, mCallback));
        add(GPStreamDvr.create(context, mCallback));
        add(UsbDvr.create(context, mCallback));
        // The first device that was created becomes current until connect picks another or a
        // device reports INITIALIZED; at least one create must have returned non-null, or get(0)
        // throws IndexOutOfBoundsException.
        mDvr = mDvrArray.get(0);

        // Runs after the list is filled because the scan reads each device's mLocalUrls.
        runLoadLocals();
    }

    private void add(IDvr dvr) {
        // a device whose library could not be loaded is left out
        if (dvr != null) {
            mDvrArray.add(dvr);
        }
    }

    /**
     * The current device: the one last asked to connect, or the one that reached INITIALIZED.
     */
    public IDvr getDvr() {
        return mDvr;
    }

    public List<IDvr> getDvrArray() {
        return mDvrArray;
    }

    /**
     * The cast means every entry of mDvrArray must be an AbstractDvr, or a ClassCastException ends
     * the loop part way.
     */
    public void resetSettingsInit() {
        for (IDvr dvr : mDvrArray) {
            ((AbstractDvr) dvr).mIsSettingsInit = false;
        }
    }

    /**
     * Asks each device that the phone can reach to connect: the Wi-Fi cameras with the phone's own
     * Wi-Fi address when it lies in their subnet, GPStreamDvr when its USB accessory is attached,
     * UsbDvr with the USB or file device DeviceUtils finds. Returns false when none is reachable.
     */
    public boolean connect() {
        String ip = NetworkUtil.getIpAddressByWifi(mContext);
        IDvr found = null;
        // Every reachable device is asked to connect, not only the first. For example, with a
        // Wi-Fi address starting with EEDvr.IP but not NetDvr.IP, and the USB accessory attached,
        // both EEDvr and GPStreamDvr get connect, and found is EEDvr because it comes earlier in
        // init's order.
        for (IDvr dvr : mDvrArray) {
            String name = getDeviceName(dvr, ip);
            if (name != null) {
                if (found == null) {
                    found = dvr;
                }
                dvr.connect(name);
            }
        }
        // The current device changes only when it is not connected yet, so a second connect while
        // one device is live keeps that device current even if another was found.
        if (found != null && !mDvr.isConnected()) {
            mDvr = found;
        }
        MyLog.i(TAG, "connect: " + ip + " > " + (found == null ? "none" : found.getClass().getSimpleName()));
        return found != null;
    }

    private String getDeviceName(IDvr dvr, String ip) {
        if (dvr instanceof NetDvr) {
            // Wi-Fi cameras match by address prefix, and their connect name is the phone's own
            // address.
            return ip.startsWith(NetDvr.IP) ? ip : null;
        } else if (dvr instanceof EEDvr) {
            return ip.startsWith(EEDvr.IP) ? ip : null;
        } else if (dvr instanceof GPCamDvr) {
            return ip.startsWith(GPCamDvr.IP) ? ip : null;
        } else if (dvr instanceof GPStreamDvr) {
            // The accessory's model string is the name GPStreamDvr connects with; with no
            // accessory that device is skipped.
            UsbAccessory accessory = GPStreamWR.getUsbAccessory(mContext);
            return accessory != null ? accessory.getModel() : null;
        } else if (dvr instanceof UsbDvr) {
            String name = DeviceUtils.getUsbDeviceName(mContext);
            // A USB device name wins; the file device name is tried only when there is none, and
            // null from both leaves UsbDvr out.
            return name != null ? name : DeviceUtils.getFileDeviceName(mContext);
        }
        return null;
    }

    /**
     * Payloads arriving here are the response objects, the preview channel as an Integer, the
     * silence flag as a Boolean and the playback time map; callbacks with no data send an empty
     * string.
     */
    private static void post(int code, AbstractDvr.EventState state, Object obj) {
        // Kotlin hooks take a non-null obj
        EventBus.getDefault().post(AbstractDvr.EventMessage.create(code, state, obj == null ? "" : obj));
    }

    /**
     * Created with the manager and shared by every device. Connection, preview and playback events
     * always post with state BASE, while the DvrMsg operations pass on the state the device
     * reports, so for those the state comes from the device.
     */
    private final AbstractDvrCallback mCallback = new AbstractDvrCallback() {
        @Override
        public void onUnconnected(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_UNCONNECTED_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onConnecting(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_CONNECTING_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onConnected(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_CONNECTED_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onDisconnecting(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_DISCONNECTING_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onDisconnected(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_DISCONNECTED_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onDvrStatus(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_DVR_STATUS_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onPreviewAttached(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_PREVIEW_ATTACHED_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onPreviewDetached(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_PREVIEW_DETACHED_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onPreviewRunning(AbstractDvr dvr, int channel) {
            post(AbstractDvr.DvrCallbackMsg.ON_PREVIEW_RUNNING_CALLBACK, AbstractDvr.EventState.BASE, channel);
        }

        @Override
        public void onInitialized(AbstractDvr dvr, boolean silence) {
            // Set before posting, so a subscriber that calls getDvr() for ON_INITIALIZED_CALLBACK
            // already gets this device; this overrides the choice connect made.
            mDvr = dvr;
            post(AbstractDvr.DvrCallbackMsg.ON_INITIALIZED_CALLBACK, AbstractDvr.EventState.BASE, silence);
        }

        @Override
        public void onLoadSettings(AbstractDvr dvr, AbstractDvr.EventState state) {
            post(AbstractDvr.DvrMsg.LOAD_SETTINGS, state, "");
        }

        @Override
        public void onPostSetting(AbstractDvr dvr, AbstractDvr.EventState state, Object resp) {
            post(AbstractDvr.DvrMsg.POST_SETTING, state, resp);
        }

        @Override
        public void onLoadPlaybackList(AbstractDvr dvr, AbstractDvr.EventState state) {
            post(AbstractDvr.DvrMsg.LOAD_PLAYBACK_LIST, state, "");
        }

        @Override
        public void onDownloadThumbnail(AbstractDvr dvr, AbstractDvr.EventState state, Object resp) {
            post(AbstractDvr.DvrMsg.DOWNLOAD_THUMBNAIL, state, resp);
        }

        @Override
        public void onDownloadFile(AbstractDvr dvr, AbstractDvr.EventState state, Object resp) {
            post(AbstractDvr.DvrMsg.DOWNLOAD_FILE, state, resp);
        }

        @Override
        public void onDeleteFile(AbstractDvr dvr, AbstractDvr.EventState state, Object resp) {
            post(AbstractDvr.DvrMsg.DELETE_FILE, state, resp);
        }

        @Override
        public void onPlaybackStared(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onPlaybackCaching(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_PLAYBACK_CACHING_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onPlaybackPaused(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_PLAYBACK_PAUSED_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onPlaybackStopped(AbstractDvr dvr) {
            post(AbstractDvr.DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK, AbstractDvr.EventState.BASE, "");
        }

        @Override
        public void onPlaybackTime(AbstractDvr dvr, int currentTime, int totalTime) {
            // Both times travel in one map, under "position" for currentTime and "duration" for
            // totalTime, in the device's own units, so a single event carries both.
            HashMap<String, Integer> data = new HashMap<>();
            data.put("position", currentTime);
            data.put("duration", totalTime);
            post(AbstractDvr.DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK, AbstractDvr.EventState.BASE, data);
        }

        @Override
        public void onStartRecord(AbstractDvr dvr, AbstractDvr.EventState state) {
            post(AbstractDvr.DvrMsg.START_RECORD, state, "");
        }

        @Override
        public void onStopRecord(AbstractDvr dvr, AbstractDvr.EventState state) {
            post(AbstractDvr.DvrMsg.STOP_RECORD, state, "");
        }

        @Override
        public void onAudioOn(AbstractDvr dvr, AbstractDvr.EventState state) {
            post(AbstractDvr.DvrMsg.AUDIO_ON, state, "");
        }

        @Override
        public void onAudioOff(AbstractDvr dvr, AbstractDvr.EventState state) {
            post(AbstractDvr.DvrMsg.AUDIO_OFF, state, "");
        }

        @Override
        public void onEventRecord(AbstractDvr dvr, AbstractDvr.EventState state) {
            post(AbstractDvr.DvrMsg.EVENT_RECORD, state, "");
        }

        @Override
        public void onSnapshot(AbstractDvr dvr, AbstractDvr.EventState state) {
            post(AbstractDvr.DvrMsg.SNAPSHOT, state, "");
        }
    };

    //-----------------------------------------------------------------------------------
    // local album

    public boolean isLocalsLoaded() {
        return mIsLocalsLoaded;
    }

    /**
     * The live map of group ("yyyy-MM-dd HH:00") to files, newest first, like
     * AbstractDvr.getPlaybackList. Any other category gets a fresh empty map.
     */
    public HashMap<String, ArrayList<DvrFile>> getLocalsList(DvrFile.Category category) {
        switch (category) {
            case LOCAL_VIDEO:
                return mLocalVideoDict;
            case LOCAL_EVENT:
                return mLocalEventDict;
            case LOCAL_PHOTO:
                return mLocalPhotoDict;
        }
        // Because this map is new on each call, a file of another category passed to
        // addAndSortLocals or runDeleteLocals changes nothing that can be read back.
        return new HashMap<>();
    }

    /**
     * Called from the download thread when a downloaded file is saved. A file saved again replaces
     * its earlier entry.
     */
    public synchronized void addAndSortLocals(DvrFile file) {
        HashMap<String, ArrayList<DvrFile>> dict = getLocalsList(file.category);
        ArrayList<DvrFile> array = dict.get(file.group);
        // The first file of an hour creates that group's list.
        if (array == null) {
            array = new ArrayList<>();
            dict.put(file.group, array);
        }
        // Removing first keeps one entry per file when the same file is added again, as judged by
        // DvrFile.equals.
        array.remove(file);
        array.add(file);
        // The whole group is re-sorted on each add by DvrFile's natural order reversed, so it
        // stays sorted after every add without callers sorting.
        Collections.sort(array, Collections.reverseOrder());
    }

    private void runLoadLocals() {
        // The device list is copied on the calling thread so the loader walks a fixed list even if
        // init refills mDvrArray meanwhile.
        final ArrayList<IDvr> dvrs = new ArrayList<>(mDvrArray);
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(LOCALS_LOAD_START, AbstractDvr.EventState.BASE, "");
                // The clear and the rebuild run under one lock, so a delete or another add waits
                // until the album is complete; addAndSortLocals takes the same monitor again,
                // which Java allows for the holding thread.
                synchronized (DvrManager.this) {
                    clearLocalsList();
                    for (IDvr dvr : dvrs) {
                        for (File dir : ((AbstractDvr) dvr).mLocalUrls) {
                            // File.list returns null when the folder is missing or is not a
                            // directory, so such a folder is skipped.
                            String[] names = dir.list();
                            if (names == null) {
                                continue;
                            }
                            for (String name : names) {
                                DvrFile file = createLocalFile(dvr, new File(dir, name));
                                if (file != null) {
                                    addAndSortLocals(file);
                                }
                            }
                        }
                    }
                    // Set inside the lock and before LOCALS_LOADED is posted, so a subscriber to
                    // that code already sees isLocalsLoaded() as true.
                    mIsLocalsLoaded = true;
                }
                post(LOCALS_LOADED, AbstractDvr.EventState.BASE, "");
            }
        }).start();
    }

    /**
     * Builds the entry of a downloaded file, with the thumbnail and json copies saved beside it.
     * Returns null for anything that is not a download.
     */
    private static DvrFile createLocalFile(IDvr dvr, File f) {
        // The name must be a display name, an underscore, exactly 14 digits, a dot and one
        // extension with no dot. The greedy first group lets the display name hold underscores, so
        // front_cam_ followed by 14 digits and .mp4 gives display name front_cam and type mp4. A
        // name with another dot after the digits, or a folder, returns null.
        Matcher m = LOCAL_NAME.matcher(f.getName());
        if (!f.isFile() || !m.matches()) {
            return null;
        }
        String datetime = m.group(2);
        DvrFile file = new DvrFile();
        file.name = f.getName();
        file.fullName = f.getName();
        file.displayName = m.group(1);
        file.typeName = m.group(3);
        file.datetime = datetime;
        // Cuts the 14 digits at fixed places: digits 0-3 year, 4-5 month, 6-7 day, 8-9 hour, 10-11
        // minute and 12-13 second, giving YYYY-MM-DD and hh:mm:ss.
        file.displayDate = datetime.substring(0, 4) + "-" + datetime.substring(4, 6) + "-" + datetime.substring(6, 8);
        file.displayTime = datetime.substring(8, 10) + ":" + datetime.substring(10, 12) + ":" + datetime.substring(12, 14);
        // The group drops minutes and seconds, so files saved at hh:05 and hh:55 of the same day
        // both land in the one group YYYY-MM-DD hh:00.
        file.group = file.displayDate + " " + datetime.substring(8, 10) + ":00";
        file.fileFilename = f.getAbsolutePath();

        // The photo test comes first, so a name that is both a photo name and an event name is
        // filed as a photo; anything that is neither is a video.
        if (file.isJpg() || dvr.isPhotoName(file.displayName)) {
            file.category = DvrFile.Category.LOCAL_PHOTO;
        } else if (dvr.isEventName(file.displayName)) {
            file.category = DvrFile.Category.LOCAL_EVENT;
        } else {
            file.category = DvrFile.Category.LOCAL_VIDEO;
        }

        File data = new File(f.getParentFile(), f.getName() + AbstractDvr.SUFFIX_DATA);
        if (data.isFile()) {
            file.thumbnailFilename = data.getAbsolutePath();
        }
        File json = new File(f.getParentFile(), f.getName() + AbstractDvr.SUFFIX_JSON);
        if (json.isFile()) {
            file.jsonFilename = json.getAbsolutePath();
            // Only a json holding a duration key sets duration; unreadable or bad json is printed,
            // and the file is still listed with its default duration.
            try {
                JSONObject jobj = new JSONObject(new String(AbstractDvr.readFileToByteArray(json)));
                if (jobj.has("duration")) {
                    file.duration = jobj.getInt("duration");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Called only by threads that already hold this object's monitor.
     */
    private void clearLocalsList() {
        mLocalVideoDict.clear();
        mLocalEventDict.clear();
        mLocalPhotoDict.clear();
    }

    /**
     * Deletes the files and their side files off the main thread, posting LOCALS_DELETE_START, then
     * LOCALS_DELETE_ONE with each file, then LOCALS_DELETED.
     */
    public void runDeleteLocals(final ArrayList<DvrFile> files) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(LOCALS_DELETE_START, AbstractDvr.EventState.BASE, "");
                for (DvrFile file : files) {
                    // The lock is taken per file, not for the whole batch, so a load or an add can
                    // run between two deletes.
                    synchronized (DvrManager.this) {
                        // Each delete's result is ignored, so a side file that never existed does
                        // not stop the rest; besides the thumbnail and json copies, a .txt file
                        // beside the download is removed too.
                        new File(file.fileFilename).delete();
                        new File(file.fileFilename + AbstractDvr.SUFFIX_DATA).delete();
                        new File(file.fileFilename + AbstractDvr.SUFFIX_JSON).delete();
                        new File(file.fileFilename + ".txt").delete();

                        HashMap<String, ArrayList<DvrFile>> dict = getLocalsList(file.category);
                        ArrayList<DvrFile> array = dict.get(file.group);
                        if (array != null) {
                            array.remove(file);
                            // An emptied group is dropped, so the maps hold no empty lists.
                            if (array.isEmpty()) {
                                dict.remove(file.group);
                            }
                        }
                    }
                    // Posted after the lock is released, with the DvrFile itself as obj, so the
                    // album can drop that item while later files are still being deleted.
                    post(LOCALS_DELETE_ONE, AbstractDvr.EventState.BASE, file);
                }
                post(LOCALS_DELETED, AbstractDvr.EventState.BASE, "");
            }
        }).start();
    }

    /**
     * Empties every device's local and cache folders off the main thread, posting
     * LOCALS_CLEAR_START and LOCALS_CLEARED.
     */
    public void runClearLocals() {
        // Copied on the calling thread, as in runLoadLocals, so the clear walks a fixed list.
        final ArrayList<IDvr> dvrs = new ArrayList<>(mDvrArray);
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(LOCALS_CLEAR_START, AbstractDvr.EventState.BASE, "");
                synchronized (DvrManager.this) {
                    for (IDvr dvr : dvrs) {
                        dvr.clearLocalFiles();
                        dvr.clearCacheDir();
                    }
                    clearLocalsList();
                    // The selection is emptied along with the album, since it would otherwise name
                    // files that are gone.
                    mSelectSet.clear();
                }
                post(LOCALS_CLEARED, AbstractDvr.EventState.BASE, "");
            }
        }).start();
    }

    //-----------------------------------------------------------------------------------
    // local selection

    public void insertSelect(DvrFile f) {
        // These selection calls take no lock.
        mSelectSet.add(f);
    }

    public void removeSelect(DvrFile f) {
        mSelectSet.remove(f);
    }

    public boolean hasSelect(DvrFile f) {
        return mSelectSet.contains(f);
    }

    public void clearSelect() {
        mSelectSet.clear();
    }

    /**
     * Returns the live set, not a copy, so changes made through it and through the methods above
     * touch the same set.
     */
    public Set<DvrFile> getSelect() {
        return mSelectSet;
    }
}
