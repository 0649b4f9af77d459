/*
 * In-app web screen that shows a URL, a raw HTML string or a named page flag. The static launchers
 * store one of these in an intent from createIntent and start the activity; onCreate reads the
 * extras back and requestWeb chooses what to load. browseExternal instead hands the URL to any app
 * that handles ACTION_VIEW. Activity results, permission results, and pause and resume are passed
 * on to the WebKitView, and onDestroy detaches and destroys it.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BrowserActivity extends BaseActivity {

    /**
     * Intent extra keys shared by the static launchers and onCreate; both sides must use the same
     * constant for the hand-off to work.
     */
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_FLAG = "extra_flag";

    /**
     * Source-only annotation that limits a string to the two FLAG_ values wherever it is applied.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {"common_problem", "user_agreement"})
    @interface Flags {
    }

    public static final String FLAG_COMMON_PROBLEM = "common_problem";
    public static final String FLAG_USER_AGREEMENT = "user_agreement";

    /**
     * Filled by ButterKnife from the R.id.webView view of the inflated layout.
     */
    @BindView(R.id.webView)
    WebKitView mWebView;

    private String mTitle;
    private String mRequestUrl;
    private String mContent;
    private String mFlag;


    /**
     * Always returns true; a null context is replaced by the application instance, so createIntent
     * then adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static boolean browseFlag(Context context, @NonNull String flag){
        if (context == null) {
            context = ThunderBirdBrowserApplication.getInstance();
        }
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_FLAG, flag);
        context.startActivity(intent);
        return true;
    }

    public static boolean browse(Context context, String url) {
        return browse(context, url, null);
    }

    /**
     * Returns false without starting anything when url is null or empty; the title extra is only
     * set when given, so onCreate otherwise reads null.
     */
    public static boolean browse(Context context, final String url,
                                 final String title) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (context == null) {
            context = ThunderBirdBrowserApplication.getInstance();
        }
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_URL, url);
        if (title != null) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        context.startActivity(intent);

        return true;
    }

    public static boolean browseExternal(Context context, String url) {
        return browseExternal(context, url, null);
    }

    /**
     * Gives the URL to whatever app resolves ACTION_VIEW for it, with the title under the
     * platform's EXTRA_TITLE key rather than this activity's own key.
     */
    public static boolean browseExternal(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (context == null) {
            context = ThunderBirdBrowserApplication.getInstance();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        context.startActivity(intent);

        return true;
    }

    public static boolean browseContent(Context context, String content) {
        return browseContent(context, content, null);
    }

    /**
     * Same rules as browse: empty content returns false, and the HTML travels inside the intent as
     * an extra until loadContent renders it.
     */
    public static boolean browseContent(Context context, final String content,
                                        final String title) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (context == null) {
            context = ThunderBirdBrowserApplication.getInstance();
        }
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_CONTENT, content);
        if (title != null) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        context.startActivity(intent);

        return true;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity, because starting an activity
     * from a non-activity context needs a new task.
     */
    private static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BrowserActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // All four extras are read, but each launcher sets only one of URL, flag or content, so
        // requestWeb's precedence decides which is shown.
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mRequestUrl = getIntent().getStringExtra(EXTRA_URL);
        mFlag = getIntent().getStringExtra(EXTRA_FLAG);
        mContent = getIntent().getStringExtra(EXTRA_CONTENT);

        // Each callback does nothing; shouldOverrideUrlLoading returns false, so the WebView loads
        // every link itself.
        mWebView.setWebKitCallback(new WebKitCallback() {

            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageFinished() {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onProgressChanged(int newProgress) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedError() {

            }

        });

        requestWeb();

    }

    /**
     * A non-empty URL is loaded first; content is only loaded when both the URL and the flag are
     * empty, and with all three empty nothing loads.
     */
    private void requestWeb() {
        if (!TextUtils.isEmpty(mRequestUrl)) {
            // Html.fromHtml turns entities into plain characters, so "a?x=1&amp;y=2" loads as
            // "a?x=1&y=2". The mode argument only exists from API 24, so older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mWebView.loadUrl(Html.fromHtml(mRequestUrl, Html.FROM_HTML_MODE_LEGACY).toString());
            } else {
                mWebView.loadUrl(Html.fromHtml(mRequestUrl).toString());
            }
        } else if (!TextUtils.isEmpty(mFlag)) {
            if (!FLAG_COMMON_PROBLEM.equals(mFlag)) {
                FLAG_USER_AGREEMENT.equals(mFlag);
            }
        } else if (!TextUtils.isEmpty(mContent)) {
            loadContent(mContent);
        }
    }

    /**
     * A null base URL gives the page about:blank as its base, so relative links and resources in
     * the HTML cannot resolve.
     */
    private void loadContent(final String content) {
        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The null checks are needed because onDestroy sets mWebView to null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }


    /**
     * Removes the view from its parent before destroy() so it is detached first, then nulls the
     * field so later lifecycle calls skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }

    }


}
