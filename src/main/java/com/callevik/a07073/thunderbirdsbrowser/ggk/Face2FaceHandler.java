/*
 * Bridge handler, registered as jumpUrl, that reads a url from the JSON parameter and opens
 * Face2FaceActivity with it under the "url" extra. It replies with code 0 once startActivity
 * returns. A missing url key, bad JSON or a collected activity is instead reported through
 * FuncResult.error with code -1.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;
import android.content.Intent;

import com.callevik.a07073.thunderbirdsbrowser.ggk.activity.Face2FaceActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

import org.json.JSONObject;

/**
 * app跳转
 */
public class Face2FaceHandler implements WJBridgeHandler {

    public static final String NAME = "jumpUrl";
    /**
     * Weak, so holding this handler doesn't stop the activity from being collected; a null get()
     * becomes the error reply.
     */
    private WeakReference<Activity> mContext;

    public Face2FaceHandler(Activity context) {
        this.mContext = new WeakReference<>(context);
    }

    @Override
    public void handler(String param, WJCallbacks wjCallbacks) {
        try {
            JsonObject out = new JsonObject();
            JSONObject inparam = new JSONObject(param);
            String url = inparam.getString("url");

            // No NEW_TASK flag is needed, because the constructor only accepts an Activity.
            Intent intent = new Intent(mContext.get(), Face2FaceActivity.class);
            intent.putExtra("url", url);
            mContext.get().startActivity(intent);
            out.add("code", new JsonPrimitive(0));
            out.add("msg", new JsonPrimitive("success"));
            if (wjCallbacks != null) wjCallbacks.onCallback(out.toString());
        } catch (Exception e) {
            if (wjCallbacks != null) wjCallbacks.onCallback(FuncResult.error(e));
        }
    }

}
