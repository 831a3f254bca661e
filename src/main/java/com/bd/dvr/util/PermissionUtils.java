/*
 * Checks runtime permissions; below Android M, Context.checkSelfPermission is not called and every
 * permission counts as granted.
 */
package com.bd.dvr.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionUtils {

    public static boolean checkSelfPermission(Context context, String permission) {
        boolean grant = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            grant = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return grant;
    }

    /**
     * Returns false at the first permission not granted, skipping the rest; an empty array yields
     * true.
     */
    public static boolean checkSelfPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!checkSelfPermission(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

}
