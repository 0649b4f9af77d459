package com.callevik.a07073.thunderbirdsbrowser.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache folders.
 */
public class CustomDataCleanManager {

    /**
     * Deletes everything inside the internal cache folder and, when there is one, the external
     * cache folder. The folders themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
