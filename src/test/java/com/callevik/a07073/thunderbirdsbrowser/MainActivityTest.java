/*
 * Starts MainActivity against the stub API and checks the first-start seeding of shortcuts and the
 * window record, the terms and permission flow, when the shortcut list is fetched again, the
 * update dialog, the double back press to leave and the bottom ad. Waits poll until a preference,
 * a static on ThunderBirdBrowserApplication or a count in the server's request log reaches the
 * value the activity sets from its network answers. Server variants come from data, which copies
 * stubs/api-data.json with given texts swapped, passed to serve before the next start. A dialog is
 * counted over Robolectric's shown dialogs, which is how the tests prove a second start did not
 * show one again.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;
import com.callevik.a07073.thunderbirdsbrowser.db.MainCommandWebDb;
import com.callevik.a07073.thunderbirdsbrowser.db.WindowDb;
import com.callevik.a07073.thunderbirdsbrowser.ggk.activity.CommonWebActivity;
import com.callevik.a07073.thunderbirdsbrowser.guidestartup.PermissionsActivity;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.activity.WebSelectedActivity;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;
import com.callevik.a07073.thunderbirdsbrowser.widget.UserRuleDialog;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.UpdateDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartSeedsShortcutsAndAsksForPermissions() throws Exception {
        // Resumed three times before the site list arrives: it is asked for each time, saved once.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
        MainActivity main = c.get();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Together with the two direct onResume calls, this resume makes three before the site
        // list has arrived.
        c.resume().visible();
        // Once the seeding flag is set, the grid holds seven tiles.
        waitForSeed();
        assertEquals(7, layOut(main).getChildCount());
        // At least two list requests are made, yet the table ends up with a single set of seven
        // titles, the last being the add tile.
        assertTrue(idleUntil(() -> count("POST /v1/website/list") >= 2, 10000));
        idleFor(300);
        List<String> titles = new ArrayList<>();
        for (MainCommandWebDb web : db().selector(MainCommandWebDb.class).findAll()) {
            titles.add(web.getTitle());
        }
        assertEquals(Arrays.asList("网址大全", "小说", "视频", "漫画", "新闻", "游戏", "添加"), titles);
        // The first start also saves one window record and the is_no_ads preference, and shows the
        // terms dialog once.
        assertEquals("主页", db().selector(WindowDb.class).findFirst().getWebUrl());
        assertTrue(PreferenceUtil.getBoolean(main, "is_no_ads"));
        assertEquals(1, shown(UserRuleDialog.class));

        // A denied result shows a toast but the grid still works: tile 1 opens WebActivity with
        // the novel URL, tile 6 opens WebSelectedActivity, and the window counter reads 1.
        answerPermissions(c, PermissionsActivity.PERMISSIONS_DENIED);
        assertTrue(ShadowToast.showedToast("缺少权限"));
        GridView grid = layOut(main);
        assertEquals(7, grid.getChildCount());
        grid.getChildAt(1).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://novel.example/", web.getStringExtra("web_url"));
        grid.getChildAt(6).performClick();
        assertEquals(WebSelectedActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", ((TextView) main.findViewById(R.id.window_num_btn)).getText().toString());

        // Second start with the permissions granted: neither the terms nor the permission screen.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
        shadowOf(app).clearNextStartedActivities();
        // Still one terms dialog in total and no request for a result, so neither the terms nor
        // the permission screen comes back.
        MainActivity second = start().get();
        idleFor(300);
        assertEquals(1, shown(UserRuleDialog.class));
        assertNull(shadowOf(second).getNextStartedActivityForResult());
    }

    @Test
    public void shortcutAddressFollowsServerWhenSiteListVersionChanges() throws Exception {
        // The first start stores site-list version 3; serving version 4 with a changed novel URL
        // makes the next start store 4 and update only that shortcut.
        start();
        waitForSeed();
        serve(data("\"website_version\": 3", "\"website_version\": 4",
                "\"http://novel.example/\"", "\"http://novel2.example/\""));
        start();
        assertTrue(idleUntil(() -> PreferenceUtil.getBrowserTag(app, "main_web_version") == 4, 10000));
        assertEquals("http://novel2.example/", shortcut("小说").getUrl());
        assertEquals("http://nav.example/", shortcut("网址大全").getUrl());
    }

    @Test
    public void shortcutsKeptWhileSiteListVersionIsUnchanged() throws Exception {
        // With the version still 3, the third start asks for the version a third time but makes no
        // further list request, so the changed novel URL is ignored.
        start();
        waitForSeed();
        start();
        assertTrue(idleUntil(() -> PreferenceUtil.getBrowserTag(app, "main_web_version") == 3, 10000));
        serve(data("\"http://novel.example/\"", "\"http://novel2.example/\""));
        int lists = count("GET /v1/website/list");
        start();
        assertTrue(idleUntil(() -> count("GET /index.php/website/ver") == 3, 10000));
        idleFor(500);
        assertEquals(lists, count("GET /v1/website/list"));
        assertEquals("http://novel.example/", shortcut("小说").getUrl());
    }

    @Test
    public void newerReleaseUpdateButtonQueuesDownload() throws Exception {
        // The stub release is newer, so the update dialog opens with its notes; the confirm button
        // queues one DownloadManager request for the apk URL, shows a toast and closes the dialog.
        start();
        Dialog update = waitForUpdateDialog();
        assertEquals("1.新增扫一扫功能\n2.网页加载速度提升\n3.修复已知问题",
                ((TextView) update.findViewById(R.id.update_dialog_content_tv)).getText().toString());
        update.findViewById(R.id.update_dialog_sure_btn).performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        assertEquals("http://browser-api.example/files/browser-1.1.0.apk",
                shadowOf(dm.getRequest(0)).getUri().toString());
        assertTrue(ShadowToast.showedToast("新版本已加入下载列表"));
        assertFalse(update.isShowing());
    }

    @Test
    public void updateLaterClosesAndNoDialogForSameRelease() throws Exception {
        // Cancel closes the dialog with no download queued; with the served version made 1.0.0 the
        // next start checks again but shows no second update dialog.
        start();
        Dialog update = waitForUpdateDialog();
        update.findViewById(R.id.update_dialog_cancel_btn).performClick();
        assertFalse(update.isShowing());
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, dm.getRequestCount());

        serve(data("\"version\": \"1.1.0\"", "\"version\": \"1.0.0\""));
        start();
        assertTrue(idleUntil(() -> count("POST /index.php/app/check-version") == 2, 10000));
        idleFor(500);
        assertEquals(1, shown(UpdateDialog.class));
    }

    @Test
    public void backTwiceLeavesAndNextStartRestoresWindow() throws Exception {
        // The home button opens the windows popup; adding a window makes the highest-id window
        // record, read by ordering on id descending, the current windowId.
        MainActivity main = start().get();
        waitForSeed();
        main.findViewById(R.id.browser_webview_home_rll).performClick();
        PopupWindow windows = shadowOf(app).getLatestPopupWindow();
        windows.getContentView().findViewById(R.id.window_view_add_tv).performClick();
        int id = db().selector(WindowDb.class).orderBy("id", true).findFirst().getId();
        assertEquals(id, ThunderBirdBrowserApplication.windowId);

        // The first back press shows a toast and stays; the second finishes and stores the window
        // id in the window_id preference.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(id, PreferenceUtil.getBrowserTag(app, "window_id"));

        // Clearing the static and running the application's onCreate again reads the stored id
        // back.
        ThunderBirdBrowserApplication.windowId = 0;
        app.onCreate();
        assertEquals(id, ThunderBirdBrowserApplication.windowId);
    }

    @Test
    public void backTwiceMoreThanTwoSecondsApartStays() throws Exception {
        // Moving the looper clock 2000 ms between presses makes the second press act like a first
        // one: a fresh toast and no finish.
        MainActivity main = start().get();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void adShownTapOpensScratchCardAndHideButtonHidesIt() throws Exception {
        // After the version check the ad and its hide button show; tapping the ad starts
        // CommonWebActivity with the stub's ad URL.
        MainActivity main = start().get();
        View ad = main.findViewById(R.id.ggk_iv);
        View hide = main.findViewById(R.id.hide_ggk);
        assertTrue(idleUntil(() -> ad.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, hide.getVisibility());
        ad.performClick();
        Intent ggk = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), ggk.getComponent().getClassName());
        assertEquals("http://ggk.example/index.html", ggk.getStringExtra("url"));

        // Hiding removes both views, and a later start keeps the ad hidden.
        hide.performClick();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(View.GONE, hide.getVisibility());
        assertEquals(View.GONE, startAndWaitForAd().findViewById(R.id.ggk_iv).getVisibility());
    }

    @Test
    public void adHiddenInReviewOrWhenNotShownAndPlainWithoutImage() throws Exception {
        // Three server variants in turn: the current version listed in the review array hides the
        // ad, is_show 0 hides it, and an empty image keeps it visible with the built-in
        // main_bottom_ad drawable.
        serve(data("[\"1.1.0\"]", "[\"1.0.0\"]"));
        MainActivity inReview = startAndWaitForAd();
        assertEquals(View.GONE, inReview.findViewById(R.id.ggk_iv).getVisibility());
        assertEquals(View.GONE, inReview.findViewById(R.id.hide_ggk).getVisibility());

        serve(data("\"is_show\": 1", "\"is_show\": 0"));
        MainActivity notShown = startAndWaitForAd();
        assertEquals(View.GONE, notShown.findViewById(R.id.ggk_iv).getVisibility());
        assertEquals(View.GONE, notShown.findViewById(R.id.hide_ggk).getVisibility());

        serve(data("\"ggk_img\": \"http://browser-api.example/files/ggk/ad.png\"", "\"ggk_img\": \"\""));
        ImageView plain = (ImageView) startAndWaitForAd().findViewById(R.id.ggk_iv);
        assertEquals(View.VISIBLE, plain.getVisibility());
        assertEquals(R.drawable.main_bottom_ad, shadowOf(plain.getDrawable()).getCreatedFromResId());
    }

    private ActivityController<MainActivity> start() {
        // A launcher Intent, as the home screen sends; setup runs create through resume.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Starts the main page and waits for its version check, which decides the ad. */
    private MainActivity startAndWaitForAd() throws Exception {
        // The static is set back to "1" first so the wait only succeeds after this start's own
        // check sets "0".
        ThunderBirdBrowserApplication.versionStatus = "1";
        MainActivity main = start().get();
        assertTrue(idleUntil(() -> "0".equals(ThunderBirdBrowserApplication.versionStatus), 10000));
        return main;
    }

    private void waitForSeed() throws Exception {
        // old_to_new is set to 1 once the first-start seeding is done.
        assertTrue(idleUntil(() -> PreferenceUtil.getBrowserTag(app, "old_to_new") == 1, 10000));
    }

    /** Returns from the permission screen the main page opened, as the phone does. */
    private void answerPermissions(ActivityController<MainActivity> c, int result) {
        // The for-result Intent is taken from the activity's record, then the activity is paused,
        // stopped and restarted as on a real return before the result is delivered and it resumes.
        ShadowActivity.IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        c.pause().stop().restart();
        shadowOf(c.get()).receiveResult(asked.intent, result, null);
        c.resume();
    }

    /**
     * Fails the test if no update dialog appears within 10 seconds, then returns the first shown
     * one.
     */
    private Dialog waitForUpdateDialog() throws Exception {
        assertTrue(idleUntil(() -> shown(UpdateDialog.class) == 1, 10000));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateDialog) {
                return d;
            }
        }
        return null;
    }

    private static int shown(Class<?> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(d) ? 1 : 0;
        }
        return n;
    }

    /**
     * Measured at a fixed 1080 width and at most 1920 high, then laid out at the measured height
     * so the GridView creates its tile views.
     */
    private static GridView layOut(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.main_gv);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }

    /**
     * Fails the test when no shortcut has that title.
     */
    private MainCommandWebDb shortcut(String title) throws Exception {
        MainCommandWebDb web = db().selector(MainCommandWebDb.class).where("title", "=", title).findFirst();
        assertNotNull(web);
        return web;
    }

    /**
     * Entries in the server log are matched exactly as "METHOD /path", for example "GET
     * /v1/website/list".
     */
    private int count(String request) {
        int n = 0;
        for (String r : server.getRequests()) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }

    /** stubs/api-data.json with each pair of texts replaced. */
    private static String data(String... pairs) throws Exception {
        // pairs holds old and new text in turn; each old text must be present, so a stub edit that
        // drops it fails here instead of serving unchanged data, and every occurrence is replaced.
        String json = new String(Files.readAllBytes(Paths.get(DEFAULT_DATA)), StandardCharsets.UTF_8);
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(json.contains(pairs[i]));
            json = json.replace(pairs[i], pairs[i + 1]);
        }
        return json;
    }
}
