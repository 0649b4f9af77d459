/*
 * Runs one browser page: it loads the URL passed in the intent, or a fixed default search page,
 * and shows load progress, the page title and an error layout. Toolbar buttons and popup menus
 * lead to navigation, bookmarks, history, open windows and downloads. Load progress arrives by two
 * routes, the WebChromeClient set in initView and the CustomWebview load listener, and both run
 * the same steps: while loading they show progress and ask the page for its favicon address by
 * script, and at the end they update the forward button and error view and record a history row.
 * An xUtils database built from daoConfig holds history, bookmark and window rows, and the window
 * count on the toolbar is re-read from it at creation, resume, new intent and after a window pick.
 * Fullscreen video is laid over the decor view in landscape until the back key or the page hides
 * it, and downloads go through a bottom dialog that queues the file with OkDownload.
 */
package com.callevik.a07073.thunderbirdsbrowser.web;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callevik.a07073.thunderbirdsbrowser.MainActivity;
import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;
import com.callevik.a07073.thunderbirdsbrowser.db.BookmarkDb;
import com.callevik.a07073.thunderbirdsbrowser.db.WebHistoryEntity;
import com.callevik.a07073.thunderbirdsbrowser.db.WindowDb;
import com.callevik.a07073.thunderbirdsbrowser.download.ApkModel;
import com.callevik.a07073.thunderbirdsbrowser.download.LogDownloadListener;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.activity.SearchActivity;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.MoreWindowView;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.bookmarks.BookmarksActivity;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.download.DownloadActivity;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.history.HistoryActivity;
import com.callevik.a07073.thunderbirdsbrowser.setting.SettingActivity;
import com.callevik.a07073.thunderbirdsbrowser.share.TranslucentActivity4Share;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.callevik.a07073.thunderbirdsbrowser.web.saveimg.StringUtils;
import com.callevik.a07073.thunderbirdsbrowser.web.webview.CustomWebview;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.CustomPopupWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import com.callevik.a07073.thunderbirdsbrowser.ggk.ProgressView;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Acts as the CustomWebview load listener, the single click handler for every toolbar, popup and
 * download-dialog button, and the window switcher's item callback, so all of these route back into
 * this instance.
 */
public class WebActivity extends BaseActivity implements CustomWebview.WebViewLoadListener, View.OnClickListener, MoreWindowView.WindowViewItemClickListener {

    private CustomWebview customWebview;
    private ProgressView progressBar;
    private TextView titleTv;
    private RelativeLayout backRlt;
    private RelativeLayout forwardRlt;
    private RelativeLayout menuRlt;
    private RelativeLayout titleRlt;
    private ImageView forwardIv;
    private ImageView testIcon;
    private RelativeLayout homeRlt;
    /**
     * URL loaded at start. It falls back to the default page when the intent gives none, and
     * onNewIntent replaces it.
     */
    private String web_url;
    private TextView statusTv;
    private MoreWindowView moreWindowView;
    private CustomPopupWindow customPopupWindow;
    private ImageView webSearchIv;
    private Button windowNumBtn;
    private RelativeLayout windowRlt;
    private RelativeLayout nothingRlt;
    private TextView nothingRefreshBtn;
    private TextView downloadNameTv;
    /**
     * Filled by the download listener just before showDownloadDialog reads its name; the dialog's
     * download button later reads its url and priority.
     */
    private ApkModel apk;
    /**
     * Built on the first download and reused for every later one.
     */
    private Dialog downloadDialog;
    private TextView downloadSizeTv;
    private Button downloadCancelBtn;
    private Button downloadBtn;
    private View downloadView;
    /**
     * Download size in megabytes, rounded to two places by div; shown in the dialog text.
     */
    private Double apkSize;


