/*
 * A popup lists the browser's open windows, stored as WindowDb rows in an xUtils database, and
 * lets the user switch to a window, close one, add a blank one or clear them all. The constructor
 * inflates the layout, opens the database and attaches an anonymous CommonAdapter to the
 * RecyclerView. show(url) must be called to load the rows into allList and to record which page is
 * current. Every action updates the static ThunderBirdBrowserApplication.windowId before it opens
 * MainActivity or WebActivity. Row deletions also report to a WindowViewItemClickListener.
 */
package com.callevik.a07073.thunderbirdsbrowser.popupmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.MainActivity;
import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseViewHolder;
import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;
import com.callevik.a07073.thunderbirdsbrowser.db.WindowDb;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;
import com.callevik.a07073.thunderbirdsbrowser.web.saveimg.StringUtils;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.CommonAdapter;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * A PopupWindow that is also the click handler for its own four footer controls, which all go to
 * onClick(View).
 */
public class MoreWindowView extends PopupWindow implements View.OnClickListener {
    private final View windowView;
    private Activity activity;
    private RelativeLayout dismissRlt;
    private TextView clearAllTv;
    private TextView addWindowTv;
    private TextView backTv;
    /**
     * Filled at the end of the constructor from a measure with no size limits, so they hold the
     * content's natural size, not the size on screen.
     */
    private int popupWidth;
    private int popupHeight;
    /**
     * Anchor view that show() passes to showUp().
     */
    private View view;
    //是否是主界面
    private boolean isMain = false;
    /**
     * Set back to false on every call to show().
     */
    private boolean mainAdd = false;
    private final RecyclerView window_rcv;
    /**
     * Built by initAdapter() with no data and given allList in show(); the row handlers index into
     * allList by the bound position.
     */
    private CommonAdapter commonAdapter;

