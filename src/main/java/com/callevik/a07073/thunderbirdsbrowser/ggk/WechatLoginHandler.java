/*
 * Bridge handler for appLogin that only writes a log line when page script calls it. It keeps the
 * Activity through a WeakReference and stores the WebKitView as given.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

/**
 * 微信登录
 */
public class WechatLoginHandler implements WJBridgeHandler {

    public static final String NAME = "appLogin";

    private WeakReference<Activity> mContext;
    private WebKitView webKitView;

    public WechatLoginHandler(Activity activity, WebKitView webKitView) {
        mContext = new WeakReference<>(activity);
        this.webKitView = webKitView;
    }

    /**
     * The callbacks are used only in the catch branch, so a normal call sends no reply back to the
     * script.
     */
    @Override
    public void handler(String data, WJCallbacks callbacks) {
        try {
            Log.e("jsandroid", "js调用了Android wechatlogin");
        } catch (Exception e) {
            if (null != callbacks) {
                callbacks.onCallback(FuncResult.error(e));
            }
        }
    }

}
