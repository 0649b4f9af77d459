// Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk): entry point that sets
// up the ad manager. No ad network is contacted; ads are shown as plain placeholders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager sAdManager;

    private TTAdSdk() {
    }

    public static synchronized TTAdManager init(Context context) {
        if (sAdManager == null) {
            sAdManager = new TTAdManager();
        }
        return sAdManager;
    }

    /**
     * @return the manager set up by init, or null before init
     */
    public static synchronized TTAdManager getAdManager() {
        return sAdManager;
    }
}
