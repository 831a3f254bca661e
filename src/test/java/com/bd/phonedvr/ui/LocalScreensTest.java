/*
 * Exercises screens that work on files already on the phone, and on Wi-Fi scans, with no camera
 * running. The player and viewer take their input through the static App selection fields or
 * through an intent captured from the album, and Robolectric shadows show what they did. The album
 * tests wait for DvrManager's startup load of local files, write photos into the external folder
 * named by NetDvr.get(), then reload and open the album's page at index 2. Scan results reach the
 * Wi-Fi test tool by setting the shadow WifiManager's results and broadcasting
 * SCAN_RESULTS_AVAILABLE_ACTION.
 */
package com.bd.phonedvr.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.dvrkit.DvrFile;
import com.bd.dvrkit.DvrManager;
import com.bd.dvrkit.NetDvr;
import com.bd.phonedvr.App;
import com.bd.phonedvr.R;
import com.bd.phonedvr.ui.fragment.AlbumIndicatorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** The player and the photo viewer on local files and the Wi-Fi test tool, which need no camera. */
@RunWith(RobolectricTestRunner.class)
public class LocalScreensTest {

    @Test
    public void localVideoPlaysPausesAndShowsTime() throws Exception {
        // createTempFile adds random digits after the prefix, and the file is left empty; the
        // shadow VideoView only records its path and never decodes it.
        File file = File.createTempFile("REC_20240102153045", ".mp4");
        DvrFile local = new DvrFile();
        local.category = DvrFile.Category.LOCAL_VIDEO;
        local.typeName = "mp4";
        local.fileFilename = file.getPath();
        // PlayVideoActivity reads the file to play from App.select.
        App.select = local;
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class).setup();
        PlayVideoActivity activity = controller.get();
        // The player places its VideoView as the first child of preview_layout.
        VideoView video = (VideoView) ((FrameLayout) activity.findViewById(R.id.preview_layout)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(file.getPath(), shadow.getVideoPath());

        // Robolectric never prepares a video by itself, so the prepared callback is invoked by
        // hand; the player starts playing on it.
        shadow.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        // pp_btn toggles between pause and play.
        activity.findViewById(R.id.pp_btn).performClick();
        assertFalse(video.isPlaying());
        activity.findViewById(R.id.pp_btn).performClick();
        assertTrue(video.isPlaying());

        // Times are shown as minutes and seconds: 65 s becomes 01:05 and 125 s becomes 02:05.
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
        // The tool updates its list on the scan broadcast, and idling the main looper delivers it.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only DVR-0001 is listed. DVR-0002 has the prefix but its -90 dBm is below the -70 limit,
        // and HOME lacks the prefix.
        assertEquals(1, list.getAdapter().getItemCount());

        // a later scan updates the listed network rather than adding it again
        shadowOf(wifi).setScanResults(Arrays.asList(scan("DVR-0001", -60), scan("DVR-0003", -65)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        // DVR-0001 is updated in place and DVR-0003 at -65 dBm is added, giving two rows rather
        // than three.
        assertEquals(2, list.getAdapter().getItemCount());
        // The list is measured and laid out by hand so that its row views exist to be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The first row now shows DVR-0001's new level of -60.
        assertEquals("-60", ((TextView) list.getChildAt(0).findViewById(R.id.level_tv)).getText().toString());
        controller.destroy();
    }

    @Test
    public void albumPhotoHidesTheEmptyPictureAndOpensInTheViewerToShareAndSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the application's own album load ends before this one, which finds the photo
        for (int i = 0; i < 3000 && !DvrManager.getInstance().isLocalsLoaded(); i++) {
            Thread.sleep(10);
        }
        // FileProvider keeps its roots in a static cache, which outlives a test's own folders here
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The photo goes into the same external folder the album scans, under a PIC_ name carrying
        // a time stamp.
        File jpg = new File(context.getExternalFilesDir(NetDvr.get()), "PIC_20240101120300.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A real 16 by 9 JPEG gives the album and the viewer a picture to decode, and gives
            // the save check known bytes to compare.
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DvrListActivity album = openLocalPhotos(context);
        // f2 is the tag of the page opened at index 2, which openLocalPhotos requests.
        View page = album.getSupportFragmentManager().findFragmentByTag("f2").requireView();
        // With a photo present, the empty-album picture must not be shown.
        assertFalse(page.findViewById(R.id.empty_iv).isShown());
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // below the hour's header
        // The tap starts the viewer with an intent, which is captured and replayed into a new
        // PlayImageActivity.
        Intent open = shadowOf(album).getNextStartedActivity();
        PlayImageActivity viewer = Robolectric.buildActivity(PlayImageActivity.class, open).setup().get();
        // A local photo offers no download button.
        assertEquals(View.GONE, viewer.findViewById(R.id.download_btn).getVisibility());

        viewer.findViewById(R.id.share_btn).performClick();
        // Sharing goes through a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be a content URI for the same file, from the app's FileProvider
        // authority.
        assertEquals(FileProvider.getUriForFile(context, "com.bd.phonedvr.fileprovider", jpg),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the gallery's first new row takes the picture
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver hands this stream to whoever opens the first inserted image row,
        // media id 1.
        shadowOf(context.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        // Saving asks for confirmation in a DialogX dialog. Idling shows the dialog, and its
        // positive button confirms.
        viewer.findViewById(R.id.save_btn).performClick();
        ShadowLooper.idleMainLooper();
        viewer.getWindow().getDecorView().findViewById(com.kongzue.dialogx.R.id.btn_selectPositive).performClick();
        // The gallery copy must match the file byte for byte.
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), saved.toByteArray());
    }

    @Test
    public void albumTapAfterADeleteOpensTheTappedPhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 3000 && !DvrManager.getInstance().isLocalsLoaded(); i++) {
            Thread.sleep(10);
        }
        // Three empty photos one minute apart give three rows below the hour's header, at
        // positions 1 to 3.
        for (int minute = 1; minute <= 3; minute++) {
            assertTrue(new File(context.getExternalFilesDir(NetDvr.get()), "PIC_20240101120" + minute + "00.jpg").createNewFile());
        }
        DvrListActivity album = openLocalPhotos(context);
        AlbumIndicatorFragment page = (AlbumIndicatorFragment) album.getSupportFragmentManager().findFragmentByTag("f2");
        RecyclerView rows = page.requireView().findViewById(R.id.recycler_view);
        // tap returns App.select, the file the album chose for the clicked row.
        DvrFile first = tap(rows, 1);
        DvrFile second = tap(rows, 2);
        // Deleting the first photo moves the second up to position 1. Tapping there must now
        // return that same DvrFile object, not a stale one.
        page.refreshByDelete(first);
        ShadowLooper.idleMainLooper();
        assertSame(second, tap(rows, 1));
    }

    /** Reloads the local album and opens its photo page. */
    private static DvrListActivity openLocalPhotos(Context context) throws InterruptedException {
        // init starts the local album load again so that it picks up the files the test has just
        // written.
        DvrManager.getInstance().init(context);
        // Waits up to about 30 s for at least one local photo group to appear.
        for (int i = 0; i < 3000 && DvrManager.getInstance().getLocalsList(DvrFile.Category.LOCAL_PHOTO).isEmpty(); i++) {
            Thread.sleep(10);
        }
        // DvrListActivity reads these extras: isLocal set to true, and index 2, the page the tests
        // later look up as f2.
        Intent intent = new Intent(context, DvrListActivity.class).putExtra("isLocal", true).putExtra("index", 2);
        // visible attaches the window, so rows are laid out and can be found by adapter position.
        DvrListActivity album = Robolectric.buildActivity(DvrListActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return album;
    }

    private static DvrFile tap(RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return App.select;
    }

    private static ScanResult scan(String ssid, int level) {
        // Scans differ only in SSID and level; the BSSID, capabilities and frequency 2437 are
        // shared.
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", level, 2437);
    }
}
