/*
 * Starts the activity named by the launcher intent, then advances the main looper two seconds so
 * the launcher's delayed hand-off runs. It then builds the started activity visible. NATIVE
 * graphics mode lets drawing produce real pixels for the screenshots. Each bottom navigation item
 * is selected in turn and the looper idled, before the visible text is printed and the window is
 * drawn. Finally the first tab is selected again and saved as its own image.
 */
package com.bd.phonedvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bd.phonedvr.databinding.ActivityMainBinding;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): boots the app under Robolectric from its launcher activity, follows
 * it to the main screen, prints what each tab shows and writes screenshots to target/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        // The class is loaded from the name in the intent, so whatever activity the manifest marks
        // as launcher is the one built.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // idleFor moves the paused looper's clock forward two seconds and runs anything posted
        // with a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // This is the intent the launcher started; if it started none, the next line throws.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("started: " + next.getComponent().getClassName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible();
        shadowOf(Looper.getMainLooper()).idle();

        BottomNavigationView nav = main.get().findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        // Selecting an item and idling lets the fragment swap run before the tree is printed and
        // drawn.
        for (int i = 0; i < menu.size(); i++) {
            nav.setSelectedItemId(menu.getItem(i).getItemId());
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + main.get().getClass().getSimpleName() + ", tab " + menu.getItem(i).getTitle());
            print(main.get().getWindow().getDecorView());
            screenshot(main.get(), "start-tab-" + i + ".png");
        }
        // The first tab is selected again so the final screenshot shows the screen the app opens
        // on.
        nav.setSelectedItemId(menu.getItem(0).getItemId());
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(main.get(), "start-main.png");
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE together with its whole
     * subtree. It prints non-empty text from every TextView, buttons included.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of its current size and writes a PNG to
     * target/ under the working directory. A zero-size window makes createBitmap throw, and the
     * target folder must already exist.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
