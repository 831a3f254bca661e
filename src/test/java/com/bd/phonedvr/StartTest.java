/*
 * Checks how the app starts and moves between screens under Robolectric's paused main looper,
 * which only runs posted work when a test idles it. For that reason the helpers idle after each
 * action. The tests cover the launcher's hand-off to MainActivity, each bottom tab's rows and the
 * screens they start, App walking back to the main screen and restarting, a saved language applied
 * to new screens, and the loading dialog around a local album clear. Process-wide state such as
 * DvrManager, App.beans, LanguageUtil's saved choice and the default EventBus is shared across
 * these steps.
 */
package com.bd.phonedvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bd.dvrkit.AbstractDvr;
import com.bd.dvrkit.DvrManager;
import com.bd.dvrkit.NetDvr;
import com.bd.phonedvr.ui.AboutUsActivity;
import com.bd.phonedvr.ui.AppSettingsActivity;
import com.bd.phonedvr.ui.DvrListActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs every task on the main looper that is due now, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity startMain() {
        // setup() creates, starts and resumes the activity; the idle after it runs the work those
        // steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Clicks, idles, and returns the next activity intent the click started, or null if it started
     * none.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheMainScreenWithItsThreeTabs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        idle();
        // The launcher does not finish at once; after one second of looper time it has started
        // MainActivity and finished itself.
        assertFalse(launcher.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(3, nav.getMenu().size());
        // The DVR tab is selected first and its connect button is shown.
        assertEquals(R.id.home_tab_dvr, nav.getSelectedItemId());
        assertTrue(main.findViewById(R.id.connect_btn).isShown());
        // the start's once-only setup: a camera entry for DvrSettingsActivity to update
        assertFalse(App.beans.isEmpty());
    }

    /**
     * Polls up to 3000 times, idling and sleeping 10 ms each round, so about 30 s at most; the
     * final assert reports a timeout.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabOpensItsScreens() throws Exception {
        // a local album of two videos, an event and a photo downloaded from a camera
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(NetDvr.get());
        // The counts asserted below are 2 videos, 1 event and 1 photo, so the MOV files count as
        // videos, LOC as the event and PIC as the photo. createNewFile must return true, so a
        // leftover file fails the test.
        for (String name : new String[]{"MOV_20240101120000.mp4", "MOV_20240101120100.mp4",
                "LOC_20240101120200.mp4", "PIC_20240101120300.jpg"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        // init runs after the files are in place.
        DvrManager.getInstance().init(app);
        MainActivity main = startMain();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);

        nav.setSelectedItemId(R.id.home_tab_album);
        idle();
        assertFalse(main.findViewById(R.id.connect_btn).isShown());
        // The count text fills in only after the local list loads off the main thread, so the wait
        // checks both together.
        await(() -> DvrManager.getInstance().isLocalsLoaded() && text(main, R.id.tab_album_video_count).equals("2"));
        assertEquals("1", text(main, R.id.tab_album_event_count));
        assertEquals("1", text(main, R.id.tab_album_photo_count));
        int[] rows = {R.id.tab_album_video_layout, R.id.tab_album_event_layout, R.id.tab_album_photo_layout};
        // Each row opens DvrListActivity in local mode with its row index: 0 for video, 1 for
        // event and 2 for photo.
        for (int index = 0; index < rows.length; index++) {
            Intent intent = click(main, rows[index]);
            assertEquals(DvrListActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("isLocal", false));
            assertEquals(index, intent.getIntExtra("index", -1));
        }

        nav.setSelectedItemId(R.id.home_tab_more);
        idle();
        assertEquals(AppSettingsActivity.class.getName(),
                click(main, R.id.more_app_settings_layout).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(),
                click(main, R.id.more_about_us_layout).getComponent().getClassName());

        // back on the DVR tab, the tab fragments were kept, not added again
        nav.setSelectedItemId(R.id.home_tab_dvr);
        idle();
        assertTrue(main.findViewById(R.id.connect_btn).isShown());
        // There are three tabs and three fragments, so any fragment added again would raise the
        // count.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void appWalksBackToTheMainScreenAndRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startMain();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        // appToMain(false) finishes the activities above MainActivity, as AboutUsActivity opened
        // after main shows.
        App.appToMain(false);
        assertTrue(about.isFinishing());
        assertFalse(main.isFinishing());

        // restart finishes main and starts a new MainActivity from the application with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        App.restart(app);
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void savedLanguageIsShownAndAppliedToNewScreens() {
        Application app = RuntimeEnvironment.getApplication();
        // Index 0 is the follow-system entry, used when nothing has been saved.
        assertEquals(0, LanguageUtil.indexOfLanguage(app));
        assertEquals(app.getString(R.string.app_settings_language_follow_system), LanguageUtil.getLabel(app));

        // The test relies on Chinese being the last entry in the language list.
        int chinese = LanguageUtil.getLabels(app).size() - 1;
        String language = LanguageUtil.valueByLanguageIndex(app, chinese);
        // The choice is saved and then applied; screens created afterwards pick up zh resources.
        LanguageUtil.saveLanguage(app, language);
        LanguageUtil.applyLanguage(app, language);
        assertTrue(LanguageUtil.isChinese());
        assertEquals(chinese, LanguageUtil.indexOfLanguage(app));

        MainActivity main = startMain();
        Locale locale = main.getResources().getConfiguration().getLocales().get(0);
        assertEquals("zh", locale.getLanguage());
        assertEquals("连接设备", text(main, R.id.connect_btn));
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // A screen built after the change also shows the Chinese storage prefix.
        assertTrue(text(settings, R.id.storage_context).startsWith("已用："));

        // following the system again brings English back to new screens
        String system = LanguageUtil.valueByLanguageIndex(app, 0);
        LanguageUtil.saveLanguage(app, system);
        LanguageUtil.applyLanguage(app, system);
        assertFalse(LanguageUtil.isChinese());
        assertEquals("Connect device", text(startMain(), R.id.connect_btn));
    }

    @Test
    public void clearingTheLocalAlbumShowsLoadingUntilDone() {
        ActivityController<AppSettingsActivity> controller = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        // The first code posted on the default EventBus shows the loading dialog with its tip and
        // spinner; the second, posted at 686, dismisses it.
        EventBus.getDefault().post(AbstractDvr.EventMessage.create(16711682));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView tip = dialog.findViewById(R.id.tip_tv);
        assertEquals(controller.get().getString(R.string.app_common_loading), tip.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ui_loading).getVisibility());

        EventBus.getDefault().post(AbstractDvr.EventMessage.create(16711683));
        idle();
        assertFalse(dialog.isShowing());
        // Destroying the activity ends it before the next test.
        controller.destroy();
    }
}
