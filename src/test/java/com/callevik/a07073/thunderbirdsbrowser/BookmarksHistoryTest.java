/*
 * Drives the bookmark list, bookmark editor and history screens against rows saved straight into
 * cache.db through db(), then checks what each screen shows, which Intent it starts and what is
 * left in the tables. The rows are saved before each activity is built, and the first assertions
 * show the screen has read them during setup. The helpers build list rows without a real layout
 * pass and flatten the history's expandable list into one "date: titles" string per group, so a
 * whole grouping is compared with a single assertEquals. Later steps reuse one activity and its
 * ListView to check that edits and deletions show without building the screen again.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.db.BookmarkDb;
import com.callevik.a07073.thunderbirdsbrowser.db.WebHistoryEntity;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.bookmarks.BookmarksActivity;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.bookmarks.EditBookmarkActivity;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.history.HistoryActivity;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookmarksHistoryTest extends AppTestBase {

    /**
     * Each call saves one more row with an empty image URL; the list test saves old, mid, new in
     * that order and expects them back newest first.
     */
    private void bookmark(String title, String url) throws Exception {
        BookmarkDb b = new BookmarkDb();
        b.setTitle(title);
        b.setWebUrl(url);
        b.setImgUrl("");
        db().save(b);
    }

    /**
     * The hour is set on today's date before stepping back whole days, so minutes, seconds and
     * milliseconds stay those of the current moment; for example daysAgo(1, 20) is yesterday at 20
     * o'clock with now's minutes.
     */
    private long daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.getTimeInMillis();
    }

    private void visit(String title, long date) throws Exception {
        WebHistoryEntity h = new WebHistoryEntity();
        h.setTitle(title);
        h.setUrl("http://" + title + ".example/");
        h.setDate(date);
        db().save(h);
    }

    /**
     * populateItems makes the ListView create its child views from the adapter, so getChildAt(i)
     * is the row for position i; the tests call it again after each change to read rows bound to
     * the current data.
     */
    private View row(ListView lv, int i) {
        shadowOf(lv).populateItems();
        return lv.getChildAt(i);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals s exactly; the editor's save
     * button is reached by its label this way, and null comes back when no view matches.
     */
    private static View withText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Group and child views are built straight from the adapter rather than read from the laid-out
     * list, so collapsed groups are included; each entry is the group's date text, a colon, then
     * the child titles in adapter order, for example "<today>: t2 t1".
     */
    private List<String> groups(HistoryActivity a) {
        ExpandableListView elv = a.findViewById(R.id.history_list_elv);
        List<String> out = new ArrayList<>();
        for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
            View gv = elv.getExpandableListAdapter().getGroupView(g, true, null, elv);
            StringBuilder s = new StringBuilder(text(gv, R.id.history_group_date_tv)).append(":");
            for (int c = 0; c < elv.getExpandableListAdapter().getChildrenCount(g); c++) {
                View cv = elv.getExpandableListAdapter().getChildView(g, c, false, null, elv);
                s.append(" ").append(text(cv, R.id.history_item_title_tv));
            }
            out.add(s.toString());
        }
        return out;
    }

    /**
     * Uses the JVM default zone, the same one Calendar.getInstance uses in daysAgo, so the
     * expected headers fall on the same days as the seeded times.
     */
    private String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    @Test
    public void bookmarksListOpenEditSelectDelete() throws Exception {
        // Saved as old, mid, new; the list below has new at position 0 and old at position 2.
        bookmark("old", "http://old.example/");
        bookmark("mid", "http://mid.example/");
        bookmark("new", "http://new.example/");
        ActivityController<BookmarksActivity> c = Robolectric.buildActivity(BookmarksActivity.class).setup();
        BookmarksActivity a = c.get();
        ListView lv = a.findViewById(R.id.collection_lv);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("new", text(row(lv, 0), R.id.bookmark_item_title_tv));
        assertEquals("old", text(row(lv, 2), R.id.bookmark_item_title_tv));

        // Outside edit mode a row tap starts WebActivity with the bookmark's URL in "web_url" and
        // finishes the list, so a new list activity is built for the next steps.
        row(lv, 1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://mid.example/", open.getStringExtra("web_url"));
        assertTrue(a.isFinishing());

        c = Robolectric.buildActivity(BookmarksActivity.class).setup();
        a = c.get();
        lv = a.findViewById(R.id.collection_lv);
        // In edit mode the title shows the zero-picked text, the delete button appears, and a row
        // tap no longer starts anything.
        a.findViewById(R.id.bookmark_edit_iv).performClick();
        assertEquals("已选择0条", ((TextView) a.findViewById(R.id.bookmark_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.collection_del_btn).getVisibility());
        row(lv, 0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Robolectric only records the Intent the edit icon started, so the list is paused and
        // that Intent is replayed into a new EditBookmarkActivity by hand.
        row(lv, 1).findViewById(R.id.bookmark_list_item_edit_iv).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        c.pause();
        EditBookmarkActivity e = Robolectric.buildActivity(EditBookmarkActivity.class, edit).setup().get();
        TextView titleEt = e.findViewById(R.id.edit_bookmark_title_et);
        assertEquals("mid", titleEt.getText().toString());
        titleEt.setText("middle");
        ((TextView) e.findViewById(R.id.edit_bookmark_weburl_et)).setText("http://middle.example/");
        withText(e.getWindow().getDecorView(), "保存").performClick();
        assertTrue(e.isFinishing());
        // Resuming the list after the editor finishes must show the edited title and URL at the
        // same position, so the list picks up the saved change without being rebuilt.
        c.resume();
        assertEquals("middle", text(row(lv, 1), R.id.bookmark_item_title_tv));
        assertEquals("http://middle.example/", text(row(lv, 1), R.id.bookmark_item_url_tv));

        // Picks position 2 ("old"), then binds that same row view to position 0 as scrolling
        // would; the delete that follows still removes only "old", so the pick belongs to the
        // bookmark, not to the row view.
        View old = row(lv, 2);
        ((CheckBox) old.findViewById(R.id.bookmark_list_item_cb)).setChecked(true);
        // Scrolling binds the same row view to another bookmark; the pick stays.
        lv.getAdapter().getView(0, old, lv);
        a.findViewById(R.id.collection_del_btn).performClick();
        assertEquals(2, db().selector(BookmarkDb.class).count());
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("new", text(row(lv, 0), R.id.bookmark_item_title_tv));
        assertEquals("middle", text(row(lv, 1), R.id.bookmark_item_title_tv));

        // Select-all picks rows not drawn yet too.
        ((CheckBox) a.findViewById(R.id.bookmark_edit_cb)).setChecked(true);
        // Deleting everything leaves the table empty, shows the empty layout, hides the delete
        // button and puts back the plain title.
        a.findViewById(R.id.collection_del_btn).performClick();
        assertEquals(0, db().selector(BookmarkDb.class).count());
        assertEquals(View.VISIBLE, a.findViewById(R.id.collection_nothing_llt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.collection_del_btn).getVisibility());
        assertEquals("收藏夹", ((TextView) a.findViewById(R.id.bookmark_title_tv)).getText().toString());
    }

    @Test
    public void bookmarkEditRejectsEmptyFieldsAndDeleteNeedsSelection() throws Exception {
        // With nothing picked, delete only shows a toast; the first back press leaves edit mode
        // and hides the delete button without finishing, and only the second one finishes.
        bookmark("a", "http://a.example/");
        BookmarksActivity a = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        a.findViewById(R.id.bookmark_edit_iv).performClick();
        a.findViewById(R.id.collection_del_btn).performClick();
        assertEquals("请选择需要删除的收藏", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bookmark_back_iv).performClick();
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.collection_del_btn).getVisibility());
        a.findViewById(R.id.bookmark_back_iv).performClick();
        assertTrue(a.isFinishing());

        // The editor is built from a hand-made Intent carrying the row's id plus title and webUrl
        // extras.
        Intent edit = new Intent().putExtra("id", db().findFirst(BookmarkDb.class).getId())
                .putExtra("title", "a").putExtra("webUrl", "http://a.example/");
        EditBookmarkActivity e = Robolectric.buildActivity(EditBookmarkActivity.class, edit).setup().get();
        // The save button is looked up once and clicked twice: an empty title and then an empty
        // URL each give their own toast, the editor stays open and the stored title is still "a".
        View save = withText(e.getWindow().getDecorView(), "保存");
        ((TextView) e.findViewById(R.id.edit_bookmark_title_et)).setText("");
        save.performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        ((TextView) e.findViewById(R.id.edit_bookmark_title_et)).setText("b");
        ((TextView) e.findViewById(R.id.edit_bookmark_weburl_et)).setText("");
        save.performClick();
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        assertEquals("a", db().findFirst(BookmarkDb.class).getTitle());

        // With the table emptied first, a new list shows its empty layout straight away.
        db().delete(BookmarkDb.class);
        a = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.collection_nothing_llt).getVisibility());
    }

    @Test
    public void historyGroupsByDayOpensAndClears() throws Exception {
        // Five visits over three days; the expected groups run newest day first and, inside a day,
        // newest visit first, so today's hours 0 and 1 come out as "t2 t1".
        long oldest = daysAgo(3, 9), yesterday1 = daysAgo(1, 8), yesterday2 = daysAgo(1, 20);
        long today1 = daysAgo(0, 0), today2 = daysAgo(0, 1);
        visit("o", oldest);
        visit("y1", yesterday1);
        visit("y2", yesterday2);
        visit("t1", today1);
        visit("t2", today2);
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        List<String> expected = new ArrayList<>();
        expected.add(day(today1) + ": t2 t1");
        expected.add(day(yesterday1) + ": y2 y1");
        expected.add(day(oldest) + ": o");
        assertEquals(expected, groups(a));

        ExpandableListView elv = a.findViewById(R.id.history_list_elv);
        // Group 1 is yesterday and child 0 its later visit, y2, whose URL the started WebActivity
        // receives.
        elv.getExpandableListAdapter().getChildView(1, 0, false, null, elv).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://y2.example/", open.getStringExtra("web_url"));

        // The delete icon opens a confirm dialog; cancel closes it and keeps all five rows, while
        // sure clears the table, hides the list and shows the empty layout.
        a.findViewById(R.id.history_del_iv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.clear_dialog_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals(5, db().selector(WebHistoryEntity.class).count());
        assertEquals(View.GONE, a.findViewById(R.id.history_nothing_llt).getVisibility());

        a.findViewById(R.id.history_del_iv).performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.clear_dialog_sure).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, db().selector(WebHistoryEntity.class).count());
        assertEquals(View.GONE, elv.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_nothing_llt).getVisibility());
    }

    @Test
    public void historyGroupingWithoutTodayOrOnlyToday() throws Exception {
        // With no visit today, the first group is yesterday; "c" is one second after "b", so it is
        // listed first within that day.
        long older = daysAgo(5, 10), yesterday = daysAgo(1, 10);
        visit("a", older);
        visit("b", yesterday);
        visit("c", yesterday + 1000);
        List<String> expected = new ArrayList<>();
        expected.add(day(yesterday) + ": c b");
        expected.add(day(older) + ": a");
        assertEquals(expected, groups(Robolectric.buildActivity(HistoryActivity.class).setup().get()));

        db().delete(WebHistoryEntity.class);
        // Visits one millisecond apart at the current time form a single today group, newer first.
        long now = System.currentTimeMillis();
        visit("d", now - 1);
        visit("e", now);
        expected.clear();
        expected.add(day(now) + ": e d");
        assertEquals(expected, groups(Robolectric.buildActivity(HistoryActivity.class).setup().get()));

        db().delete(WebHistoryEntity.class);
        // An empty history table shows the empty layout.
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.history_nothing_llt).getVisibility());
    }
}
