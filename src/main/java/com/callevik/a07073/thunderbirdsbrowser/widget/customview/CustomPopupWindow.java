/*
 * Builds and shows a bottom menu popup whose TextView buttons all forward clicks to one listener
 * supplied by the caller. The constructor inflates the layout, sets one button's label and image
 * from the application's versionStatus and saved preferences, configures the window, and ends by
 * calling show(), so creating the object also displays it. show() refreshes two icons from current
 * state, a preference flag and whether the web view's URL is in the bookmark table read through an
 * xUtils DbManager, and then places the popup over the anchor view through showUp(). A released
 * touch above the inner layout dismisses it.
 */
package com.callevik.a07073.thunderbirdsbrowser.widget.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;
import com.callevik.a07073.thunderbirdsbrowser.db.BookmarkDb;
import com.callevik.a07073.thunderbirdsbrowser.glide.GlideUtil;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.callevik.a07073.thunderbirdsbrowser.utils.SPUtils;
import com.callevik.a07073.thunderbirdsbrowser.web.webview.CustomWebview;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class CustomPopupWindow extends PopupWindow {
    private TextView bookMarkIb, historyIb, refreshIb, settingIb, addBookmarkIb, noImgIb, tagIb, shareIb;
    private final View mMenuView;
    private Activity activity;
    /**
     * Natural size of the content, measured once in the constructor; showUp uses popupWidth to
     * center the popup horizontally on the anchor.
     */
    private int popupWidth, popupHeight;
    private View view;
    private CustomWebview customWebview;
    private boolean isMain = false;

    /**
     * Database "cache.db" at version 1, with write-ahead logging turned on each time it opens and
     * an upgrade hook that does nothing. Field initializers run before the constructor body, so db
     * is ready when the constructor calls show().
     */
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            //数据库名称
            .setDbName("cache.db")
            //数据库存储路径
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
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    //升级时不做处理
                }
            });

    /**
     * Gets the xUtils DbManager for daoConfig; show() queries BookmarkDb rows through it.
     */
    private DbManager db = x.getDb(daoConfig);

    @SuppressLint("WrongConstant")
    public CustomPopupWindow(Activity activity, View.OnClickListener itemsOnClick, View v, boolean isMain, final CustomWebview customWebview) {
        super(activity);
        this.customWebview = customWebview;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        mMenuView = inflater.inflate(R.layout.custom_popup_window, null);
        bookMarkIb = (TextView) mMenuView.findViewById(R.id.menu_bookmark_ib);
        historyIb = (TextView) mMenuView.findViewById(R.id.menu_history_ib);
        refreshIb = (TextView) mMenuView.findViewById(R.id.menu_refresh_ib);
        settingIb = (TextView) mMenuView.findViewById(R.id.menu_setting_ib);
        addBookmarkIb = (TextView) mMenuView.findViewById(R.id.menu_add_bookmark_ib);
        noImgIb = (TextView) mMenuView.findViewById(R.id.menu_no_img_ib);
        tixian_iv = (ImageView) mMenuView.findViewById(R.id.tixian_iv);
        tagIb = (TextView) mMenuView.findViewById(R.id.menu_tag_ib);
        shareIb = (TextView) mMenuView.findViewById(R.id.menu_share_ib);

        // For status "0" the noImgIb button gets a fixed label and the share drawable. For "1" its
        // label and image URL come from SPUtils, with "tixianImg" loaded over "tixianRedImg" once
        // isClickTX is true. Any other value leaves the layout's own text and image.
        if (ThunderBirdBrowserApplication.versionStatus.equals("0")){
            noImgIb.setText("分享");
            tixian_iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.pop_share_icon));
        } else if (ThunderBirdBrowserApplication.versionStatus.equals("1")){
            noImgIb.setText((String) SPUtils.get("tixianName", "提现"));
            GlideUtil.loadImg(activity, (String) SPUtils.get("tixianRedImg", ""), tixian_iv);
            if ((boolean) SPUtils.get("isClickTX", false)) {
                GlideUtil.loadImg(activity, (String) SPUtils.get("tixianImg", ""), tixian_iv);
            }
        }

        // setOnClickListener also makes each view clickable, which is why the isMain branch below
        // has to call setClickable(false) after these calls.
        bookMarkIb.setOnClickListener(itemsOnClick);
        historyIb.setOnClickListener(itemsOnClick);
        refreshIb.setOnClickListener(itemsOnClick);
        settingIb.setOnClickListener(itemsOnClick);
        addBookmarkIb.setOnClickListener(itemsOnClick);
        noImgIb.setOnClickListener(itemsOnClick);
        tagIb.setOnClickListener(itemsOnClick);
        shareIb.setOnClickListener(itemsOnClick);

        this.isMain = isMain;
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupwindowAnim);
        // 实例化一个ColorDrawable十分透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        view = v;
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("WrongConstant")
            public boolean onTouch(View v, MotionEvent event) {

                // pop_layout's top edge, in mMenuView's coordinates, is compared with the touch y.
                // With a top of 200, a release at y=150 dismisses the popup and one at y=250 keeps
                // it. Returning true consumes every touch event on mMenuView.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // Measuring with spec 0, which is UNSPECIFIED, gives the content's natural width and
        // height, not the MATCH_PARENT window width.
        mMenuView.measure(0, 0);
        popupHeight = mMenuView.getMeasuredHeight();
        popupWidth = mMenuView.getMeasuredWidth();
        // On the main screen historyIb and settingIb are greyed out and made unclickable.
        if (isMain){
            historyIb.setTextColor(activity.getResources().getColor(R.color.can_not_click_color));
            historyIb.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.pop_cannt_addbookmark_icon), null, null);
            settingIb.setTextColor(activity.getResources().getColor(R.color.can_not_click_color));
            settingIb.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.pop_cannt_refresh_icon), null, null);
            historyIb.setClickable(false);
            settingIb.setClickable(false);
        }
        show();
    }

    /**
     * Loads "tixianImg" into the image only while isClickTX is still false.
     */
    public void refreshIcon(){
        if (!(boolean)SPUtils.get("isClickTX", false)) {
            GlideUtil.loadImg(activity, (String) SPUtils.get("tixianImg", ""), tixian_iv);
        }
    }
    /**
     * Sets addBookmarkIb's icon from the "is_no_history" preference. Then, when a web view is
     * present, sets historyIb's icon by whether the current URL is bookmarked, and shows the
     * popup.
     */
    public void show() {
        if (PreferenceUtil.getBoolean(activity, "is_no_history")){
            addBookmarkIb.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.pop_no_history_check_icon), null, null);
        }else{
            addBookmarkIb.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.pop_no_history_icon), null, null);
        }
        if (customWebview != null){
            try {
                // Loads every bookmark row and scans them in order. TextUtils.equals treats two
                // nulls as equal. The first match sets the checked icon, shows the popup and
                // returns early. If nothing matches, every pass leaves the unchecked icon.
                List<BookmarkDb> bookmarkDbList = db.selector(BookmarkDb.class).findAll();
                if (bookmarkDbList == null || bookmarkDbList.size() == 0){
                    historyIb.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.pop_add_collect_icon), null, null);
                }else{
                    for (int i = 0; i < bookmarkDbList.size(); i++){
                        if (TextUtils.equals(customWebview.getUrl(), bookmarkDbList.get(i).getWebUrl())) {
                            historyIb.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.pop_add_collect_check_icon), null, null);
                            showUp(view);
                            return;
                        }else{
                            historyIb.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.pop_add_collect_icon), null, null);
                        }
                    }
                }
            } catch (DbException e) {
                // A query failure is only logged, and the popup still opens at the showUp call
                // below.
                e.printStackTrace();
            }
        }
        // Reached when there is no web view, no bookmark matches, or the query failed.
        showUp(view);
    }

    @Override
    public void showAsDropDown(View parent) {
        super.showAsDropDown(parent);
    }

    /**
     * The x offset centers the popup on the anchor: with the anchor at x=100, a width of 80 and
     * popupWidth 300, it is 100+40-150=-10. With Gravity.BOTTOM the y offset lifts the popup above
     * the window's bottom edge by the anchor's height.
     */
    public void showUp(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        this.showAtLocation(parent, Gravity.BOTTOM, location[0] + parent.getWidth() / 2 - popupWidth / 2,
                parent.getHeight());
    }

    /**
     * Image shown with the noImgIb button, set in the constructor and again by refreshIcon().
     */
    private ImageView tixian_iv;
}
