package com.bd.phonedvr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.dvrkit.DvrFile;
import com.bd.phonedvr.App;
import com.bd.phonedvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

/** The player on a local file and the Wi-Fi test tool, which need no camera. */
@RunWith(RobolectricTestRunner.class)
public class LocalScreensTest {

    @Test
    public void localVideoPlaysPausesAndShowsTime() throws Exception {
        File file = File.createTempFile("REC_20240102153045", ".mp4");
        DvrFile local = new DvrFile();
        local.category = DvrFile.Category.LOCAL_VIDEO;
        local.typeName = "mp4";
        local.fileFilename = file.getPath();
        App.select = local;
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class).setup();
        PlayVideoActivity activity = controller.get();
        VideoView video = (VideoView) ((FrameLayout) activity.findViewById(R.id.preview_layout)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(file.getPath(), shadow.getVideoPath());

        shadow.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        activity.findViewById(R.id.pp_btn).performClick();
        assertFalse(video.isPlaying());
        activity.findViewById(R.id.pp_btn).performClick();
        assertTrue(video.isPlaying());

        activity.onPlaybackTime(65, 125);
        assertEquals("01:05/02:05", ((TextView) activity.findViewById(R.id.time_label)).getText().toString());
        controller.destroy();
    }

    @Test
    public void testToolListsNetworksByPrefixAndSignal() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.ssid_prefix_edit)).setText("DVR-");
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // the default signal limit is -70 dBm
        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("DVR-0001", -50), scan("DVR-0002", -90), scan("HOME", -40)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        // a later scan updates the listed network rather than adding it again
        shadowOf(wifi).setScanResults(Arrays.asList(scan("DVR-0001", -60), scan("DVR-0003", -65)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("-60", ((TextView) list.getChildAt(0).findViewById(R.id.level_tv)).getText().toString());
        controller.destroy();
    }

    private static ScanResult scan(String ssid, int level) {
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", level, 2437);
    }
}
