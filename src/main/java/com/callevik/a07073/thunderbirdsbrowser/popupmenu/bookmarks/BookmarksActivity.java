/*
 * Lists the bookmarks stored in an xUtils database, in the reverse of the order the query returns
 * them, and lets the user open one in WebActivity or send it to EditBookmarkActivity. The edit
 * icon switches to an edit mode, where rows show checkboxes and the delete button removes the
 * checked rows. Two pieces of state tie the screen together: isEdit decides what each row shows
 * and whether a row tap opens the page, and cacheMap holds the checked bookmarks by id until they
 * are deleted. The rows are reloaded in onResume, so changes saved on the edit screen show when
 * the user comes back.
 */
package com.callevik.a07073.thunderbirdsbrowser.popupmenu.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseViewHolder;
import com.callevik.a07073.thunderbirdsbrowser.db.BookmarkDb;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;
import com.callevik.a07073.thunderbirdsbrowser.web.saveimg.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BookmarksActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backIv, editIv;
    private LinearLayout nothingLlt;
    private ListView listView;
    private CheckBox editCb;
    private TextView titleTv;
    private RelativeLayout delBtn;
    private DbManager db;
    /**
     * Rows from the latest query. The adapter reverses this list in place, and it keeps its former
     * value when the query throws.
     */
    private List<BookmarkDb> all;
    private ListViewAdapter adapter;
    //创建数据表
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("cache.db")
            .setDbDir(new File("/sdcard/Android/data/com.callevik.a07073.thunderbirdsbrowser/browserCache"))
            .setDbVersion(1).setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    // Write-ahead logging is turned on each time this database is opened.
                    db.getDatabase().enableWriteAheadLogging();
                }
            }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                // The upgrade listener is empty, so a version change runs no migration here.
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                }
            });

    private boolean isEdit = false; //是否可编辑

    /**
     * Bookmarks checked for deletion, keyed by id, so checking a row again or redrawing it never
     * adds a second entry. It is emptied by a finished delete and each time the select-all box
     * changes.
     */
    private Map<Integer, BookmarkDb> cacheMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // The database is opened before initData, which queries it. It uses the same settings as
        // EditBookmarkActivity, so both screens work on one cache.db.
        db = x.getDb(daoConfig);
        initData();
        initView();
    }

    private void initData() {
        try {
            // On DbException the trace is printed and all is left as it was, which is null on the
            // first call.
            all = db.selector(BookmarkDb.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        backIv = findViewById(R.id.bookmark_back_iv);
        editIv = findViewById(R.id.bookmark_edit_iv);
        nothingLlt = findViewById(R.id.collection_nothing_llt);
        listView = findViewById(R.id.collection_lv);
        editCb = findViewById(R.id.bookmark_edit_cb);
        titleTv = findViewById(R.id.bookmark_title_tv);
        delBtn = findViewById(R.id.collection_del_btn);

        // A null and an empty result are handled alike. The adapter is created only when there are
        // rows, which is why later code checks it for null.
        if (all == null || all.size() == 0) {
            nothingLlt.setVisibility(View.VISIBLE);
        } else {
            nothingLlt.setVisibility(View.GONE);
            adapter = new ListViewAdapter(all);
            listView.setAdapter(adapter);
        }

        backIv.setOnClickListener(this);
        editIv.setOnClickListener(this);
        delBtn.setOnClickListener(this);

        editCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all picks every bookmark, drawn or not; clearing it drops the selection.
                cacheMap.clear();
                // Select-all works only while an adapter exists.
                if (isChecked && adapter != null) {
                    for (BookmarkDb bookmarkDb : all) {
                        cacheMap.put(bookmarkDb.getId(), bookmarkDb);
                    }
                }
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first display queries twice. On a return
        // from the edit screen it picks up the saved changes.
        initData();
        if (adapter != null) {
            adapter.refreshData(all);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bookmark_back_iv:
                // In edit mode, back leaves edit mode instead of closing the screen. The rows are
                // redrawn on the next layout pass, and by then isEdit is false, so their
                // checkboxes and edit icons hide.
                if (isEdit) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    editIv.setVisibility(View.VISIBLE);
                    editCb.setVisibility(View.INVISIBLE);
                    titleTv.setText("收藏夹");
                    backIv.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
                    isEdit = false;
                } else {
                    finish();
                }
                // The delete button is hidden in both branches.
                delBtn.setVisibility(View.GONE);
                break;
            case R.id.bookmark_edit_iv:
                // isEdit is set before the redraw so that the rows show their checkboxes and edit
                // icons.
                isEdit = true;
                delBtn.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                editIv.setVisibility(View.INVISIBLE);
                editCb.setVisibility(View.VISIBLE);
                titleTv.setText("已选择0条");
                backIv.setImageDrawable(getResources().getDrawable(R.drawable.edit_bookmark_cancle));
                break;
            case R.id.collection_del_btn:
                if (cacheMap.size() == 0) {
                    Toast.makeText(baseActivity, "请选择需要删除的收藏", Toast.LENGTH_SHORT).show();
                } else {
                    Set<Integer> keys = cacheMap.keySet();
                    // Each id is deleted on its own. A failed delete is logged and the remaining
                    // ids are still tried.
                    for (Integer id : keys) {
                        try {
                            db.deleteById(BookmarkDb.class, id);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    cacheMap.clear();
                    initData();
                    // The adapter is non-null here, because cacheMap is only filled while the list
                    // has one.
                    adapter.refreshData(all);
                    // Once the last bookmark is gone, the screen shows the empty view and resets
                    // its header the same way the back button does.
                    if (all.size() == 0) {
                        delBtn.setVisibility(View.GONE);
                        nothingLlt.setVisibility(View.VISIBLE);
                        isEdit = false;
                        backIv.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
                        editIv.setVisibility(View.VISIBLE);
                        editCb.setVisibility(View.INVISIBLE);
                        titleTv.setText("收藏夹");
                    }
                }
                break;
        }
    }

    /**
     * Reverses the list it is given, so with query rows A, B, C the first row drawn is C. A row's
     * position is an index into this reversed list.
     */
    class ListViewAdapter extends BaseAdapter {
        private List<BookmarkDb> list;

        public ListViewAdapter(List<BookmarkDb> list) {
            // The reversal happens in place, so the caller's list, which is the activity's all, is
            // reordered too and stays the same object as list.
            Collections.reverse(list);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id.
            return position;
        }

        /**
         * Called after initData has put a new list in all, so clearing the adapter's own list does
         * not empty the incoming rows. The new rows are reversed in place and then copied in,
         * which keeps newest-last data shown first.
         */
        public void refreshData(List<BookmarkDb> all) {
            list.clear();
            Collections.reverse(all);
            list.addAll(all);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are. Everything below sets each child again, so
            // nothing left from an earlier bookmark stays visible.
            if (convertView == null) {
                convertView = LayoutInflater.from(BookmarksActivity.this).inflate(R.layout.layout_bookmark_list_item, parent, false);
            }
            TextView title = BaseViewHolder.get(convertView, R.id.bookmark_item_title_tv);
            TextView url = BaseViewHolder.get(convertView, R.id.bookmark_item_url_tv);
            ImageView edit = BaseViewHolder.get(convertView, R.id.bookmark_list_item_edit_iv);
            CheckBox cb = BaseViewHolder.get(convertView, R.id.bookmark_list_item_cb);
            ImageView mImageView = BaseViewHolder.get(convertView, R.id.bookmark_icon);

            //请求图标资源
            String iconUrl = list.get(position).getImgUrl().replace("\"", "");
            if(!iconUrl.contains("http")){
                iconUrl = "http://" + iconUrl;
            }
            if (!StringUtils.isEmpty(iconUrl)) {
                ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setLoadingDrawableId(R.drawable.no_web_icon).setFailureDrawableId(R.drawable.no_web_icon)
                        .setUseMemCache(true).setIgnoreGif(false).setCircular(false).setSquare(false).build();
                // xUtils loads the icon into the view and shows no_web_icon both while it loads
                // and if it fails.
                x.image().bind(mImageView, iconUrl, imageOptions);
            }

            // Every redraw shows the row's own selection. The old listener is dropped first, so it
            // does not fire for the bookmark a recycled view showed before.
            cb.setOnCheckedChangeListener(null);
            if (cacheMap.containsKey(list.get(position).getId())) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            // INVISIBLE rather than GONE keeps each row's layout the same in both modes.
            if (isEdit) {
                edit.setVisibility(View.VISIBLE);
                cb.setVisibility(View.VISIBLE);
            } else {
                edit.setVisibility(View.INVISIBLE);
                cb.setVisibility(View.INVISIBLE);
            }

            // The listener captures this position, so a checkbox change adds or removes the
            // bookmark drawn at that index.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BookmarkDb bookmarkDb = list.get(position);
                    if (isChecked) {
                        cacheMap.put(bookmarkDb.getId(), bookmarkDb);
                    } else {
                        cacheMap.remove(bookmarkDb.getId());
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside edit mode, a tap opens the bookmark's URL in WebActivity and closes
                    // the list.
                    if (isEdit) return;
                    Intent i = new Intent(BookmarksActivity.this, WebActivity.class);
                    i.putExtra("web_url", list.get(position).getWebUrl());
                    startActivity(i);
                    finish();
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every column goes along so the edit screen can write back a whole row. The
                    // list stays open underneath and reloads in onResume.
                    Intent i = new Intent(BookmarksActivity.this, EditBookmarkActivity.class);
                    i.putExtra("id", list.get(position).getId());
                    i.putExtra("title", list.get(position).getTitle());
                    i.putExtra("webUrl", list.get(position).getWebUrl());
                    i.putExtra("imgId", list.get(position).getImgId());
                    i.putExtra("imgUrl", list.get(position).getImgUrl());
                    startActivity(i);
                }
            });

            title.setText(list.get(position).getTitle());
            url.setText(list.get(position).getWebUrl());
            return convertView;
        }
    }
}
