/*
 * Robolectric tests of the shortcut editor: sites are chosen in a grid, removed or reordered in a
 * top RecyclerView, and saved as MainCommandWebDb rows that the main page shows in id order. Rows
 * are found by their title text in on-screen order, sorted by top then left. frame idles the main
 * looper for 500 ms so layout and animations finish, and drag synthesizes a long press and move.
 * The main test runs MainActivity and WebSelectedActivity side by side, pausing one while the
 * other is used.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.db.MainCommandWebDb;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.activity.WebSelectedActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.ex.DbException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class WebSelectedActivityTest extends AppTestBase {
    /**
     * Id of the title text in rows of the top chosen list.
     */
    private static final int TOP = R.id.web_select_gv_item_title_top;

    @Test
    public void editShortcutsSavesOrderShownOnMainPage() throws Exception {
        // An 11th site, so an add button is still shown once ten are chosen.
        serve(new String(Files.readAllBytes(Paths.get(DEFAULT_DATA)), StandardCharsets.UTF_8).replace("\"websites\": [",
                "\"websites\": [{\"website_id\": \"11\", \"name\": \"阅读\", \"img\": \"\", \"url\": \"http://read.example/\","
                + " \"num\": \"11\", \"is_init\": \"0\"},"));
        // Permissions are granted before setup, so MainActivity starts with them already held.
        shadowOf(getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls for up to 10000 ms until the saved titles include the trailing add entry.
        assertTrue(idleUntil(() -> titles().contains("添加"), 10000));
        main.pause().resume();
        AdapterView<?> mainGv = (AdapterView<?>) main.get().findViewById(R.id.main_gv);
        frame();
        // Six default shortcuts then the add entry.
        assertEquals(Arrays.asList("网址大全", "小说", "视频", "漫画", "新闻", "游戏", "添加"), shown(mainGv, R.id.main_gv_item_tv));
        child(mainGv, R.id.main_gv_item_tv, "添加").performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebSelectedActivity.class.getName(), started.getComponent().getClassName());
        main.pause();

        ActivityController<WebSelectedActivity> ws = Robolectric.buildActivity(WebSelectedActivity.class, started).setup();
        WebSelectedActivity a = ws.get();
        final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.web_select_gv);
        RecyclerView top = (RecyclerView) a.findViewById(R.id.web_select_drv);
        assertTrue(idleUntil(() -> grid.getAdapter() != null, 10000));
        frame();
        // All 11 sites appear in the grid, the added one included.
        assertEquals(11, shown(grid, R.id.web_select_gv_item_title).size());
        assertEquals(Arrays.asList("网址大全", "小说", "视频", "漫画", "新闻", "游戏"), shown(top, TOP));

        a.findViewById(R.id.web_select_edit_iv).performClick();
        frame();
        // Choosing four more on top of the six defaults brings the total to ten; each add button
        // is visible until its site is chosen.
        for (String name : new String[] {"购物", "音乐", "天气", "体育"}) {
            assertEquals(View.VISIBLE, addButton(grid, name).getVisibility());
            addButton(grid, name).performClick();
            frame();
        }
        // An already chosen site shows no add button.
        assertEquals(View.GONE, addButton(grid, "网址大全").getVisibility());
        // An eleventh choice is refused with a toast and the top list stays at ten.
        addButton(grid, "阅读").performClick();
        assertEquals("最多选择10个快捷网址！", ShadowToast.getTextOfLatestToast());
        assertEquals(10, top.getAdapter().getItemCount());

        delete(top, "漫画");
        frame();
        // After removing one row, dragging the first row onto the third moves it to index 2 and
        // shifts the two rows between up by one, giving the order below.
        drag(top, child(top, TOP, "网址大全"), child(top, TOP, "视频"));
        List<String> order = Arrays.asList("小说", "视频", "网址大全", "新闻", "游戏", "购物", "音乐", "天气", "体育");
        assertEquals(order, shown(top, TOP));

        // A second tap on the edit icon ends editing and saves; the rows read back in id order are
        // the nine choices plus the add entry.
        a.findViewById(R.id.web_select_edit_iv).performClick();
        List<String> saved = new ArrayList<>(order);
        saved.add("添加");
        assertEquals(saved, titles());
        ws.pause().stop().destroy();
        main.resume();
        frame();
        List<String> onMain = new ArrayList<>();
        // Each position is read through the adapter rather than the laid-out children, so every
        // item is counted, including any not on screen.
        for (int i = 0; i < mainGv.getCount(); i++) {
            onMain.add(((TextView) mainGv.getAdapter().getView(i, null, mainGv).findViewById(R.id.main_gv_item_tv)).getText().toString());
        }
        assertEquals(saved, onMain);
    }

    @Test
    public void hintShownWhileNothingChosen() throws Exception {
        // Started without an intent. With nothing chosen the hint shows, the top list is hidden,
        // and add buttons stay hidden outside edit mode.
        WebSelectedActivity a = Robolectric.buildActivity(WebSelectedActivity.class).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.web_select_gv);
        RecyclerView top = (RecyclerView) a.findViewById(R.id.web_select_drv);
        View hint = a.findViewById(R.id.web_select_no_select_llt);
        assertTrue(idleUntil(() -> grid.getAdapter() != null, 10000));
        frame();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, addButton(grid, "小说").getVisibility());

        a.findViewById(R.id.web_select_edit_iv).performClick();
        frame();
        // Choosing one site swaps the hint for the list; deleting it swaps them back and shows its
        // add button again.
        addButton(grid, "小说").performClick();
        frame();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.GONE, addButton(grid, "小说").getVisibility());
        delete(top, "小说");
        frame();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, addButton(grid, "小说").getVisibility());

        a.findViewById(R.id.web_select_edit_iv).performClick();
        // Saving an empty choice leaves only the add entry row.
        assertEquals(Arrays.asList("添加"), titles());
    }

    private static void delete(ViewGroup top, String name) {
        child(top, TOP, name).findViewById(R.id.web_select_gv_item_add_iv_top).performClick();
    }

    private static View addButton(ViewGroup grid, String name) {
        return child(grid, R.id.web_select_gv_item_title, name).findViewById(R.id.web_select_gv_item_add_iv);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        try {
            // Reads titles in id order; while no table exists yet the empty list is returned, so
            // idleUntil can poll before the first save.
            for (MainCommandWebDb row : db().selector(MainCommandWebDb.class).orderBy("id").findAll()) {
                titles.add(row.getTitle());
            }
        } catch (NullPointerException | DbException e) {
            // no table yet
        }
        return titles;
    }

    /** Lets the views lay out and animations run. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The rows by title, in the order they stand on screen. */
    private static Map<String, View> rows(ViewGroup list, int titleId) {
        // Only attached children are included.
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            views.add(list.getChildAt(i));
        }
        // Top then left gives reading order for both the grid and the vertical list.
        views.sort(Comparator.comparingInt(View::getTop).thenComparingInt(View::getLeft));
        Map<String, View> rows = new LinkedHashMap<>();
        for (View v : views) {
            // On a duplicate title the later view replaces the earlier one, but the title keeps
            // its first position in the map's order.
            rows.put(((TextView) v.findViewById(titleId)).getText().toString(), v);
        }
        return rows;
    }

    private static List<String> shown(ViewGroup list, int titleId) {
        return new ArrayList<>(rows(list, titleId).keySet());
    }

    private static View child(ViewGroup list, int titleId, String title) {
        return rows(list, titleId).get(title);
    }

    /** Long-presses row from, moves it in steps onto row to, and lets go. */
    private static void drag(RecyclerView rv, View from, View to) {
        // Starts at the centre of from and ends three quarters across to, vertically centred.
        float x0 = from.getLeft() + from.getWidth() / 2f, y0 = from.getTop() + from.getHeight() / 2f;
        float x1 = to.getLeft() + to.getWidth() * 0.75f, y1 = to.getTop() + to.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Holding for 1000 ms after the down event lets the long press fire before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Ten moves each add a tenth of the distance, so i = 5 puts the pointer halfway, with 50
        // ms idles between them.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        frame();
    }
}
