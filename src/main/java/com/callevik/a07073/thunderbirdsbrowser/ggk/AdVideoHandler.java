/*
 * Bridge handler, registered as seeAd, that lets page script ask the hosting web activity to show
 * an ad. It parses the JSON parameter for a type and an id and stores the id on the application
 * singleton. It then picks one of the activity's three ad methods by type and replies with code 0.
 * If any step throws, it replies through FuncResult.error instead.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;
import com.callevik.a07073.thunderbirdsbrowser.ggk.activity.CommonWebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

import org.json.JSONObject;

/**
 * 播放广告视频
 */
public class AdVideoHandler implements WJBridgeHandler {

    public static final String NAME = "seeAd";
    /**
     * Held weakly, so the activity can still be collected; if it has been, get() returns null and
     * the resulting NullPointerException goes to the error callback.
     */
    private WeakReference<CommonWebActivity> mContext;

    public AdVideoHandler(CommonWebActivity context) {
        this.mContext = new WeakReference<CommonWebActivity>(context);
    }

    @Override
    public void handler(String param, WJCallbacks wjCallbacks) {
        try {
            JsonObject out = new JsonObject();
            JSONObject inparam = new JSONObject(param);
            // getString and getInt throw JSONException on a missing key or bad JSON, which lands
            // in the catch block and replies with code -1.
            String type = inparam.getString("type");
            int id = inparam.getInt("id");
            // The id is saved before the type is examined, so it is recorded even when the type is
            // unrecognized.
            ThunderBirdBrowserApplication.getInstance().setGgk_id(id);
            // Type is compared as a string: "3" calls showGDTAd, "5" calls showBaiduAds, and "1"
            // or any other value, such as "2", calls showAd.
            if (type.equals("1")) {
                mContext.get().showAd();
            } else if (type.equals("3")) {
                mContext.get().showGDTAd();
            } else if (type.equals("5")) {

                mContext.get().showBaiduAds();
            } else {
                mContext.get().showAd();
            }

            out.add("code", new JsonPrimitive(0));
            out.add("msg", new JsonPrimitive("success"));
            if (wjCallbacks != null) wjCallbacks.onCallback(out.toString());
        } catch (Exception e) {
            if (wjCallbacks != null) wjCallbacks.onCallback(FuncResult.error(e));
        }
    }

}
