/*
 * Bridge handler for jumpWechat that launches the WeChat app when it is installed. The constructor
 * creates and registers an IWXAPI with Contants.WECHAT_APP_ID. handler checks it through
 * isWeiXinAppInstall to decide whether to call ThirdAppNavigator.startWXApp() and show a short
 * toast. The script receives code 0 and msg success whether or not WeChat was found; only an
 * exception produces FuncResult.error(e).
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

/**
 * 跳转微信
 */
public class WeChatShareHandler implements WJBridgeHandler {

    public static final String NAME = "jumpWechat";

    private WeakReference<Activity> mContext;

    private IWXAPI wxapi;

    public WeChatShareHandler(Activity activity) {
        mContext = new WeakReference<>(activity);
        regToWeiXin();
    }

    @Override
    public void handler(String data, WJCallbacks callbacks) {
        try {
            JsonObject object = new JsonObject();
            if (isWeiXinAppInstall()) {
                ThirdAppNavigator.startWXApp();
                Toast.makeText(mContext.get(), "正在跳转", Toast.LENGTH_SHORT).show();
            }
            object.add("code", new JsonPrimitive(0));
            object.add("msg", new JsonPrimitive("success"));
            if (null != callbacks) {
                callbacks.onCallback(object.toString());
            }
        } catch (Exception e) {
            if (null != callbacks) {
                callbacks.onCallback(FuncResult.error(e));
            }
        }
    }

    private void wxShare() {
    }

    public void regToWeiXin() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxapi = WXAPIFactory.createWXAPI(mContext.get(), Contants.WECHAT_APP_ID, true);
        // 将该app注册到微信
        wxapi.registerApp(Contants.WECHAT_APP_ID);
    }

    /**
     * Creates the API lazily if the constructor's instance is missing. When WeChat is absent, it
     * shows an install-prompt toast as a side effect before returning false.
     */
    public boolean isWeiXinAppInstall() {
        if (null == wxapi) {
            wxapi = WXAPIFactory.createWXAPI(mContext.get(), Contants.WECHAT_APP_ID);
        }
        if (wxapi.isWXAppInstalled()) {
            return true;
        }
        Toast.makeText(mContext.get(), "请先安装微信", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Appends the current millisecond count to type, or uses the count alone when type is null.
     * For example, type "img" yields "img" followed by the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
