/*
 * Gathers static helpers for the DVR kit: patterns for a Wi-Fi name and password, reading the
 * current Wi-Fi address and name, reading the app version and manifest meta-data, formatting byte
 * counts and hashing files. File hashing has two paths that share the algorithm names and the
 * output form. getFileSignature streams the file through a buffer, while bigFileSignature maps the
 * file into memory. Both give lowercase hex with two digits per digest byte, or null on failure,
 * and no state is kept between calls.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Locale;

public class Util {

    //region DVRKit config

    /**
     * WIFI OSD SSID 正则
     * 最短4位 最长24位 全部为ASCII字符集
     */
    public static final String REGX_WIFI_SSID        = "^[\\x00-\\x7F]{4,24}$";
    /**
     * WIFI OSD 密码 正则
     * 最短8位 最长24位 全部为ASCII字符集
     */
    public static final String REGX_WIFI_PASSWD      = "^[\\x00-\\x7F]{8,24}$";
    /**
     * WIFI OSD 数字密码 正则
     * 长度为8位 全部为数字
     */
    public static final String REGX_WIFI_PASSWD_X    = "^\\d{8}$";
    //endregion

    protected static final String ALGORITHM_MD5    = "MD5";
    /**
     * These algorithm names are passed to MessageDigest.getInstance, and each MD5, SHA1 and SHA256
     * wrapper below picks one for both hashing paths.
     */
    protected static final String ALGORITHM_SHA1   = "SHA-1";
    protected static final String ALGORITHM_SHA256 = "SHA-256";

    /**
     * Reads the int as four bytes with the lowest byte as the first octet, the order
     * WifiInfo.getIpAddress uses. For example, 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF
     * after each shift drops the sign bits that the shift copies in from a negative value.
     */
    public static String intToInet(int value) {
        return (value & 0xFF)
                + "." + ((value >> 8) & 0xFF)
                + "." + ((value >> 16) & 0xFF)
                + "." + ((value >> 24) & 0xFF);
    }

    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Gives an empty string unless Wi-Fi is enabled and both the Wi-Fi network info and the
        // connection info are present, so callers should read empty as no address.
        if (wifiManager != null
                && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    int address = wifiInfo.getIpAddress();
                    return intToInet(address);
                }
            }
        }
        return "";
    }

    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null
                && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String ssid = wifiInfo.getSSID();
                    int length = ssid.length();
                    // The SSID is reported wrapped in double quotes. Only a quoted name longer
                    // than two characters is unwrapped and returned, so an unquoted name gives an
                    // empty string, as do the failed checks above.
                    if (length > 2 && ssid.charAt(0) == '"' && ssid.charAt(length - 1) == '"') {
                        return ssid.substring(1, length - 1);
                    }
                }
            }
        }
        return "";
    }

    public static int getAppVersionCode(Context context, String pkgName) {
        // A null or empty package name, a missing package (which is logged) or null package info
        // all give 0, so 0 means unknown rather than a real version.
        if (TextUtils.isEmpty(pkgName)) {
            return 0;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (pi == null) {
                return 0;
            }
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getAppVersionName(Context context, String pkgName) {
        // Uses the same checks as getAppVersionCode, giving an empty string where that method
        // gives 0.
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (pi == null) {
                return "";
            }
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        String pkgName = context.getPackageName();
        return getAppVersionCode(context, pkgName);
    }

    public static String getVersionName(Context context) {
        String pkgName = context.getPackageName();
        return getAppVersionName(context, pkgName);
    }

    public static <T> T getMetaData(Context context, String key) {
        T ret = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The cast to T is unchecked, so a value of another type is not caught here but fails
            // where the caller assigns it. Any exception inside the try, such as a missing
            // meta-data bundle, is logged and gives null.
            ret = (T) ai.metaData.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String byte2FitMemorySize(final long byteNum) {
        // Negative counts come back as bare digits. Otherwise the unit is the largest of B, KB, MB
        // or GB that keeps the number under 1024, shown with two decimals, so 1536 gives 1.50KB.
        // The default locale decides the decimal separator.
        if (byteNum < 0) {
            return String.valueOf(byteNum);
        } else if (byteNum < 1024) {
            return String.format(Locale.getDefault(), "%.2fB", (double) byteNum);
        } else if (byteNum < 1048576) {
            return String.format(Locale.getDefault(), "%.2fKB", (double) byteNum / 1024);
        } else if (byteNum < 1073741824) {
            return String.format(Locale.getDefault(), "%.2fMB", (double) byteNum / 1048576);
        } else {
            return String.format(Locale.getDefault(), "%.2fGB", (double) byteNum / 1073741824);
        }
    }

    public static String bytesToHexString(byte[] src) {
        // Null or empty input gives null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String tmp;
        for (int i = 0; i < src.length; i++) {
            tmp = Integer.toHexString(src[i] & 0xFF);
            // Integer.toHexString drops a leading zero, so a byte such as 0x0A becomes a and is
            // padded to 0a. The mask above keeps a negative byte from turning into eight hex
            // digits.
            if (tmp.length() < 2) {
                sb.append(0);
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    public static String getFileSignature(File file, String algorithm) {
        MessageDigest digest;
        FileInputStream in = null;
        try {
            // Any failure, such as an unknown algorithm name, an unreadable file or a read error,
            // is logged and gives null. The finally block still closes the stream and ignores
            // errors from closing it.
            digest = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(file);
            int len;
            byte[] buffer = new byte[8192];
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return bytesToHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String getFileMD5(File file) {
        return getFileSignature(file, ALGORITHM_MD5);
    }

    public static String getFileSHA1(File file) {
        return getFileSignature(file, ALGORITHM_SHA1);
    }

    public static String getFileSHA256(File file) {
        return getFileSignature(file, ALGORITHM_SHA256);
    }

    /**
     * Maps the file read-only and digests it without copying it through a buffer, one mapping per
     * Integer.MAX_VALUE bytes, the most a single mapping can hold.
     */
    public static String bigFileSignature(File file, String algorithm) {
        MessageDigest digest;
        FileInputStream in = null;
        String value = null;
        try {
            digest = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(file);
            // Each pass maps at most Integer.MAX_VALUE bytes from the current position. For a
            // 3,000,000,000-byte file, the first mapping covers 2,147,483,647 bytes and the second
            // covers the remaining 852,516,353. An empty file skips the loop and digests no data.
            for (long position = 0; position < file.length(); position += Integer.MAX_VALUE) {
                MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, position,
                        Math.min(Integer.MAX_VALUE, file.length() - position));
                digest.update(byteBuffer);
            }
            // Signum 1 reads the digest as a positive number, so toString(16) has no minus sign.
            // It does drop leading zero bytes, which the loop below puts back.
            BigInteger bi = new BigInteger(1, digest.digest());
            value = bi.toString(16);
            // Pads the hex with leading zeros to two digits per digest byte, as
            // bytesToHexString gives.
            while (value.length() < digest.getDigestLength() * 2) {
                value = "0" + value;
            }
        } catch (Exception e) {
            // On failure the value stays null, matching what getFileSignature returns.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    public static String bigFileMD5(File file) {
        return bigFileSignature(file, ALGORITHM_MD5);
    }

    public static String bigFileSHA1(File file) {
        return bigFileSignature(file, ALGORITHM_SHA1);
    }

    public static String bigFileSHA256(File file) {
        return bigFileSignature(file, ALGORITHM_SHA256);
    }
}
