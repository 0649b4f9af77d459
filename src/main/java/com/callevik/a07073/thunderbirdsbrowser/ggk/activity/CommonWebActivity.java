/*
 * Hosts a WebKitView that loads the page named by the "url" extra and serves its bridge calls.
 * onCreate binds the view through BaseActivity.setContentView, registers each bridge handler under
 * its class's NAME, and then loads the page. Activity results and permission results are forwarded
 * to the view so web file inputs can finish, and the view's lifecycle follows the Activity's. The
 * three ad methods all lead to the same reward video load.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.ggk.AdVideoHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.AppInfoHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.CloseWindowHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.Face2FaceHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.InviteRecordHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.LoginHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.MoneyRecordHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.PopWindowHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.PushWindowHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.ShareDialogHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.UserInfoHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.WeChatShareHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.WebKitView;
import com.callevik.a07073.thunderbirdsbrowser.ggk.WechatLoginCallbackHandler;
import com.callevik.a07073.thunderbirdsbrowser.ggk.WechatLoginHandler;
import com.callevik.a07073.thunderbirdsbrowser.ttads.TTAdManagerHolder;

/**
 * 刮刮卡页面：打开 "url" 的网页，并向网页提供 JS 桥方法
 */
public class CommonWebActivity extends BaseActivity {

    /**
     * 激励视频广告位
     */
    private static final String REWARD_VIDEO_CODE_ID = "YOUR_REWARD_VIDEO_CODE_ID";

    /**
     * Filled by ButterKnife.bind inside setContentView, and null before that call.
     */
    @BindView(R.id.webView)
    WebKitView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Registered before loadUrl so that calls from the page's first scripts find their
        // handlers.
        registerHandlers();
        // The caller must pass the page address as the "url" string extra.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void registerHandlers() {
        mWebView.registerHandler(AdVideoHandler.NAME, new AdVideoHandler(this));
        mWebView.registerHandler(AppInfoHandler.NAME, new AppInfoHandler());
        mWebView.registerHandler(CloseWindowHandler.NAME, new CloseWindowHandler(this));
        mWebView.registerHandler(Face2FaceHandler.NAME, new Face2FaceHandler(this));
        mWebView.registerHandler(InviteRecordHandler.NAME, new InviteRecordHandler(this));
        mWebView.registerHandler(LoginHandler.NAME, new LoginHandler(this));
        mWebView.registerHandler(MoneyRecordHandler.NAME, new MoneyRecordHandler(this));
        mWebView.registerHandler(PopWindowHandler.NAME, new PopWindowHandler(this));
        mWebView.registerHandler(PushWindowHandler.NAME, new PushWindowHandler(this));
        mWebView.registerHandler(ShareDialogHandler.NAME, new ShareDialogHandler(this));
        mWebView.registerHandler(UserInfoHandler.NAME, new UserInfoHandler(this));
        mWebView.registerHandler(WeChatShareHandler.NAME, new WeChatShareHandler(this));
        // These two are also given the view itself, unlike the other handlers.
        mWebView.registerHandler(WechatLoginCallbackHandler.NAME, new WechatLoginCallbackHandler(this, mWebView));
        mWebView.registerHandler(WechatLoginHandler.NAME, new WechatLoginHandler(this, mWebView));
    }

    /**
     * 广告类型 1 及未知类型
     */
    public void showAd() {
        // All three ad entry points share this one path, so the ad type makes no difference to
        // what is loaded.
        showRewardVideoAd();
    }

    /**
     * 广告类型 3
     */
    public void showGDTAd() {
        showRewardVideoAd();
    }

    /**
     * 广告类型 5
     */
    public void showBaiduAds() {
        showRewardVideoAd();
    }

    /**
     * 加载并播放激励视频
     */
    private void showRewardVideoAd() {
        // The slot carries only the code id.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(REWARD_VIDEO_CODE_ID).build();
        TTAdManagerHolder.get().createAdNative(this).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Plays the ad as soon as it is handed over, with this Activity as its host.
                ad.showRewardVideoAd(CommonWebActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the view can complete a pending web file choice; the view
        // ignores request codes other than its own.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so a web file input waiting on the storage permission either opens the picker
        // or gets null.
        mWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes what WebView.onPause paused when the screen went to the background.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause pauses extra processing, such as animations, while the screen is hidden.
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        // The view is removed from its parent first because WebView.destroy expects a view that is
        // no longer attached.
        mWebView.destroy();
    }
}
