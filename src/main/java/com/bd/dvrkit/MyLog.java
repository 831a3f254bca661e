/*
 * Thin static wrapper that forwards each log level, with its tag, to the git.my.lib.log logger;
 * init sets that logger's directory and switches.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class MyLog {
    protected static Context sSontext;

    public static void init(Context context) {
        sSontext = context;
        // Logs go under external storage in a folder named after the package, in a log subfolder;
        // mkdirs leaves an existing folder as it is.
        File dirRoot = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        File dir = new File(dirRoot, "log");
        dir.mkdirs();
        // Both on-screen and file logging are switched off here.
        git.my.lib.log.MyLog.init(context)
                .setFileLogDir(dir.getAbsolutePath())
                .setViewLogSwitch(false)
                .setFileLogSwitch(false);
    }

    public static void v(String tag, String msg) {
        git.my.lib.log.MyLog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        git.my.lib.log.MyLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        git.my.lib.log.MyLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        git.my.lib.log.MyLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        git.my.lib.log.MyLog.e(tag, msg);
    }
}
