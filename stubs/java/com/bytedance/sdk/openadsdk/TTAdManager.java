// Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk) TTAdManager: names the
// SDK version and hands out ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
