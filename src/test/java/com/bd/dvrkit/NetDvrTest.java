/*
 * Runs a NetDvr end to end against NetDvrCamera listening on loopback, with Robolectric's Wi-Fi
 * made to report a DHCP address on the camera's subnet. connect brings the device to INITIALIZED
 * before each test, and close disconnects it and stops the camera afterwards. Between those two,
 * each step posts a command and then polls with await until the device's state or status, or the
 * camera's own record, shows the result. The device does its work on other threads, so acting
 * straight after a call would read stale values. The tests cover settings, preview, recording,
 * audio, snapshots, the card list, downloads, deletes, playback and a Wi-Fi name containing
 * punctuation.
 */
package com.bd.dvrkit;

import static com.bd.dvrkit.DeviceWait.await;
import static com.bd.dvrkit.DeviceWait.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.tortenia.ffmpegLib.ffmpegWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.NetDvrCamera;

/** NetDvr against the camera stand-in on loopback; the phone is on the camera's Wi-Fi (192.168.1.100). */
@RunWith(RobolectricTestRunner.class)
public class NetDvrTest {
    /**
     * A new camera is started in connect over a fresh temporary card folder and stopped in close.
     * Tests read its card, settings, SSID and recording state to check what the phone asked for.
     */
    private NetDvrCamera camera;
    /**
     * The device that DvrManager made on connect, cast to NetDvr; it is only usable between
     * connect and close.
     */
    private NetDvr dvr;

    @Before
    public void connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyLog.init(context);
        camera = NetDvrCamera.start(Files.createTempDirectory("card").toFile()).pointNetDvr();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds the address with the first octet in the lowest byte: 192 in bits 0-7, 168
        // in 8-15, 1 in 16-23 and 100 in 24-31. Read from the low byte up, this gives the phone
        // address named in the class comment.
        dhcp.ipAddress = 100 << 24 | 1 << 16 | 168 << 8 | 192;
        shadowOf(wifi).setDhcpInfo(dhcp);

