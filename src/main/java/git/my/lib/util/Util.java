package git.my.lib.util;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * Library-wide access to the running Application, without an init call.
 */
public final class Util {

    private Util(){}

    /**
     * <p>获取当前进程的Application</p>
     * Read from ActivityThread.currentApplication(); null if that fails.
     * @return Application
     */
    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // currentApplication is static, hence the null receiver; any failure yields null, so
            // callers must check.
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

}
