/*
 * Lets the user pick shortcut websites: saved picks are read from a local xUtils database into a
 * five-column drag list (DragViewAdapter), and candidate sites are fetched by HTTP POST into a
 * grid (GridAdapter). The edit icon toggles a mode that shows add buttons on candidates and delete
 * icons on picks. cacheList is shared: the drag adapter was built on it, GridAdapter appends to
 * it, and deletions in the drag adapter remove from it. Picks are written back to the database
 * only when edit mode is switched off, followed by an "add" placeholder row that is stripped again
 * on the next load.
 */
package com.callevik.a07073.thunderbirdsbrowser.mainpage.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseViewHolder;
import com.callevik.a07073.thunderbirdsbrowser.db.MainCommandWebDb;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.adapter.DragViewAdapter;
import com.callevik.a07073.thunderbirdsbrowser.request.CommandWeb;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.WebSelectedGridView;
import com.wonshinhyo.dragrecyclerview.DragRecyclerView;
import com.wonshinhyo.dragrecyclerview.SimpleClickListener;
import com.wonshinhyo.dragrecyclerview.SimpleDragListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 自选网址页面
 */

public class WebSelectedActivity extends BaseActivity implements View.OnClickListener, DragViewAdapter.OnDelClickListener {

    private DragRecyclerView dragRecyclerView;
    private ImageView editIv;
    private WebSelectedGridView gridView;
    private boolean isEdit = false;
    private GridAdapter adapter;
    private LinearLayout noSelectLlt;