    //创建数据库配置
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("cache.db")
            .setDbDir(new File("/sdcard/Android/data/com.callevik.a07073.thunderbirdsbrowser/browserCache"))
            .setDbVersion(1)
            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                // Empty, so a change to the database version runs no migration.
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                }
            });
    /**
     * Web address of the current page, defaulting to the home marker "主页". A row is highlighted
     * only when its address equals this. show() replaces it, and so do the delete handlers when
     * the selection moves.
     */
    private String url = "主页";
    /**
     * Refilled in place by show(); the adapter row code reads and removes entries from it.
     */
    private List<WindowDb> allList=new ArrayList<>();
    /**
     * Every read and write of window rows goes through this manager, opened from daoConfig.
     */
    private DbManager db;
    /**
     * Called after each row deletion so the caller can refresh; setWindowViewOnClickListener can
     * replace it.
     */
    private WindowViewItemClickListener listener;

    //创建ListView的Adapter
    private WindowListViewAdapter adapter;

    /**
     * The view argument is kept only as the anchor for later show() calls; isMain is only stored.
     */
    public MoreWindowView(final Activity activity,WindowViewItemClickListener listener,View view,boolean isMain){
        super(activity);
        this.listener = listener;

        LayoutInflater layoutInflater= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;

        db = x.getDb(daoConfig);

        // Inflated with no parent, so the popup sets its own width and height below instead of
        // taking layout params from the root.
        windowView = layoutInflater.inflate(R.layout.layout_window_view, null);

        clearAllTv = (TextView)windowView.findViewById(R.id.window_view_clear_tv);
        addWindowTv = (TextView)windowView.findViewById(R.id.window_view_add_tv);
        backTv = (TextView)windowView.findViewById(R.id.window_view_back_tv);
        window_rcv = (RecyclerView) windowView.findViewById(R.id.window_rcv);
        dismissRlt = (RelativeLayout)windowView.findViewById(R.id.translucent_rlt_dismiss_window);

        // One vertical, non-reversed column of window rows.
        window_rcv.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false));
        //初始化Adapter
        initAdapter();
        window_rcv.setAdapter(commonAdapter);

        clearAllTv.setOnClickListener(this);
        addWindowTv.setOnClickListener(this);
        backTv.setOnClickListener(this);
        dismissRlt.setOnClickListener(this);

        this.isMain = isMain;

        setContentView(windowView);
        // The popup spans the full screen width and is as tall as its content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        setFocusable(true);
        setAnimationStyle(R.style.PopupwindowAnim);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Stored here and used by show(), which displays the popup at this anchor.
        this.view = view;

        // 点击列表区域上方时关闭窗口
        windowView.setOnTouchListener(new View.OnTouchListener() {
            // Returns true, so the root consumes every touch. Only a finger lifted above the top
            // of window_view_llt closes the popup. For example, if that container's top is at 300
            // px and the finger lifts at y=120, the popup is dismissed; a lift at y=350 is ignored
            // here.
            public boolean onTouch(View v, MotionEvent event) {
                int height = windowView.findViewById(R.id.window_view_llt).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });
        // A spec of 0 means UNSPECIFIED with size 0 for both axes, letting the content report its
        // full preferred size.
        windowView.measure(0, 0);
        popupHeight = windowView.getMeasuredHeight();
        popupWidth = windowView.getMeasuredWidth();
    }

    /**
     * Rows are bound by overriding onBindViewHolder directly; convert is left empty. The click and
     * delete handlers keep the position i captured at bind time.
     */
    private void initAdapter(){
        commonAdapter = new CommonAdapter(activity,R.layout.layout_window_item,null) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

                RelativeLayout window_item_rlt = holder.itemView.findViewById(R.id.window_item_rlt);

                TextView window_item_title_tv = holder.itemView.findViewById(R.id.window_item_title_tv);

                TextView window_item_url_tv = holder.itemView.findViewById(R.id.window_item_url_tv);

                ImageView window_item_del_iv = holder.itemView.findViewById(R.id.window_item_del_iv);

                ImageView window_item_iv = holder.itemView.findViewById(R.id.window_item_iv);

                // A row gets the checked background only when its address equals url and its id
                // equals the global windowId. For example, with two home rows both at "主页", only
                // the one whose id matches windowId is checked.
                if(url.equals(allList.get(i).getWebUrl())){
                    window_item_rlt.setBackground(activity.getResources().getDrawable(R.drawable.window_item_check_bg));
                    if(ThunderBirdBrowserApplication.windowId == allList.get(i).getId()){
                        window_item_rlt.setBackground(activity.getResources().getDrawable(R.drawable.window_item_check_bg));
                    }else{
                        window_item_rlt.setBackground(activity.getResources().getDrawable(R.drawable.window_item_bg));
                    }
                }else{
                    window_item_rlt.setBackground(activity.getResources().getDrawable(R.drawable.window_item_bg));
                }
                // The home marker opens MainActivity; any other address opens WebActivity with the
                // address in the "web_url" extra. Either way windowId is moved to this row before
                // the popup closes.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String u = allList.get(i).getWebUrl();
                        if (u.equals("主页")) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("web_url", u);
                            activity.startActivity(intent);
                        }
                        ThunderBirdBrowserApplication.windowId = allList.get(i).getId();
                        dismiss();
                    }
                });
                // The row is removed from the database by id first. If it was the current window
                // and others remain, the selection moves to a neighbour. Then the row leaves the
                // list and the list redraws.
                window_item_del_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            db.deleteById(WindowDb.class,allList.get(i).getId());
                            // With more than one row, position 0 always has a next row and any
                            // later position a previous one. For example, with ids [5,7,9] and
                            // windowId 7 at position 1, windowId becomes 5 and url becomes that
                            // row's address.
                            if (allList.size() > 1 && ThunderBirdBrowserApplication.windowId == allList.get(i).getId()) {
                                if (i == 0) {
                                    ThunderBirdBrowserApplication.windowId = allList.get(i + 1).getId();
                                    url = allList.get(i + 1).getWebUrl();
                                } else {
                                    ThunderBirdBrowserApplication.windowId = allList.get(i - 1).getId();
                                    url = allList.get(i - 1).getWebUrl();
                                }
                            }
                            allList.remove(i);
                            notifyDataSetChanged();
                            // When the last window is closed, a fresh home entry is saved so at
                            // least one window always exists. The popup then closes and the home
                            // screen opens.
                            if (allList == null || allList.size() == 0) {
                                WindowDb windowDb = new WindowDb();
                                windowDb.setImgId(R.drawable.no_web_icon);
                                windowDb.setTitle("先锋浏览器");
                                windowDb.setWebUrl("主页");
                                db.save(windowDb);
                                // The entry is read back because its generated id is known only
                                // after the save.
                                List<WindowDb> windowDbList = db.selector(WindowDb.class).findAll();
                                ThunderBirdBrowserApplication.windowId = windowDbList.get(0).getId();
                                url = windowDbList.get(0).getWebUrl();
                                dismiss();
                                Intent intent = new Intent(activity, MainActivity.class);
                                activity.startActivity(intent);
                            }
                            // Runs after every successful delete, including the case where the
                            // popup was just dismissed.
                            listener.onWindowViewItemClick();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
                window_item_title_tv.setText(allList.get(i).getTitle());
                window_item_url_tv.setText(allList.get(i).getWebUrl());
                String imgUrl = allList.get(i).getImgUrl();
                if (StringUtils.isEmpty(imgUrl)) {
                    window_item_iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_web_icon));
                } else {
                    String u = imgUrl.replace("\"", "");
                    if (!u.contains("http")) {
                        u = "http://" + u;
                    }
                    if (!StringUtils.isEmpty(u)) {
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                //设置加载过程中的图片
                                .setLoadingDrawableId(R.drawable.no_web_icon)
                                .setFailureDrawableId(R.drawable.no_web_icon)
                                //设置使用缓存
                                .setUseMemCache(true)
                                .setIgnoreGif(false)
                                .setCircular(false)
                                .setSquare(false)
                                .build();
                        // Loads the icon asynchronously with xUtils, showing no_web_icon while
                        // loading and if the load fails.
                        x.image().bind(window_item_iv, u, imageOptions);
                    }
                }
            }

            // Left empty because binding happens in onBindViewHolder above.
            @Override
            public void convert(ViewHolder holder, Object o) {

            }
        };
    }

    /**
     * Shows the popup first, then records the current address and reloads every row from the
     * database. If findAll returns null, the previous allList contents stay. On a DbException the
     * adapter is not updated.
     */
    public void show(String url){
        mainAdd = false;
        showUp(view);
        this.url = url;
        try {
            List<WindowDb> windowDbs = db.selector(WindowDb.class).findAll();
            if(windowDbs != null){
                allList.clear();
                allList.addAll(windowDbs);
            }
            commonAdapter.setDatas(allList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to PopupWindow.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    /**
     * Places the popup at the bottom centre of the window that holds parent, with no offset;
     * parent only picks that window.
     */
    public void showUp(View parent){
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Deletes every window row and saves one home entry. Since that entry is then the only
            // row, the first result of findAll is it, and windowId becomes its id. The popup
            // closes and MainActivity opens even if the database calls failed.
            case R.id.window_view_clear_tv:
                try {
                    db.delete(WindowDb.class);
                    WindowDb windowDb = new WindowDb();
                    windowDb.setImgId(R.drawable.ic_launcher);
                    windowDb.setTitle("先锋浏览器");
                    windowDb.setWebUrl("主页");
                    db.save(windowDb);
                    ThunderBirdBrowserApplication.windowId = db.selector(WindowDb.class).findAll().get(0).getId();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                dismiss();
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                break;
            // Saves a new home entry and takes the last row that findAll returns as the new
            // current window. The popup then closes and MainActivity opens.
            case R.id.window_view_add_tv:
                WindowDb windowDb = new WindowDb();
                windowDb.setImgId(R.drawable.ic_launcher);
                windowDb.setTitle("先锋浏览器");
                windowDb.setWebUrl("主页");
                try {
                    db.save(windowDb);
                    List<WindowDb> windowDbList = db.selector(WindowDb.class).findAll();
                    ThunderBirdBrowserApplication.windowId = windowDbList.get(windowDbList.size() - 1).getId();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                dismiss();
                Intent addIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(addIntent);
                break;
            // Both the back control and the translucent area simply close the popup.
            case R.id.window_view_back_tv:
                dismiss();
                break;
            case R.id.translucent_rlt_dismiss_window:
                dismiss();
                break;
        }
    }

    /**
     * Replaces the listener that was passed to the constructor.
     */
    public void setWindowViewOnClickListener(WindowViewItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Callback fired after a window row is deleted from the popup.
     */
    public interface WindowViewItemClickListener{
        void onWindowViewItemClick();
    }


    /**
     * A ListView adapter with the same row binding, highlighting, click and delete behaviour as
     * the RecyclerView adapter, working over its own list reference.
     */
    class WindowListViewAdapter extends BaseAdapter{

        List<WindowDb> list;

        /**
         * Stores the given list reference; refreshData changes that same list in place.
         */
        public WindowListViewAdapter(List<WindowDb> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return list==null?0:list.size();
        }

        /**
         * Copies the new rows into the existing list. A null argument leaves the contents as they
         * were but still redraws.
         */
        public void refreshData(List<WindowDb> list){
            if(list != null) {
                this.list.clear();
                this.list.addAll(list);
            }
            notifyDataSetChanged();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, so ids change whenever rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view if there is one and inflates a new row only when there
            // is none.
            convertView = convertView==null?LayoutInflater.from(activity)
                    .inflate(R.layout.layout_window_item,parent,false):convertView;

            RelativeLayout window_item_rlt = BaseViewHolder.get(convertView,R.id.window_item_rlt);

            TextView window_item_title_tv = BaseViewHolder.get(convertView,R.id.window_item_title_tv);

            TextView window_item_url_tv = BaseViewHolder.get(convertView,R.id.window_item_url_tv);

            ImageView window_item_del_iv = BaseViewHolder.get(convertView,R.id.window_item_del_iv);

            ImageView window_item_iv = BaseViewHolder.get(convertView,R.id.window_item_iv);

            // Uses the same checked-background rule as the RecyclerView rows: the address must
            // equal url and the id must equal windowId.
            if(url.equals(list.get(position).getWebUrl())){
                window_item_rlt.setBackground(activity.getResources().getDrawable(R.drawable.window_item_check_bg));
                if(ThunderBirdBrowserApplication.windowId == list.get(position).getId()){
                    window_item_rlt.setBackground(activity.getResources().getDrawable(R.drawable.window_item_check_bg));
                }else{
                    window_item_rlt.setBackground(activity.getResources().getDrawable(R.drawable.window_item_bg));
                }
            }else{
                window_item_rlt.setBackground(activity.getResources().getDrawable(R.drawable.window_item_bg));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String u = list.get(position).getWebUrl();
                    if(u.equals("主页")){
                        Intent intent = new Intent(activity, MainActivity.class);
                        activity.startActivity(intent);
                    }else{
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("web_url",u);
                        activity.startActivity(intent);
                    }
                    ThunderBirdBrowserApplication.windowId = list.get(position).getId();
                    dismiss();
                }
            });
            window_item_del_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Same delete sequence as the RecyclerView rows: database first, then a
                        // neighbour becomes current, then the list shrinks. A home entry is
                        // recreated if no rows remain.
                        db.deleteById(WindowDb.class,list.get(position).getId());
                        if(list.size() > 1 && ThunderBirdBrowserApplication.windowId == list.get(position).getId()){
                            if(position == 0){
                                ThunderBirdBrowserApplication.windowId = list.get(position + 1).getId();
                                url = list.get(position + 1).getWebUrl();
                            }else{
                                ThunderBirdBrowserApplication.windowId = list.get(position - 1).getId();
                                url = list.get(position -1).getWebUrl();
                            }
                        }
                        list.remove(position);
                        notifyDataSetChanged();
                        // Closing the last row saves a new home entry, reads it back for its id,
                        // closes the popup and opens MainActivity.
                        if(list == null || list.size() == 0){
                            WindowDb windowDb = new WindowDb();
                            windowDb.setImgId(R.drawable.no_web_icon);
                            windowDb.setTitle("先锋浏览器");
                            windowDb.setWebUrl("主页");
                            db.save(windowDb);
                            List<WindowDb> windowDbList = db.selector(WindowDb.class).findAll();
                            ThunderBirdBrowserApplication.windowId = windowDbList.get(0).getId();
                            url = windowDbList.get(0).getWebUrl();
                            dismiss();
                            Intent intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);
                        }
                        listener.onWindowViewItemClick();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
            window_item_title_tv.setText(list.get(position).getTitle());
            window_item_url_tv.setText(list.get(position).getWebUrl());
            String imgUrl = list.get(position).getImgUrl();
            if(StringUtils.isEmpty(imgUrl)){
                window_item_iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_web_icon));
            }else {
                String u = imgUrl.replace("\"", "");
                if(!u.contains("http")){
                    u = "http://"+u;
                }
                if (!StringUtils.isEmpty(u)) {
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            //设置加载过程中的图片
                            .setLoadingDrawableId(R.drawable.no_web_icon)
                            .setFailureDrawableId(R.drawable.no_web_icon)
                            //设置使用缓存
                            .setUseMemCache(true)
                            .setIgnoreGif(false)
                            .setCircular(false)
                            .setSquare(false)
                            .build();
                    x.image().bind(window_item_iv, u, imageOptions);
                }
            }
            // The same view, possibly recycled, is returned with fresh handlers bound for this
            // position.
            return convertView;
        }
    }
}
