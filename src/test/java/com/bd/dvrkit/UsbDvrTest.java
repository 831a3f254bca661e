/*
 * Runs UsbDvr against the libmydvr backend. The camera's card is a temporary folder named through
 * the mydvr.card system property, Wi-Fi is switched off, and a mounted storage volume holds a
 * LOST.DIR folder and a 512-byte yzfile. connect brings the device to INITIALIZED before each
 * test, and close disconnects it afterwards. The tests post settings, preview, record, snapshot,
 * list, download and delete commands and poll with await for the result. One more test builds a
 * MyDvr directly, checks that its USB permission request blocks a thread, and sends the system's
 * reply through the PendingIntent it registered.
 */
package com.bd.dvrkit;

import static com.bd.dvrkit.DeviceWait.await;
import static com.bd.dvrkit.DeviceWait.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.bd.dvr.api.DvrEvent;
import com.bd.dvr.core.MyDvr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** UsbDvr against the libmydvr stand-in: the camera is a file device, a magic file on a mounted volume; no Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class UsbDvrTest {
    /**
     * The folder the library uses as the camera's card; tests compare its files with what the
     * phone reports.
     */
    private File card;
    private UsbDvr dvr;

    @Before
    public void connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyLog.init(context);
        File tmp = Files.createTempDirectory("mydvr").toFile();
        card = new File(tmp, "card");
        // The property is set before DvrManager connects, so the card path is in place when the
        // device opens.
        System.setProperty("mydvr.card", card.getPath());
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        File volume = new File(tmp, "volume");
        new File(volume, "LOST.DIR").mkdirs();
        // The file is 512 zero bytes.
        Files.write(new File(volume, "yzfile").toPath(), new byte[512]);
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // The volume folder is registered as mounted storage, given as both its path and its
        // internal path.
        shadowOf(storage).addStorageVolume(new StorageVolume("usb", volume, volume, "USB", false, true, false, false,
                false, 0, UserHandle.getUserHandleForUid(0), UUID.randomUUID(), "0000-0000", Environment.MEDIA_MOUNTED));

        DvrManager.getInstance().init(context);
        assertTrue(DvrManager.getInstance().connect());
        dvr = (UsbDvr) DvrManager.getInstance().getDvr();
        await(() -> dvr.getDvrState() == DvrState.INITIALIZED);
        // The name checked is the one the library reports for its device.
        assertEquals("JDvr_STANDIN01", dvr.getDisplayName());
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
        DvrSetting duration = dvr.findSettings(DvrEvent.Action.SET_RECORD_TIME.value);
        // The starting value of 1 is awaited rather than asserted, since current values may fill
        // in after isSettingsLoaded turns true.
        await(() -> duration.currOption.par == 1);
        // Option 3 is staged and posted; the wait passes once the device's answer moves
        // currOption.
        duration.postOption.mark(duration.byOption(3));
        dvr.postSetting(duration);
        await(() -> duration.currOption.par == 3);
        dvr.exitSettings();
        await(() -> dvr.getDvrState() == DvrState.INITIALIZED);

        dvr.startPreview();
        // Preview here is judged by the device state IN_PREVIEW, not by a player stream.
        await(() -> dvr.getDvrState() == DvrState.IN_PREVIEW);

        // Recording has to come on by itself after preview; stopRecord is only sent once it has.
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.ON);
        dvr.stopRecord();
        await(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.OFF);

        // card.list() counts top-level entries only; the snapshot must add exactly one.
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

        dvr.downloadThumbnail(video);
        await(() -> video.thumbnailFilename != null && !dvr.isDownloadThumbnail());
        byte[] jpeg = Files.readAllBytes(new File(video.thumbnailFilename).toPath());
        assertEquals(0xD8FF, (jpeg[0] & 0xFF) | (jpeg[1] & 0xFF) << 8);

        // Card files are found by name directly under the card folder.
        File onCard = new File(card, video.name);
        dvr.downloadFile(video);
        await(() -> video.fileFilename != null && !dvr.isDownloadFile());
        File local = new File(video.fileFilename);
        // Downloads land in the app's external UsbDvr folder and join the local video list under
        // the video's group.
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir("UsbDvr"), local.getParentFile());
        assertTrue(DvrManager.getInstance().getLocalsList(DvrFile.Category.LOCAL_VIDEO).get(video.group).stream()
                .anyMatch(f -> local.getPath().equals(f.fileFilename)));
        assertEquals(onCard.length(), local.length());

        // UsbDvr keeps the indexes after a delete: a later download still finds its file (the
        // photo, under 1 KiB: its progress once divided by zero)
        DvrFile event = first(DvrFile.Category.EVENT);
        ArrayList<DvrFile> delete = new ArrayList<>();
        delete.add(event);
        dvr.deleteFile(delete);
        await(() -> !new File(card, event.name).exists() && !dvr.isDeleteFile());
        assertTrue(onCard.exists());
        // The photo is fetched after the delete; its size must match the card copy, and the
        // deleted event must stay gone.
        DvrFile photo = first(DvrFile.Category.PHOTO);
        dvr.downloadFile(photo);
        await(() -> photo.fileFilename != null && !dvr.isDownloadFile());
        assertEquals(new File(card, photo.name).length(), new File(photo.fileFilename).length());
        assertFalse(new File(card, event.name).exists());
    }

    @Test
    public void usbPermissionReplyWakesTheWaitingConnect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A USB device is built and added to the shadow manager without permission (the false
        // argument), so MyDvr has to ask for it.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 8, 6, 80, "m", "p", "1",
                new UsbConfiguration[0], "s", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        // Callbacks arrive on other threads, hence a copy-on-write list of the method names
        // called.
        List<String> calls = new CopyOnWriteArrayList<>();
        // A dynamic proxy implements IDvrCallback by recording each call's method name and
        // returning null.
        com.bd.dvr.api.IDvr core = MyDvr.create(context, (com.bd.dvr.api.callback.IDvrCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.bd.dvr.api.callback.IDvrCallback.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        core.connect(device.getDeviceName());
        // The wait scans every thread's stack for one whose top frame is a wait call with
        // MyDvr.requestPermission below it. This proves the request is pending before the reply is
        // sent.
        await(() -> Thread.getAllStackTraces().values().stream().anyMatch(s -> s.length > 0
                && s[0].getMethodName().startsWith("wait") && Arrays.stream(s).anyMatch(f ->
                f.getClassName().equals(MyDvr.class.getName()) && f.getMethodName().equals("requestPermission"))));

        // the system grants and answers through the PendingIntent MyDvr handed it
        usb.grantPermission(device);
        // mPendingIntent is private, so reflection reads the intent MyDvr handed to the system.
        Field pendingIntent = MyDvr.class.getDeclaredField("mPendingIntent");
        pendingIntent.setAccessible(true);
        // a mutable PendingIntent must name the app (Android 14 refuses an implicit one)
        assertEquals(context.getPackageName(), shadowOf((PendingIntent) pendingIntent.get(core)).getSavedIntent().getPackage());
        ((PendingIntent) pendingIntent.get(core)).send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        await(() -> calls.contains("onUnconnected"));
        // This core is separate from the dvr that close disconnects, so it is destroyed here.
        core.destroy();
    }

    /**
     * Returns index 0 of whichever group the map's iteration yields first; throws if the category
     * has no groups.
     */
    private DvrFile first(DvrFile.Category category) {
        return dvr.getPlaybackList(category).values().iterator().next().get(0);
    }
}
