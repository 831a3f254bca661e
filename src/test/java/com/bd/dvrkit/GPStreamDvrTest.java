/*
 * Exercises GPStreamDvr over USB: the phone has the camera's accessory attached and granted and
 * its Wi-Fi is off, and DvrManager.connect must yield a GPStreamDvr. The setUp method, named
 * connect, sends the card directory through the gpstream.card property, connects and waits for
 * INITIALIZED. close disconnects and waits for isDisconnected. Unlike the GPCam test, nothing
 * listens to events: DeviceWait.await polls conditions on the device's flags and objects, and
 * DeviceWait.count counts list entries per category.
 */
package com.bd.dvrkit;

import static com.bd.dvrkit.DeviceWait.await;
import static com.bd.dvrkit.DeviceWait.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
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

/** GPStreamDvr against the libGPStream stand-in; the phone has the camera's USB accessory attached, no Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class GPStreamDvrTest {
    private File card;
    private GPStreamDvr dvr;

    @Before
    public void connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyLog.init(context);
        card = new File(Files.createTempDirectory("gpstream").toFile(), "card");
        System.setProperty("gpstream.card", card.getPath());
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory accessory = new UsbAccessory("Tortenia", "LookInside1.", "", "1.0", "", "1");
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        // Permission is granted up front, so opening the accessory does not have to wait for a
        // permission answer as in GPStreamWRTest.
        shadowOf(usb).grantPermission(accessory);

        DvrManager.getInstance().init(context);
        assertTrue(DvrManager.getInstance().connect());
        dvr = (GPStreamDvr) DvrManager.getInstance().getDvr();
        // connect returns before initialisation ends, so the test polls for INITIALIZED.
        await(() -> dvr.getDvrState() == DvrState.INITIALIZED);
        assertEquals("GPStream_STANDIN", dvr.getDisplayName());
    }

    @After
    public void close() {
        dvr.disconnect();
        await(dvr::isDisconnected);
    }

    @Test
    public void settingsPreviewRecordAndSnapshot() {
        dvr.initSettings();
        dvr.loadSettings();
        await(dvr::isSettingsLoaded);
        // The constant is spelt SR_RECORD_DUTATION; the setting starts at par 1.
        DvrSetting duration = dvr.findSettings(GPStreamDvr.SR_RECORD_DUTATION);
        assertEquals(1, duration.currOption.par);
        duration.postOption.mark(duration.byOption(3));
        dvr.postSetting(duration);
        // No event is watched here, so the test polls until currOption takes the posted option 3.
        await(() -> duration.currOption.par == 3);
        dvr.exitSettings();
        // exitSettings must bring the device back to INITIALIZED before the preview starts.
        await(() -> dvr.getDvrState() == DvrState.INITIALIZED);

        dvr.startPreview();
        // Requiring more than two packets shows that frames are flowing, not just that the player
        // opened.
        await(() -> ffmpegWrapper.getInstance().naStatus() == 1 && ffmpegWrapper.getInstance().getPackets() > 2);
        assertEquals("custom:mjpeg", ffmpegWrapper.getInstance().getStream());

        // the camera has a brightness and keeps the value a slide sends; it has no camera switch
        await(() -> dvr.getDvrStatus().mIsBrightness);
        assertFalse(dvr.getDvrStatus().mIsChangePosition);
        dvr.adjustBrightness(20);
        await(() -> dvr.getDvrStatus().mBrightnessValue == 20);

        // Recording is expected to be on after leaving the settings, before the test stops it.
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.ON);
        dvr.stopRecord();
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.OFF);

        // A snapshot adds exactly one file to the card.
        int files = card.list().length;
        dvr.snapshot();
        await(() -> card.list().length == files + 1);
    }

    @Test
    public void cardListThumbnailDownloadAndDelete() throws Exception {
        dvr.loadPlaybackList();
        await(dvr::isPlaybackListLoaded);
        assertEquals(2, count(dvr, DvrFile.Category.VIDEO));
        assertEquals(1, count(dvr, DvrFile.Category.EVENT));
        assertEquals(1, count(dvr, DvrFile.Category.PHOTO));
        DvrFile video = first(DvrFile.Category.VIDEO);
        assertEquals("MOVI0002.avi", video.name); // newest first

        dvr.downloadThumbnail(video);
        // Waits for the filename to be set and the busy flag to clear, so the thumbnail is
        // complete before it is read.
        await(() -> video.thumbnailFilename != null && !dvr.isDownloadThumbnail());
        byte[] jpeg = Files.readAllBytes(new File(video.thumbnailFilename).toPath());
        // Reads the first two bytes little-endian: FF D8 becomes 0xFF | 0xD8 << 8 = 0xD8FF, the
        // JPEG start marker.
        assertEquals(0xD8FF, (jpeg[0] & 0xFF) | (jpeg[1] & 0xFF) << 8);
        assertEquals(4, video.duration); // seconds: one frame a second

        File onCard = new File(card, video.name);
        dvr.downloadFile(video);
        await(() -> video.fileFilename != null && !dvr.isDownloadFile());
        File local = new File(video.fileFilename);
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir("GPStreamDvr"), local.getParentFile());
        // The download must appear in the local album under the same group as the card entry.
        assertTrue(DvrManager.getInstance().getLocalsList(DvrFile.Category.LOCAL_VIDEO).get(video.group).stream()
                .anyMatch(f -> local.getPath().equals(f.fileFilename)));
        // Equal lengths are taken as a complete copy.
        assertEquals(onCard.length(), local.length());

        DvrFile event = first(DvrFile.Category.EVENT);
        ArrayList<DvrFile> delete = new ArrayList<>();
        delete.add(event);
        // This device's deleteFile takes a list of files.
        dvr.deleteFile(delete);
        await(() -> !new File(card, event.name).exists() && !dvr.isDeleteFile());
        // Deleting the event must leave the video on the card untouched.
        assertTrue(onCard.exists());

        // the files after the deleted one moved down one index on both sides
        DvrFile photo = first(DvrFile.Category.PHOTO);
        dvr.downloadFile(photo);
        await(() -> photo.fileFilename != null && !dvr.isDownloadFile());
        assertEquals(new File(card, photo.name).length(), new File(photo.fileFilename).length());
    }

    private DvrFile first(DvrFile.Category category) {
        // Takes the first entry of whichever group the map iterates first.
        return dvr.getPlaybackList(category).values().iterator().next().get(0);
    }
}
