/*
 * Listener for WebView page events: load start and finish, progress, errors, title and URL
 * override decisions.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.webkit.WebView;

public interface WebKitCallback {
    void onPageStarted();

    void onPageFinished();

    void onProgressChanged(int progress);

    void onReceivedError();

    void onReceivedTitle(String title);

    boolean shouldOverrideUrlLoading(WebView view, String url);
}
