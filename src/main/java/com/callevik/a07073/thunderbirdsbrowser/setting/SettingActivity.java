/*
 * Shows the browser's settings screen and keeps two stored integers, "text_size" and
 * "searchtagurl", in step with the labels beside their rows. initView reads both values through
 * PreferenceUtil once and turns them into label text. The bottom-sheet dialogs and the reset
 * dialog write new values and relabel in the same step. The sheets then pick which entry to
 * highlight from that label text, so the numbers and strings in all these places must agree.
 * onClick routes every row tap to another activity, a dialog, or checkUpdate, which asks a server
 * about a newer version and hands its package link to the system DownloadManager.
 */
package com.callevik.a07073.thunderbirdsbrowser.setting;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.download.ApkUtils;
import com.callevik.a07073.thunderbirdsbrowser.ggk.BrowserActivity;
import com.callevik.a07073.thunderbirdsbrowser.share.TranslucentActivity4Share;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.ResetDefaultDialog;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.UpdateDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 设置页面
 * 搜索引擎、广告屏蔽、文字大小、清除数据、恢复默认设置
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows whose taps all go to this activity's onClick, which tells them apart by view id.
     */
    private RelativeLayout searchRlt, noAdsRlt, webSizeRlt, clearRlt, feedbackRlt, checkUpdateRlt, defaultRlt, setting_share_rlt;
    private ImageView backIv;
    /**
     * Label of the current search engine; its text is also what showStyleWindow compares against
     * to mark the chosen entry.
     */
    private TextView styleTv;
    /**
     * Label of the current text size; showSizeWindow reads it back to decide which entry to color.
     */
    private TextView sizeTv;
    /**
     * Built on the first showStyleWindow call and reused afterwards; styleListener dismisses it,
     * so it has been created by the time that listener can run.
     */
    private Dialog styleDialog;
    private Dialog textSizeDialog;
    private TextView versionTv;

    /**
     * Handles taps in the text-size sheet: stores 2, 3, 4 or 5 for small, normal, large and
     * largest under "text_size" and sets the matching label, so a value written here reads back in
     * initView as the same text.
     */
    private View.OnClickListener sizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first closes the sheet even for an id outside the four cases, which then
            // changes nothing else.
            textSizeDialog.dismiss();
            switch (v.getId()) {
                case R.id.setting_size_large_tv:
                    PreferenceUtil.setBrowserIntTag(getApplicationContext(),
                            "text_size", 4);
                    sizeTv.setText("大");
                    break;
                case R.id.setting_size_largest_tv:
                    sizeTv.setText("超大");
                    PreferenceUtil.setBrowserIntTag(getApplicationContext(),
                            "text_size", 5);
                    break;
                case R.id.setting_size_normal_tv:
                    sizeTv.setText("普通");
                    PreferenceUtil.setBrowserIntTag(getApplicationContext(),
                            "text_size", 3);
                    break;
                case R.id.setting_size_small_tv:
                    sizeTv.setText("小");
                    PreferenceUtil.setBrowserIntTag(getApplicationContext(),
                            "text_size", 2);
                    break;
            }
        }
    };

    /**
     * Maps each engine entry to the number kept under "searchtagurl": 1 Sogou, 2 Baidu, 3 360, 4
     * Bing. initView uses the same table in reverse.
     */
    private View.OnClickListener styleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            styleDialog.dismiss();

            switch (v.getId()) {
                case R.id.setting_style_360_tv:
                    PreferenceUtil.setBrowserIntTag(getApplicationContext(), "searchtagurl", 3);
                    styleTv.setText("360");
                    break;
                case R.id.setting_style_baidu_tv:
                    styleTv.setText("百度");
                    PreferenceUtil.setBrowserIntTag(getApplicationContext(), "searchtagurl", 2);
                    break;
                case R.id.setting_style_bing_tv:
                    PreferenceUtil.setBrowserIntTag(getApplicationContext(), "searchtagurl", 4);
                    styleTv.setText("必应");
                    break;
                case R.id.setting_style_sogou_tv:
                    PreferenceUtil.setBrowserIntTag(getApplicationContext(), "searchtagurl", 1);
                    styleTv.setText("搜狗");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView needs the layout set just above, since every findViewById call looks inside it.
        initView();
    }

    private void initView() {
        searchRlt = (RelativeLayout) findViewById(R.id.setting_search_style_rlt);
        noAdsRlt = (RelativeLayout) findViewById(R.id.setting_no_ads_rlt);
        webSizeRlt = (RelativeLayout) findViewById(R.id.setting_web_size_rlt);
        clearRlt = (RelativeLayout) findViewById(R.id.setting_clear_rlt);
        feedbackRlt = (RelativeLayout) findViewById(R.id.setting_feedback_rlt);
        checkUpdateRlt = (RelativeLayout) findViewById(R.id.setting_check_update_rlt);

        defaultRlt = (RelativeLayout) findViewById(R.id.setting_default_rlt);
        setting_share_rlt = (RelativeLayout) findViewById(R.id.setting_share_rlt);
        //返回键
        backIv = (ImageView) findViewById(R.id.back_iv);
        //当前搜索引擎
        styleTv = (TextView) findViewById(R.id.search_style_tv);
        //当前文字大小
        sizeTv = (TextView) findViewById(R.id.web_size_tv);
        versionTv = (TextView) findViewById(R.id.setting_version_tv);

        searchRlt.setOnClickListener(this);
        noAdsRlt.setOnClickListener(this);
        webSizeRlt.setOnClickListener(this);
        clearRlt.setOnClickListener(this);
        feedbackRlt.setOnClickListener(this);
        checkUpdateRlt.setOnClickListener(this);

        defaultRlt.setOnClickListener(this);
        backIv.setOnClickListener(this);
        setting_share_rlt.setOnClickListener(this);
        findViewById(R.id.setting_secret_rlt).setOnClickListener(this);
        findViewById(R.id.setting_use_rule_rlt).setOnClickListener(this);
        // 字体大小的初始化
        switch (PreferenceUtil.getBrowserTag(this, "text_size")) {
            case 0:
            case 3:
                sizeTv.setText("普通");
                break;
            case 2:
                sizeTv.setText("小");
                break;
            case 4:
                sizeTv.setText("大");
                break;
            case 5:
                sizeTv.setText("超大");
                break;
        }
        // 搜索引擎的初始化
        switch (PreferenceUtil.getBrowserTag(this, "searchtagurl")) {
            case 1:
                styleTv.setText("搜狗");
                break;
            case 2:
            case 0:
                styleTv.setText("百度");
                break;
            case 3:

                styleTv.setText("360");
                break;
            case 4:
                styleTv.setText("必应");
                break;
        }
        // Shows the installed version with a "v" prefix, the same value checkUpdate sends to the
        // server.
        versionTv.setText("v" + ApkUtils.getVersion(this));
    }

    @Override
    public void onClick(View v) {
        // Every row registered in initView lands here; where an analytics event is sent, it goes
        // out before the matching screen or dialog opens.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.setting_web_size_rlt:
                MobclickAgent.onEvent(this, "_2WangYeZiHaoClick");
                showSizeWindow();
                break;
            case R.id.setting_clear_rlt:
                MobclickAgent.onEvent(this, "_2QingChuShuJuClick");
                Intent clearIntent = new Intent(this, ClearDataActivity.class);
                startActivity(clearIntent);
                break;
            case R.id.setting_feedback_rlt:
                MobclickAgent.onEvent(this, "_2WoYaoTuCaoClick");
                Intent feedIntent = new Intent(this, FeedBackActivity.class);
                startActivity(feedIntent);
                break;
            case R.id.setting_no_ads_rlt:
                MobclickAgent.onEvent(this, "_2FengShaGuangGaoClick");
                Intent noAdsIntent = new Intent(this, RefuseAdsActivity.class);
                startActivity(noAdsIntent);
                break;
            case R.id.setting_default_rlt:
                MobclickAgent.onEvent(this, "_2HuiFuMoRenClick");
                // 恢复出厂
                ResetDefaultDialog resetDefaultDialog = new ResetDefaultDialog(this, new ResetDefaultDialog.ResetDefaultListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            PreferenceUtil.setBrowserIntTag(SettingActivity.this, "text_size", 3);
                            PreferenceUtil.setBrowserIntTag(SettingActivity.this, "searchtagurl", 2);
                            styleTv.setText("百度");
                            sizeTv.setText("普通");
                            Toast.makeText(baseActivity, "恢复默认设置成功！", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                resetDefaultDialog.show();
                break;
            case R.id.setting_search_style_rlt:
                showStyleWindow();
                break;
            case R.id.setting_check_update_rlt:
                checkUpdate();
                break;
            case R.id.setting_secret_rlt:
                // Both terms pages open in BrowserActivity, which reads the address from the
                // "extra_url" extra.
                Intent secretIntent = new Intent(SettingActivity.this, BrowserActivity.class);
                secretIntent.putExtra("extra_url", "http://terms.example/xieyi/yszc.html ");
                startActivity(secretIntent);
                break;
            case R.id.setting_use_rule_rlt:
                Intent intent = new Intent(SettingActivity.this, BrowserActivity.class);
                intent.putExtra("extra_url", "http://terms.example/xieyi/syxy.html");
                startActivity(intent);
                break;
            case R.id.setting_share_rlt:
                Intent shareIntent = new Intent(this, TranslucentActivity4Share.class);
                shareIntent.putExtra("is_main", true);
                this.startActivity(shareIntent);
                break;
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        MobclickAgent.onEvent(this, "_2JianCeGengXinClick");
        // Sends the installed version as "client_ver" in a POST body; the reply decides what the
        // user sees.
        RequestParams params = new RequestParams("http://api.example/index.php/app/check-version");
        params.addBodyParameter("client_ver", ApkUtils.getVersion(SettingActivity.this));
        x.http().post(params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A "code" of 1 offers an update, 2 means the app is current, and any other
                    // code shows nothing; a reply that is not JSON or lacks a key lands in the
                    // catch and is only printed.
                    int code = json.getInt("code");
                    if (code == 1) {
                        Log.e("version", result);
                        JSONObject dataJson = json.getJSONObject("data");

                        // getString throws on a missing key, so each of these five fields must be
                        // present in "data" for the dialog to appear.
                        String version = dataJson.getString("version");
                        final String link = dataJson.getString("package_url");
                        String size = dataJson.getString("size");
                        String info = dataJson.getString("upgrade_info");
                        String time = dataJson.getString("create_time");
                        // Only upgrade_info is shown in the dialog; the link is final so the
                        // confirm handler can use it later.
                        UpdateDialog updateDialog = new UpdateDialog(
                                SettingActivity.this, R.style.Theme_AppCompat_Dialog,
                                info, new UpdateDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    // The query looks for a running download with the id from this
                                    // activity's last enqueue; before any enqueue the field still
                                    // holds 0.
                                    manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                    DownloadManager.Query query = new DownloadManager.Query();
                                    query.setFilterById(downloadId);
                                    query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
                                    // If the earlier download is still running, the cursor has a
                                    // row and nothing new is queued, so repeated confirms do not
                                    // stack downloads.
                                    Cursor cursor = manager.query(query);
                                    //没有正在进行的下载时才新建下载
                                    if (!cursor.moveToNext()) {
                                        try {
                                            //创建下载请求
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
                                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                            request.setVisibleInDownloadsUi(true);
                                            request.setTitle("先锋浏览器");
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                            // Saves at the root of the app's external files
                                            // directory (a null type means no subfolder) under
                                            // DOWNLOAD_FILE_NAME.
                                            request.setDestinationInExternalFilesDir(SettingActivity.this, null, DOWNLOAD_FILE_NAME);
                                            //将下载请求放入队列
                                            downloadId = manager.enqueue(request);
                                            Toast.makeText(baseActivity, "新版本已加入下载列表" , Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            Toast.makeText(SettingActivity.this, "下载失败,请重新下载", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // The cursor is closed whether or not a download was queued,
                                    // and the dialog is dismissed in both branches.
                                    cursor.close();
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        updateDialog.show();
                    } else if (code == 2) {
                        Toast.makeText(baseActivity, "已是最新版本了", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures, cancellation and completion produce no message to the user.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false keeps a cached reply from being taken as the result, so
                // onSuccess works from the server's answer.
                return false;
            }
        });

    }

    /**
     * Kept between confirms so the next query can check on the download started earlier; neither
     * field is saved if the activity is recreated.
     */
    private DownloadManager manager;
    private long downloadId;
    /**
     * File name for the downloaded package inside the app's external files directory.
     */
    static final String DOWNLOAD_FILE_NAME = "先锋浏览器.apk";

    /**
     * 显示搜索引擎选择框
     */
    private void showStyleWindow() {
        MobclickAgent.onEvent(this, "_2SouSuoYinQingClick");
        // A fresh layout is inflated on each call, so no entry starts out marked and only the
        // current engine's entry gets the chosen icon.
        LinearLayout styleView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_search_style, null);
        TextView sogouTv = (TextView) styleView.findViewById(R.id.setting_style_sogou_tv);
        TextView baiduTv = (TextView) styleView.findViewById(R.id.setting_style_baidu_tv);
        TextView _360Tv = (TextView) styleView.findViewById(R.id.setting_style_360_tv);
        TextView bingTv = (TextView) styleView.findViewById(R.id.setting_style_bing_tv);

        // The match relies on label text, so these strings must equal those set in initView,
        // styleListener and the reset handler.
        CharSequence styleText = styleTv.getText();
        if (styleText.equals("百度")) {
            baiduTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.setting_style_baidu_choose_icon), null, null, null);
        } else if (styleText.equals("搜狗")) {
            sogouTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.setting_sogou_choose_icon), null, null, null);
        } else if (styleText.equals("360")) {
            _360Tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.setting_style_360_choose_icon), null, null, null);
        } else if (styleText.equals("必应")) {
            bingTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.setting_style_bing_choose_icon), null, null, null);
        }
        // All four entries share one listener, which tells them apart by id.
        sogouTv.setOnClickListener(styleListener);
        baiduTv.setOnClickListener(styleListener);
        _360Tv.setOnClickListener(styleListener);
        bingTv.setOnClickListener(styleListener);
        // The window settings are applied only when the dialog is first built; later calls just
        // swap in the new content and keep them.
        if (styleDialog == null) {
            styleDialog = new Dialog(this, R.style.my_dialog);
            styleDialog.setContentView(styleView);
            Window window = styleDialog.getWindow();
            // Anchored to the bottom, offset by -20 on y, spanning the full display width and
            // wrapping its height.
            window.setGravity(Gravity.BOTTOM);
            // 设置显示动画
            window.setWindowAnimations(R.style.dialogstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = -20;
            // 以下这两句是为了保证按钮可以水平满屏
            wl.width = getResources().getDisplayMetrics().widthPixels;
            styleView.measure(0, 0);
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.alpha = 9.0f;
            // 设置显示位置
            window.setAttributes(wl);
        } else {
            styleDialog.setContentView(styleView);
        }
        // Tapping outside closes the sheet without a choice, so the stored engine stays as it was.
        styleDialog.setCanceledOnTouchOutside(true);
        styleDialog.show();
    }

    /**
     * Works like showStyleWindow for text size: inflates a new sheet, colors the entry matching
     * sizeTv with colorAccent, wires sizeListener and shows the reused textSizeDialog.
     */
    private void showSizeWindow() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_text_size, null);
        TextView smallTv = (TextView) contentView.findViewById(R.id.setting_size_small_tv);
        TextView normallTv = (TextView) contentView.findViewById(R.id.setting_size_normal_tv);
        TextView largeTv = (TextView) contentView.findViewById(R.id.setting_size_large_tv);
        TextView largestTv = (TextView) contentView.findViewById(R.id.setting_size_largest_tv);

        // As with the engine sheet, the highlight depends on the label text equaling the strings
        // written by sizeListener and initView.
        CharSequence sizeText = sizeTv.getText();
        if (sizeText.equals("普通")) {
            normallTv.setTextColor(getResources().getColor(R.color.colorAccent));
        } else if (sizeText.equals("小")) {
            smallTv.setTextColor(getResources().getColor(R.color.colorAccent));
        } else if (sizeText.equals("大")) {
            largeTv.setTextColor(getResources().getColor(R.color.colorAccent));
        } else if (sizeText.equals("超大")) {
            largestTv.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        smallTv.setOnClickListener(sizeListener);
        normallTv.setOnClickListener(sizeListener);
        largeTv.setOnClickListener(sizeListener);
        largestTv.setOnClickListener(sizeListener);

        // The first call builds the dialog and its window settings; later calls only replace the
        // content, so those settings carry over.
        if (textSizeDialog == null) {
            textSizeDialog = new Dialog(this, R.style.my_dialog);
            textSizeDialog.setContentView(contentView);
            Window window = textSizeDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // 设置显示动画
            window.setWindowAnimations(R.style.dialogstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = -20;
            // 以下这两句是为了保证按钮可以水平满屏
            wl.width = getResources().getDisplayMetrics().widthPixels;
            contentView.measure(0, 0);
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.alpha = 9.0f;
            // 设置显示位置
            window.setAttributes(wl);
        } else {
            textSizeDialog.setContentView(contentView);
        }
        // Tapping outside closes the sheet without a choice, leaving the stored size unchanged.
        textSizeDialog.setCanceledOnTouchOutside(true);
        textSizeDialog.show();
    }

}
