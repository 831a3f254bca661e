/*
 * Takes a screenshot of an activity by drawing its window's decor view into a bitmap and cropping
 * it to the display size the window manager reports, optionally cutting the status bar height off
 * the top.
 */
package git.my.lib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕操作工具类
 */
public final class ScreenUtil {

    /**
     *
     * @param activity
     * @param removeStatusBar 是否去除状态栏
     * @return 屏幕截图
     */
    public static Bitmap screenShot(Activity activity, boolean removeStatusBar){
        View view = activity.getWindow().getDecorView();//获取当前Activity的DecorView
        Bitmap decorViewBitmap = ImageUtil.view2Bitmap(view);
        DisplayMetrics displayMetrics = new DisplayMetrics();//显示尺寸
        //getMetrics，默认是包括状态栏高度的，但是状态栏不是每个人都有的，一些厂商将状态栏隐藏了。
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if(removeStatusBar){
            //去除状态栏
            int statusHeight = DisplayUtil.getStatusBarHeight();
            // Cropping starts statusHeight rows down and shortens the height to match: with height
            // 1920 and a 72-pixel bar the result covers rows 72 to 1919, 1848 high.
            return Bitmap.createBitmap(decorViewBitmap,0,statusHeight, width, height-statusHeight);
        }
        return Bitmap.createBitmap(decorViewBitmap,0,0, width, height);
    }

    /**
     * Activity截图
     * <p>截取DecorView 显示的Bitmap</p>
     * @param activity
     * @return
     */
    public static Bitmap screenShot(Activity activity){
        return screenShot(activity,false);
    }

}
