/*
 * Reads and saves the chosen language key in the "app_settings" preferences and turns it into a
 * Locale. That Locale is applied either to the whole process and a context's resources
 * (applyLanguage) or as a new context (attachBaseContext). The key list and the label list are two
 * string arrays read by the same index.
 */
package com.bd.phonedvr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's language: keys of R.array.language_keys ("" follows the system), saved in the
 * preferences and applied to contexts.
 */
public class LanguageUtil {
    private static final String PREFS = "app_settings";
    private static final String KEY = "language";

    public static List<String> getLabels(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.language_labels));
    }

    public static String valueByLanguageIndex(Context context, int index) {
        // There is no bounds check: an index outside the keys array throws
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.language_keys)[index];
    }

    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(KEY, "");
    }

    public static void saveLanguage(Context context, String language) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).apply();
    }

    public static int indexOfLanguage(Context context) {
        int index = Arrays.asList(context.getResources().getStringArray(R.array.language_keys)).indexOf(getLanguage(context));
        // A saved key that is no longer in the array gives -1, which falls back to index 0.
        return index < 0 ? 0 : index;
    }

    public static String getLabel(Context context) {
        return getLabels(context).get(indexOfLanguage(context));
    }

    private static Locale toLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            // The system's first locale comes from Resources.getSystem, so an earlier
            // applyLanguage on the app's context does not feed back into it.
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Locale.forLanguageTag(language);
    }

    /**
     * Makes the language the default locale and the locale of the context's resources.
     */
    public static void applyLanguage(Context context, String language) {
        Locale locale = toLocale(language);
        // Locale.setDefault changes the whole process, and isChinese reads that default.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocales(ApiCompat.newLocaleList(new Locale[]{locale}));
        // updateConfiguration changes the given context's resources in place, unlike
        // attachBaseContext, which leaves its context as it is.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Returns a context whose resources use the language; the rest of its configuration (sizes,
     * orientation) still follows the device.
     */
    public static Context attachBaseContext(Context context, String language) {
        Configuration config = new Configuration();
        config.setLocales(ApiCompat.newLocaleList(new Locale[]{toLocale(language)}));
        return context.createConfigurationContext(config);
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
