/*
 * Static wrappers that pass each tag and message unchanged to android.util.Log at the verbose,
 * debug, info, warn or error level.
 */
package com.bd.dvr.core;

import android.util.Log;

public class MyLog {

    public static void v(final String tag, final String text) {
        Log.v(tag, text);
    }

    public static void d(final String tag, final String text) {
        Log.d(tag, text);
    }

    public static void i(final String tag, final String text) {
        Log.i(tag, text);
    }

    public static void w(final String tag, final String text) {
        Log.w(tag, text);
    }

    public static void e(final String tag, final String text) {
        Log.e(tag, text);
    }
}