        DvrManager.getInstance().init(context);
        assertTrue(DvrManager.getInstance().connect());
        dvr = (NetDvr) DvrManager.getInstance().getDvr();
        // Setup finishes on the device's own threads, so the test waits for INITIALIZED instead of
        // asserting at once.
        await(() -> dvr.getDvrState() == DvrState.INITIALIZED);
        // The display name must equal the camera's SSID, which wifiNameKeepsItsSigns later
        // changes.
        assertEquals(camera.getSsid(), dvr.getDisplayName());
    }

    @After
    public void close() {
        // Waiting for isDisconnected before stopping the camera means the phone has closed its
        // side before the server goes away.
        dvr.disconnect();
        await(dvr::isDisconnected);
        camera.stop();
    }

    @Test
    public void settingsPreviewRecordSnapshotAndSound() {
        // initSettings and then loadSettings; findSettings is only read after isSettingsLoaded,
        // because values arrive asynchronously.
        dvr.initSettings();
        dvr.loadSettings();
        await(dvr::isSettingsLoaded);
        DvrSetting duration = dvr.findSettings(NetDvr.SR_RECORD_DUTATION);
        // The camera starts with record duration option 1 and 1080P resolution.
        assertEquals(1, duration.currOption.par);
        assertEquals("1080P", dvr.findSettings(NetDvr.SR_RECORDING_RESOLUTION).currOption.valueText);
        // mark only stages option 3 in postOption; currOption moves to 3 once postSetting is
        // answered, and the camera's stored value is then checked as well.
        duration.postOption.mark(duration.byOption(3));
        dvr.postSetting(duration);
        await(() -> duration.currOption.par == 3);
        assertEquals(3, camera.setting(NetDvr.SR_RECORD_DUTATION));
        // exitSettings returns the device to INITIALIZED, and preview is only started after that.
        dvr.exitSettings();
        await(() -> dvr.getDvrState() == DvrState.INITIALIZED);

        dvr.startPreview();
        // Preview counts as started once the player reports naStatus 1 and its stream is the
        // camera's RTSP URL on loopback.
        await(() -> ffmpegWrapper.getInstance().naStatus() == 1);
        assertEquals("rtsp://127.0.0.1/xxx.mov", ffmpegWrapper.getInstance().getStream());

        // the camera records from the connect on; its push lines keep the phone's status
        assertTrue(camera.isRecording());
        dvr.stopRecord();
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.OFF);
        assertFalse(camera.isRecording());
        assertTrue(camera.closePushClients()); // the phone closes its side, connects again and hears the start
        dvr.startRecord();
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.ON);
        // The burst leaves recording OFF, so the wait only passes if the phone reads the whole
        // oversized burst through to its last line.
        camera.pushStatus(2, 30); // more than 1 KiB of status lines at once
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.OFF);

        dvr.audioOff();
        await(() -> dvr.getDvrStatus().mAudioStatus == DvrStatus.AudioStatus.OFF);
        assertFalse(camera.isAudioOn());

        // The card is counted before the snapshot so the wait looks for exactly one new file, for
        // example 4 before and 5 after.
        int files = camera.listFiles().size();
        dvr.snapshot();
        await(() -> camera.listFiles().size() == files + 1);
    }

    @Test
    public void cardListThumbnailDownloadAndDelete() throws Exception {
        // The list loads in the background; counts are read only after isPlaybackListLoaded.
        dvr.loadPlaybackList();
        await(dvr::isPlaybackListLoaded);
        assertEquals(2, count(dvr, DvrFile.Category.VIDEO));
        assertEquals(1, count(dvr, DvrFile.Category.EVENT));
        assertEquals(1, count(dvr, DvrFile.Category.PHOTO));
        // Files are grouped under the hour of their name's timestamp, so the 15:30:45 clip sits
        // under the 15:00 key at index 0.
        DvrFile video = dvr.getPlaybackList(DvrFile.Category.VIDEO).get("2024-01-02 15:00").get(0);
        assertEquals("CARDV/MOVIE/MOV_20240102153045.MP4", video.filename);

        dvr.downloadThumbnail(video);
        // The wait needs both conditions: the thumbnail path is set and the thumbnail download
        // flag has dropped.
        await(() -> video.thumbnailFilename != null && !dvr.isDownloadThumbnail());
        byte[] jpeg = Files.readAllBytes(new File(video.thumbnailFilename).toPath());
        // A JPEG begins with the bytes FF D8; read low byte first, FF | D8 << 8 gives 0xD8FF.
        assertEquals(0xD8FF, (jpeg[0] & 0xFF) | (jpeg[1] & 0xFF) << 8);

        File card = new File(camera.getCard(), video.filename);
        // The downloaded video must land in the app's external NetDvr folder and appear in the
        // manager's local video list under the same group key as on the card.
        dvr.downloadFile(video);
        await(() -> video.fileFilename != null && !dvr.isDownloadFile());
        File local = new File(video.fileFilename);
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir("NetDvr"), local.getParentFile());
        assertTrue(DvrManager.getInstance().getLocalsList(DvrFile.Category.LOCAL_VIDEO).get(video.group).stream()
                .anyMatch(f -> local.getPath().equals(f.fileFilename)));
        assertEquals(card.length(), local.length());
        await(() -> new File(local.getPath() + ".txt").length() > 0); // its GPS track
        DvrFile other = dvr.getPlaybackList(DvrFile.Category.VIDEO).get("2024-01-02 16:00").get(0);
        camera.serveChunked(); // a file sent without its length is kept whole
        dvr.downloadFile(other);
        await(() -> !dvr.isDownloadFile());
        // Comparing lengths with the card file shows that a chunked reply was read to its end.
        assertEquals(new File(camera.getCard(), other.filename).length(), new File(other.fileFilename).length());

        DvrFile event = dvr.getPlaybackList(DvrFile.Category.EVENT).get("2024-01-02 15:00").get(0);
        ArrayList<DvrFile> delete = new ArrayList<>();
        delete.add(event);
        // deleteFile takes a list; only the event goes in, and the video downloaded earlier must
        // still be on the card.
        dvr.deleteFile(delete);
        await(() -> !new File(camera.getCard(), event.filename).exists() && !dvr.isDeleteFile());
        assertTrue(card.exists());

        // the camera's clip plays from its JPEG frames (2 s at 30 a second): started, paused, on to its end
        dvr.startPlayback(video);
        await(() -> dvr.mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_STARED);
        // Playback feeds the player the custom mjpeg stream instead of an RTSP URL.
        assertEquals("custom:mjpeg", ffmpegWrapper.getInstance().getStream());
        dvr.pausePlayback();
        await(() -> dvr.mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_PAUSED);
        // The packet count is sampled while paused and again 300 ms later; equal counts show that
        // no frames were fed during the pause.
        long held = ffmpegWrapper.getInstance().getPackets();
        Thread.sleep(300);
        assertEquals(held, ffmpegWrapper.getInstance().getPackets());
        dvr.restartPlayback();
        await(() -> dvr.mPlaytbackStatusCurrent == AbstractDvr.PLAYBACK_STATUS_STOPPED);
        // After restartPlayback the clip runs to its end and stops, by which point 2 s × 30 = 60
        // packets have been fed in total.
        assertEquals(60, ffmpegWrapper.getInstance().getPackets());
    }

    @Test
    public void wifiNameKeepsItsSigns() {
        dvr.initSettings();
        dvr.loadSettings();
        await(dvr::isSettingsLoaded);
        DvrSetting name = dvr.findSettings(NetDvr.WIFI_NAME);
        // The text is set directly instead of picking an option. &, # and + have meanings in a URL
        // query, so the camera's SSID must match character for character.
        name.postOption.valueText = "Car & Cam #1+";
        dvr.postSetting(name);
        await(() -> "Car & Cam #1+".equals(camera.getSsid()));
    }
}
