/*
 * Reads the screen's current width and height and the status bar height, all in pixels.
 */
package git.my.lib.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸工具类
 */
public final class DisplayUtil {

    private DisplayUtil(){}

    /**
     * <p>屏幕宽度（像素），随屏幕方向变化</p>
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * <p>屏幕高度（像素），随屏幕方向变化</p>
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * <p>状态栏高度（像素）</p>
     * Read from the framework's status_bar_height dimension; 0 if it has none.
     */
    public static int getStatusBarHeight() {
        // System resources hold the framework's own values; getIdentifier returns 0 for a missing
        // name, which the check below turns into 0.
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

}