    /**
     * Database settings: file "cache.db" in a fixed external directory, schema version 1.
     * Write-ahead logging is turned on each time the database opens, so reads can run while a
     * write is in progress.
     */
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("cache.db")
            .setDbDir(new File("/sdcard/Android/data/com.callevik.a07073.thunderbirdsbrowser/browserCache"))
            .setDbVersion(1)
            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                }
            });

    /**
     * Opened in initDatabase during onCreate. onResume, onNewIntent, the load handlers and clicks
     * all use it, so they rely on onCreate having run first.
     */
    private DbManager db;

    /**
     * Set by showTop and hideTop to record whether the title bar is slid out of view.
     */
    private boolean isTopHide = false;
    private float lastY;
    private boolean isUpSlide;
    private float viewSlop;
    /**
     * Last favicon address returned by the page script. Script callbacks write it asynchronously,
     * and it is copied into history, bookmark and window rows; it is empty until the first
     * callback arrives.
     */
    String imgUrl = "";
    /**
     * Chooses what the search/refresh button does: while true a click stops the load, otherwise it
     * reloads. Finished loads clear it.
     */
    private boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A missing or empty extra falls back to the default search page.
        web_url = getIntent().getStringExtra("web_url");
        if (StringUtils.isEmpty(web_url)) {
            web_url = "https://www.baidu.com/";
        }
        // Static handle to the newest instance; onDestroy clears it only if it still points here.
        webActivity = this;

        // initView must run before initDatabase, because initDatabase writes windowNumBtn, which
        // initView looks up.
        initView();
        initDatabase();
    }

    /**
     * Opens the database and shows the number of stored window rows on the window button. For
     * example, three rows show "3", and an empty table shows "1" for the page on screen. On a
     * DbException the button keeps its layout text.
     */
    private void initDatabase() {
        db = x.getDb(daoConfig);
        try {
            List<WindowDb> windowQueryList = db.selector(WindowDb.class).findAll();
            if (windowQueryList == null || windowQueryList.size() == 0) {

                windowNumBtn.setText("1");

            } else {
                windowNumBtn.setText(windowQueryList.size() + "");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, sends clicks to onClick, starts loading web_url, and installs the
     * download listener and a WebChromeClient for fullscreen video, progress and ad removal.
     */
    private void initView() {

        customWebview = (CustomWebview) findViewById(R.id.web_webview);
        progressBar = (ProgressView) findViewById(R.id.web_progress_bar);
        titleTv = (TextView) findViewById(R.id.web_title_tv);
        backRlt = (RelativeLayout) findViewById(R.id.web_web_back_rll);
        // This view is the forward button: onClick calls goForward for its id, and finished loads
        // keep its clickability in step with canGoForward.
        forwardRlt = (RelativeLayout) findViewById(R.id.web_web_more_window_rll);
        menuRlt = (RelativeLayout) findViewById(R.id.web_web_menu_rll);
        titleRlt = (RelativeLayout) findViewById(R.id.web_title_head_rlt);
        homeRlt = (RelativeLayout) findViewById(R.id.web_browser_webview_menu_rll);
        nothingRlt = (RelativeLayout) findViewById(R.id.web_error_rlt);
        windowRlt = (RelativeLayout) findViewById(R.id.web_browser_webview_home_rll);
        statusTv = (TextView) findViewById(R.id.web_status_tv);
        forwardIv = (ImageView) findViewById(R.id.web_forward_iv);
        testIcon = (ImageView) findViewById(R.id.test_icon);
        webSearchIv = (ImageView) findViewById(R.id.web_search_iv);
        windowNumBtn = (Button) findViewById(R.id.web_window_num_btn);
        nothingRefreshBtn = (TextView) findViewById(R.id.web_nothing_refresh_btn);

        customWebview.setWebViewListener(this);
        backRlt.setOnClickListener(this);
        forwardRlt.setOnClickListener(this);
        menuRlt.setOnClickListener(this);
        homeRlt.setOnClickListener(this);
        windowRlt.setOnClickListener(this);
        webSearchIv.setOnClickListener(this);
        titleTv.setOnClickListener(this);
        nothingRefreshBtn.setOnClickListener(this);

        // Forward stays disabled until a finished load finds forward history.
        forwardRlt.setClickable(false);
        customWebview.loadUrl(web_url);
        customWebview.setDownloadListener(new MyWebViewDownLoadListener());

        Log.d("web_url", web_url);
        customWebview.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                // Empty full-size frame shown while a video buffers.
                FrameLayout frameLayout = new FrameLayout(WebActivity.this);
                frameLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                WebActivity.this.showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                WebActivity.this.hideCustomView();
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Progress 100 counts as a finished load; every other value, including 0, only
                // updates the bar.
                if (newProgress == 100) {
                    onLoadingFinish();
                } else
                    onLoadingChanged(newProgress);

                // With the "is_no_ads" preference on, a script runs at every progress step. On
                // three search hosts, matched by substring of the page URL, it removes result
                // elements carrying known ad class names; its result is ignored. Running it at
                // each step reaches elements added as the page fills in.
                if (PreferenceUtil.getBoolean(WebActivity.this, "is_no_ads")) {

                    customWebview.evaluateJavascript("function baiduAdRemove(){document.getElementsByClassName(\"ec_wise_ad\")[0].remove()}function sogouAdRemove(){for(var a=document.querySelectorAll(\".ad_result\"),b=0;b<a.length;b++)a[b].remove()}function soAdRemove(){for(var a=document.querySelectorAll(\".e_idea_list\"),b=0;b<a.length;b++)a[b].remove()}window.location.href.indexOf(\"baidu.com\")>-1&&baiduAdRemove(),window.location.href.indexOf(\"sogou.com\")>-1&&sogouAdRemove(),window.location.href.indexOf(\"so.com\")>-1&&soAdRemove();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }


                super.onProgressChanged(webView, newProgress);
            }
        });
    }

    /**
     * Fullscreen video state. customView is non-null only while a video is shown; all three fields
     * are set together in showCustomView and cleared in hideCustomView.
     */
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Runs when the WebChromeClient reports 100 percent. It switches the button to refresh, hides
     * the bar, asks for the favicon, updates forward and error views, and records the page in
     * history unless that is turned off.
     */
    private void onLoadingFinish() {
        isLoading = false;
        webSearchIv.setImageDrawable(getResources().getDrawable(R.drawable.web_refresh_icon));
        progressBar.setVisibility(View.GONE);


        customWebview.evaluateJavascript("(function() {\n\n\n    if (window.location.host.indexOf('baidu') > -1) {\n        return 'https://www.baidu.com/favicon.ico';\n    }\n\n    var links = document.getElementsByTagName(\"link\");\n    var link = {};\n    for (var i = 0; i < links.length; i++) {\n        var linkRel = links[i].rel.toLowerCase();\n        link = links[i];\n        if (linkRel === \"shortcut icon\" && link.href !== '') {\n            return link.href;\n        }\n    }\n    \n    if (window.location.host.indexOf('youku') > -1) {\n        return 'http://img.alicdn.com/tfs/TB1u5jLkMoQMeJjy0FpXXcTxpXa-200-200.jpg';\n    }\n  \n    \n    return document.location.protocol+'//www.'+document.domain.split('.').slice(-2).join('.') + '/favicon.ico';\n\n\n})();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i("jsinter", s + "----icon-url");
                // WebView passes the result JSON-encoded, so a string keeps its quotes. The
                // callback runs later on the UI thread, so the history row built below takes the
                // imgUrl left by an earlier callback, not by this request.
                imgUrl = s;
            }
        });

        // The forward icon and clickability follow canGoForward after each load.
        if (customWebview.canGoForward()) {
            forwardIv.setImageDrawable(getResources().getDrawable(R.drawable.forword_icon));
            forwardRlt.setClickable(true);
        } else {
            forwardIv.setImageDrawable(getResources().getDrawable(R.drawable.main_cannt_forward_icon));
            forwardRlt.setClickable(false);
        }

        titleTv.setText(customWebview.getTitle());
        // An empty title, or one containing "page not found" or "page cannot be opened", shows the
        // error layout with its retry button.
        if (StringUtils.isEmpty(customWebview.getTitle()) || customWebview.getTitle().contains("找不到网页") || customWebview.getTitle().contains("网页无法打开")) {
            nothingRlt.setVisibility(View.VISIBLE);
        } else {
            nothingRlt.setVisibility(View.GONE);
        }

        // With history off, nothing is recorded.
        if (PreferenceUtil.getBoolean(this, "is_no_history")) {
            return;
        }
        // The row takes the title and URL now shown, the current time in milliseconds and the
        // default icon.
        WebHistoryEntity webHistoryEntity = new WebHistoryEntity();
        webHistoryEntity.setImgUrl(imgUrl);
        webHistoryEntity.setTitle(customWebview.getTitle());
        webHistoryEntity.setUrl(customWebview.getUrl());
        webHistoryEntity.setDate(System.currentTimeMillis());
        webHistoryEntity.setImgId(R.drawable.no_web_icon);
        try {
            // Any stored row with the same URL is deleted before the save, so each URL keeps one
            // row carrying the newest date. Rows are compared only when both URLs are set.
            List<WebHistoryEntity> webQueryList = db.selector(WebHistoryEntity.class).findAll();
            if (webQueryList == null || webQueryList.size() == 0) {

            } else {

                for (int i = 0; i < webQueryList.size(); i++) {
                    WebHistoryEntity storedEntity = webQueryList.get(i);
                    if (StringUtils.isEmpty(webHistoryEntity.getUrl()) || StringUtils.isEmpty(storedEntity.getUrl())) {

                        continue;
                    }
                    if (webHistoryEntity.getUrl().equals(storedEntity.getUrl())) {
                        db.deleteById(WebHistoryEntity.class, storedEntity.getId());
                        //删除后再保存最新的一条
                    }
                }
            }
            //保存
            db.save(webHistoryEntity);
        } catch (DbException e) {
            e.printStackTrace();
            // Saving failed: the page stays shown and a short "failed to save history" notice
            // appears.
            Toast.makeText(baseActivity, "保存历史记录失败！", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Handles each progress value below 100 from the WebChromeClient.
     */
    private void onLoadingChanged(int newProgress) {

        // The bar is hidden after a finished load and shown again when a new load reports
        // progress.
        if (progressBar.getVisibility() == View.GONE)
            progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
        // Hides the error layout so a retried page is not covered by the previous failure screen.
        nothingRlt.setVisibility(View.GONE);

        // The same favicon script runs at every step, so imgUrl usually holds a value by the time
        // the load finishes and history is saved.
        customWebview.evaluateJavascript("(function() {\n\n\n    if (window.location.host.indexOf('baidu') > -1) {\n        return 'https://www.baidu.com/favicon.ico';\n    }\n\n    var links = document.getElementsByTagName(\"link\");\n    var link = {};\n    for (var i = 0; i < links.length; i++) {\n        var linkRel = links[i].rel.toLowerCase();\n        link = links[i];\n        if (linkRel === \"shortcut icon\" && link.href !== '') {\n            return link.href;\n        }\n    }\n    \n    if (window.location.host.indexOf('youku') > -1) {\n        return 'http://img.alicdn.com/tfs/TB1u5jLkMoQMeJjy0FpXXcTxpXa-200-200.jpg';\n    }\n  \n    \n    return document.location.protocol+'//www.'+document.domain.split('.').slice(-2).join('.') + '/favicon.ico';\n\n\n})();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i("jsinter", s + "----icon-url--loading");
                imgUrl = s;
            }
        });
        // Shows the stop icon while loading; a click then stops the load if isLoading is still
        // true.
        webSearchIv.setImageDrawable(getResources().getDrawable(R.drawable.search_finish_btn_icon));

        titleTv.setText(customWebview.getTitle());
    }

    /**
     * Shows a fullscreen video view from the page. Only one can be shown: if one is already up,
     * the new callback is told at once that its view is hidden. Otherwise the view goes into a
     * black holder over the decor view, the screen turns landscape, and the status bar is hidden.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {

        if (customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decorView.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        this.customViewCallback = customViewCallback;

    }

    /**
     * Does nothing when no video is shown. Otherwise it forces portrait, restores the status bar,
     * removes the overlay, and clears the state before telling the WebView that its view is gone.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBarVisibility(true);

        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.removeView(fullscreenContainer);

        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        customWebview.setVisibility(View.VISIBLE);
    }

    /**
     * Black container for fullscreen video; it consumes every touch so none reach the page
     * beneath.
     */
    static class FullscreenHolder extends FrameLayout {


        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }


    }


    @Override
    public void onError() {

    }

    /**
     * Back always stops here on key-up: it closes a fullscreen video first, else goes back one
     * page, else finishes the activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                hideCustomView();
            } else if (customWebview.canGoBack()) {
                customWebview.goBack();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown so it stops loading and frees
        // its resources.
        if (customWebview != null) {
            customWebview.destroy();
        }
        // A newer instance may already have replaced the static handle; this check keeps an older
        // one from clearing it.
        if (webActivity == this) {
            webActivity = null;
        }

    }

    /**
     * setFlags masks only FLAG_FULLSCREEN: visible passes 0 and clears that bit, hidden passes the
     * flag and sets it, and other window flags are untouched.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Duration of the title-bar slide, in milliseconds.
     */
    private static final int TIME_ANIMATION = 300;

    /**
     * A back key-down is swallowed without navigating: the key-up handler closes the custom view
     * first, or goes back one page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && customWebview.canGoBack()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Slides the title bar from its current y to 0 over TIME_ANIMATION, decelerating.
     */
    private void showTop() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(titleRlt, "y", titleRlt.getY(), 0);
        objectAnimator.setDuration(TIME_ANIMATION);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
        isTopHide = false;
    }

    /**
     * Slides the title bar from 0 to minus its height, so it ends fully above the top edge.
     */
    private void hideTop() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(titleRlt, "y",
                0, -titleRlt.getHeight());
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(TIME_ANIMATION);
        objectAnimator.start();
        isTopHide = true;
    }

    /**
     * The window count is re-read on each resume, so rows added or removed on other screens show
     * up when returning here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            List<WindowDb> windowQueryList = db.selector(WindowDb.class).findAll();
            if (windowQueryList == null || windowQueryList.size() == 0) {

                windowNumBtn.setText("1");

            } else {
                windowNumBtn.setText(windowQueryList.size() + "");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A true "isMainForward" extra keeps the current page and skips loading and recounting.
        boolean isMainForward = intent.getBooleanExtra("isMainForward", false);
        if (isMainForward) {
            return;
        }

        // Otherwise the extra's URL, or the default page, replaces the current one.
        web_url = intent.getStringExtra("web_url");
        if (StringUtils.isEmpty(web_url)) {
            web_url = "https://www.baidu.com/";
        }
        customWebview.loadUrl(web_url);
        try {
            List<WindowDb> windowQueryList = db.selector(WindowDb.class).findAll();
            if (windowQueryList == null || windowQueryList.size() == 0) {

                windowNumBtn.setText("1");


            } else {
                windowNumBtn.setText(windowQueryList.size() + "");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as onLoadingFinish, for a finished load reported by CustomWebview's listener. If
     * both routes fire for one page, the second save deletes the first row for that URL, so
     * history still holds one row.
     */
    @Override
    public void onLoadFinish() {
        isLoading = false;
        webSearchIv.setImageDrawable(getResources().getDrawable(R.drawable.web_refresh_icon));
        progressBar.setVisibility(View.GONE);


        customWebview.evaluateJavascript("(function() {\n\n\n    if (window.location.host.indexOf('baidu') > -1) {\n        return 'https://www.baidu.com/favicon.ico';\n    }\n\n    var links = document.getElementsByTagName(\"link\");\n    var link = {};\n    for (var i = 0; i < links.length; i++) {\n        var linkRel = links[i].rel.toLowerCase();\n        link = links[i];\n        if (linkRel === \"shortcut icon\" && link.href !== '') {\n            return link.href;\n        }\n    }\n    \n    if (window.location.host.indexOf('youku') > -1) {\n        return 'http://img.alicdn.com/tfs/TB1u5jLkMoQMeJjy0FpXXcTxpXa-200-200.jpg';\n    }\n  \n    \n    return document.location.protocol+'//www.'+document.domain.split('.').slice(-2).join('.') + '/favicon.ico';\n\n\n})();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i("jsinter", s + "----icon-url");
                imgUrl = s;
            }
        });

        if (customWebview.canGoForward()) {
            forwardIv.setImageDrawable(getResources().getDrawable(R.drawable.forword_icon));
            forwardRlt.setClickable(true);
        } else {
            forwardIv.setImageDrawable(getResources().getDrawable(R.drawable.main_cannt_forward_icon));
            forwardRlt.setClickable(false);
        }

        titleTv.setText(customWebview.getTitle());
        if (StringUtils.isEmpty(customWebview.getTitle()) || customWebview.getTitle().contains("找不到网页") || customWebview.getTitle().contains("网页无法打开")) {
            nothingRlt.setVisibility(View.VISIBLE);
        } else {
            nothingRlt.setVisibility(View.GONE);
        }

        // The same history switch as in onLoadingFinish; the row below is deduplicated by URL in
        // the same way.
        if (PreferenceUtil.getBoolean(this, "is_no_history")) {
            return;
        }
        WebHistoryEntity webHistoryEntity = new WebHistoryEntity();
        webHistoryEntity.setImgUrl(imgUrl);
        webHistoryEntity.setTitle(customWebview.getTitle());
        webHistoryEntity.setUrl(customWebview.getUrl());
        webHistoryEntity.setDate(System.currentTimeMillis());
        webHistoryEntity.setImgId(R.drawable.no_web_icon);
        try {
            List<WebHistoryEntity> webQueryList = db.selector(WebHistoryEntity.class).findAll();
            if (webQueryList == null || webQueryList.size() == 0) {

            } else {

                for (int i = 0; i < webQueryList.size(); i++) {
                    WebHistoryEntity storedEntity = webQueryList.get(i);
                    if (StringUtils.isEmpty(webHistoryEntity.getUrl()) || StringUtils.isEmpty(storedEntity.getUrl())) {

                        continue;
                    }
                    if (webHistoryEntity.getUrl().equals(storedEntity.getUrl())) {
                        db.deleteById(WebHistoryEntity.class, storedEntity.getId());
                        //删除后再保存最新的一条
                    }
                }
            }
            //保存
            db.save(webHistoryEntity);
        } catch (DbException e) {
            e.printStackTrace();
            Toast.makeText(baseActivity, "保存历史记录失败！", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onLoading(int newProgress) {
        if (progressBar.getVisibility() == View.GONE)
            progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
        nothingRlt.setVisibility(View.GONE);


        customWebview.evaluateJavascript("(function() {\n\n\n    if (window.location.host.indexOf('baidu') > -1) {\n        return 'https://www.baidu.com/favicon.ico';\n    }\n\n    var links = document.getElementsByTagName(\"link\");\n    var link = {};\n    for (var i = 0; i < links.length; i++) {\n        var linkRel = links[i].rel.toLowerCase();\n        link = links[i];\n        if (linkRel === \"shortcut icon\" && link.href !== '') {\n            return link.href;\n        }\n    }\n    \n    if (window.location.host.indexOf('youku') > -1) {\n        return 'http://img.alicdn.com/tfs/TB1u5jLkMoQMeJjy0FpXXcTxpXa-200-200.jpg';\n    }\n  \n    \n    return document.location.protocol+'//www.'+document.domain.split('.').slice(-2).join('.') + '/favicon.ico';\n\n\n})();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i("jsinter", s + "----icon-url--loading");
                imgUrl = s;
            }
        });

        webSearchIv.setImageDrawable(getResources().getDrawable(R.drawable.search_finish_btn_icon));

        titleTv.setText(customWebview.getTitle());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back with no history starts MainActivity and keeps this activity alive; the static
            // flag is set before the start.
            case R.id.web_web_back_rll:
                if (customWebview.canGoBack()) {
                    customWebview.goBack();
                } else {
                    ThunderBirdBrowserApplication.isWebBack = true;
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            // Forward does nothing without forward history; finished loads also make the button
            // unclickable in that case.
            case R.id.web_web_more_window_rll:
                if (customWebview.canGoForward()) {
                    customWebview.goForward();
                }
                break;
            case R.id.web_web_menu_rll:
                MobclickAgent.onEvent(this, "_2DiBuCaiDanClick");
                showPop();
                break;
            // Opens the history screen.
            case R.id.menu_refresh_ib:
                MobclickAgent.onEvent(this, "_2LiShiClick");
                Intent intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                customPopupWindow.dismiss();
                break;
            // Reloads the page.
            case R.id.menu_setting_ib:
                MobclickAgent.onEvent(this, "_2ShuaXinClick");
                customWebview.reload();
                customPopupWindow.dismiss();
                break;
            // Opens the bookmarks screen.
            case R.id.menu_bookmark_ib:
                MobclickAgent.onEvent(this, "_2ShouCangJiaClick");
                startActivity(new Intent(this, BookmarksActivity.class));
                customPopupWindow.dismiss();
                break;
            // Flips the "is_no_history" preference that both finish handlers read before saving
            // history.
            case R.id.menu_add_bookmark_ib:
                MobclickAgent.onEvent(this, "_2WuHenClick");
                PreferenceUtil.setBoolean(this, "is_no_history", !PreferenceUtil.getBoolean(this, "is_no_history"));
                customPopupWindow.dismiss();
                break;
            // Starts the main screen with the same flag as back.
            case R.id.web_browser_webview_menu_rll:
                ThunderBirdBrowserApplication.isWebBack = true;
                startActivity(new Intent(this, MainActivity.class));
                MobclickAgent.onEvent(WebActivity.this, "_2FanHuiZhuYeClick");
                break;
            // Adds the page to bookmarks. An exact URL match in any stored bookmark shows "already
            // in favorites" and returns early, leaving the popup open. A DbException while reading
            // falls through to the save.
            case R.id.menu_history_ib:
                MobclickAgent.onEvent(this, "_2ShouCangClick");
                //查看书签是否存在
                try {
                    List<BookmarkDb> bookmarkQuery = db.selector(BookmarkDb.class).findAll();
                    if (bookmarkQuery == null || bookmarkQuery.size() == 0) {

                    } else {
                        for (int i = 0; i < bookmarkQuery.size(); i++) {
                            if (customWebview.getUrl().equals(bookmarkQuery.get(i).getWebUrl())) {
                                Toast.makeText(baseActivity, "已在收藏夹！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }

                BookmarkDb bookmarkDb = new BookmarkDb();
                bookmarkDb.setImgId(R.drawable.no_web_icon);
                bookmarkDb.setTitle(customWebview.getTitle());
                bookmarkDb.setWebUrl(customWebview.getUrl());
                bookmarkDb.setImgUrl(imgUrl);
                try {
                    db.saveOrUpdate(bookmarkDb);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                customPopupWindow.dismiss();
                break;
            // Stores the page in the current window row, found by
            // ThunderBirdBrowserApplication.windowId, and then opens the window switcher.
            case R.id.web_browser_webview_home_rll:
                MobclickAgent.onEvent(WebActivity.this, "_2BiaoQianQieHuanClick");
                try {
                    // When no row has that id, findById gives null and the setter throws, so the
                    // general Exception branch below saves a new row instead.
                    WindowDb window = db.findById(WindowDb.class, ThunderBirdBrowserApplication.windowId);
                    window.setImgId(R.drawable.no_web_icon);
                    window.setWebUrl(customWebview.getUrl());
                    window.setTitle(customWebview.getTitle());
                    window.setImgUrl(imgUrl);
                    db.update(window);
                } catch (DbException e) {
                    e.printStackTrace();
                    WindowDb window = new WindowDb();
                    window.setImgId(R.drawable.no_web_icon);
                    window.setWebUrl(customWebview.getUrl());
                    window.setTitle(customWebview.getTitle());
                    window.setImgUrl(imgUrl);
                    try {
                        // saveBindingId writes the generated id back into the object, and that id
                        // becomes the current window.
                        db.saveBindingId(window);
                        ThunderBirdBrowserApplication.windowId = window.getId();
                    } catch (DbException e1) {
                        e1.printStackTrace();
                    }
                } catch (Exception e) {
                    WindowDb window = new WindowDb();
                    window.setImgId(R.drawable.no_web_icon);
                    window.setWebUrl(customWebview.getUrl());
                    window.setTitle(customWebview.getTitle());
                    window.setImgUrl(imgUrl);
                    try {
                        db.saveBindingId(window);
                        ThunderBirdBrowserApplication.windowId = window.getId();
                    } catch (DbException e1) {
                        e1.printStackTrace();
                    }
                }
                showWindowView();
                break;
            // Toggles stop and reload, switching the icon and isLoading together.
            case R.id.web_search_iv:
                if (isLoading) {
                    MobclickAgent.onEvent(this, "_2JiaZaiWangYeStopClick");
                    customWebview.stopLoading();
                    isLoading = false;
                    webSearchIv.setImageDrawable(getResources().getDrawable(R.drawable.web_refresh_icon));
                } else {
                    customWebview.reload();
                    MobclickAgent.onEvent(this, "_2SouSuoShuaXinClick");
                    webSearchIv.setImageDrawable(getResources().getDrawable(R.drawable.search_finish_btn_icon));
                    isLoading = true;
                }
                break;
            // Retry button on the error layout.
            case R.id.web_nothing_refresh_btn:
                customWebview.reload();
                break;
            // Opens the search screen with the current URL prefilled.
            case R.id.web_title_tv:
                MobclickAgent.onEvent(this, "_2SouSuoLanClick");
                Intent intentSearch = new Intent(this, SearchActivity.class);
                intentSearch.putExtra("editSearch", customWebview.getUrl());
                startActivity(intentSearch);

                break;
            // Opens the downloads screen.
            case R.id.menu_tag_ib:
                MobclickAgent.onEvent(this, "_2XiaZaiClick");
                startActivity(new Intent(this, DownloadActivity.class));
                customPopupWindow.dismiss();
                break;
            // A version status of "0" opens the share screen; any other value refreshes the
            // popup's icons.
            case R.id.menu_no_img_ib:
                if (ThunderBirdBrowserApplication.versionStatus.equals("0")) {
                    Intent shareIntent = new Intent(WebActivity.this, TranslucentActivity4Share.class);
                    shareIntent.putExtra("is_main", true);
                    startActivity(shareIntent);
                } else {
                    customPopupWindow.refreshIcon();
                }
                customPopupWindow.dismiss();
                break;
            // Opens the settings screen.
            case R.id.menu_share_ib:
                startActivity(new Intent(this, SettingActivity.class));
                customPopupWindow.dismiss();
                break;
            // Builds a GET for apk.url with a fixed header and parameter, then registers a task
            // tagged by that URL. It carries the model's priority, keeps the ApkModel as extra
            // data, saves the task so it persists, logs progress through LogDownloadListener, and
            // starts it.
            case R.id.download_download_btn:
                GetRequest<File> request = OkGo.<File>get(apk.url)//
                        .headers("sample_header", "111")//
                        .params("sample_param", "222");
                OkDownload.request(apk.url, request)//
                        .priority(apk.priority)//
                        .extra1(apk)//
                        .save()//
                        .register(new LogDownloadListener())//
                        .start();
                Toast.makeText(baseActivity, "已添加至下载列表", Toast.LENGTH_SHORT).show();
                downloadDialog.dismiss();
                break;
            // Cancel only closes the dialog; apk stays set until the next download replaces it.
            case R.id.download_cancel_btn:
                downloadDialog.dismiss();
                break;
            default:
                break;

        }
    }

    /**
     * Builds the window switcher on first use and reuses it after that. statusTv is shown while it
     * is open, and its dismiss listener hides it again.
     */
    private void showWindowView() {
        if (moreWindowView != null) {
            moreWindowView.show(customWebview.getUrl());
        } else {
            moreWindowView = new MoreWindowView(this, WebActivity.this, menuRlt, true);
            moreWindowView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    statusTv.setVisibility(View.GONE);
                }
            });
            moreWindowView.show(customWebview.getUrl());
        }
        statusTv.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the bottom menu popup on first use; later calls reuse it and call show. statusTv is
     * shown while it is open, and its dismiss listener hides it again.
     */
    private void showPop() {
        if (customPopupWindow != null) {
            customPopupWindow.show();
        } else {
            customPopupWindow = new CustomPopupWindow(this, WebActivity.this, menuRlt, false, customWebview);
            customPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    statusTv.setVisibility(View.GONE);
                }
            });
        }
        statusTv.setVisibility(View.VISIBLE);
    }


    public class JsInteration {

        /**
         * Only logs the address passed in.
         */
        @JavascriptInterface
        public void onImageUrlResult(String url) {
            Log.i("jsinter", url + "----icon-url");
        }

        @JavascriptInterface
        public void lihaile(String url) {
            Log.i("jsinter", url + "----lihaile");
        }

        @JavascriptInterface
        public void resize(final float height) {
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    customWebview.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                            (int) (height * getResources().getDisplayMetrics().density)));
                }
            });


        }

    }

    /**
     * Points to the latest created instance; set in onCreate and cleared in onDestroy.
     */
    public static WebActivity webActivity;


    /**
     * Called by the window switcher after an item is picked; recounts stored windows the same way
     * as initDatabase.
     */
    @Override
    public void onWindowViewItemClick() {
        try {
            List<WindowDb> windowQueryList = db.selector(WindowDb.class).findAll();
            if (windowQueryList == null || windowQueryList.size() == 0) {

                windowNumBtn.setText("1");

            } else {
                windowNumBtn.setText(windowQueryList.size() + "");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every download the page starts, whether it is an APK or not; only the shown name
     * depends on "apk" being found.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The name stays "unknown name" when neither the URL nor the Content-Disposition
            // contains "apk".
            String defaultName = "未知名称";

            // Cuts before the first "apk" and keeps the text after the last slash. For example,
            // ".../files/app-release.apk?x=1" gives "app-release." plus "apk", so
            // "app-release.apk".
            if (url.contains("apk")) {
                String substring = url.substring(0, url.indexOf("apk"));
                substring = substring.substring(substring.lastIndexOf("/") + 1);
                defaultName = substring + "apk";
            } else if (!StringUtils.isEmpty(contentDisposition) && contentDisposition.contains("apk")) {

                // Takes the text between the first "=" and "apk". For example, "attachment;
                // filename=game.apk" gives "game." plus "apk".
                int apkIndex = contentDisposition.indexOf("apk");
                String substring = contentDisposition.substring(contentDisposition.indexOf("=") + 1, apkIndex);
                defaultName = substring + "apk";
            }

            // Bytes to megabytes in two rounded steps. 3000000 gives 2929.69 KB and then 2.86 MB.
            // An unknown length of -1 rounds to 0.0.
            apkSize = div(div(contentLength, 1024, 2), 1024, 2);

            // The model sent to OkDownload when the user confirms; its icon is a fixed address.
            apk = new ApkModel();
            apk.name = defaultName;
            apk.iconUrl = "http://file.market.xiaomi.com/thumbnail/PNG/l114/AppStore/00814b5dad9b54cc804466369c8cb18f23e23823f";
            apk.url = url;
            showDownloadDialog();
        }
    }

    /**
     * Shows the bottom download dialog with apk's name and size, so it needs the download listener
     * to have filled apk and apkSize. The dialog is built once and later calls only refresh its
     * text. It is not shown while the activity is finishing, since a dialog cannot attach to a
     * closing window.
     */
    public void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            downloadView = LayoutInflater.from(this).inflate(R.layout.layout_download_dialog, null);
            //获取选项控件
            downloadNameTv = (TextView) downloadView.findViewById(R.id.download_name_tv);
            downloadSizeTv = (TextView) downloadView.findViewById(R.id.download_size_tv);
            downloadCancelBtn = (Button) downloadView.findViewById(R.id.download_cancel_btn);
            downloadBtn = (Button) downloadView.findViewById(R.id.download_download_btn);

            // Both buttons route to this activity's onClick, which handles their ids.
            downloadCancelBtn.setOnClickListener(this);
            downloadBtn.setOnClickListener(this);
            downloadDialog.setContentView(downloadView);
            Window dialogWindow = downloadDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // With bottom gravity, y sets the gap above the bottom edge of the screen.
            lp.y = 150;//与窗口底部的距离
            //设置属性参数
            dialogWindow.setAttributes(lp);

            downloadNameTv.setText("名称：" + apk.name);
            downloadSizeTv.setText("大小：" + apkSize + "M");
        } else {
            downloadNameTv.setText("名称：" + apk.name);
            downloadSizeTv.setText("大小：" + apkSize + "M");
        }
        //让对话框显示
        if (!isFinishing())
            downloadDialog.show();

    }

    /**
     * Divides through BigDecimal built from each double's decimal string, which avoids binary
     * fraction noise. It rounds half up to scale places, so 5120 divided by 1024 at scale 2 gives
     * 5.0. A negative scale throws IllegalArgumentException, and a zero divisor throws
     * ArithmeticException.
     */
    public double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
