/*
 * Checks Util's MD5 helpers against expected digests, including a sparse file grown one byte past
 * what a single memory mapping can hold. It also checks that getIpAddress reads the address from
 * the Wi-Fi connection and returns an empty string once Wi-Fi is off.
 */
package com.bd.dvrkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void md5OfAFileIsTheOneTheUpdateServerPublishes() throws Exception {
        File file = File.createTempFile("apk", ".bin");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // The expected value is the lowercase hex MD5 of the three UTF-8 bytes written.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getFileMD5(file));
    }

    @Test
    public void bigFileMD5KeepsLeadingZerosAndHashesFilesOver2GiB() throws Exception {
        File file = File.createTempFile("big", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), "168".getBytes("UTF-8"));
        // The expected digest starts with two zero digits, so a hex conversion that dropped
        // leading zeros would give a shorter string and fail.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", Util.bigFileMD5(file));

        // grown with zeros to 2 GiB, one byte past what a single mapping can hold (a sparse file)
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw")) {
            // Integer.MAX_VALUE is 2,147,483,647, so 1L << 31 is exactly one byte more; setLength
            // pads with zeros without writing them.
            raf.setLength(1L << 31);
        }
        try {
            assertEquals("11f0c89966042ac3fa0e1702a5c174a7", Util.bigFileMD5(file));
        } finally {
            // The file is deleted in finally so a failed assertion does not leave the 2 GiB file
            // behind.
            file.delete();
        }
    }

    @Test
    public void phoneAddressIsReadFromTheWifiConnection() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("127.0.0.1", Util.getIpAddress(context));

        wifi.setWifiEnabled(false);
        // With Wi-Fi disabled the helper returns an empty string, not null.
        assertEquals("", Util.getIpAddress(context));
    }
}