    private List<CommandWeb> list = new ArrayList<>();
    private List<MainCommandWebDb> cacheList;
    private DbManager db;
    private List<MainCommandWebDb> all;
    /**
     * Database "cache.db" version 1 in a fixed directory on external storage; write-ahead logging
     * is turned on at each open, and the upgrade hook does nothing, so a version bump keeps
     * existing tables untouched.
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
        setContentView(R.layout.activity_web_selected);
        // The database must exist before initView, which queries it straight away.
        db = x.getDb(daoConfig);
        initView();
        initData();
    }

    /**
     * A response is used only when its "code" is 1; then each element of "data" becomes one
     * CommandWeb. A missing key throws JSONException part way through, which is only logged, and
     * the grid adapter is then never set. Error and cancel callbacks are empty, so a failed
     * request leaves the grid blank without a message.
     */
    private void initData() {
        RequestParams params = new RequestParams("https://browser-api.example/v1/website/list");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsob = new JSONObject(result);
                    if (jsob.getInt("code") == 1) {
                        JSONArray jsa = jsob.getJSONArray("data");
                        for (int i = 0, len = jsa.length(); i < len; i++) {
                            JSONObject object = jsa.getJSONObject(i);
                            CommandWeb commandWeb = new CommandWeb();
                            commandWeb.setWebsite_id(object.getString("website_id"));
                            commandWeb.setName(object.getString("name"));
                            commandWeb.setImg(object.getString("img"));
                            commandWeb.setUrl(object.getString("url"));
                            commandWeb.setNum(object.getString("num"));
                            commandWeb.setIs_init(object.getString("is_init"));
                            list.add(commandWeb);
                        }
                        // With an empty list the adapter stays null, which is why onClick and
                        // onDelClick check it before use.
                        if (list.size() != 0) {
                            adapter = new GridAdapter(list);
                            gridView.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(baseActivity, "加载网址失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        dragRecyclerView = (DragRecyclerView) findViewById(R.id.web_select_drv);
        editIv = (ImageView) findViewById(R.id.web_select_edit_iv);
        gridView = (WebSelectedGridView) findViewById(R.id.web_select_gv);
        noSelectLlt = (LinearLayout) findViewById(R.id.web_select_no_select_llt);
        editIv.setOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        dragRecyclerView.setLayoutManager(layoutManager);
        dragRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#ffffff"))
                .size(1)
                .build());

        // A read failure leaves all null, which is then handled the same as an empty table.
        try {
            all = db.selector(MainCommandWebDb.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        cacheList = new ArrayList<>();
        if (all != null) {
            // cacheList becomes the same object as all, so removing the placeholder below also
            // shrinks all. For example, a table holding only the placeholder gives all.size() of 0
            // at the check below, and the empty view is shown.
            cacheList = all;
        }
        // drop the "add" placeholder entry, it is not a real website
        for (int i = 0; i < cacheList.size(); i++) {
            if (cacheList.get(i).getUrl().equals("this is add")) {
                cacheList.remove(i);
            }
        }
        if (all != null && all.size() != 0) {
            noSelectLlt.setVisibility(View.GONE);
            dragRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noSelectLlt.setVisibility(View.VISIBLE);
            dragRecyclerView.setVisibility(View.GONE);
        }
        // Dragging starts from a handle only; long-press drag is switched on just while editing
        // (see onClick), and swipe is always on.
        mAdapter = new DragViewAdapter(this, cacheList, this);
        dragRecyclerView.setAdapter(mAdapter);
        mAdapter.setHandleDragEnabled(true);
        mAdapter.setLongPressDragEnabled(false);
        mAdapter.setSwipeEnabled(true);
        mAdapter.setOnItemClickListener(new SimpleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                super.onItemClick(view, position);
            }
        });

        // Drop and swipe only defer to the library's defaults; a swipe is also logged under the
        // tag "drag".
        mAdapter.setOnItemDragListener(new SimpleDragListener() {
            @Override
            public void onDrop(int from, int to) {
                super.onDrop(from, to);
            }

            @Override
            public void onSwiped(int position) {
                super.onSwiped(position);
                Log.d("drag", "onSwiped " + position);
            }
        });
    }

    /**
     * Set in initView; it is null before onCreate reaches that point.
     */
    private DragViewAdapter mAdapter;

    public void finishSelect(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_select_edit_iv:
                // Both adapters are redrawn because the candidate grid's add buttons and the drag
                // list's delete icons both depend on the edit flag.
                isEdit = !isEdit;
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                if (null != mAdapter) {
                    mAdapter.setEdit(isEdit);
                    mAdapter.notifyDataSetChanged();
                }
                if (isEdit) {
                    mAdapter.setLongPressDragEnabled(true);
                    editIv.setImageDrawable(getResources().getDrawable(R.drawable.edit_bookmark_sure));
                } else {
                    mAdapter.setLongPressDragEnabled(false);
                    editIv.setImageDrawable(getResources().getDrawable(R.drawable.edit_icon));
                    // Leaving edit mode replaces the whole table: every row is deleted, then each
                    // adapter item is saved in its current order. A failed delete or save is only
                    // logged, and the loop carries on with the remaining items.
                    List listData = mAdapter.getData();
                    try {
                        db.delete(MainCommandWebDb.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < listData.size(); i++) {
                        try {
                            db.save(listData.get(i));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // The placeholder is saved after the real entries, with the add icon and the
                    // marker URL that initView filters out when loading.
                    MainCommandWebDb webDb = new MainCommandWebDb();
                    webDb.setImgId(R.drawable.main_add_icon);
                    webDb.setUrl("this is add");
                    webDb.setTitle("添加");

                    try {
                        db.save(webDb);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Called by DragViewAdapter after a deletion, with the number of picks left. Redrawing the
     * grid matters because a removed URL is no longer in cacheList, so its add button shows again.
     */
    @Override
    public void onDelClick(int size) {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        // 0 means nothing is selected any more.
        if (size == 0) {
            noSelectLlt.setVisibility(View.VISIBLE);
            dragRecyclerView.setVisibility(View.GONE);
        } else {
            noSelectLlt.setVisibility(View.GONE);
            dragRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter for the candidate grid; it holds a reference to the activity's downloaded list
     * rather than a copy.
     */
    class GridAdapter extends BaseAdapter {
        private List<CommandWeb> list;

        public GridAdapter(List<CommandWeb> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero items.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only a new one is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(WebSelectedActivity.this).inflate(R.layout.layout_web_select_gv_item,
                        parent, false);
            }
            TextView textTv = BaseViewHolder.get(convertView, R.id.web_select_gv_item_title);
            ImageView addIv = BaseViewHolder.get(convertView, R.id.web_select_gv_item_add_iv);
            ImageView imgIv = BaseViewHolder.get(convertView, R.id.web_select_gv_item_url_iv);
            addIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks are capped at 10: with 10 already selected, the tap only shows a
                    // toast.
                    if (mAdapter.getData().size() >= 10) {
                        Toast.makeText(WebSelectedActivity.this, "最多选择10个快捷网址！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Maps the candidate into a stored entry: name becomes title, img becomes
                    // imgUrl, and imgId is left unset. The drag adapter therefore loads the remote
                    // icon unless img is empty. The new pick is not persisted until edit mode is
                    // switched off.
                    CommandWeb commandWeb = list.get(position);
                    MainCommandWebDb mainCommandWebDb = new MainCommandWebDb();
                    mainCommandWebDb.setTitle(commandWeb.getName());
                    mainCommandWebDb.setUrl(commandWeb.getUrl());
                    mainCommandWebDb.setImgUrl(commandWeb.getImg());
                    cacheList.add(mainCommandWebDb);
                    mAdapter.refreshData(cacheList);
                    noSelectLlt.setVisibility(View.GONE);
                    dragRecyclerView.setVisibility(View.VISIBLE);
                    // Redrawing the grid hides this row's add button, since its URL is now in
                    // cacheList.
                    notifyDataSetChanged();
                }
            });
            // The add button is shown only in edit mode and only when no pick has exactly the same
            // URL string. For example, a candidate whose url equals a saved entry's url stays
            // without a button even while editing.
            if (isEdit) {
                addIv.setVisibility(View.VISIBLE);
            } else {
                addIv.setVisibility(View.GONE);
            }
            for (int i = 0; i < cacheList.size(); i++) {
                if (list.get(position).getUrl().equals(cacheList.get(i).getUrl())) {
                    addIv.setVisibility(View.GONE);
                }
            }

            display(imgIv, list.get(position).getImg(), true);
            textTv.setText(list.get(position).getName()); //url地址暂时不显示
            return convertView;
        }

        /**
         * 加载图片
         *
         * @param imageView
         * @param url
         * @param circular  是否是圆形
         */
        public void display(ImageView imageView, String url, boolean circular) {
            // Loads the image into the view, showing the same no_web_icon drawable while loading
            // and on failure.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) //大小
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP) //缩放模式
                    .setCircular(circular) //是否使用圆图片
                    .setCrop(true) //是否使用正方形图片
                    .setLoadingDrawableId(R.drawable.no_web_icon) //加载中默认显示图片
                    .setFailureDrawableId(R.drawable.no_web_icon) //加载失败后默认显示图片
                    .build();
            x.image().bind(imageView, url, imageOptions);
        }
    }
}
