/*
 * Loads every stored browsing-history row from an xUtils database at a fixed external-storage
 * path. It groups the rows into runs of the same calendar day and shows them in an expandable list
 * with every group expanded. onCreate must call initDatabase before initView, because initView
 * reads the historyList it fills. The delete icon opens a confirmation dialog. On confirm, every
 * history row is deleted and the list is swapped for the empty view.
 */
package com.callevik.a07073.thunderbirdsbrowser.popupmenu.history;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.db.WebHistoryEntity;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.adapter.HistoryExpandableListViewAdapter;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.ClearHistoryDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class HistoryActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Opened in onCreate from daoConfig and reused by the clear-history dialog.
     */
    private DbManager db;
    private List<WebHistoryEntity> historyList;

    private ExpandableListView historyElv;
    private ImageView backIv,delIv;//返回和删除历史记录的按钮
    private LinearLayout nothingLlt;
    /**
     * Holds the yyyy-MM-dd day of the group being built. It starts as today, so rows from today
     * join the first group directly.
     */
    private String dateCache;//日期缓存
    /**
     * The database lives at a fixed path on external storage, at version 1, with an upgrade
     * listener that does nothing. Write-ahead logging is turned on each time the database opens.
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        db = x.getDb(daoConfig);
        initDatabase();
        initView();
    }

    private void initDatabase() {
        try {
            // If the query throws, historyList stays null and initView shows the empty view.
            historyList = db.selector(WebHistoryEntity.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    private String getDate(long time){
        // Uses the device's default locale and time zone, so the day boundaries follow the device
        // clock's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.history_back_iv);
        delIv = (ImageView) findViewById(R.id.history_del_iv);
        nothingLlt = (LinearLayout) findViewById(R.id.history_nothing_llt);
        historyElv = (ExpandableListView) findViewById(R.id.history_list_elv);
        backIv.setOnClickListener(this);
        delIv.setOnClickListener(this);
        //        赋值日期缓存为当前时间
        dateCache = getDate(System.currentTimeMillis());
        List<WebHistoryEntity> listCache = new ArrayList<WebHistoryEntity>();
        List<List<WebHistoryEntity>> listFinal = new ArrayList<List<WebHistoryEntity>>();
        List<String> dates = new ArrayList<String>();
        if (historyList!=null && historyList.size()!=0) {
            // Reverses the list in place, so grouping walks the rows in the opposite order to the
            // query's result.
            Collections.reverse(historyList);
            for (int i = 0; i < historyList.size(); i++) {
                long timeTemp = historyList.get(i).getDate();
                // Example with days T, T, Y where T is today: row 0 joins the starting group
                // giving [T]; row 1 gives [T,T]; row 2 differs, so dateCache becomes Y, [T,T] is
                // stored and a new group [Y] begins; since row 2 is last, [Y] is stored too. If
                // the first row is not from today, the still-empty starting group is skipped. A
                // day that comes back after another day starts a new group.
                if (dateCache.equals(getDate(timeTemp))) {
                    listCache.add(historyList.get(i));
                } else {
                    dateCache = getDate(timeTemp);
//                存入listFinal具体哪一天的数据
                    if (!listCache.isEmpty()) {
                        listFinal.add(listCache);
                    }
//                缓存需要先移除每日元素
                    listCache = new ArrayList<WebHistoryEntity>();
//                当前移除具体哪一天数据的集合再次赋值
                    listCache.add(historyList.get(i));
                }
                // Gets one entry per row, so repeated days are removed in the loop below.
                dates.add(getDate(timeTemp));
                // The last group is added with the final entry, whichever day it belongs to.
                if (i == historyList.size() - 1) {
                    listFinal.add(listCache);
                }
            }

//            去除dates中重复元素
            for (int i=0;i<dates.size();i++){
                for (int j=dates.size()-1;j>i;j--){
                    if (dates.get(i).equals(dates.get(j))){
                        dates.remove(j);
                    }
                }
            }

            HistoryExpandableListViewAdapter adapter = new HistoryExpandableListViewAdapter(this, listFinal, dates);
            historyElv.setAdapter(adapter);
            for(int i = 0; i < adapter.getGroupCount(); i++)    //展开所有组
                historyElv.expandGroup(i);
            nothingLlt.setVisibility(View.GONE);
        }
        else {
            // Reached when the query failed or returned no rows.
            nothingLlt.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.history_back_iv:
                finish();
                break;
            case R.id.history_del_iv:
                new ClearHistoryDialog(HistoryActivity.this, new ClearHistoryDialog.ClearHistoryListener() {
                    @Override
                    public void onClick(Dialog dialog,boolean confirm) {
                        // The delete empties the whole WebHistoryEntity table. The list is hidden
                        // even if the delete throws, since the catch only prints the trace. The
                        // dialog is dismissed whether or not the user confirmed.
                        if (confirm){
                            //清除历史记录
                            try {
                                db.delete(WebHistoryEntity.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Neither historyList nor the adapter is updated. The list view is
                            // hidden instead.
                            historyElv.setVisibility(View.GONE);
                            nothingLlt.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }
}
