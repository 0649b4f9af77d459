/*
 * Launches another installed app by package name from the Application context.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.content.Context;
import android.content.Intent;

import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;

/**
 * 打开第三方app
 */
public final class ThirdAppNavigator {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * 打开微信；未安装时什么也不做
     */
    public static void startWXApp() {
        Context context = ThunderBirdBrowserApplication.getInstance();
        // Null when the package is not installed or has no launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent != null) {
            // Needed because the Application context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
