/*
 * Tests the local album from end to end. It writes download files into the app's device folders,
 * lets DvrManager load them and checks their grouping and names, then deletes one file and clears
 * the rest while an album activity shows the rows. Progress is read from the EventBus messages the
 * manager posts, which onEventMessage collects and await waits for by code. The test first lets
 * any album load begun at app start finish, so that load's events don't mix with its own.
 */
package com.bd.dvrkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.phonedvr.R;
import com.bd.phonedvr.ui.DvrListActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The local album: the downloads found in the devices' local folders, delete and clear. */
@RunWith(RobolectricTestRunner.class)
public class DvrManagerTest {
    /**
     * Events may be added from the manager's threads while the test reads the list, hence a
     * copy-on-write list.
     */
    private final List<AbstractDvr.EventMessage> events = new CopyOnWriteArrayList<>();

    /**
     * With no thread mode given, EventBus delivers on the posting thread, which may be a worker
     * thread.
     */
    @Subscribe
    public void onEventMessage(AbstractDvr.EventMessage msg) {
        events.add(msg);
    }

    @After
    public void unregister() {
        // Unregistered after each test so this instance gets no events from later tests.
        EventBus.getDefault().unregister(this);
    }

    private static File touch(File dir, String name) throws Exception {
        File f = new File(dir, name);
        // Writes the name as the content, so each file is non-empty.
        Files.write(f.toPath(), name.getBytes("UTF-8"));
        return f;
    }

    private void await(int code) throws InterruptedException {
        // Polls up to 3000 × 10 ms = 30 s for the code, then runs pending main-looper work so UI
        // updates posted with the event are done before the assertion.
        for (int i = 0; i < 3000 && codes().indexOf(code) < 0; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no event " + code + " in " + codes(), codes().contains(code));
    }

    private List<Integer> codes() {
        List<Integer> list = new ArrayList<>();
        for (AbstractDvr.EventMessage msg : events) {
            list.add(msg.getCode());
        }
        return list;
    }

    @Test
    public void localAlbumListsDeletesAndClearsDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DvrManager manager = DvrManager.getInstance();
        // the app's own start loads the album once: let that load end before this test's
        for (int i = 0; i < 3000 && !manager.isLocalsLoaded(); i++) {
            Thread.sleep(10);
        }
        // Entering the manager's monitor waits until a loader holding it has let go.
        synchronized (manager) {
            // its lists are filled; its last event follows at once
        }
        // Gives that load's last event time to be posted before this test registers.
        Thread.sleep(100);
        File dir = context.getExternalFilesDir("NetDvr");
        File older = touch(dir, "MOV_20240102150000.MP4");
        File newer = touch(dir, "MOV_20240102153045.MP4");
        File thumbnail = touch(dir, "MOV_20240102153045.MP4.data");
        File track = touch(dir, "MOV_20240102153045.MP4.txt");
        // Falls in the 16:00 hour, as an event rather than a video.
        touch(dir, "LOC_20240102160000.MP4");
        // A second device folder; its photo must show up in the same album.
        touch(context.getExternalFilesDir("NetDvr-TX19"), "PIC_20240102153100.JPG");
        touch(dir, "notes.txt");
        // The cache subfolder's video is at 17:00; no 17:00 group below proves the cache is
        // skipped.
        new File(dir, AbstractDvr.Cache).mkdirs();
        touch(new File(dir, AbstractDvr.Cache), "MOV_20240102170000.MP4");

        // Registered before init so that the LOCALS_LOADED event from this load is caught.
        EventBus.getDefault().register(this);
        manager.init(context);
        await(DvrManager.LOCALS_LOADED);
        assertTrue(manager.isLocalsLoaded());
        assertTrue(manager.getDvr() instanceof NetDvr);

        // grouped by hour, newest first; side files and other files are no entries
        HashMap<String, ArrayList<DvrFile>> videos = manager.getLocalsList(DvrFile.Category.LOCAL_VIDEO);
        // 15:00:00 and 15:30:45 share the one hour key; notes.txt, the side files and the cache
        // file add no keys.
        assertEquals(Arrays.asList("2024-01-02 15:00"), new ArrayList<>(videos.keySet()));
        ArrayList<DvrFile> hour = videos.get("2024-01-02 15:00");
        assertEquals(2, hour.size());
        // Newest first, so 15:30:45 comes before 15:00:00.
        DvrFile file = hour.get(0);
        assertEquals(newer.getAbsolutePath(), file.fileFilename);
        assertEquals(thumbnail.getAbsolutePath(), file.thumbnailFilename);
        // Name comes from the prefix before the underscore and time from the hhmmss part, 153045 →
        // 15:30:45.
        assertEquals("MOV", file.displayName);
        assertEquals("15:30:45", file.displayTime);
        assertEquals(older.getAbsolutePath(), hour.get(1).fileFilename);
        assertEquals("LOC", manager.getLocalsList(DvrFile.Category.LOCAL_EVENT).get("2024-01-02 16:00").get(0).displayName);
        assertEquals("PIC", manager.getLocalsList(DvrFile.Category.LOCAL_PHOTO).get("2024-01-02 15:00").get(0).displayName);

        // a download saved again replaces its entry
        DvrFile again = new DvrFile();
        again.category = DvrFile.Category.LOCAL_VIDEO;
        again.datetime = file.datetime;
        again.displayName = file.displayName;
        again.group = file.group;
        manager.addAndSortLocals(again);
        assertEquals(2, hour.size());
        // Replaced in place: still two entries, and the new object sits in the first slot.
        assertTrue(hour.get(0) == again);

        // the local album's video page: the hour's header and its two files; a delete removes a row
        Intent intent = new Intent(context, DvrListActivity.class).putExtra("isLocal", true);
        DvrListActivity album = Robolectric.buildActivity(DvrListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = album.findViewById(R.id.recycler_view);
        // One hour header plus two file rows.
        assertEquals(3, rows.getAdapter().getItemCount());

        events.clear();
        manager.runDeleteLocals(new ArrayList<>(Arrays.asList(file)));
        await(DvrManager.LOCALS_DELETED);
        // The header and the one file left.
        assertEquals(2, rows.getAdapter().getItemCount());
        // Exactly one per-file event for the single file, between start and end.
        assertEquals(Arrays.asList(DvrManager.LOCALS_DELETE_START, DvrManager.LOCALS_DELETE_ONE, DvrManager.LOCALS_DELETED), codes());
        assertTrue(events.get(1).obj == file);
        // The thumbnail (.data) and track (.txt) side files go with the video.
        assertFalse(newer.exists() || thumbnail.exists() || track.exists());
        assertTrue(older.exists());
        // hour is the manager's own list, so the delete shows up in it.
        assertEquals(1, hour.size());

        events.clear();
        manager.runClearLocals();
        await(DvrManager.LOCALS_CLEARED);
        // A clear posts no per-file events, only start and end.
        assertEquals(Arrays.asList(DvrManager.LOCALS_CLEAR_START, DvrManager.LOCALS_CLEARED), codes());
        assertEquals("", events.get(1).obj);
        assertFalse(older.exists());
        // Both device folders were cleared.
        assertTrue(manager.getLocalsList(DvrFile.Category.LOCAL_VIDEO).isEmpty());
        assertTrue(manager.getLocalsList(DvrFile.Category.LOCAL_PHOTO).isEmpty());
    }
}
