/*
 * Finds attached DVR devices in two ways: by scanning mounted removable volumes for non-empty
 * files whose names match keys of a JSON name-to-index table, and by matching UsbManager devices
 * against filters loaded from an XML resource. The table lives in the static sMap, which
 * loadDeviceJson fills from the static initializer and can replace later; the file search,
 * isDvrName and getDvrIdx all read it. Both searches sort their hits newest first using the
 * timestamp held in Bean. The single-name getters return the head of that list, or null when it is
 * empty.
 */
package com.bd.dvr.core;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.zallalor.cardvr.libdvrcore.R;
import com.bd.dvr.util.Bootstrap;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUtils {

    /**
     * Upper bound on directory entries. Any listing longer than this is skipped whole, so a volume
     * root with 65 entries is not searched at all, neither itself nor its subfolders.
     */
    private static final int LIMIT = 64;
    /**
     * Maps a device file name to its index, as read from the device JSON. It is cleared and
     * refilled on each successful load and read by the file search and the name checks.
     */
    private static final Map<String, Integer> sMap = new HashMap<>();

    /**
     * Loaded lazily on the first USB search and reused on every later search.
     */
    private static List<DeviceFilter> sDeviceFilters;

    /**
     * Holds the last JSON text accepted by loadDeviceJson; the text before it moves to sLastJson.
     */
    private static String sCurrJson;
    private static String sLastJson;


    private static String[] getVolumePaths(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is reached by reflection. Any failure, including the method being
            // absent, yields null, which getMountedList treats as no volumes.
            return (String[]) storageManager.getClass().getMethod("getVolumePaths").invoke(storageManager);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getVolumeState(Context context, String path) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Same reflective pattern; a null result makes getMountedList skip that path.
            Method method = storageManager.getClass().getMethod("getVolumeState", String.class);
            return (String) method.invoke(storageManager, path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ArrayList<String> getMountedList(Context context) {
        ArrayList<String> mounted = new ArrayList<>();
        String[] volumePaths = getVolumePaths(context);
        if (volumePaths != null) {
            // Paths equal to the primary external storage are left out, so only other mounted
            // volumes are searched.
            String internalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (String volumePath : volumePaths) {
                String volumeState = getVolumeState(context, volumePath);
                if (volumeState != null) {
                    if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
                        if (!volumePath.equals(internalStorage)) {
                            mounted.add(volumePath);
                        }
                    }
                }
            }
        }
        return mounted;
    }

    public static void loadDeviceJson(String json) {
        // Cheap shape check before parsing. Empty or non-object text leaves the table and both
        // JSON strings untouched.
        if (!TextUtils.isEmpty(json) && json.startsWith("{") && json.endsWith("}")) {
            try {
                JSONObject jo = new JSONObject(json);
                // The rotation and the clear happen only after the constructor has parsed
                // successfully, so malformed JSON keeps the previous table.
                sLastJson = sCurrJson;
                sCurrJson = json;
                sMap.clear();
                Iterator<String> iterator = jo.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        // A key whose value getInt rejects is logged and left out, while the
                        // remaining keys still load.
                        int val = jo.getInt(key);
                        sMap.put(key, val);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the absolute path of a non-empty regular file directly inside dir whose name equals
     * name ignoring case, or null. It does not recurse, and a missing, non-directory or over-LIMIT
     * directory gives null.
     */
    private static String searchFile(File dir, String name) {
        if (dir.exists() && dir.isDirectory()) {
            File[] list = dir.listFiles();
            if (list != null && list.length <= LIMIT) {
                for (File file : list) {
                    if (file.isFile() && file.length() > 0) {
                        if (file.getName().equalsIgnoreCase(name)) {
                            return file.getAbsolutePath();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * For each mounted volume, tries each table key in turn at up to four places, in this order:
     * the volume's Android/data/<package> folder, the volume root, then for each top-level
     * subdirectory its Android/data/<package> folder and the subdirectory itself. The first hit
     * ends the search on that volume, so each volume yields at most one path.
     */
    private static List<String> searchFileDeviceNames(Context context) {
        List<String> list = new ArrayList<>();
        List<Bean> nameList = new ArrayList<>();
        List<String> mountedList = getMountedList(context);
        for (String mounted : mountedList) {
            File dir = new File(mounted);
            if (dir.exists() && dir.isDirectory()) {
                File lostDir = new File(dir, "LOST.DIR");
                String copy = null;
                // 按固件定义查询copy文件
                for (String s : sMap.keySet()) {
                    File androidFile = new File(dir, "Android/data/" + context.getPackageName());
                    copy = searchFile(androidFile, s);
                    if (copy != null) {
                        break;
                    }
                    copy = searchFile(dir, s);
                    if (copy != null) {
                        break;
                    }
                    File[] parents = dir.listFiles();
                    if (parents != null && parents.length <= LIMIT) {
                        for (File parent : parents) {
                            if (parent.exists() && parent.isDirectory()) {
                                androidFile = new File(parent, "Android/data/" + context.getPackageName());
                                copy = searchFile(androidFile, s);
                                if (copy != null) {
                                    // When the volume root has no LOST.DIR, the LOST.DIR of the
                                    // subdirectory that held the hit is used to date the volume
                                    // instead.
                                    if (!lostDir.exists() || !lostDir.isDirectory()) {
                                        lostDir = new File(parent, "LOST.DIR");
                                    }
                                    break;
                                }
                                copy = searchFile(parent, s);
                                if (copy != null) {
                                    if (!lostDir.exists() || !lostDir.isDirectory()) {
                                        lostDir = new File(parent, "LOST.DIR");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (copy != null) {
                        break;
                    }
                }
                if (copy != null) {
                    // A volume's age is the modification time of its LOST.DIR, or 0 without one,
                    // so such volumes sort last.
                    long time = lostDir.exists() && lostDir.isDirectory() ? lostDir.lastModified() : 0;
                    nameList.add(new Bean(copy, time));
                }
            }
        }
        if (!nameList.isEmpty()) {
            // For example, volumes stamped 100, 0 and 250 come out in the order 250, 100, 0.
            Collections.sort(nameList);
            for (Bean bean : nameList) {
                list.add(bean.name);
            }
        }
        return list;
    }

    /**
     * Each attached USB device that matches a filter contributes its device node name, dated by
     * the modification time of that node as a file, and the results are sorted newest first.
     */
    private static List<String> searchUsbDeviceNames(Context context) {
        if (sDeviceFilters == null) {
            sDeviceFilters = DeviceFilter.getDeviceFilters(context, R.xml.device_filter);
        }
        List<String> list = new ArrayList<>();
        List<Bean> nameList = new ArrayList<>();
        UsbManager deviceManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = deviceManager.getDeviceList();
        for (UsbDevice usbDevice : deviceList.values()) {
            for (int i = 0; i < sDeviceFilters.size(); i++) {
                DeviceFilter filter = sDeviceFilters.get(i);
                if (filter.matches(usbDevice)) {
                    File file = new File(usbDevice.getDeviceName());
                    long time = file.lastModified();
                    nameList.add(new Bean(usbDevice.getDeviceName(), time));
                }
            }
        }
        if (!nameList.isEmpty()) {
            Collections.sort(nameList);
            for (Bean bean : nameList) {
                list.add(bean.name);
            }
        }
        return list;
    }

    public static List<String> getFileDeviceNames(Context context) {
        return searchFileDeviceNames(context);
    }

    /**
     * Returns the newest file-based hit, or null when no volume holds a matching file.
     */
    public static String getFileDeviceName(Context context) {
        String dvrName = null;
        List<String> fileDeviceNames = getFileDeviceNames(context);
        if (!fileDeviceNames.isEmpty()) {
            dvrName = fileDeviceNames.get(0);
        }
        return dvrName;
    }

    public static List<String> getUsbDeviceNames(Context context) {
        return searchUsbDeviceNames(context);
    }

    /**
     * Returns the newest matching USB device name, or null when no attached device matches a
     * filter.
     */
    public static String getUsbDeviceName(Context context) {
        String dvrName = null;
        List<String> usbDeviceNames = getUsbDeviceNames(context);
        if (!usbDeviceNames.isEmpty()) {
            dvrName = usbDeviceNames.get(0);
        }
        return dvrName;
    }

    /**
     * Returns a new empty list on every call.
     */
    public static List<String> getIpDeviceNames(Context context) {
        return new ArrayList<>();
    }

    /**
     * Finds the attached device whose device name equals dvrName exactly, case included; returns
     * null for an empty name or no match.
     */
    protected static UsbDevice getUsbDeviceByName(Context context, String dvrName) {
        if (!TextUtils.isEmpty(dvrName)) {
            UsbManager deviceManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = deviceManager.getDeviceList();
            for (UsbDevice usbDevice : deviceList.values()) {
                if (usbDevice.getDeviceName().equals(dvrName)) {
                    return usbDevice;
                }
            }
        }
        return null;
    }

    protected static boolean isDvrName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Only the part after the last slash is compared, so /mnt/usb/ABC.BIN becomes ABC.BIN;
            // a name ending in a slash is compared whole.
            int idx = name.lastIndexOf("/");
            if (idx != -1 && idx < name.length() - 1) {
                name = name.substring(idx + 1);
            }
            for (String key : sMap.keySet()) {
                if (name.equalsIgnoreCase(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the table index of the base name, matched ignoring case, or -1 when the name is
     * empty or not in the table.
     */
    protected static int getDvrIdx(String name) {
        if (!TextUtils.isEmpty(name)) {
            int idx = name.lastIndexOf("/");
            if (idx != -1 && idx < name.length() - 1) {
                name = name.substring(idx + 1);
            }
            for (Map.Entry<String, Integer> entry : sMap.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return -1;
    }

    /**
     * Pairs a found name with its timestamp so both searches can sort by time; compareTo reverses
     * natural order, so a time of 200 sorts before 100.
     */
    private static final class Bean implements Comparable<Bean> {

        private String name;
        private long time;

        private Bean(String name, long time) {
            this.name = name;
            this.time = time;
        }

        @Override
        public int compareTo(Bean another) {
            // newest first
            return Long.compare(another.time, time);
        }
    }

    static {
        // Bootstrap.all runs before the configured device JSON is loaded. If that JSON fails the
        // shape or parse checks, the table stays empty until a later loadDeviceJson call succeeds.
        Bootstrap.all();
        // 产品定义的copy文件配置
        // Runs at class load, so sMap is populated before any lookup in this class.
        loadDeviceJson(Config.DEVICE_JSON);
    }

}
