/*
 * Bridge handler, registered as moneyRecord, that ignores its parameter and replies with
 * FuncResult.success(), giving {"code":0,"msg":"success"}.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.content.Context;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

/**
 * 余额明细记录
 */

public class MoneyRecordHandler implements WJBridgeHandler {
    public static final String NAME = "moneyRecord";
    /**
     * Weak, so holding this handler doesn't stop the context from being collected.
     */
    private WeakReference<Context> mContext;

    public MoneyRecordHandler(Context context) {
        this.mContext = new WeakReference<Context>(context);
    }

    @Override
    public void handler(String param, WJCallbacks wjCallbacks) {
        try {
            // If onCallback itself throws, the catch branch calls it again with a -1 error reply.
            if (wjCallbacks != null) wjCallbacks.onCallback(FuncResult.success());
        } catch (Exception e) {
            if (wjCallbacks != null) wjCallbacks.onCallback(FuncResult.error(e));
        }
    }
}
