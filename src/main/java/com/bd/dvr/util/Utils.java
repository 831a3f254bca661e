/*
 * Keeps the process-wide Application in a static field. It is set either by init or, on the first
 * getApplication call, by reading it from ActivityThread through reflection. Both paths use
 * double-checked locking on Utils.class, so only the first non-null value is stored.
 * getProcessName reads a process's command line from /proc.
 */
package com.bd.dvr.util;

import android.app.Application;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

@SuppressWarnings("all")
public final class Utils {

    /**
     * Reads ActivityThread's static sCurrentActivityThread field and falls back to the
     * currentActivityThread method when that read fails or yields null. It then asks that thread
     * for its Application and returns null on any exception.
     */
    private static Application getApplicationByReflect() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = null;
            try {
                Field field = activityThreadClass.getDeclaredField("sCurrentActivityThread");
                field.setAccessible(true);
                activityThread = field.get(null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (activityThread == null) {
                    activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
                }
            }
            Object result = activityThreadClass.getMethod("getApplication").invoke(activityThread);
            if (result == null) {
                return null;
            }
            return (Application) result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Application sApplication;

    /**
     * Only the first call that finds the field empty stores its argument. Later calls are ignored,
     * including calls made after getApplication has already filled the field reflectively.
     */
    public static void init(final Application application) {
        if (sApplication == null) {
            synchronized (Utils.class) {
                if (sApplication == null) {
                    sApplication = application;
                }
            }
        }
    }

    /**
     * Returns the stored Application, filling it reflectively on first use; the result is null if
     * both init and reflection failed.
     */
    public static Application getApplication() {
        if (sApplication == null) {
            synchronized (Utils.class) {
                if (sApplication == null) {
                    sApplication = getApplicationByReflect();
                }
            }
        }
        return sApplication;
    }

    /**
     * Returns the first line of /proc/<pid>/cmdline, or null on any error; trim also strips the
     * trailing NUL bytes, since they sort below the space character.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

}
