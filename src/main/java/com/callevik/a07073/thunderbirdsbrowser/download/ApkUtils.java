package com.callevik.a07073.thunderbirdsbrowser.download;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtils {

    /**
     * The app's versionName, or "" if the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
