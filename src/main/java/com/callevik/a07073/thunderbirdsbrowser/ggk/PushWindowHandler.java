/*
 * Bridge handler for the pushWindow call that ignores its data argument and immediately answers
 * the script with FuncResult.success(). The Context is held through a WeakReference so the handler
 * does not keep it alive. Any exception thrown while replying becomes FuncResult.error(e).
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.content.Context;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

public class PushWindowHandler implements WJBridgeHandler {

    public static final String NAME = "pushWindow";

    private WeakReference<Context> mContext;

    public PushWindowHandler(Context context) {
        mContext = new WeakReference<>(context);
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
