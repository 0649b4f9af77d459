/*
 * Each call opens the same private file and picks the typed accessor by instanceof on the runtime
 * type. get returns Object, so callers cast the result to the type of their default. Writes go
 * through apply rather than commit.
 */
package com.callevik.a07073.thunderbirdsbrowser.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;

/**
 * Stores String, Boolean, Integer, Long and Float values in one preferences file. The type comes
 * from the value on put and from the default on get. The context-free methods use the
 * application.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type is saved as its String.valueOf text, so a Double 1.5 becomes "1.5"
            // and null becomes "null". These values read back only when get is given a String
            // default.
            editor.putString(key, String.valueOf(object));
        }
        // apply updates the in-memory values at once and writes the file in the background, so put
        // does not block.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The stored type must match the default's type: a key put as Integer 3 and read with
        // default 3L makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A default of any other type, including null, is returned without reading the file.
        return defaultObject;
    }

    public static void put(String key, Object object) {
        put(ThunderBirdBrowserApplication.getInstance(), key, object);
    }

    public static Object get(String key, Object defaultObject) {
        return get(ThunderBirdBrowserApplication.getInstance(), key, defaultObject);
    }
}
