/*
 * Tests the About screen's update flow against an UpdateServer started for each test, plus the QR
 * save screen and the privacy policy screen. setUp resets the UpdateManager singleton and
 * FileProvider's static root cache, starts the server and builds the activity. tearDown destroys
 * the activity, stops the server and restores the update.host property. The update tests click the
 * update row, answer the DialogX dialog and then poll with waitFor, which idles the main looper
 * between checks, until a dialog view, an install intent, a downloaded file or a toast shows up.
 */
package com.bd.phonedvr.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bd.phonedvr.App;
import com.bd.phonedvr.R;
import com.bd.phonedvr.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.UpdateServer;

/** The About page's update check, download and install, and its WeChat QR and privacy policy pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is made, before setUp, so tearDown can put it back or clear it if
     * it was unset.
     */
    private final String host = System.getProperty("update.host");
    private UpdateServer server;
    private ActivityController<AboutUsActivity> controller;
    private AboutUsActivity about;

    @Before
    public void setUp() throws Exception {
        UpdateManager.getInstance().stopUpdate(app); // the manager is a process-wide singleton
        // FileProvider keeps its roots in a static cache, which outlives a test's own folders here
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // "phonedvr" is the manifest's USER meta-data; the app is versionCode 1
        server = UpdateServer.start("phonedvr").pointUpdateManager();
        controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
        about = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
        if (host == null) System.clearProperty("update.host");
        else System.setProperty("update.host", host);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // 40 KiB of seeded random bytes, so a truncated or altered download fails the byte
        // comparison.
        byte[] apk = bytes(40 * 1024, 1);
        // versionCode 2 is above the app's 1, so an offer with name 1.1 is expected.
        server.publish("com.bd.phonedvr", 2, "1.1", apk);
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.update_layout).performClick();
        // The dialog's tip view holds the offered version name.
        TextView offer = waitFor(() -> (TextView) dialogView(com.kongzue.dialogx.R.id.txt_dialog_tip));
        assertEquals("1.1", offer.getText().toString());
        dialogView(com.kongzue.dialogx.R.id.btn_selectPositive).performClick();

        // The install intent only appears after the download has finished and been accepted.
        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        File[] apks = about.getExternalFilesDir("apks").listFiles();
        assertEquals(1, apks.length);
        assertArrayEquals(apk, Files.readAllBytes(apks[0].toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through the app's FileProvider authority, not as a file path.
        assertEquals(FileProvider.getUriForFile(app, "com.bd.phonedvr.fileprovider", apks[0]), install.getData());

        View circle = about.findViewById(R.id.circle);
        assertEquals(View.VISIBLE, circle.getVisibility());
        List<String> drawn = new ArrayList<>();
        // A Canvas that only records drawText shows which text the progress circle paints; a
        // single 100% label is expected.
        circle.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals("[100%]", drawn.toString());
    }

    @Test
    public void noUpdateBadDownloadAndServerDownAreReported() throws Exception {
        // The same versionCode as the app, 1, so the check reports no updates.
        server.publish("com.bd.phonedvr", 1, "1.0", bytes(4096, 1));
        about.findViewById(R.id.update_layout).performClick();
        waitForToast(R.string.no_updates);

        // the APK is replaced on the server after its MD5 was read: the download is not installed
        server.publish("com.bd.phonedvr", 2, "1.1", bytes(4096, 1));
        about.findViewById(R.id.update_layout).performClick();
        // Waiting for the offer first means the server's file changes while the dialog is open.
        waitFor(() -> dialogView(com.kongzue.dialogx.R.id.btn_selectPositive));
        server.publish("com.bd.phonedvr", 2, "1.1", bytes(4096, 2));
        dialogView(com.kongzue.dialogx.R.id.btn_selectPositive).performClick();
        File apk = new File(about.getExternalFilesDir("apks"), "PhoneDvr_v1.1.apk");
        // waitFor stops on a non-null value, so false is mapped to null to keep waiting; 4096
        // bytes means the replaced file has fully arrived.
        waitFor(() -> apk.length() == 4096 ? true : null);
        // The extra 300 ms and idle give the check after the download time to run; no install
        // intent may follow.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the server stopped, the check cannot connect and shows the network anomaly toast.
        server.stop();
        about.findViewById(R.id.update_layout).performClick();
        waitForToast(R.string.app_network_anomaly);
    }

    @Test
    public void wechatQrCodeIsSavedToGallery() throws Exception {
        // Robolectric's own media provider refuses the file path (_data) the app gives the new row
        List<ContentValues> rows = new ArrayList<>();
        // The replacement provider records each inserted row and returns a URI ending in the row
        // count, for example /1 for the first.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Uri insert(Uri uri, ContentValues values) { rows.add(values); return Uri.withAppendedPath(uri, "" + rows.size()); }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        ActivityController<WechatActivity> wechat = Robolectric.buildActivity(WechatActivity.class).setup();
        File qr = App.getSavePicturesFile("qr_code.png");
        // as on a phone, the public Pictures folder is inside the external storage (Robolectric puts them apart)
        ShadowEnvironment.setExternalStorageDirectory(qr.getParentFile().getParentFile().toPath());
        // The file is deleted first so the first click takes the save path rather than the exists
        // path.
        qr.delete();
        wechat.get().findViewById(R.id.save_qr_code_btn).performClick();
        // The click saves synchronously: the file is written, one media row holds its absolute
        // path with Pictures as the relative path, and a success toast is shown.
        assertTrue(qr.length() > 0);
        assertEquals(1, rows.size());
        assertEquals(qr.getAbsolutePath(), rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertEquals(Environment.DIRECTORY_PICTURES, rows.get(0).getAsString("relative_path"));
        assertEquals(app.getString(R.string.app_save_success), toastText());

        // A second click finds the file, adds no row and shows app_save_exists instead.
        wechat.get().findViewById(R.id.save_qr_code_btn).performClick();
        assertEquals(1, rows.size());
        assertEquals(app.getString(R.string.app_save_exists), toastText());
        wechat.destroy();
    }

    @Test
    public void privacyPolicyIsShown() throws Exception {
        ActivityController<PrivacyPolicyActivity> policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        String text;
        try (InputStream in = app.getResources().openRawResource(R.raw.privacy_policy)) {
            // new String uses the platform default charset; the screen must show exactly this
            // text.
            text = new String(in.readAllBytes());
        }
        assertTrue(text.length() > 0);
        assertEquals(text, ((TextView) policy.get().findViewById(R.id.content_tv)).getText().toString());
        policy.get().findViewById(R.id.agree_btn).performClick();
        // Agreeing finishes the policy screen.
        assertTrue(policy.get().isFinishing());
    }

    /**
     * Dialog views are looked up in the activity's decor view; the result is null while no dialog
     * is shown.
     */
    private View dialogView(int id) {
        return about.getWindow().getDecorView().findViewById(id);
    }

    private void waitForToast(int resId) throws Exception {
        String expected = app.getString(resId);
        waitFor(() -> expected.equals(toastText()) ? true : null);
    }

    /**
     * Reads R.id.text from the latest toast's view; returns null if no toast has been shown.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    private static byte[] bytes(int size, long seed) {
        byte[] b = new byte[size];
        // A fixed seed makes the content repeatable, while different seeds give different bytes of
        // the same size.
        new Random(seed).nextBytes(b);
        return b;
    }

    /**
     * Runs up to 1000 rounds of idle, check and 10 ms sleep, about 10 s; returns the first
     * non-null value, otherwise throws.
     */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            T value = condition.call();
            if (value != null) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
