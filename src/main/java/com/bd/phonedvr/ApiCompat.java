/*
 * Collects static one-line wrappers around Android platform calls: a permission check, receiver
 * registration with flags, a Wi-Fi network specifier builder, a locale list, and the
 * display-cutout layout mode. Each wrapper except noOp passes its arguments unchanged to one
 * platform call or field. The class keeps no state.
 */
package com.bd.phonedvr;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.LocaleList;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.bd.phonedvr.ui.TestActivity;

import java.util.Locale;

public final class ApiCompat {
    public static int checkPermission(FragmentActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    /**
     * The flag is passed to the platform as the receiver's export flag. The returned Intent is the
     * current sticky broadcast matching the filter, or null when there is none.
     */
    public static Intent registerReceiverForApp(MainApplication app, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        return app.registerReceiver(receiver, filter, flag);
    }

    public static Intent registerReceiverForTestActivity(TestActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        return activity.registerReceiver(receiver, filter, flag);
    }

    public static WifiNetworkSpecifier.Builder newWifiNetworkSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }

    public static LocaleList newLocaleList(Locale[] list) {
        return new LocaleList(list);
    }

    /**
     * Mutates the caller's params object in place and returns nothing.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }

    public static void noOp() {}
}
