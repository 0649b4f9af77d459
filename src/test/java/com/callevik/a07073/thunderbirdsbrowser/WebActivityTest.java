/*
 * Robolectric tests that drive WebActivity through its WebView client callbacks, toolbar clicks,
 * back keys and new intents, then check views, database rows and preferences. The TitledWebView
 * shadow lets a test choose the page title and hide the page address, and its two static fields
 * are shared state that noTitle resets before each test. The static helpers are reused by other
 * test classes. finishPage sets the title first and then fires onPageFinished, so the shadow
 * already returns that title while the activity handles the callback.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;
import com.callevik.a07073.thunderbirdsbrowser.db.BookmarkDb;
import com.callevik.a07073.thunderbirdsbrowser.db.WebHistoryEntity;
import com.callevik.a07073.thunderbirdsbrowser.ggk.ProgressView;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.activity.SearchActivity;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the shadow for every test here, so getTitle and getUrl on any WebView in these tests
 * go through it.
 */
@Config(shadows = WebActivityTest.TitledWebView.class)
public class WebActivityTest extends AppTestBase {
    /**
     * A is the address each test opens; B is used as a second history entry, a newly delivered
     * address, or a second bookmark.
     */
    static final String A = "http://news.example/a.html";
    static final String B = "http://news.example/b.html";

    /** Robolectric's WebView titles a page with its address; this one lets a test name the page. */
    @Implements(WebView.class)
    public static class TitledWebView extends ShadowWebView {
        /**
         * Static, so one value applies to every WebView and carries over to later tests unless
         * reset; null falls back to Robolectric's default title.
         */
        static String title;

        @Implementation
        protected String getTitle() {
            return title == null ? super.getTitle() : title;
        }

        /** False: no address yet, as on a phone before the first page commits. */
        static boolean committed = true;

        @Implementation
        protected String getUrl() {
            // With committed false the activity sees a null address, as the bookmark test needs
            // while it opens the menu.
            return committed ? super.getUrl() : null;
        }
    }

    @Before
    public void noTitle() {
        // Both fields are static, so a title or uncommitted state left by one test would leak into
        // the next without this reset.
        TitledWebView.title = null;
        TitledWebView.committed = true;
    }

