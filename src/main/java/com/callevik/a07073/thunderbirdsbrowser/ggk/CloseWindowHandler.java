package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

/**
 * 关闭窗口
 */
public class CloseWindowHandler implements WJBridgeHandler {

    public static final String NAME = "closeWebview";
    private WeakReference<Activity> mContext;

    public CloseWindowHandler(Activity context) {
        this.mContext = new WeakReference<>(context);
    }

    /**
     * The activity is finished before the reply is sent. The reply is an empty JSON object, with
     * no code or msg. If the activity was already collected, the caller gets code -1.
     */
    @Override
    public void handler(String param, WJCallbacks wjCallbacks) {
        try {
            mContext.get().finish();
            JsonObject out = new JsonObject();
            if (wjCallbacks != null) wjCallbacks.onCallback(out.toString());
        } catch (Exception e) {
            if (wjCallbacks != null) wjCallbacks.onCallback(FuncResult.error(e));
        }
    }

}
