/*
 * Turns the raw key and value strings used for settings into the text the user sees. Each known
 * string is matched to an Android string resource and read through the given Context, so the
 * result follows the app's current locale. Matching is exact and case-sensitive, and a few keys
 * are accepted in more than one spelling. Any string that is not listed comes back unchanged, so
 * callers can pass every setting name or value through it without checking first.
 */
package com.bd.dvrkit;

import android.content.Context;

/**
 * Holds only the static lookup below, with no instance state.
 */
public final class StringUtil {
    /**
     * 获取字符串对应的资源文本
     * @param context Context
     * @param string String
     * @return String
     */
    public static String getString(Context context, String string) {
        // The string must not be null, since a switch on a null String throws NullPointerException
        // before any case is tried. Matching uses String.equals, so "On" or " on" with a space
        // falls through to the end and is returned as given.
        switch (string) {
            case "language":
                return context.getString(R.string.settings_name_language);
            // Both upper- and lower-case spellings map to one resource, so "ON" and "on" show
            // identical text. Any other casing is not matched.
            case "ON":
            case "on":
                return context.getString(R.string.setting_name_item_on);
            case "OFF":
            case "off":
                return context.getString(R.string.setting_name_item_off);
            // Level values from low up to very high each have their own resource. A level spelled
            // any other way, such as "medium", is not listed and would be shown raw.
            case "low":
                return context.getString(R.string.setting_name_item_low);
            case "middle":
                return context.getString(R.string.setting_name_item_middle);
            case "high":
                return context.getString(R.string.setting_name_item_high);
            case "very high":
                return context.getString(R.string.setting_name_item_very_high);
            case "front":
                return context.getString(R.string.setting_name_item_front);
            case "back":
                return context.getString(R.string.setting_name_item_back);
            case "tone_language":
                return context.getString(R.string.setting_name_bd_tone_lang);
            case "rec":
                return context.getString(R.string.setting_name_rec);
            case "bsd":
                return context.getString(R.string.settings_name_bsd);
            case "adas":
                return context.getString(R.string.settings_name_adas);
            case "auto":
                return context.getString(R.string.settings_name_auto);
            // Keys ending in _en are matched one by one. A new key of this kind needs its own case
            // here, or it is shown as its key.
            case "bsd_en":
                return context.getString(R.string.setting_name_bsd_en);
            case "bsd_sensitivity":
                return context.getString(R.string.setting_name_bsd_sensitivity);
            case "bsd_aimode":
                return context.getString(R.string.setting_name_bsd_aimode);
            case "bsd_testmode":
                return context.getString(R.string.setting_name_bsd_testmode);
            case "adas_en":
                return context.getString(R.string.setting_name_adas_en);
            case "fcw_en":
                return context.getString(R.string.setting_name_fcw_en);
            case "fmw_en":
                return context.getString(R.string.setting_name_fmw_en);
            case "hmw_en":
                return context.getString(R.string.setting_name_hmw_en);
            case "ldw_en":
                return context.getString(R.string.setting_name_ldw_en);
            case "pcw_en":
                return context.getString(R.string.setting_name_pcw_en);
            case "carbox_en":
                return context.getString(R.string.setting_name_carbox_en);
            case "carped_en":
                return context.getString(R.string.setting_name_carped_en);
            case "pedbox_en":
                return context.getString(R.string.setting_name_pedbox_en);
            case "lane_en":
                return context.getString(R.string.setting_name_lane_en);
            case "adas_aimode":
                return context.getString(R.string.setting_name_adas_aimode);
            case "adas_sensitivity":
                return context.getString(R.string.setting_name_adas_sensitivity);
            case "adas_testmode":
                return context.getString(R.string.setting_name_adas_testmode);
            case "gsr_sensitivity":
                return context.getString(R.string.setting_name_gsr_sensitivity);
            case "bsd_area":
                return context.getString(R.string.setting_name_bsd_area);
            case "rec_resolution":
                return context.getString(R.string.setting_name_rec_resolution);
            case "rec1_resolution":
                return context.getString(R.string.setting_name_rec1_resolution);
            case "osd":
                return context.getString(R.string.setting_name_osd);
            case "osd_gps":
                return context.getString(R.string.setting_name_osd_gps);
            case "osd_gps_mode":
                return context.getString(R.string.setting_name_osd_gps_mode);
            case "mic":
                return context.getString(R.string.setting_name_mic);
            case "encodec":
                return context.getString(R.string.setting_name_encodec);
            case "video_flip":
                return context.getString(R.string.setting_name_video_flip);
            case "key_tone":
                return context.getString(R.string.setting_name_key_tone);
            case "speaker":
                return context.getString(R.string.setting_name_speaker);
            case "preview_back_mirr":
                return context.getString(R.string.settings_name_preview_back_mirr);
            case "rec_back_mirr":
                return context.getString(R.string.settings_name_rec_back_mirr);
            case "light_fre":
                return context.getString(R.string.settings_name_light_fre);
            case "screen_standby":
                return context.getString(R.string.settings_name_screen_standby);
            case "switchcam":
                return context.getString(R.string.setting_name_switchcam);
            // Two key spellings, one ending in _sec and one in _time, share a single resource, so
            // both show the same label.
            case "park_record_sec":
            case "park_record_time":
                return context.getString(R.string.setting_name_park_record_time);
            case "parking_monitor":
                return context.getString(R.string.setting_name_parking_monitor);
            case "timelapse_rate":
                return context.getString(R.string.setting_name_timelapse_rate);
            case "timelapse_rec_time":
                return context.getString(R.string.setting_name_timelapse_rec_time);
            case "auto_poweroff":
                return context.getString(R.string.settings_name_auto_poweroff);
            case "rec_split_duration":
                return context.getString(R.string.setting_name_rec_split_duration);
            // Date-format values must match the slashes and upper case exactly as written. The
            // first maps to format 0 and the second to format 1.
            case "YEAR/MON/DAY":
                return context.getString(R.string.dvr_setting_lcd_datetime_format_0);
            case "DAY/MON/YEAR":
                return context.getString(R.string.dvr_setting_lcd_datetime_format_1);
            // Page keys such as "OTERINFO" and "PERVIEW" are matched exactly as spelled here. A
            // key spelled any other way falls through and is shown raw.
            case "DVRINFO":
                return context.getString(R.string.dvr_setting_lcd_page_device);
            case "WIFIINFO":
                return context.getString(R.string.dvr_setting_lcd_page_wifi);
            case "OTERINFO":
                return context.getString(R.string.dvr_setting_lcd_page_other);
            case "PERVIEW":
                return context.getString(R.string.dvr_setting_lcd_page_preview);
            // Language names are fixed literals, not resources, so each language shows its own
            // name whatever locale the app is in.
            case "zh_CN":
                return "中文";
            case "zh_EN":
                return "English";
        }
        // Reached only when no case matched. Returning the input, rather than null, lets unknown
        // keys still show something readable.
        return string;
    }
}
