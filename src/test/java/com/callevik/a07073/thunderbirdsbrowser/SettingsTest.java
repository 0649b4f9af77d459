/*
 * Robolectric tests of the settings screen and the pages its rows open: search engine and text
 * size choices, reset to defaults, terms pages, sharing, update checks, ad blocking, data clearing
 * and feedback. Each test opens SettingActivity, clicks a row, and either answers the latest
 * dialog or builds the activity the row started, found through SearchActivityTest.next. Stored
 * choices are checked through PreferenceUtil, by reopening the settings screen and by their effect
 * on a freshly created search or web page. The clearing tests seed the database and the cache
 * directory first, then count what is left.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.db.BookmarkDb;
import com.callevik.a07073.thunderbirdsbrowser.db.SearchHistoryBean;
import com.callevik.a07073.thunderbirdsbrowser.db.WebHistoryEntity;
import com.callevik.a07073.thunderbirdsbrowser.ggk.BrowserActivity;
import com.callevik.a07073.thunderbirdsbrowser.setting.ClearDataActivity;
import com.callevik.a07073.thunderbirdsbrowser.setting.FeedBackActivity;
import com.callevik.a07073.thunderbirdsbrowser.setting.RefuseAdsActivity;
import com.callevik.a07073.thunderbirdsbrowser.setting.SettingActivity;
import com.callevik.a07073.thunderbirdsbrowser.share.TranslucentActivity4Share;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.callevik.a07073.thunderbirdsbrowser.SearchActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * The Robolectric application, used for preferences, intents, the cache directory and system
     * services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    /**
     * Clicks a settings row, takes the started intent aimed at cls and builds that activity from
     * it, so the activity sees the row's extras.
     */
    private <T extends Activity> T openRow(SettingActivity settings, int row, Class<T> cls) {
        settings.findViewById(row).performClick();
        return Robolectric.buildActivity(cls, next(settings, cls)).setup().get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view in the dialog most recently shown and returns that dialog, so the caller can
     * check it closed.
     */
    private Dialog clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        return d;
    }

    private void saveKeyword() throws Exception {
        SearchHistoryBean keyword = new SearchHistoryBean();
        keyword.setSearchHistory("小说");
        db().save(keyword);
    }

    /**
     * createNewFile must return true, which proves the file did not exist before and is created
     * here for the clear tests to remove.
     */
    private File cacheFile() throws Exception {
        File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        return cached;
    }

    /**
     * Creates a new web page each time, since a page created earlier would not reflect a text size
     * chosen after it.
     */
    private int textZoomOfNewPage() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("web_url", "http://news.example/")).setup().get();
        return ((WebView) web.findViewById(R.id.web_webview)).getSettings().getTextZoom();
    }

    /**
     * The engine picked in the dialog closes the dialog, is stored as tag 4, is shown again by a
     * new settings screen and decides the URL the search page builds.
     */
    @Test
    public void engineChoiceIsStoredShownAndUsedBySearch() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_search_style_rlt).performClick();
        assertFalse(clickInDialog(R.id.setting_style_bing_tv).isShowing());
        assertEquals("必应", text(settings, R.id.search_style_tv));
        assertEquals(4, PreferenceUtil.getBrowserTag(app, "searchtagurl"));
        assertEquals("必应", text(openSettings(), R.id.search_style_tv));
        assertEquals("http://cn.bing.com/search?q=%E5%A4%A9%E6%B0%94", SearchActivityTest.search(SearchActivityTest.openSearch(), "天气"));
    }

    /**
     * For each choice i the stored text_size is i + 2 and the zoom steps by 25: for example i = 2
     * stores 4, shows 大 and zooms new pages to 125.
     */
    @Test
    public void textSizeChoiceIsStoredShownAndZoomsWebPages() throws Exception {
        int[] ids = {R.id.setting_size_small_tv, R.id.setting_size_normal_tv, R.id.setting_size_large_tv, R.id.setting_size_largest_tv};
        String[] labels = {"小", "普通", "大", "超大"};
        int[] zooms = {75, 100, 125, 150};
        SettingActivity settings = openSettings();
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(R.id.setting_web_size_rlt).performClick();
            assertFalse(clickInDialog(ids[i]).isShowing());
            assertEquals(labels[i], text(settings, R.id.web_size_tv));
            assertEquals(i + 2, PreferenceUtil.getBrowserTag(app, "text_size"));
            assertEquals(labels[i], text(openSettings(), R.id.web_size_tv));
            assertEquals(zooms[i], textZoomOfNewPage());
        }
    }

    /**
     * Preset values 3 and 5 show as 360 and 超大; cancel keeps them, while confirm brings back tag 2
     * and text size 3, shown as 百度 and 普通, with a toast.
     */
    @Test
    public void resetDefaultsOnlyAfterConfirming() throws Exception {
        PreferenceUtil.setBrowserIntTag(app, "searchtagurl", 3);
        PreferenceUtil.setBrowserIntTag(app, "text_size", 5);
        SettingActivity settings = openSettings();
        assertEquals("360", text(settings, R.id.search_style_tv));
        assertEquals("超大", text(settings, R.id.web_size_tv));

        settings.findViewById(R.id.setting_default_rlt).performClick();
        assertFalse(clickInDialog(R.id.clear_dialog_cancel).isShowing());
        assertEquals("360", text(settings, R.id.search_style_tv));
        assertEquals(3, PreferenceUtil.getBrowserTag(app, "searchtagurl"));

        settings.findViewById(R.id.setting_default_rlt).performClick();
        assertFalse(clickInDialog(R.id.clear_dialog_sure).isShowing());
        assertEquals("百度", text(settings, R.id.search_style_tv));
        assertEquals("普通", text(settings, R.id.web_size_tv));
        assertEquals(2, PreferenceUtil.getBrowserTag(app, "searchtagurl"));
        // 3 is the value the text size loop stores for 普通.
        assertEquals(3, PreferenceUtil.getBrowserTag(app, "text_size"));
        assertEquals("恢复默认设置成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each terms row opens BrowserActivity, whose WebView loads that row's page.
     */
    @Test
    public void termsRowsOpenTheirPages() throws Exception {
        SettingActivity settings = openSettings();
        BrowserActivity privacy = openRow(settings, R.id.setting_secret_rlt, BrowserActivity.class);
        assertEquals("http://terms.example/xieyi/yszc.html",
                shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl().trim());
        BrowserActivity rules = openRow(settings, R.id.setting_use_rule_rlt, BrowserActivity.class);
        assertEquals("http://terms.example/xieyi/syxy.html",
                shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The share page starts a chooser wrapping an ACTION_SEND whose text contains the app's name,
     * then finishes at once.
     */
    @Test
    public void shareRowHandsAppTextToShareSheetAndCloses() throws Exception {
        TranslucentActivity4Share share = openRow(openSettings(), R.id.setting_share_rlt, TranslucentActivity4Share.class);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("先锋浏览器"));
        assertTrue(share.isFinishing());
    }

    /**
     * The check runs asynchronously; when a newer version is on offer its dialog's confirm button
     * enqueues one DownloadManager request, and after the installed version name is raised the
     * same check only toasts that it is current.
     */
    @Test
    public void versionLabelAndCheckForUpdates() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_check_update_rlt).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        // The label is v followed by the package's versionName.
        assertEquals("v1.0.0", text(settings, R.id.setting_version_tv));
        assertEquals("1.新增扫一扫功能\n2.网页加载速度提升\n3.修复已知问题", text(ShadowDialog.getLatestDialog(), R.id.update_dialog_content_tv));
        assertFalse(clickInDialog(R.id.update_dialog_sure_btn).isShowing());
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals("新版本已加入下载列表", ShadowToast.getTextOfLatestToast());

        // Changing the shadow package info changes what a newly created settings screen reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        SettingActivity current = openSettings();
        assertEquals("v1.1.0", text(current, R.id.setting_version_tv));
        current.findViewById(R.id.setting_check_update_rlt).performClick();
        assertTrue(idleUntil(() -> "已是最新版本了".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * The switch starts off; tapping it stores is_no_ads, a newly opened page shows it on, and
     * clearing sets the blocked count back to 0.
     */
    @Test
    public void adBlockingSwitchShowsAndStoresSettingAndClearResetsCount() throws Exception {
        SettingActivity settings = openSettings();
        RefuseAdsActivity ads = openRow(settings, R.id.setting_no_ads_rlt, RefuseAdsActivity.class);
        Switch sw = ads.findViewById(R.id.search_ads_switch);
        assertFalse(sw.isChecked());
        sw.performClick();
        assertTrue(PreferenceUtil.getBoolean(app, "is_no_ads"));
        assertTrue(((Switch) openRow(settings, R.id.setting_no_ads_rlt, RefuseAdsActivity.class)
                .findViewById(R.id.search_ads_switch)).isChecked());
        ads.findViewById(R.id.clear_ads_num_tv).performClick();
        assertEquals("共封杀了0条广告", text(ads, R.id.ads_num_tv));
    }

    /**
     * Keywords, visited pages and the cache file are removed only after confirming, while the
     * bookmark, which has no checkbox here, stays.
     */
    @Test
    public void clearDataClearsCheckedItemsOnlyAfterConfirming() throws Exception {
        saveKeyword();
        WebHistoryEntity page = new WebHistoryEntity();
        page.setUrl("http://news.example/");
        db().save(page);
        BookmarkDb mark = new BookmarkDb();
        mark.setWebUrl("http://novel.example/");
        db().save(mark);
        File cached = cacheFile();

        ClearDataActivity clear = openRow(openSettings(), R.id.setting_clear_rlt, ClearDataActivity.class);
        ((CheckBox) clear.findViewById(R.id.clear_cache_input_cb)).setChecked(true);
        ((CheckBox) clear.findViewById(R.id.clear_cache_history_cb)).setChecked(true);
        ((CheckBox) clear.findViewById(R.id.clear_cache_cache_cb)).setChecked(true);
        clear.findViewById(R.id.clear_sure_btn).performClick();
        assertEquals("是否清除所选数据？", text(ShadowDialog.getLatestDialog(), R.id.clear_dialog_content));
        // Earlier toasts are dropped so the null check below proves that cancelling showed none.
        ShadowToast.reset();
        assertFalse(clickInDialog(R.id.clear_dialog_cancel).isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().selector(SearchHistoryBean.class).count());
        assertEquals(1, db().selector(WebHistoryEntity.class).count());
        assertTrue(cached.exists());

        clear.findViewById(R.id.clear_sure_btn).performClick();
        assertFalse(clickInDialog(R.id.clear_dialog_sure).isShowing());
        assertEquals(0, db().selector(SearchHistoryBean.class).count());
        assertEquals(0, db().selector(WebHistoryEntity.class).count());
        assertFalse(cached.exists());
        // Bookmarks are not among the cleared items.
        assertEquals(1, db().selector(BookmarkDb.class).count());
        assertEquals("清除数据成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With nothing checked only a toast appears and no dialog; with just the history box checked
     * the saved keyword and the cache file survive.
     */
    @Test
    public void clearDataTouchesOnlyCheckedItems() throws Exception {
        saveKeyword();
        File cached = cacheFile();
        ClearDataActivity clear = openRow(openSettings(), R.id.setting_clear_rlt, ClearDataActivity.class);
        clear.findViewById(R.id.clear_sure_btn).performClick();
        assertEquals("请选择要清除的内容！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((CheckBox) clear.findViewById(R.id.clear_cache_history_cb)).setChecked(true);
        clear.findViewById(R.id.clear_sure_btn).performClick();
        assertFalse(clickInDialog(R.id.clear_dialog_sure).isShowing());
        // The keyword survives, so keywords belong to the input box rather than the history one.
        assertEquals(1, db().selector(SearchHistoryBean.class).count());
        assertTrue(cached.exists());
    }

    /**
     * An empty submit toasts and stays open; a filled one thanks the user and only finishes after
     * the main looper runs one more second.
     */
    @Test
    public void feedbackNeedsContentThenThanksAndCloses() throws Exception {
        FeedBackActivity feedback = openRow(openSettings(), R.id.setting_feedback_rlt, FeedBackActivity.class);
        feedback.findViewById(R.id.feed_back_submit_btn).performClick();
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("页面加载慢");
        feedback.findViewById(R.id.feed_back_submit_btn).performClick();
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(feedback.isFinishing());
    }
}
