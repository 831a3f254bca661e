/*
 * Drives the GPCam device end to end through DvrManager under Robolectric: it refuses a connection
 * from outside the phone's subnet and drops one when the Wi-Fi address changes, and it covers
 * settings, preview, recording, snapshots, the card's file list, thumbnail, delete, download and
 * in-app playback. Every EventBus message lands in the events list, and the wait helpers poll that
 * list, or any condition, while advancing both real time and the paused main looper. setUp points
 * the device at a temporary card directory and puts the phone at host 100 before DvrManager is
 * initialised. tearDown disconnects any connected device and waits for its callback before
 * unregistering.
 */
package com.bd.dvrkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.bd.dvrkit.AbstractDvr.DvrCallbackMsg;
import com.bd.dvrkit.AbstractDvr.DvrMsg;
import com.bd.dvrkit.AbstractDvr.EventState;
import com.bd.phonedvr.App;
import com.bd.phonedvr.R;
import com.bd.phonedvr.ui.PlayVideoActivity;
import com.tortenia.ffmpegLib.ffmpegWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The GPCam Wi-Fi camera, reached through DvrManager, against the CamWrapper stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GPCamDvrTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * onEventMessage may run on whichever thread posts, while count and playbackTime iterate on
     * the test thread; a copy-on-write list lets both happen without a
     * ConcurrentModificationException.
     */
    private final List<AbstractDvr.EventMessage> events = new CopyOnWriteArrayList<>();
    private Context context;
    private File card;
    private DvrManager manager;
    private AbstractDvr dvr;

    /**
     * Records every message unfiltered, so count and await see the whole history of the test
     * unless it is cleared.
     */
    @Subscribe
    public void onEventMessage(AbstractDvr.EventMessage msg) {
        events.add(msg);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        card = new File(tmp.getRoot(), "card");
        // Set before DvrManager is initialised or connected, so whatever reads gpcam.card sees
        // this test's temporary directory.
        System.setProperty("gpcam.card", card.getPath());
        setPhoneAddress(100);
        // Registered before init and connect so no message posted during them is missed.
        EventBus.getDefault().register(this);
        manager = DvrManager.getInstance();
        manager.init(context);
    }

    @After
    public void tearDown() {
        // dvr is still null when a test fails before connecting, and then there is nothing to
        // disconnect.
        if (dvr != null) {
            dvr.disconnect();
            await(DvrCallbackMsg.ON_DISCONNECTED_CALLBACK);
        }
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void connectsOnlyFromTheCameraSubnetAndDropsWhenTheWifiAddressChanges() {
        // Picks the GPCam instance out of the manager's devices; if several matched, the last
        // would win.
        for (IDvr d : manager.getDvrArray()) {
            dvr = d instanceof GPCamDvr ? (AbstractDvr) d : dvr;
        }
        dvr.connect("192.168.43.100");
        idle(1000);
        assertEquals(DvrState.DISCONNECTED, dvr.getDvrState());
        assertEquals(0, count(DvrCallbackMsg.ON_CONNECTING_CALLBACK, EventState.BASE));

        connect();
        assertEquals("GPCAM_STANDIN", dvr.getDisplayName());
        assertEquals("12345678", dvr.getPasswd());

        // Moving the phone to host 101 changes its Wi-Fi address; the device must notice this on
        // its own, with await's looper advances driving its checks.
        setPhoneAddress(101);
        await(DvrCallbackMsg.ON_DISCONNECTED_CALLBACK);
        assertEquals(DvrState.DISCONNECTED, dvr.getDvrState());
        // a clean disconnect reports DISCONNECTED, not CONNECTED again
        assertEquals(1, count(DvrCallbackMsg.ON_CONNECTED_CALLBACK, EventState.BASE));
    }

    @Test
    public void settingsPreviewRecordAndSnapshot() throws Exception {
        connect();

        // The setting objects come from the load, so findSettings runs only after LOAD_SETTINGS
        // reports SUCCESS; setting 24 starts with par 1.
        dvr.initSettings();
        dvr.loadSettings();
        await(DvrMsg.LOAD_SETTINGS, EventState.SUCCESS);
        DvrSetting duration = dvr.findSettings(24);
        assertEquals(1, duration.currOption.par);
        duration.postOption.mark(duration.byOption(3));
        // Cleared so the await below matches only this post's outcome and not one left over from
        // the load.
        events.clear();
        dvr.postSetting(duration);
        // The test takes TIMEOUT as the post's outcome, yet it still expects currOption to end at
        // the marked option 3.
        await(DvrMsg.POST_SETTING, EventState.TIMEOUT);
        assertEquals(3, duration.currOption.par);
        dvr.exitSettings();

        dvr.startPreview();
        await(DvrCallbackMsg.ON_PREVIEW_RUNNING_CALLBACK);
        assertEquals(1, ffmpegWrapper.getInstance().naStatus());
        assertEquals("http://192.168.25.1:8080/?action=stream", ffmpegWrapper.getInstance().getStream());

        // leaving the settings set the camera recording again; the record command toggles it
        awaitTrue(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.ON);
        // Stopping is expected to close exactly one clip, so the card gains one file over this
        // count.
        int clips = card.list().length;
        dvr.stopRecord();
        awaitTrue(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.OFF);
        assertEquals(clips + 1, card.list().length);
        dvr.startRecord();
        awaitTrue(() -> dvr.getDvrStatus().mRecordStatus == DvrStatus.RecordStatus.ON);

        // the camera has a switch; the first snapshot switches to photo mode, the second takes the
        // picture, through the rear camera, then through the front one again
        assertTrue(dvr.getDvrStatus().mIsChangePosition);
        dvr.changePosition(1);
        dvr.snapshot();
        // The first snapshot only switches modes; waiting for IN_PREVIEW_CAPTURE keeps it apart
        // from the second one, which takes the picture.
        awaitTrue(() -> dvr.getDvrState() == DvrState.IN_PREVIEW_CAPTURE);
        dvr.snapshot();
        awaitTrue(() -> new File(card, "PICT0002.jpg").exists());
        dvr.changePosition(0);
        dvr.snapshot();
        awaitTrue(() -> new File(card, "PICT0003.jpg").exists());
        assertTrue(bandOnTop(new File(card, "PICT0002.jpg")));
        assertFalse(bandOnTop(new File(card, "PICT0003.jpg")));
    }

    // the camera's pictures have a grey band: at the bottom from the front camera, on top from the rear
    private static boolean bandOnTop(File photo) throws Exception {
        // Samples pixel (32, 4), four rows from the top edge, where the band sits only in a
        // rear-camera picture.
        int rgb = ImageIO.read(photo).getRGB(32, 4);
        // Sums each channel's distance from mid-grey 0x80 and calls anything under 24 grey:
        // 0x868080 gives 6 + 0 + 0 = 6, which is true; white 0xFFFFFF gives 127 × 3 = 381, which
        // is false.
        return Math.abs((rgb >> 16 & 0xFF) - 0x80) + Math.abs((rgb >> 8 & 0xFF) - 0x80) + Math.abs((rgb & 0xFF) - 0x80) < 24;
    }

    @Test
    public void cardListDownloadDeleteAndPlayback() throws Exception {
        connect();
        dvr.loadPlaybackList();
        await(DvrMsg.LOAD_PLAYBACK_LIST, EventState.SUCCESS);
        // the list is the card's: its clips (and any the camera recorded since), one event, one photo
        List<DvrFile> videos = files(DvrFile.Category.VIDEO);
        // The expected count is read from the card when the assert runs, so clips recorded since
        // connecting are included.
        assertEquals(card.list((d, n) -> n.startsWith("MOVI")).length, videos.size());
        assertEquals(1, files(DvrFile.Category.EVENT).size());
        assertEquals(1, files(DvrFile.Category.PHOTO).size());
        DvrFile video = null;
        for (DvrFile f : videos) {
            video = f.name.equals("MOVI0001.avi") ? f : video;
        }
        // fullName is the name, an underscore, fourteen digits, then .avi.
        assertTrue(video.fullName.matches("MOVI0001_\\d{14}\\.avi"));

        dvr.downloadThumbnail(video);
        await(DvrMsg.DOWNLOAD_THUMBNAIL, EventState.SUCCESS);
        byte[] jpeg = Files.readAllBytes(new File(video.thumbnailFilename).toPath());
        // A JPEG starts with the marker bytes FF D8, so its second byte must be 0xD8.
        assertEquals((byte) 0xD8, jpeg[1]);

        // deleting the first file moves the later ones down one index, on the camera as in the list
        DvrFile event = files(DvrFile.Category.EVENT).get(0);
        assertEquals(0, event.index);
        dvr.deleteFile(event);
        await(DvrMsg.DELETE_FILE, EventState.SUCCESS);
        assertFalse(new File(card, event.name).exists());

        // Downloading after the delete checks the shifted indexes: the bytes must match the card's
        // MOVI0001.avi, which a download resolved by an unshifted index would not.
        dvr.downloadFile(video);
        await(DvrMsg.DOWNLOAD_FILE, EventState.SUCCESS);
        File local = new File(video.fileFilename);
        // The download goes into the app's external files directory named by GPCamDvr.get().
        assertEquals(context.getExternalFilesDir(GPCamDvr.get()), local.getParentFile());
        assertArrayEquals(Files.readAllBytes(new File(card, video.name).toPath()), Files.readAllBytes(local.toPath()));
        // Progress must be reported at least twice as STEP events.
        assertTrue(count(DvrMsg.DOWNLOAD_FILE, EventState.STEP) >= 2);
        // A companion file with SUFFIX_DATA appended must sit beside the download.
        assertTrue(new File(local.getPath() + AbstractDvr.SUFFIX_DATA).exists());
        boolean inAlbum = false;
        // The local album is grouped, so every group is searched for the downloaded path.
        for (ArrayList<DvrFile> group : manager.getLocalsList(DvrFile.Category.LOCAL_VIDEO).values()) {
            for (DvrFile f : group) {
                inAlbum |= local.getPath().equals(f.fileFilename);
            }
        }
        assertTrue(inAlbum);

        // the player plays the camera's file, pauses, seeks, ends, and plays it again from its start
        App.select = video;
        // The activity reads App.select during setup, so it is set just before.
        ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class).setup();
        View playPause = player.get().findViewById(R.id.pp_btn);
        await(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK);
        assertEquals(1, ffmpegWrapper.getInstance().naStatus());
        idle(0); // the player takes the event too
        playPause.performClick();
        await(DvrCallbackMsg.ON_PLAYBACK_PAUSED_CALLBACK);
        // Seeks to second 4 of a 5-second clip, so playback soon runs to the end and stops.
        dvr.seekPlayback(4);
        // Either 4 or 5 is accepted as the position, depending on when the time event was sent.
        awaitTrue(() -> playbackTime().matches("[45]/5"));
        await(DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK);
        // Remembers the number of starts so the next await passes only on a new start and not on
        // the first one.
        int started = count(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK, EventState.BASE);
        idle(0);
        playPause.performClick();
        // A position of 0 to 3 shows that playback restarted from the beginning rather than
        // resuming at the end.
        awaitTrue(() -> count(DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK, EventState.BASE) > started
                && playbackTime().matches("[0-3]/5"));
        // Runs the full activity teardown; afterwards the device must be back in IN_PLAYBACK_LIST
        // with the player stopped.
        player.pause().stop().destroy();
        awaitTrue(() -> dvr.getDvrState() == DvrState.IN_PLAYBACK_LIST && ffmpegWrapper.getInstance().naStatus() == 0);
    }

    private void connect() {
        assertTrue(manager.connect());
        await(DvrCallbackMsg.ON_INITIALIZED_CALLBACK);
        // Only called after manager.connect succeeds and initialisation completes, so every test
        // that uses it starts from INITIALIZED.
        dvr = (AbstractDvr) manager.getDvr();
        assertTrue(dvr instanceof GPCamDvr);
        assertEquals(DvrState.INITIALIZED, dvr.getDvrState());
    }

    /**
     * Flattens a category's groups in the order the map's values iterate.
     */
    private List<DvrFile> files(DvrFile.Category category) {
        List<DvrFile> all = new ArrayList<>();
        for (ArrayList<DvrFile> group : dvr.getPlaybackList(category).values()) {
            all.addAll(group);
        }
        return all;
    }

    // the phone's Wi-Fi address 192.168.25.<host>, set through Robolectric's Wi-Fi shadow
    private void setPhoneAddress(int host) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo info = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte: host 100 gives 192 | 168 << 8 | 25 <<
        // 16 | 100 << 24, which reads as 192.168.25.100.
        info.ipAddress = host << 24 | 25 << 16 | 168 << 8 | 192;
        shadowOf(wifi).setDhcpInfo(info);
    }

    /**
     * Plain callbacks carry EventState.BASE, and request outcomes carry SUCCESS, TIMEOUT, STEP and
     * so on.
     */
    private int count(int code, EventState state) {
        int n = 0;
        for (AbstractDvr.EventMessage e : events) {
            n += e.code == code && e.state == state ? 1 : 0;
        }
        return n;
    }

    private void await(int code) {
        await(code, EventState.BASE);
    }

    /**
     * Any match since the start of the test, or since the last clear, satisfies this; it does not
     * wait for a new one.
     */
    private void await(int code, EventState state) {
        awaitTrue(() -> count(code, state) > 0);
    }

    // the last playback time, "position/duration"
    private String playbackTime() {
        // Stays empty until a time event arrives; each later event overwrites the value, so the
        // last one wins.
        String time = "";
        for (AbstractDvr.EventMessage e : events) {
            if (e.code == DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK) {
                HashMap<?, ?> map = (HashMap<?, ?>) e.obj;
                time = map.get("position") + "/" + map.get("duration");
            }
        }
        return time;
    }

    // the device works on its own threads; its callbacks and heartbeat need the main looper and clock
    private void awaitTrue(java.util.function.BooleanSupplier done) {
        // Sixty seconds of wall-clock time, after which the assert fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
        }
    }

    private void idle(long ms) {
        try {
            // The real sleep lets the device threads work; idleFor then moves the main-looper
            // clock forward by the same span and runs what is due, and idle(0) runs only tasks
            // already due.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
