/*
 * Runs EEDvr through DvrManager against a camera server on loopback with a temporary card folder.
 * Each test begins by setting a fake Wi-Fi DHCP address, connecting through the manager and
 * waiting for INITIALIZED, and ends by disconnecting and stopping the camera. The tests cover
 * settings, preview, recording, sound and snapshot; then the card list, thumbnail, download and
 * delete; a Wi-Fi name with special signs; and the album pages of DvrListActivity. Every wait uses
 * DeviceWait.await, which polls while the main looper advances and fails after 60 s.
 */
package com.bd.dvrkit;

import static com.bd.dvrkit.DeviceWait.await;
import static com.bd.dvrkit.DeviceWait.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bd.phonedvr.R;
import com.bd.phonedvr.ui.DvrListActivity;

import com.tortenia.ffmpegLib.ffmpegWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.EEDvrCamera;

/** EEDvr against the camera stand-in on loopback; the phone is on the camera's Wi-Fi (192.168.169.100). */
@RunWith(RobolectricTestRunner.class)
public class EEDvrTest {
    private EEDvrCamera camera;
    private EEDvr dvr;

    @Before
    public void connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyLog.init(context);
        camera = EEDvrCamera.start(Files.createTempDirectory("card").toFile()).pointEEDvr();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the address with its first octet in the lowest byte, so this reads as
        // 192.168.169.100.
        dhcp.ipAddress = 100 << 24 | 169 << 16 | 168 << 8 | 192;
        shadowOf(wifi).setDhcpInfo(dhcp);

