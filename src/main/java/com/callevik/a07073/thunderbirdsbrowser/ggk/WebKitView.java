/*
 * Extends WebView so one screen can follow page events, answer JS bridge calls and serve file
 * inputs. Page and chrome events go to the single WebKitCallback when one is set. Bridge calls hop
 * from the JavaScript thread to the main thread, find a handler by name in mHandlers, and post its
 * reply back as a script call. A file input parks the WebView's callback in mFilePathCallback; the
 * host Activity must forward onActivityResult and onRequestPermissionsResult here, and either the
 * permission answer or the picker result completes it.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

import org.json.JSONObject;

/**
 * 网页控件：页面事件回调、JS 桥、网页选择文件
 * <p>
 * JS 桥调用方式（页面直接调用注入的对象，无需其他脚本）：
 * <pre>
 * window.WJBridgeCallback = function (callbackId, data) { var result = JSON.parse(data); ... };
 * window.WJBridge.invoke("appInfo", JSON.stringify({}), "cb1");
 * </pre>
 * invoke(name, data, callbackId) 在主线程执行以 name 注册的处理器，data 原样交给处理器；
 * 处理器的回复（JSON 文本）以字符串形式回到 window.WJBridgeCallback(callbackId, data)。
 * 未注册的 name 不会有回复。
 */
public class WebKitView extends WebView {

    /**
     * 注入到页面的桥对象名
     */
    public static final String BRIDGE_NAME = "WJBridge";
    /**
     * 页面接收回复的函数名
     */
    public static final String BRIDGE_CALLBACK = "WJBridgeCallback";

    /**
     * 网页选择文件：读存储权限请求与选择内容页面共用的请求码
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x5F1;

    /**
     * Bound to the main looper because handlers and evaluateJavascript run on the UI thread, while
     * invoke arrives on the WebView's JavaScript thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only inside runnables on the main thread, so register handlers from the main thread as
     * well, since HashMap is not synchronized. A second registration with the same name replaces
     * the first.
     */
    private final Map<String, WJBridgeHandler> mHandlers = new HashMap<>();

    private WebKitCallback mWebKitCallback;
    /**
     * Holds the page's callback while a file choice is pending; receiveFile calls it and then
     * clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public WebKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Added in init, before any page loads, so scripts see window.WJBridge from the first page
        // on.
        addJavascriptInterface(new BridgeInterface(), BRIDGE_NAME);
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mWebKitCallback != null) mWebKitCallback.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mWebKitCallback != null) mWebKitCallback.onPageFinished();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mWebKitCallback != null) mWebKitCallback.onReceivedError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. With no callback
                // set, the WebView loads every URL.
                if (mWebKitCallback != null) return mWebKitCallback.shouldOverrideUrlLoading(view, url);
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mWebKitCallback != null) mWebKitCallback.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mWebKitCallback != null) mWebKitCallback.onReceivedTitle(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Kept until the picker result or the permission answer comes back through the
                // Activity's forwarded callbacks.
                mFilePathCallback = filePathCallback;
                // The view must be created with an Activity as its context; any other Context
                // throws ClassCastException here.
                Activity activity = (Activity) getContext();
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult with the same request code,
                    // which then opens the picker or answers null.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_FILE_CHOOSER);
                } else {
                    openContentPicker();
                }
                // Returning true tells the WebView that this code takes the choice and will call
                // filePathCallback.
                return true;
            }
        });
    }

    public void setWebKitCallback(WebKitCallback callback) {
        mWebKitCallback = callback;
    }

    public void registerHandler(String name, WJBridgeHandler handler) {
        mHandlers.put(name, handler);
    }

    private void openContentPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
    }

    /**
     * 把选中的文件（未选或取消时为 null）交给页面
     */
    private void receiveFile(Uri uri) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            // Cleared so a later result with the same code does not call the page's callback a
            // second time.
            mFilePathCallback = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // A cancel, or RESULT_OK with no data, gives the page null, which ends its file input
            // with no file.
            receiveFile(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // An empty grant array, as when the request is interrupted, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContentPicker();
            } else {
                receiveFile(null);
            }
        }
    }

    /**
     * 注入页面的桥对象：页面线程调用，处理器在主线程执行
     */
    private class BridgeInterface {

        @JavascriptInterface
        public void invoke(final String name, final String data, final String callbackId) {
            // Posted because invoke runs on the WebView's JavaScript thread; the lookup and the
            // handler run on the main thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WJBridgeHandler handler = mHandlers.get(name);
                    // Unknown names are dropped without a reply, so the page's callback for that
                    // id never fires.
                    if (handler == null) return;
                    handler.handler(data, new WJCallbacks() {
                        @Override
                        public void onCallback(final String result) {
                            // The handler may answer from any thread, so the reply is posted back
                            // to the main thread before evaluateJavascript.
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // JSONObject.quote turns both values into escaped JS string
                                    // literals. For example, id cb1 and result {"ok":1} give
                                    // window.WJBridgeCallback("cb1","{\"ok\":1}"). The && guard
                                    // skips the call when the page defined no callback.
                                    evaluateJavascript("window." + BRIDGE_CALLBACK + " && window." + BRIDGE_CALLBACK
                                            + "(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(result) + ")", null);
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
