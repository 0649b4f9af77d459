package com.callevik.a07073.thunderbirdsbrowser.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The browser's int and boolean settings, kept in one preferences file.
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "browser_setting";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    // 0 when the key was never set.
    public static int getBrowserTag(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void setBrowserIntTag(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    // false when the key was never set.
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
