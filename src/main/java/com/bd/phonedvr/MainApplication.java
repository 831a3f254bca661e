package com.bd.phonedvr;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bd.dvrkit.DvrManager;
import com.bd.dvrkit.MyLog;
import com.kongzue.dialogx.DialogX;

/**
 * The application: the once-only setup every screen relies on.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppState.init(this);
        MyLog.init(this);
        MyLog.i("UI", "MainApplication#onCreate");
        // Applied before any screen reads resources, so the first activity already shows the saved
        // language.
        LanguageUtil.applyLanguage(this, LanguageUtil.getLanguage(this));
        DialogX.init(this);

        // The camera's Wi-Fi name and password last saved by DvrSettingsActivity (prefs "app").
        SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);
        // Always adds one entry; its fields are empty strings when nothing was saved.
        App.beans.add(new Bean(sharedPreferences.getString("ssid", ""), sharedPreferences.getString("passwd", "")));

        // Runs last, after logging and the saved Wi-Fi entry are set up; init also starts the
        // album load thread.
        DvrManager.getInstance().init(this);
    }
}
