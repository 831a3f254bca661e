/*
 * Sends debug messages to a callback set through init, or to Android's Log.d under the "MapLog"
 * tag when none is set; nothing is sent while DEBUG is false.
 */
package git.my.map;

import android.content.Context;
import android.util.Log;

/**
 * @description 地图日志工具类
 */
public class MapLog {

    public static final boolean DEBUG = true;

    private static final String TAG = "MapLog";

    private static Callback sCallback;

    public interface Callback {
        void onLog(int level, String tag, String message);
    }

    /**
     * The context is unused. A later call replaces the callback, and passing null brings back
     * Logcat output.
     */
    public static void init(Context context, Callback callback) {
        sCallback = callback;
    }

    public static void log(String message) {
        if(DEBUG) {
            if(sCallback != null) {
                sCallback.onLog(Log.DEBUG, TAG, message);
            } else {
                Log.d(TAG, message);
            }
        }
    }
}
