/*
 * On Android P and later, the static initializer reaches dalvik.system.VMRuntime through
 * reflection and calls setHiddenApiExemptions with the prefix "L". It uses Class.forName and
 * Class.getDeclaredMethod, which are themselves looked up reflectively. Failures are logged as
 * warnings and never thrown. Below Android P the initializer does nothing.
 */
package com.bd.dvr.util;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

@SuppressWarnings("all")
public final class Bootstrap {

    private static final String TAG = "Bootstrap";

    // 通过反射调用VMRuntime.setHiddenApiExemptions，解除隐藏API的访问限制
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Method forName = Class.class.getDeclaredMethod("forName", String.class);
                Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
                Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
                Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
                Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
                Object vmRuntime = getRuntime.invoke(null);
                // If either the runtime or the method comes back null, only a warning is logged
                // and the class still loads normally.
                if (vmRuntime != null && setHiddenApiExemptions != null) {
                    setHiddenApiExemptions.invoke(vmRuntime, new Object[]{new String[]{"L"}});
                } else {
                    Log.w(TAG, "Bootstrap failed:");
                }
            } catch (Throwable t) {
                Log.w(TAG, "Bootstrap error:", t);
            }
        }
    }

    /**
     * Has no body; calling it loads the class, which runs the static block once, and later calls
     * have no further effect.
     */
    public static void all() {}
}
