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
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getFileMD5(file));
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
        assertEquals("", Util.getIpAddress(context));
    }
}
