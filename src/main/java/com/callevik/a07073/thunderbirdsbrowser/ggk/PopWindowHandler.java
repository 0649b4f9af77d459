/*
 * Bridge handler registered as popWindow that finishes the held Activity when page script calls
 * it. It then answers with FuncResult.success(), or with FuncResult.error(e) if anything throws.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

/**
 * 关闭当前页面
 */
public class PopWindowHandler implements WJBridgeHandler {

    public static final String NAME = "popWindow";

    private WeakReference<Activity> mActivity;

    public PopWindowHandler(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handler(String data, WJCallbacks callbacks) {
        try {
            // The reference is cleared after finishing, so a second call gets null from get(),
            // throws, and is answered with an error result. The same happens if the Activity has
            // already been collected.
            mActivity.get().finish();
            mActivity.clear();
            if (null != callbacks) {
                callbacks.onCallback(FuncResult.success());
            }
        } catch (Exception e) {
            if (null != callbacks) {
                callbacks.onCallback(FuncResult.error(e));
            }
        }
    }

}
