/*
 * Bridge handler for jumpLogin that starts WeChat authorization from page script. handler calls
 * registerToWechat, which builds and registers a fresh IWXAPI on each call. It then either shows a
 * toast when WeChat is missing or sends a SendAuth request with the snsapi_userinfo scope and
 * Contants.WECHAT_REQ_STATE. The callbacks are invoked only when an exception is caught; a
 * successful start sends no reply from here.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

/**
 * 微信登录
 */
public class WechatLoginCallbackHandler implements WJBridgeHandler {

    public static final String NAME = "jumpLogin";

    public static final String OPENID = "";
    public static final String GENDER = "";
    public static final String SCREEN_NAME = "";
    public static final String PROFILE_IMAGE_URL = "";
    private WeakReference<Activity> mContext;
    private IWXAPI wxApi;
    private WebKitView webKitView;

    public WechatLoginCallbackHandler(Activity activity, WebKitView webKitView) {
        mContext = new WeakReference<>(activity);
        this.webKitView = webKitView;
    }

    @Override
    public void handler(String param, WJCallbacks wjCallbacks) {
        try {
            registerToWechat();
            Log.e("jsandroid", "js调用了Android wechatlogin");
        } catch (Exception e) {
            if (null != wjCallbacks) {
                wjCallbacks.onCallback(FuncResult.error(e));
            }
        }

    }

    /**
     * 微信登录
     */
    private void registerToWechat() {
        // A new IWXAPI replaces the field on every call, so repeated calls each register again
        // before checking installation.
        wxApi = WXAPIFactory.createWXAPI(mContext.get(), Contants.WECHAT_APP_ID, true);
        wxApi.registerApp(Contants.WECHAT_APP_ID);
        if (!wxApi.isWXAppInstalled()) {//未安装微信客户端
            Toast.makeText(mContext.get(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {//调起微信授权
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            //用于保持请求和回调的状态，授权请求后原样带回给第三方
            req.state = Contants.WECHAT_REQ_STATE;
            wxApi.sendReq(req);//调起微信授权页
        }
    }
}
