/*
 * Robolectric tests of the search page: typed keywords, addresses, server hot words, the saved
 * keyword history and its limit of five. Static helpers open the page, type and submit text, and
 * drain started intents down to the one for a given activity; SettingsTest reuses them. History is
 * read straight from the database in id order and compared with what the page shows and saves.
 * Reports to the test server arrive asynchronously, so those checks go through idleUntil.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.db.SearchHistoryBean;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.activity.SearchActivity;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {

    /**
     * Pops started intents until one targets cls, dropping any that do not match or have no
     * component; returns null once the queue is empty. Each call consumes what it pops, so later
     * calls only see later starts.
     */
    static Intent next(Activity from, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Builds the search page directly, without going through the home screen.
     */
    static SearchActivity openSearch() {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
    }

    /**
     * Types text, taps the search icon and returns the web_url extra of the WebActivity that was
     * started, or null if none was.
     */
    static String search(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_search_et)).setText(text);
        search.findViewById(R.id.search_search_iv).performClick();
        Intent web = next(search, WebActivity.class);
        return web == null ? null : web.getStringExtra("web_url");
    }

    /**
     * Saves one history row per keyword, in argument order.
     */
    private void save(String... keywords) throws Exception {
        for (String k : keywords) {
            SearchHistoryBean b = new SearchHistoryBean();
            b.setSearchHistory(k);
            db().save(b);
        }
    }

    private List<String> history() throws Exception {
        List<String> out = new ArrayList<>();
        // Ordered by id, which the tests expect to put the oldest saved keyword first.
        List<SearchHistoryBean> all = db().selector(SearchHistoryBean.class).orderBy("id").findAll();
        // A null result from findAll is treated as an empty history.
        for (SearchHistoryBean b : all == null ? new ArrayList<SearchHistoryBean>() : all) {
            out.add(b.getSearchHistory());
        }
        return out;
    }

    /**
     * A keyword is sent to the default engine percent-encoded as UTF-8, with & escaped to %26 so
     * it stays inside wd; the page closes, the keyword is saved once and reported to the server.
     */
    @Test
    public void keywordFromHomeSearchBarOpensEngineSearchKeepsAndReportsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_search_rlt).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main, SearchActivity.class)).setup().get();
        assertEquals("https://www.baidu.com/s?wd=%E5%A4%A9%E6%B0%94%26%E9%A2%84%E6%8A%A5", search(search, "天气&预报"));
        assertTrue(search.isFinishing());
        assertEquals(Arrays.asList("天气&预报"), history());
        assertTrue(idleUntil(() -> server.getSavedKeywords().contains("天气&预报"), 5000));
    }

    @Test
    public void addressOpensDirectlyWithHttpAddedWhenMissing() throws Exception {
        SearchActivity search = openSearch();
        assertEquals("http://news.example.cn/a.html", search(search, "news.example.cn/a.html"));
        assertEquals("www.example.com", search(search, "www.example.com"));
        // Addresses are not kept in the history, though both are still reported to the server.
        assertTrue(history().isEmpty());
        assertTrue(idleUntil(() -> server.getSavedKeywords().containsAll(Arrays.asList("news.example.cn/a.html", "www.example.com")), 5000));
    }

    /**
     * With an empty box the keyboard action only toasts and keeps the page open, while the search
     * icon closes it without opening a page or saving anything.
     */
    @Test
    public void emptyBoxToastsOnKeyboardSearchAndClosesOnIcon() throws Exception {
        SearchActivity search = openSearch();
        EditText et = search.findViewById(R.id.search_search_et);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        search.findViewById(R.id.search_search_iv).performClick();
        assertTrue(search.isFinishing());
        assertNull(next(search, WebActivity.class));
        assertTrue(history().isEmpty());
    }

    @Test
    public void hotWordsComeFromServerAndTapOpensTheirPage() throws Exception {
        SearchActivity search = openSearch();
        final TagFlowLayout flow = search.findViewById(R.id.search_search_flowlayout);
        // Hot words arrive from the server asynchronously, so the test waits for all ten tags to
        // be laid out.
        assertTrue(idleUntil(() -> flow.getChildCount() == 10, 5000));
        assertEquals("今日天气", ((TextView) flow.getChildAt(0)).getText().toString());
        assertEquals("热门漫画更新", ((TextView) flow.getChildAt(9)).getText().toString());
        // Tapping the second tag opens that word's own page rather than searching for it.
        flow.getChildAt(1).performClick();
        assertEquals("http://video.example/hot/2.html", next(search, WebActivity.class).getStringExtra("web_url"));
        assertTrue(search.isFinishing());

        // A hot word on the browser's own site only closes the page.
        SearchActivity own = openSearch();
        final TagFlowLayout flow2 = own.findViewById(R.id.search_search_flowlayout);
        assertTrue(idleUntil(() -> flow2.getChildCount() == 10, 5000));
        flow2.getChildAt(3).performClick();
        assertNull(next(own, WebActivity.class));
        assertTrue(own.isFinishing());
    }

    /**
     * The list shows the newest keyword first, so child 1 is the older saved one; searching it
     * again moves it to the end of the id order.
     */
    @Test
    public void historyRowSearchesAgainAndBecomesNewest() throws Exception {
        save("小说+漫画", "电影");
        SearchActivity search = openSearch();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_rlt).getVisibility());
        ListView lv = search.findViewById(R.id.search_history_lv);
        // A ListView creates no child rows until it is measured and laid out, so both are forced
        // before the rows are read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1000, 2000);
        TextView oldest = lv.getChildAt(1).findViewById(R.id.search_history_item_tv);
        assertEquals("小说+漫画", oldest.getText().toString());
        oldest.performClick();
        // The + is escaped to %2B so the engine does not read it as a space.
        assertEquals("https://www.baidu.com/s?wd=%E5%B0%8F%E8%AF%B4%2B%E6%BC%AB%E7%94%BB", next(search, WebActivity.class).getStringExtra("web_url"));
        assertTrue(search.isFinishing());
        // The re-searched keyword now sorts after the other one, so it was saved again with a
        // newer id.
        assertEquals(Arrays.asList("电影", "小说+漫画"), history());
    }

    @Test
    public void clearingEmptiesHistory() throws Exception {
        save("小说", "电影");
        SearchActivity search = openSearch();
        // The delete icon clears the stored history, hides the history block and toasts.
        search.findViewById(R.id.search_del_iv).performClick();
        assertTrue(history().isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.search_history_rlt).getVisibility());
        assertEquals("清除历史记录成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starting from five saved keywords, a sixth search drops the oldest (k1) so that only five
     * remain.
     */
    @Test
    public void keyboardSearchKeepsFiveNewestKeywords() throws Exception {
        save("k1", "k2", "k3", "k4", "k5");
        SearchActivity search = openSearch();
        EditText et = search.findViewById(R.id.search_search_et);
        et.setText("k6 #1");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The space becomes %20 and # becomes %23, so the # is not taken as a fragment.
        assertEquals("https://www.baidu.com/s?wd=k6%20%231", next(search, WebActivity.class).getStringExtra("web_url"));
        assertEquals(Arrays.asList("k2", "k3", "k4", "k5", "k6 #1"), history());
        assertTrue(idleUntil(() -> server.getSavedKeywords().contains("k6 #1"), 5000));
    }
}
