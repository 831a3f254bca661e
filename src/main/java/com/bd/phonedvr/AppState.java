package com.bd.phonedvr;

import android.content.Context;

/**
 * Holds the application context set once at start.
 */
public class AppState {
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field holds no
        // activity.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
