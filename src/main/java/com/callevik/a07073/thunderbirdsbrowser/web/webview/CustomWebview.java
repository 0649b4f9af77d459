/*
 * Sets up the view once, in the constructor: it turns on JavaScript and DOM storage, installs a
 * WebViewClient that keeps http and https links in this view, and adds a WebChromeClient that
 * reports progress. Before each load, and again when a page starts, the saved "text_size" setting
 * is mapped to a text zoom percentage. All callbacks go to one optional listener and are skipped
 * while it is null.
 */
package com.callevik.a07073.thunderbirdsbrowser.web.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;

/**
 * The browser's page view. Pages and the links in them load inside the view, and load progress,
 * finish and errors are reported to the WebViewLoadListener.
 */
public class CustomWebview extends WebView {

    private WebViewLoadListener webViewLoadListener;

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other schemes, such as tel: or mailto:, fall through to the default, which
                // returns false and leaves them to the WebView.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // view is this CustomWebview, so the overridden loadUrl runs and applies the
                    // text zoom first.
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Pages reached without loadUrl (back, forward, reload) also pick up the setting.
                setTextZoom();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webViewLoadListener != null) {
                    webViewLoadListener.onLoadFinish();
                }
            }

            // This older overload is reached for main-frame failures, so errors on images or
            // scripts inside a page do not trigger onError.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (webViewLoadListener != null) {
                    webViewLoadListener.onError();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (webViewLoadListener != null) {
                    // newProgress runs from 0 to 100 and may be reported several times for one
                    // page.
                    webViewLoadListener.onLoading(newProgress);
                }
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        setTextZoom();
        super.loadUrl(url);
    }

    /**
     * Applies the "text_size" setting written by the settings screen: 2 small, 0 or 3 normal,
     * 4 large, 5 largest.
     */
    private void setTextZoom() {
        int textZoom;
        // An unset key reads as 0. The value 1, and any other value not listed, also gives 100.
        // For example, a stored 4 gives 125, so text is drawn at 125% of its normal size.
        switch (PreferenceUtil.getBrowserTag(getContext(), "text_size")) {
            case 2:
                textZoom = 75;
                break;
            case 4:
                textZoom = 125;
                break;
            case 5:
                textZoom = 150;
                break;
            default:
                textZoom = 100;
                break;
        }
        getSettings().setTextZoom(textZoom);
    }

    /**
     * Only one listener is kept: a later call replaces it, and passing null stops all reports.
     */
    public void setWebViewListener(WebViewLoadListener webViewLoadListener) {
        this.webViewLoadListener = webViewLoadListener;
    }

    public interface WebViewLoadListener {
        void onError();

        void onLoadFinish();

        void onLoading(int progress);
    }
}