    /**
     * Passes the address as the "web_url" extra and runs setup (create, start, resume, visible);
     * the controller is returned so tests can pause the activity and deliver new intents.
     */
    static ActivityController<WebActivity> start(String url) {
        Intent intent = new Intent(getApplication(), WebActivity.class).putExtra("web_url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    static WebActivity open(String url) {
        return start(url).get();
    }

    static WebView webView(WebActivity web) {
        return (WebView) web.findViewById(R.id.web_webview);
    }

    static void finishPage(WebActivity web, String title) {
        TitledWebView.title = title;
        WebView wv = webView(web);
        // The current address is passed as the finished URL, so a hidden address (committed false)
        // arrives here as null.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, wv.getUrl());
    }

    /**
     * Returns the resource id the drawable was inflated from: an ImageView's own drawable,
     * otherwise the top compound drawable (index 1 of left, top, right, bottom) of a TextView. Any
     * other view type throws ClassCastException.
     */
    static int iconOf(View view) {
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable()
                : ((TextView) view).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    static PopupWindow latestPopup() {
        // Reads the latest popup shown anywhere in the application, so calling it right after a
        // click returns the window that click opened.
        return shadowOf(getApplication()).getLatestPopupWindow();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the activity's window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void finishedPageKeepsOneNewestHistoryRowPerAddress() throws Exception {
        // Seeds three rows dated 1000 for an empty address, A and B; after the page finishes the
        // count is still 3, so A's row was rewritten rather than a second A row added.
        for (String url : new String[] {"", A, B}) {
            WebHistoryEntity old = new WebHistoryEntity();
            old.setUrl(url);
            old.setDate(1000L);
            db().save(old);
        }
        WebActivity web = open(A);
        assertEquals(A, shadowOf(webView(web)).getLastLoadedUrl());
        // Taken just before finishing, so a date at or after it proves the A row got a new date at
        // finish time instead of keeping 1000.
        long start = System.currentTimeMillis();
        finishPage(web, "新闻A");

        List<WebHistoryEntity> rows = db().selector(WebHistoryEntity.class).where("url", "=", A).findAll();
        assertEquals(1, rows.size());
        assertEquals("新闻A", rows.get(0).getTitle());
        assertTrue(rows.get(0).getDate() >= start);
        assertEquals(3, db().selector(WebHistoryEntity.class).count());
        assertEquals("新闻A", text(web, R.id.web_title_tv));
        assertEquals(View.GONE, web.findViewById(R.id.web_error_rlt).getVisibility());
    }

    @Test
    public void finishedPageShowsErrorPanelAndForwardState() throws Exception {
        WebActivity web = open(A);
        WebView wv = webView(web);
        View forward = web.findViewById(R.id.web_web_more_window_rll);
        View forwardIcon = web.findViewById(R.id.web_forward_iv);
        View panel = web.findViewById(R.id.web_error_rlt);
        // Error code -2 arrives before the page finishes; the finished page then shows the error
        // panel and a greyed, unclickable forward button.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", A);
        finishPage(web, "网页无法打开");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(forward.isClickable());
        assertEquals(R.drawable.main_cannt_forward_icon, iconOf(forwardIcon));
        web.findViewById(R.id.web_nothing_refresh_btn).performClick();
        // The refresh button inside the error panel reloads exactly once.
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 30);
        // A progress of 30 hides the error panel again.
        assertEquals(View.GONE, panel.getVisibility());
        // A layout pass after the progress keeps the bar's length.
        ProgressView bar = web.findViewById(R.id.web_progress_bar);
        // At width 1000 and progress 30 the bar's right edge lands at 300, that is progress / 100
        // × width, after this measure and layout.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 6);
        final Rect drawn = new Rect();
        // The anonymous Canvas records only the last drawRect(Rect, Paint) call; if the bar drew
        // some other way, drawn would stay empty and right would read 0.
        bar.draw(new Canvas() {
            @Override
            public void drawRect(Rect r, Paint paint) {
                drawn.set(r);
            }
        });
        assertEquals(300, drawn.right);

        // History A then B followed by goBack leaves B ahead, so after the page finishes forward
        // is clickable, shows the normal icon and moves the WebView to B.
        shadowOf(wv).pushEntryToHistory(A);
        shadowOf(wv).pushEntryToHistory(B);
        wv.goBack();
        finishPage(web, "新闻A");
        assertTrue(forward.isClickable());
        assertEquals(R.drawable.forword_icon, iconOf(forwardIcon));
        forward.performClick();
        assertEquals(B, wv.getUrl());
    }

    @Test
    public void toolbarStopsReloadsGoesBackAndOpensSearch() throws Exception {
        WebActivity web = open(A);
        WebView wv = webView(web);
        // This toolbar view toggles: the first click switches to the refresh icon without
        // reloading, the second reloads once and restores the first icon.
        View stop = web.findViewById(R.id.web_search_iv);
        stop.performClick();
        assertEquals(R.drawable.web_refresh_icon, iconOf(stop));
        assertEquals(0, shadowOf(wv).getReloadInvocations());
        stop.performClick();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        assertEquals(R.drawable.search_finish_btn_icon, iconOf(stop));

        // Tapping the title starts SearchActivity; building that activity from the captured intent
        // shows the current address A in its field.
        web.findViewById(R.id.web_title_tv).performClick();
        Intent search = shadowOf(web).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity searchPage = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        assertEquals(A, ((EditText) searchPage.findViewById(R.id.search_search_et)).getText().toString());

        // With history A then B, the first back click returns to A; the second starts MainActivity
        // and sets the static isWebBack flag.
        shadowOf(wv).pushEntryToHistory(A);
        shadowOf(wv).pushEntryToHistory(B);
        View back = web.findViewById(R.id.web_web_back_rll);
        back.performClick();
        assertEquals(A, wv.getUrl());
        back.performClick();
        Intent home = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(ThunderBirdBrowserApplication.isWebBack);
    }

    @Test
    public void backKeyGoesBackOnePageThenCloses() throws Exception {
        WebActivity web = open(A);
        WebView wv = webView(web);
        shadowOf(wv).pushEntryToHistory(A);
        shadowOf(wv).pushEntryToHistory(B);
        // Each press sends down then up. The activity must not be finishing before either press;
        // the first press moves back to A and the second leaves A and finishes the activity.
        for (int press = 0; press < 2; press++) {
            assertFalse(web.isFinishing());
            web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(A, wv.getUrl());
        }
        assertTrue(web.isFinishing());
    }

    @Test
    public void reusedPageLoadsNewAddressUnlessForwardedFromMain() throws Exception {
        // A new intent carrying B loads B; one with isMainForward and no address leaves B as the
        // last loaded address.
        ActivityController<WebActivity> page = start(A);
        WebView wv = webView(page.get());
        page.pause().newIntent(new Intent().putExtra("web_url", B)).resume();
        assertEquals(B, shadowOf(wv).getLastLoadedUrl());
        page.pause().newIntent(new Intent().putExtra("isMainForward", true)).resume();
        assertEquals(B, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void adRemovalScriptRunsOnlyWithAdBlocking() throws Exception {
        WebActivity web = open(A);
        WebView wv = webView(web);
        // Each progress change evaluates a script; with "is_no_ads" unset it lacks the ad-removal
        // call, and once it is true the next change includes it.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 50);
        assertFalse(shadowOf(wv).getLastEvaluatedJavascript().contains("AdRemove"));
        PreferenceUtil.setBoolean(web, "is_no_ads", true);
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 60);
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("baiduAdRemove()"));
    }

    @Test
    public void textSizeSettingSetsTextZoom() throws Exception {
        // The checked pairs fit zoom = 100 + 25 × (size − 3): size 4 gives 125, 2 gives 75, 5
        // gives 150 and 3 gives 100.
        PreferenceUtil.setBrowserIntTag(getApplication(), "text_size", 4);
        WebActivity web = open(A);
        WebView wv = webView(web);
        assertEquals(125, wv.getSettings().getTextZoom());
        for (int[] size : new int[][] {{2, 75}, {5, 150}, {3, 100}}) {
            PreferenceUtil.setBrowserIntTag(web, "text_size", size[0]);
            // The setting is read again on each page start, so a change takes effect without
            // recreating the activity.
            shadowOf(wv).getWebViewClient().onPageStarted(wv, B, null);
            assertEquals(size[1], wv.getSettings().getTextZoom());
        }
    }

    @Test
    public void bookmarkFromMenuIsSavedOnceAndMenuShowsIt() throws Exception {
        // A bookmark for B is seeded, so a final total of 2 means A was saved exactly once.
        BookmarkDb other = new BookmarkDb();
        other.setWebUrl(B);
        db().save(other);
        WebActivity web = open(A);
        // The menu opens while no address is committed, and shows the plain add icon.
        TitledWebView.committed = false;
        web.findViewById(R.id.web_web_menu_rll).performClick();
        TitledWebView.committed = true;
        PopupWindow menu = latestPopup();
        View add = menu.getContentView().findViewById(R.id.menu_history_ib);
        // The same PopupWindow and its content view are checked after every reopening, which
        // relies on the activity reusing one menu window.
        assertTrue(menu.isShowing());
        assertEquals(R.drawable.pop_add_collect_icon, iconOf(add));
        menu.dismiss();
        // After A finishes with a title, A is still not bookmarked, so the icon stays plain;
        // clicking saves A with that title and closes the menu.
        finishPage(web, "新闻A");
        web.findViewById(R.id.web_web_menu_rll).performClick();
        assertEquals(R.drawable.pop_add_collect_icon, iconOf(add));
        add.performClick();
        assertFalse(menu.isShowing());
        List<BookmarkDb> marks = db().selector(BookmarkDb.class).where("webUrl", "=", A).findAll();
        assertEquals(1, marks.size());
        assertEquals("新闻A", marks.get(0).getTitle());

        // Once A is bookmarked the menu shows the checked icon, and a second add only shows a
        // toast, leaving the count at 2.
        web.findViewById(R.id.web_web_menu_rll).performClick();
        assertTrue(menu.isShowing());
        assertEquals(R.drawable.pop_add_collect_check_icon, iconOf(add));
        add.performClick();
        assertEquals("已在收藏夹！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db().selector(BookmarkDb.class).count());
    }
}
