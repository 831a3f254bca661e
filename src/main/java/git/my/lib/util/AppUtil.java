package git.my.lib.util;

import android.content.Context;
import android.content.Intent;

/**
 * 应用信息工具类
 */
public final class AppUtil {

    private AppUtil(){}

    /**
     * <p>获取应用名称</p>
     * @param context
     * @return the application label
     */
    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence and falls back to the package name when no label is
        // set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * <p>打开应用</p>
     * Starts this package's launcher activity; nothing happens if the package has none.
     * @param context
     */
    public static void launchApp(Context context) {
        // Null when the package declares no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return;
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
