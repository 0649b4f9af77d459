/*
 * Bridge handler for the shareDialog call that ignores its data argument and immediately answers
 * the script with FuncResult.success(). The Activity is held through a WeakReference so the
 * handler does not keep it alive. Any exception thrown while replying becomes FuncResult.error(e).
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

public class ShareDialogHandler implements WJBridgeHandler {

    public static final String NAME = "shareDialog";

    private WeakReference<Activity> mActivity;

    public ShareDialogHandler(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handler(String data, WJCallbacks callbacks) {
        try {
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
