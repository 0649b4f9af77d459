/*
 * Thin static wrapper over TTAdSdk: init passes a context to the SDK once, and get returns the
 * SDK's ad manager after that.
 */
package com.callevik.a07073.thunderbirdsbrowser.ttads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 广告SDK的初始化与获取
 */
public class TTAdManagerHolder {

    /**
     * 在Application中调用
     */
    public static void init(Context context) {
        TTAdSdk.init(context);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