        DvrManager.getInstance().init(context);
        assertTrue(DvrManager.getInstance().connect());
        // The cast requires the manager to have picked EEDvr for this network.
        dvr = (EEDvr) DvrManager.getInstance().getDvr();
        await(() -> dvr.getDvrState() == DvrState.INITIALIZED);
        assertEquals(camera.getSsid(), dvr.getDisplayName());
        // The camera reports two lenses; changePosition in the settings test relies on this.
        assertTrue(dvr.isMultiple());
    }

    @After
    public void close() {
        // The connection is closed before the camera stops, so the server is still up while EEDvr
        // shuts down.
        dvr.disconnect();
        await(dvr::isDisconnected);
        camera.stop();
    }

    @Test
    public void settingsPreviewRecordSnapshotAndSound() {
        dvr.initSettings();
        dvr.loadSettings();
        await(dvr::isSettingsLoaded);
        assertFalse(camera.isRecording()); // the camera stops recording for its settings
        // Settings are looked up by the hash of their key string.
        DvrSetting duration = dvr.findSettings("rec_split_duration".hashCode());
        assertEquals(1, duration.currOption.par);
        assertEquals("1080P", dvr.findSettings("rec_resolution".hashCode()).currOption.valueText);
        assertTrue(dvr.findSettings("fcw_en".hashCode()).isEnable); // ADAS is on
        assertFalse(dvr.findSettings("bsd_sensitivity".hashCode()).isEnable); // BSD is off
        // Option 3 is marked as the value to post; the wait then reads the camera's stored value.
        duration.postOption.mark(duration.byOption(3));
        dvr.postSetting(duration);
        await(() -> camera.value("", "rec_split_duration") == 3);
        dvr.exitSettings();
        // Leaving settings must return the state to INITIALIZED and restart recording on the
        // camera.
        await(() -> dvr.getDvrState() == DvrState.INITIALIZED && camera.isRecording());

        dvr.startPreview();
        // The wait holds until the player reports status 1, with its stream set to the camera's
        // RTSP address.
        await(() -> ffmpegWrapper.getInstance().naStatus() == 1);
        assertEquals("rtsp://127.0.0.1:554/live", ffmpegWrapper.getInstance().getStream());
        // The push socket must connect once, and connect again after the camera drops it.
        await(() -> camera.pushClients() == 1);
        assertTrue(camera.closePushClients()); // the phone closes its side and connects its push socket again
        await(() -> camera.pushClients() == 1);
        camera.reportRtspPort();
        dvr.changePosition(0); // the other camera of two
        await(() -> camera.value("", "switchcam") == 1 && ffmpegWrapper.getInstance().naStatus() == 1);
        assertEquals("rtsp://127.0.0.1:554/live", ffmpegWrapper.getInstance().getStream());

        // Recording state comes from the camera, so the test waits for ON before it stops
        // recording.
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.ON);
        dvr.stopRecord();
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.OFF);
        assertFalse(camera.isRecording());
        dvr.startRecord();
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.ON);
        assertTrue(camera.isRecording());

        dvr.audioOff();
        await(() -> dvr.getDvrStatus().mAudioStatus == DvrStatus.AudioStatus.OFF);
        assertFalse(camera.isAudioOn());

        int files = camera.listFiles().size();
        // Success is one more file on the card.
        dvr.snapshot();
        await(() -> camera.listFiles().size() == files + 1);
    }

    @Test
    public void cardListThumbnailDownloadAndDelete() throws Exception {
        dvr.loadPlaybackList();
        await(dvr::isPlaybackListLoaded);
        // The card's files sort into the four categories by these counts.
        assertEquals(2, count(dvr, DvrFile.Category.VIDEO));
        assertEquals(1, count(dvr, DvrFile.Category.EVENT));
        assertEquals(1, count(dvr, DvrFile.Category.TIMELAPSE));
        assertEquals(1, count(dvr, DvrFile.Category.PHOTO));
        DvrFile video = dvr.getPlaybackList(DvrFile.Category.VIDEO).get("2024-01-02 15:00").get(0);
        assertEquals("DCIM/Movie/REC_0001.mp4", video.filename);

        dvr.downloadThumbnail(video);
        await(() -> video.thumbnailFilename != null && !dvr.isDownloadThumbnail());
        byte[] jpeg = Files.readAllBytes(new File(video.thumbnailFilename).toPath());
        // Reads byte 0 as the low byte and byte 1 as the high byte, so this checks the file begins
        // FF D8, which starts a JPEG.
        assertEquals(0xD8FF, (jpeg[0] & 0xFF) | (jpeg[1] & 0xFF) << 8);

        // a downloaded time-lapse file joins the local videos
        DvrFile lapse = dvr.getPlaybackList(DvrFile.Category.TIMELAPSE).values().iterator().next().get(0);
        File card = new File(camera.getCard(), lapse.filename);
        dvr.downloadFile(lapse);
        await(() -> lapse.fileFilename != null && !dvr.isDownloadFile());
        File local = new File(lapse.fileFilename);
        // Downloads go to the app's external EEDvr folder.
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir("EEDvr"), local.getParentFile());
        assertTrue(DvrManager.getInstance().getLocalsList(DvrFile.Category.LOCAL_VIDEO).get(lapse.group).stream()
                .anyMatch(f -> local.getPath().equals(f.fileFilename)));
        // Equal lengths show the whole file arrived.
        assertEquals(card.length(), local.length());

        DvrFile event = dvr.getPlaybackList(DvrFile.Category.EVENT).get("2024-01-02 15:00").get(0);
        ArrayList<DvrFile> delete = new ArrayList<>();
        delete.add(event);
        dvr.deleteFile(delete);
        await(() -> !new File(camera.getCard(), event.filename).exists() && !dvr.isDeleteFile());
        // The time-lapse file stays on the card, so the delete touched only the listed file.
        assertTrue(card.exists());

        // a file sent without its length is kept whole; a file gone from the card (404) is not saved
        camera.serveChunked();
        dvr.downloadFile(video);
        await(() -> !dvr.isDownloadFile());
        // Even without a declared length, the saved file matches the card's size.
        assertEquals(new File(camera.getCard(), video.filename).length(), new File(video.fileFilename).length());
        dvr.downloadFile(event);
        await(() -> !dvr.isDownloadFile());
        assertEquals("", event.fileFilename);
    }

    @Test
    public void wifiNameKeepsItsSigns() {
        dvr.initSettings();
        dvr.loadSettings();
        await(dvr::isSettingsLoaded);
        DvrSetting name = dvr.findSettings("wifissid".hashCode());
        // "&", "#" and "+" must reach the camera unchanged.
        name.postOption.valueText = "Car & Cam #1+";
        dvr.postSetting(name);
        await(() -> "Car & Cam #1+".equals(camera.getSsid()));
    }

    @Test
    public void albumPageKeepsItsRowsAfterTheLastTab() {
        // the pager drops the Video page on the way to the last tab and hands the same fragment back
        ActivityController<DvrListActivity> list = Robolectric.buildActivity(DvrListActivity.class,
                new Intent().putExtra("isLocal", false)).setup();
        ViewPager2 pager = list.get().findViewById(R.id.view_pager2);
        await(() -> rows(list.get()) > 0);
        // Visits pages 1 to 3, giving each a second of main-looper time to settle.
        for (int page = 1; page <= 3; page++) { // Video, Event, Time-lapse, Photo
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        pager.setCurrentItem(0, false);
        // The Video page must show its rows again after coming back.
        await(() -> rows(list.get()) > 0);
        list.pause().stop().destroy();
    }

    // the rows the Video page's list shows
    private static int rows(DvrListActivity activity) {
        // ViewPager2's fragment adapter tags each page "f" plus its item id, so f0 is the Video
        // page.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f0");
        View view = page == null ? null : page.getView();
        RecyclerView rows = view == null ? null : view.findViewById(R.id.recycler_view);
        // Any missing part counts as 0 rows, so await keeps polling.
        return rows == null || rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
    }
}
