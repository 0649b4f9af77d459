/*
 * Exercises the page download path: the WebView's download listener on a WebActivity is fired by
 * hand, the offer dialog is read and confirmed, OkDownload fetches the file through an ApiServer
 * acting as the proxy, and DownloadActivity then lists, filters and deletes the tasks. Test files
 * are made in a temporary folder at a fixed length and served by a second ApiServer that replaces
 * the base class's as proxy. download waits by running the main looper until the task's Progress
 * reports finish or error, so OkDownload callbacks posted there get to run.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.popupmenu.download.DownloadActivity;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs both before and after every test, so a task left behind by a failed test cannot leak
     * into the next one.
     */
    @Before
    @After
    public void noTasks() {
        // OkDownload is a static singleton that outlives tests.
        OkDownload.getInstance().getTaskMap().clear();
    }

    /**
     * The page URL only has to reach the activity; downloads are started by calling its listener
     * directly, not by loading a page.
     */
    private WebActivity web() {
        Intent i = new Intent().putExtra("web_url", "http://dl.example/page.html");
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    /**
     * Robolectric's WebView shadow keeps the listener the activity registered, so the test can
     * fire it directly.
     */
    private DownloadListener pageDownloads(WebActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_webview)).getDownloadListener();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView creates children only during layout, so each call measures and lays it out at
     * 480x800 before reading child i; a call whose result is ignored just makes sure rows are
     * bound.
     */
    private View row(DownloadActivity d, int list, int i) {
        RecyclerView rv = d.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.getChildAt(i);
    }

    private Dialog offer(WebActivity a, String url) {
        // No content disposition is given, so the name comes from the URL; 1572864 bytes is 1.5 ×
        // 1048576, shown in the dialog as 1.5M.
        pageDownloads(a).onDownloadStart(url, "ua", null, "application/vnd.android.package-archive", 1572864);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * OkDownload keys tasks by URL, so the Progress is taken from the task map right after the
     * confirm click; the test fails if it has neither finished nor failed within 10 seconds.
     */
    private Progress download(WebActivity a, final String url) throws Exception {
        offer(a, url).findViewById(R.id.download_download_btn).performClick();
        final Progress p = OkDownload.getInstance().getTaskMap().get(url).progress;
        assertTrue(idleUntil(() -> p.status == Progress.FINISH || p.status == Progress.ERROR, 10000));
        return p;
    }

    @Test
    public void pageDownloadFinishesAndIsDeleted() throws Exception {
        // setLength sets each file to 1.5 MB without writing data, which is all the size checks
        // need.
        File dir = tmp.newFolder();
        for (String name : new String[] {"game.apk", "tool.apk"}) {
            RandomAccessFile f = new RandomAccessFile(new File(dir, name), "rw");
            f.setLength(1572864);
            f.close();
        }
        ApiServer files = new ApiServer(DEFAULT_DATA, dir);
        files.start();
        files.useAsProxy();
        try {
            WebActivity a = web();
            Dialog dialog = offer(a, "http://dl.example/files/game.apk");
            assertTrue(dialog.isShowing());
            // The offer dialog shows the name taken from the URL and the size from the given
            // length.
            assertEquals("名称：game.apk", text(dialog.getWindow().getDecorView(), R.id.download_name_tv));
            assertEquals("大小：1.5M", text(dialog.getWindow().getDecorView(), R.id.download_size_tv));
            File game = new File(download(a, "http://dl.example/files/game.apk").filePath);
            assertTrue(ShadowToast.showedToast("已添加至下载列表"));
            assertFalse(dialog.isShowing());
            File tool = new File(download(a, "http://dl.example/files/tool.apk").filePath);
            // The request log proves the file came from this server, and the saved copy has the
            // full length.
            assertTrue(files.getRequests().contains("GET /files/game.apk"));
            assertEquals(1572864, game.length());

            // The page menu opens a popup whose menu_tag_ib button starts DownloadActivity; the
            // recorded Intent is replayed to build it.
            a.findViewById(R.id.web_web_menu_rll).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.menu_tag_ib).performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(DownloadActivity.class.getName(), open.getComponent().getClassName());
            ActivityController<DownloadActivity> dc = Robolectric.buildActivity(DownloadActivity.class, open).setup();
            DownloadActivity d = dc.get();
            // The screen opens on the in-progress list, which is empty because both downloads have
            // finished.
            assertEquals(View.VISIBLE, d.findViewById(R.id.download_nothing_llt).getVisibility());
            assertEquals("没有下载中内容~", text(d.getWindow().getDecorView(), R.id.download_nothing_tv));

            // The finished tab lists both files, game first, with the size as done/total in MB to
            // two decimals.
            d.findViewById(R.id.download_finish_tv).performClick();
            assertEquals(View.GONE, d.findViewById(R.id.download_nothing_llt).getVisibility());
            View first = row(d, R.id.recyclerView_finish, 0);
            assertEquals("game.apk", text(first, R.id.download_item_name_tv));
            assertEquals("已完成", text(first, R.id.download_item_status_tv));
            assertEquals("1.50MB/1.50MB", text(first, R.id.download_item_size_tv));
            assertEquals("tool.apk", text(row(d, R.id.recyclerView_finish, 1), R.id.download_item_name_tv));

            d.findViewById(R.id.download_edit_iv).performClick();
            first = row(d, R.id.recyclerView_finish, 0);
            assertEquals(View.VISIBLE, first.findViewById(R.id.download_item_cb).getVisibility());
            ((CheckBox) first.findViewById(R.id.download_item_cb)).setChecked(true);
            // Deleting the picked row removes game.apk from disk and leaves tool.apk, now the
            // first row.
            d.findViewById(R.id.download_del_btn).performClick();
            assertFalse(game.exists());
            assertTrue(tool.exists());
            assertEquals("tool.apk", text(row(d, R.id.recyclerView_finish, 0), R.id.download_item_name_tv));

            // Picked, then left with the system back key: the next visit starts with no pick.
            ((CheckBox) row(d, R.id.recyclerView_finish, 0).findViewById(R.id.download_item_cb)).setChecked(true);
            // After leaving and coming back, a delete with no new pick keeps tool.apk.
            d.onBackPressed();
            dc.pause().stop().destroy();
            d = Robolectric.buildActivity(DownloadActivity.class, open).setup().get();
            d.findViewById(R.id.download_finish_tv).performClick();
            d.findViewById(R.id.download_edit_iv).performClick();
            assertEquals(View.VISIBLE, row(d, R.id.recyclerView_finish, 0).findViewById(R.id.download_item_cb).getVisibility());
            d.findViewById(R.id.download_del_btn).performClick();
            assertTrue(tool.exists());

            ((CheckBox) d.findViewById(R.id.download_edit_cb)).setChecked(true);
            // Select-all and delete remove the last file, empty OkDownload's task map, hide the
            // delete button and leave the finished tab showing its empty text.
            row(d, R.id.recyclerView_finish, 0);
            d.findViewById(R.id.download_del_btn).performClick();
            assertFalse(tool.exists());
            assertTrue(OkDownload.getInstance().getTaskMap().isEmpty());
            assertEquals(View.GONE, d.findViewById(R.id.download_del_btn).getVisibility());
            d.findViewById(R.id.download_finish_tv).performClick();
            assertEquals(View.VISIBLE, d.findViewById(R.id.download_nothing_llt).getVisibility());
            assertEquals("没有已完成内容~", text(d.getWindow().getDecorView(), R.id.download_nothing_tv));
        } finally {
            files.stop();
        }
    }

    @Test
    public void downloadNameAndSizeRules() throws Exception {
        WebActivity a = web();
        // The URL has no file name, so the name comes from the disposition; 1500000 / 1048576 ≈
        // 1.4305, shown as 1.43M.
        pageDownloads(a).onDownloadStart("http://dl.example/get?id=7", "ua", "attachment; filename=tool.apk",
                "application/octet-stream", 1500000);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("名称：tool.apk", text(dialog, R.id.download_name_tv));
        assertEquals("大小：1.43M", text(dialog, R.id.download_size_tv));

        // The same dialog view is read again, so this offer updates it: a length of -1 shows as
        // 0.0M and the name shows the unknown-name text, although the disposition gives a.zip.
        pageDownloads(a).onDownloadStart("http://dl.example/get?id=8", "ua", "attachment; filename=a.zip",
                "application/zip", -1);
        assertEquals("名称：未知名称", text(dialog, R.id.download_name_tv));
        assertEquals("大小：0.0M", text(dialog, R.id.download_size_tv));
        // Cancel closes the dialog without adding any task.
        ShadowDialog.getLatestDialog().findViewById(R.id.download_cancel_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(OkDownload.getInstance().getTaskMap().isEmpty());

        // stubs/files has no missing.apk, so the task ends in ERROR; a DownloadActivity built
        // without an Intent shows it in its main list with the error status.
        assertEquals(Progress.ERROR, download(a, "http://dl.example/files/missing.apk").status);
        DownloadActivity d = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(View.GONE, d.findViewById(R.id.download_nothing_llt).getVisibility());
        View failed = row(d, R.id.recyclerView, 0);
        assertEquals("missing.apk", text(failed, R.id.download_item_name_tv));
        assertEquals("出错", text(failed, R.id.download_item_status_tv));
    }
}
