/*
 * Runs the camera preview, download, photo viewer and settings screens under Robolectric against a
 * NetDvrCamera started on a temporary card folder. Before each test, connect fakes a Wi-Fi DHCP
 * lease, connects DvrManager and waits until the DVR is INITIALIZED. After each test, close
 * disconnects and then stops the camera. Screens take their input from the static App selection
 * fields, so the tests fill those before building an activity. The await helper idles the main
 * looper while it polls, because the screens' updates only run when that looper is idled.
 */
package com.bd.phonedvr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.dvrkit.AbstractDvr;
import com.bd.dvrkit.DvrFile;
import com.bd.dvrkit.DvrManager;
import com.bd.dvrkit.DvrState;
import com.bd.dvrkit.IDvr;
import com.bd.phonedvr.App;
import com.bd.phonedvr.R;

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
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.NetDvrCamera;

/** The preview and download screens against the NetDvr camera stand-in, joined as the DVR tab joins it. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
    /**
     * Started fresh for each test on its own temporary folder and stopped in close once the DVR
     * has disconnected.
     */
    private NetDvrCamera camera;
    /**
     * The DVR that DvrManager holds after connect; tests cast it to AbstractDvr to read its
     * playback lists.
     */
    private IDvr dvr;

    @Before
    public void connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The camera is started before the lease is set and before connect, so it is already up
        // when DvrManager connects below.
        camera = NetDvrCamera.start(Files.createTempDirectory("card").toFile()).pointNetDvr();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, so 192 | 168<<8 | 1<<16 | 100<<24
        // reads as 192.168.1.100.
        dhcp.ipAddress = 100 << 24 | 1 << 16 | 168 << 8 | 192;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // A false result from connect fails the setup here rather than leaving the await below to
        // time out.
        assertTrue(DvrManager.getInstance().connect());
        dvr = DvrManager.getInstance().getDvr();
        // The screens need the DVR initialized, not merely connected, before they are opened.
        await(() -> dvr.getDvrState() == DvrState.INITIALIZED);
    }

    @After
    public void close() {
        // The disconnect is awaited before the camera stops, so the camera is not stopped under a
        // live session.
        dvr.disconnect();
        await(dvr::isDisconnected);
        camera.stop();
    }

    @Test
    public void previewRecordButtonTogglesTheCamera() {
        // setup runs create, start and resume, so the screen is live before any button is clicked.
        ActivityController<DvrPreviewActivity> controller = Robolectric.buildActivity(DvrPreviewActivity.class).setup();
        View record = controller.get().findViewById(R.id.video_btn);
        // the camera records from the connect on
        await(camera::isRecording);
        // Each click flips the recording state. The waits poll the camera itself, so they pass
        // only once the command has reached it.
        record.performClick();
        await(() -> !camera.isRecording());
        record.performClick();
        await(camera::isRecording);

        // turned to landscape the preview fills the screen, with its own record button and a way back
        controller.get().findViewById(R.id.orientation_btn).performClick();
        // The click only requests landscape, and Robolectric does not rotate on its own, so turn
        // applies the configuration change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());
        turn(controller, "land");
        assertEquals(View.GONE, controller.get().findViewById(R.id.tool_bar).getVisibility());
        // Recording is on after the second click above, so this landscape button stops it.
        controller.get().findViewById(R.id.full_video_btn).performClick();
        await(() -> !camera.isRecording());
        // Going back to portrait, like going to landscape, is a click followed by a configuration
        // change applied through turn.
        controller.get().findViewById(R.id.full_back_btn).performClick();
        turn(controller, "port");
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tool_bar).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.full_back_btn).getVisibility());
        // The controller left the activity resumed, so it is paused before it is destroyed.
        controller.pause().destroy();
    }

    // the window turns as the phone would after the screen asked for it
    private static void turn(ActivityController<?> controller, String orientation) {
        // The leading + adds the qualifier to the current ones instead of replacing them all. The
        // resulting configuration is then delivered to the activity as a change.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    @Test
    public void downloadLandsInTheLocalAlbum() {
        dvr.loadPlaybackList();
        await(dvr::isPlaybackListLoaded);
        // Playback lists are maps of lists, and this takes the first file of the first list. The
        // card must therefore hold at least one video.
        DvrFile video = ((AbstractDvr) dvr).getPlaybackList(DvrFile.Category.VIDEO).values().iterator().next().get(0);
        // The download screen reads its files from App.selectArray, so earlier selections are
        // cleared and exactly one file is added.
        App.selectArray.clear();
        App.selectArray.add(video);
        ActivityController<DownloadFileActivity> controller = Robolectric.buildActivity(DownloadFileActivity.class).setup();
        View local = controller.get().findViewById(R.id.local_btn);
        // local_btn becoming visible is the sign that the download has finished.
        await(() -> local.getVisibility() == View.VISIBLE);
        // The card's file and the phone's copy having equal lengths shows that the whole file
        // arrived.
        assertEquals(new File(camera.getCard(), video.filename).length(), new File(video.fileFilename).length());
        assertTrue(inLocalAlbum(video.fileFilename));
        // Once the screen reports the file done, the DVR must have left download mode.
        assertFalse(dvr.isDownloadFile());
        controller.destroy();
    }

    @Test
    public void cameraPhotoViewerHandsThePhotoToTheDownload() {
        dvr.loadPlaybackList();
        await(dvr::isPlaybackListLoaded);
        // As in the download test, this is the first file of the first photo group.
        DvrFile photo = ((AbstractDvr) dvr).getPlaybackList(DvrFile.Category.PHOTO).values().iterator().next().get(0);
        // as the camera album opens it
        App.select = photo;
        App.selectArray.clear();
        App.selectArray.add(photo);
        App.selectIndex = 0;
        // a local copy it had once, since removed: the page falls back to the camera's thumbnail
        photo.fileFilename = new File(camera.getCard(), "gone.jpg").getPath();
        ActivityController<PlayImageActivity> controller = Robolectric.buildActivity(PlayImageActivity.class).setup();
        PlayImageActivity viewer = controller.get();
        // For a photo from the camera's album, share and save stay hidden and download is offered
        // instead.
        assertEquals(View.GONE, viewer.findViewById(R.id.share_btn).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.save_btn).getVisibility());
        viewer.findViewById(R.id.download_btn).performClick();
        // The download click opens DownloadFileActivity and leaves the selection holding only this
        // photo.
        assertEquals(DownloadFileActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(photo), App.selectArray);
        // The thumbnail path is filled in later, after the missing local copy is found, so it is
        // polled.
        await(() -> !photo.thumbnailFilename.isEmpty());
        controller.destroy();
    }

    @Test
    public void settingsRowsKeepTheirLayoutWidth() {
        ActivityController<DvrSettingsActivity> controller = Robolectric.buildActivity(DvrSettingsActivity.class).setup();
        RecyclerView rows = controller.get().findViewById(R.id.recycler_view);
        // Rows arrive only after the settings are read from the camera, so the test waits for more
        // than one child.
        await(() -> rows.getChildCount() > 1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row must span the full width of the list.
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, rows.getChildAt(i).getLayoutParams().width);
        }
        controller.destroy();
    }

    private static boolean inLocalAlbum(String filename) {
        // Searches each group of local videos for a matching fileFilename; the finished download
        // should have entered its copy there.
        for (ArrayList<DvrFile> group : DvrManager.getInstance().getLocalsList(DvrFile.Category.LOCAL_VIDEO).values()) {
            for (DvrFile file : group) {
                if (filename.equals(file.fileFilename)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void await(BooleanSupplier done) {
        // Gives up after 60 seconds with a failed assertion. Each pass runs the due main-looper
        // tasks and then sleeps 20 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
