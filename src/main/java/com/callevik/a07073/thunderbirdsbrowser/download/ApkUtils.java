package com.callevik.a07073.thunderbirdsbrowser.download;

import android.content.Context;

import com.callevik.a07073.thunderbirdsbrowser.ggk.CommonUtil;

public class ApkUtils {

    /**
     * The app's versionName, or "" if the package cannot be read.
     */
    public static String getVersion(Context context) {
        return CommonUtil.getLocalVersionName(context);
    }
}
