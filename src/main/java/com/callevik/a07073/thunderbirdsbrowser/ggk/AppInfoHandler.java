/*
 * Bridge handler, registered as appInfo, that ignores its parameter and replies with a fixed
 * object, {"code":0,"msg":"success"}.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

/**
 * 获取app信息
 */
public class AppInfoHandler implements WJBridgeHandler {

    public static final String NAME = "appInfo";

    @Override
    public void handler(String param, WJCallbacks wjCallbacks) {
        try {
            // Built with Gson, but the result has the same shape as FuncResult.success().
            JsonObject out = new JsonObject();
            out.add("code", new JsonPrimitive(0));
            out.add("msg", new JsonPrimitive("success"));
            if (wjCallbacks != null) wjCallbacks.onCallback(out.toString());
        } catch (Exception e) {
            if (wjCallbacks != null) wjCallbacks.onCallback(FuncResult.error(e));
        }
    }

}
