/*
 * Checks, under Robolectric, that lines logged through com.bd.dvrkit.MyLog appear in a window
 * added through the WindowManager once this package's MyLog config has its view-log switch on. The
 * window shows a line count and one row per line, each with its own texts and color. Turning the
 * switch off is expected to remove the window and empty its adapter. Turning it on again and
 * logging once more is expected to bring back the same root view, now holding one row.
 */
package git.my.lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import git.my.lib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so the list keeps room under the window's control rows with Robolectric's text metrics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ViewPrinterTest {

    /** MyLog keeps its Config in a static field, which outlives one test's Application. */
    @Before
    @After
    public void forgetConfig() throws Exception {
        // Clears the static sConfig by reflection, using set(null, ...) because the field is
        // static, so that no config made with an earlier test's Application reaches a later test
        // in the same JVM.
        Field config = MyLog.class.getDeclaredField("sConfig");
        config.setAccessible(true);
        config.set(null, null);
    }

    @Test
    public void loggedLinesShowInTheFloatingWindowWhenViewLoggingIsOn() {
        Context context = RuntimeEnvironment.getApplication();
        com.bd.dvrkit.MyLog.init(context);
        // Logged before the switch is turned on, so it is expected to stay out of the window: the
        // row count below is 3, not 4.
        com.bd.dvrkit.MyLog.i("Cam", "before the switch");
        MyLog.getConfig().setViewLogSwitch(true);
        com.bd.dvrkit.MyLog.i("Cam", "connected");
        com.bd.dvrkit.MyLog.d("Cam", "debug is on by default");
        com.bd.dvrkit.MyLog.e("Net", "timeout");
        // Runs the tasks queued on the main looper, since the test expects the window and its rows
        // to exist only after that posted work.
        shadowOf(Looper.getMainLooper()).idle();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists the views added through this WindowManager, and exactly one window is
        // expected.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(1, windows.size());
        View root = windows.get(0);
        ListView list = root.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        // Three rows, from the i, d and e calls made after the switch; the count label shows the
        // same number as text.
        assertEquals(3, adapter.getCount());
        assertEquals("3", ((TextView) root.findViewById(R.id.log_count)).getText().toString());

        // Position 2 is the third line logged, the "Net" error, so rows are expected in logging
        // order.
        View row = adapter.getView(2, null, list);
        assertEquals("timeout", ((TextView) row.findViewById(R.id.log_msg)).getText().toString());
        assertEquals("E", ((TextView) row.findViewById(R.id.log_type)).getText().toString());
        assertEquals("Net", ((TextView) row.findViewById(R.id.log_tag)).getText().toString());
        // An error row's message uses the dark theme's error message color resource.
        assertEquals(context.getColor(R.color.dark_log_e_msg_color),
                ((TextView) row.findViewById(R.id.log_msg)).getCurrentTextColor());

        // Switching view logging off clears and hides the window.
        MyLog.getConfig().setViewLogSwitch(false);
        // Checked without idling the looper, so removing the window and clearing the rows are
        // expected to happen at once when the switch is turned off.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
        assertEquals(0, adapter.getCount());

        // Switched on again, the next line brings the window back.
        MyLog.getConfig().setViewLogSwitch(true);
        com.bd.dvrkit.MyLog.w("Cam", "reconnected");
        shadowOf(Looper.getMainLooper()).idle();
        // The very same root view is expected back, and the adapter holds 1 row because the
        // earlier rows were cleared.
        assertEquals(root, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0));
        assertEquals(1, adapter.getCount());
    }
}
