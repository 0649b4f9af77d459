/*
 * Robolectric tests of the window switcher popup on the main and web pages, and of some page menu
 * items. Windows are WindowDb rows, and the static windowId marks the current one; tests seed
 * rows, start an activity, click rows or buttons, then check the rows, which row has the marked
 * background, windowId, and the window count shown. They reuse WebActivityTest's helpers and its
 * shadow, so page titles come from finishPage.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.db.WebHistoryEntity;
import com.callevik.a07073.thunderbirdsbrowser.db.WindowDb;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.history.HistoryActivity;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.callevik.a07073.thunderbirdsbrowser.utils.SPUtils;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.callevik.a07073.thunderbirdsbrowser.WebActivityTest.A;
import static com.callevik.a07073.thunderbirdsbrowser.WebActivityTest.finishPage;
import static com.callevik.a07073.thunderbirdsbrowser.WebActivityTest.iconOf;
import static com.callevik.a07073.thunderbirdsbrowser.WebActivityTest.latestPopup;
import static com.callevik.a07073.thunderbirdsbrowser.WebActivityTest.open;
import static com.callevik.a07073.thunderbirdsbrowser.WebActivityTest.text;
import static com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication.windowId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = WebActivityTest.TitledWebView.class)
public class WindowsMenuTest extends AppTestBase {

    @Before
    public void noTitle() {
        // The shadow's title is static and shared with WebActivityTest, so it is cleared before
        // each test here too.
        WebActivityTest.TitledWebView.title = null;
    }

    /** Windows saved by an earlier run; the first one is current. */
    private List<WindowDb> windows(String... urls) throws Exception {
        // Rows whose address is the home marker get one title and the rest another; windowId is
        // set to the first row read back, and rows are returned as read, with their ids filled.
        for (String url : urls) {
            WindowDb window = new WindowDb();
            window.setWebUrl(url);
            window.setTitle(url.equals("主页") ? "先锋浏览器" : "新闻A");
            db().save(window);
        }
        windowId = all().get(0).getId();
        return all();
    }

    private List<WindowDb> all() throws Exception {
        return db().selector(WindowDb.class).findAll();
    }

    /** MainActivity on a later start: permissions granted, first-run work done. */
    private ActivityController<MainActivity> startMain() {
        shadowOf(getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        // Set before the activity is built, because setup runs onCreate at once.
        PreferenceUtil.setBrowserIntTag(getApplication(), "old_to_new", 1);
        SPUtils.put(getApplication(), "isFirst", true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The window list laid out, so its rows are bound. */
    private RecyclerView rows(PopupWindow list) {
        RecyclerView rcv = (RecyclerView) list.getContentView().findViewById(R.id.window_rcv);
        // Measuring at 1080 wide and at most 1920 tall, then laying out, makes the RecyclerView
        // create and bind its row views so getChildAt can return them.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rcv.layout(0, 0, 1080, rcv.getMeasuredHeight());
        return rcv;
    }

    private View row(PopupWindow list, int i) {
        return rows(list).getChildAt(i);
    }

    private boolean marked(PopupWindow list, int i) {
        View bg = row(list, i).findViewById(R.id.window_item_rlt);
        // The current window's row is recognised by its background's resource id.
        return shadowOf(bg.getBackground()).getCreatedFromResId() == R.drawable.window_item_check_bg;
    }

    private Intent started(Activity activity, Class<?> expected) {
        // Takes the next started intent off the queue and checks its target class; with none
        // started this throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mainPageWindowsAddSwitchAndClearAll() throws Exception {
        // Two windows with the first current: the count reads 2 and only row 0 is marked.
        List<WindowDb> saved = windows("主页", A);
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        View windowsBtn = main.findViewById(R.id.browser_webview_home_rll);
        assertEquals("2", text(main, R.id.window_num_btn));
        windowsBtn.performClick();
        PopupWindow list = latestPopup();
        assertEquals(2, rows(list).getChildCount());
        assertTrue(marked(list, 0));
        assertFalse(marked(list, 1));

        // Add closes the popup, saves a third row, makes it current and restarts MainActivity;
        // delivering that intent updates the count to 3.
        list.getContentView().findViewById(R.id.window_view_add_tv).performClick();
        assertFalse(list.isShowing());
        assertEquals(all().get(2).getId(), windowId);
        controller.pause().newIntent(started(main, MainActivity.class)).resume();
        assertEquals("3", text(main, R.id.window_num_btn));

        windowsBtn.performClick();
        // The same popup instance is reused when the switcher reopens.
        assertTrue(marked(list, 2));
        assertFalse(marked(list, 0));
        // A row with a web address starts WebActivity with it and becomes current; the home row
        // restarts MainActivity instead.
        row(list, 1).performClick();
        assertEquals(A, started(main, WebActivity.class).getStringExtra("web_url"));
        assertEquals(saved.get(1).getId(), windowId);

        windowsBtn.performClick();
        row(list, 0).performClick();
        started(main, MainActivity.class);
        assertEquals(saved.get(0).getId(), windowId);

        windowsBtn.performClick();
        // Clear all leaves one home row, which becomes current; the count reads 1 after the
        // restart intent arrives.
        list.getContentView().findViewById(R.id.window_view_clear_tv).performClick();
        assertEquals(1, all().size());
        assertEquals("主页", all().get(0).getWebUrl());
        assertEquals(all().get(0).getId(), windowId);
        controller.pause().newIntent(started(main, MainActivity.class)).resume();
        assertEquals("1", text(main, R.id.window_num_btn));
    }

    @Test
    public void webPageWindowsRecordPageAndDeleteCurrentAndLast() throws Exception {
        // Two home windows with the second current; finishing A stores A and its title in that
        // second row.
        List<WindowDb> saved = windows("主页", "主页");
        windowId = saved.get(1).getId();
        WebActivity web = open(A);
        finishPage(web, "新闻A");
        assertEquals("2", text(web, R.id.web_window_num_btn));
        web.findViewById(R.id.web_browser_webview_home_rll).performClick();
        PopupWindow list = latestPopup();
        assertEquals(A, text(row(list, 1), R.id.window_item_url_tv));
        assertEquals("新闻A", text(row(list, 1), R.id.window_item_title_tv));
        assertTrue(marked(list, 1));
        assertFalse(marked(list, 0));

        // Deleting the current row hands current to the remaining row and the count drops to 1.
        row(list, 1).findViewById(R.id.window_item_del_iv).performClick();
        assertEquals(saved.get(0).getId(), windowId);
        assertEquals("1", text(web, R.id.web_window_num_btn));
        assertEquals(1, rows(list).getChildCount());
        assertTrue(marked(list, 0));

        // Deleting the last row leaves one home row as current, closes the popup and starts
        // MainActivity.
        row(list, 0).findViewById(R.id.window_item_del_iv).performClick();
        assertEquals(1, all().size());
        assertEquals("主页", all().get(0).getWebUrl());
        assertEquals(all().get(0).getId(), windowId);
        assertFalse(list.isShowing());
        started(web, MainActivity.class);
    }

    @Test
    public void firstStartSwitcherRecordsPageInHomeWindow() throws Exception {
        // Started without permissions or preferences; waits up to 10000 ms for the "old_to_new"
        // tag to become 1, then the page is recorded in the single window.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(idleUntil(() -> PreferenceUtil.getBrowserTag(getApplication(), "old_to_new") == 1, 10000));
        WebActivity web = open(A);
        finishPage(web, "新闻A");
        web.findViewById(R.id.web_browser_webview_home_rll).performClick();
        PopupWindow list = latestPopup();
        assertEquals(1, rows(list).getChildCount());
        assertEquals("新闻A", text(row(list, 0), R.id.window_item_title_tv));
        assertTrue(marked(list, 0));
    }

    @Test
    public void switcherSavesMissingCurrentWindowAsNewHomeWindow() throws Exception {
        // The current window's row is removed before start; opening the switcher appends a new
        // home row at index 1, marks it and makes it current.
        windows("主页", A);
        // Closed in a run that ended before window_id was saved.
        db().deleteById(WindowDb.class, windowId);
        startMain().get().findViewById(R.id.browser_webview_home_rll).performClick();
        PopupWindow list = latestPopup();
        assertEquals(2, rows(list).getChildCount());
        assertEquals("主页", all().get(1).getWebUrl());
        assertEquals(all().get(1).getId(), windowId);
        assertTrue(marked(list, 1));
    }

    @Test
    public void deletingFirstCurrentWindowHandsOverToNextAndOthersKeepCurrent() throws Exception {
        // Three home windows with the first current: deleting row 0 passes current to the next
        // row; deleting a row that is not current leaves current unchanged.
        List<WindowDb> saved = windows("主页", "主页", "主页");
        MainActivity main = startMain().get();
        main.findViewById(R.id.browser_webview_home_rll).performClick();
        PopupWindow list = latestPopup();
        row(list, 0).findViewById(R.id.window_item_del_iv).performClick();
        assertEquals(saved.get(1).getId(), windowId);
        assertEquals("2", text(main, R.id.window_num_btn));
        row(list, 1).findViewById(R.id.window_item_del_iv).performClick();
        assertEquals(saved.get(1).getId(), windowId);
        assertEquals(1, all().size());
        assertTrue(marked(list, 0));
    }

    @Test
    public void mainPageMenuDisablesAddBookmarkAndRefresh() throws Exception {
        windows("主页");
        MainActivity main = startMain().get();
        main.findViewById(R.id.web_menu_rll).performClick();
        View menu = latestPopup().getContentView();
        int grey = main.getResources().getColor(R.color.can_not_click_color);
        // Each pair is a menu item id and the disabled icon it must show, along with grey text and
        // no clicks.
        int[][] disabled = {{R.id.menu_history_ib, R.drawable.pop_cannt_addbookmark_icon},
                {R.id.menu_setting_ib, R.drawable.pop_cannt_refresh_icon}};
        for (int[] item : disabled) {
            TextView view = (TextView) menu.findViewById(item[0]);
            assertFalse(view.isClickable());
            assertEquals(grey, view.getCurrentTextColor());
            assertEquals(item[1], iconOf(view));
        }
        // The item with this id stays clickable and opens HistoryActivity.
        View history = menu.findViewById(R.id.menu_refresh_ib);
        assertTrue(history.isClickable());
        history.performClick();
        started(main, HistoryActivity.class);
    }

    @Test
    public void noHistoryItemTogglesIconAndSetting() throws Exception {
        WebActivity web = open(A);
        View menuBtn = web.findViewById(R.id.web_web_menu_rll);
        menuBtn.performClick();
        PopupWindow menu = latestPopup();
        // This item toggles "is_no_history" and closes the menu: while set, a finished page saves
        // no history row; once cleared, the next one saves one.
        View noHistory = menu.getContentView().findViewById(R.id.menu_add_bookmark_ib);
        assertEquals(R.drawable.pop_no_history_icon, iconOf(noHistory));
        noHistory.performClick();
        assertFalse(menu.isShowing());
        assertTrue(PreferenceUtil.getBoolean(web, "is_no_history"));
        finishPage(web, "新闻A");
        assertEquals(0, db().selector(WebHistoryEntity.class).count());

        menuBtn.performClick();
        assertEquals(R.drawable.pop_no_history_check_icon, iconOf(noHistory));
        noHistory.performClick();
        assertFalse(PreferenceUtil.getBoolean(web, "is_no_history"));
        finishPage(web, "新闻A");
        assertEquals(1, db().selector(WebHistoryEntity.class).count());
    }
}
