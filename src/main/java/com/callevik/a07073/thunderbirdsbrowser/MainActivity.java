/*
 * Runs the browser's home screen: a grid of shortcut sites, a bottom bar with menu, window
 * switcher, forward and scan buttons, and an optional promotional banner. onCreate wires views and
 * starts independent network requests (site-list version check, app update check, banner
 * configuration, withdrawal icon), each answered in an xUtils callback that checks for code 1
 * before acting. Every onResume reopens the local xUtils database into the db field, seeds it from
 * the server on first launch, refills the grid from MainCommandWebDb rows and shows the WindowDb
 * row count. Those calls depend on order: db and webs are only set once initData has run,
 * requestAdsShow fills the banner fields before it calls initVersion, and initMainWebVersion
 * stores mainWebVersion before calling initNewestWebData.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseViewHolder;
import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;
import com.callevik.a07073.thunderbirdsbrowser.db.MainCommandWebDb;
import com.callevik.a07073.thunderbirdsbrowser.db.WindowDb;
import com.callevik.a07073.thunderbirdsbrowser.download.ApkUtils;
import com.callevik.a07073.thunderbirdsbrowser.ggk.activity.CommonWebActivity;
import com.callevik.a07073.thunderbirdsbrowser.glide.GlideUtil;
import com.callevik.a07073.thunderbirdsbrowser.guidestartup.PermissionsActivity;
import com.callevik.a07073.thunderbirdsbrowser.guidestartup.PermissionsChecker;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.activity.QCodeActivity;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.activity.SearchActivity;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.activity.WebSelectedActivity;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.MoreWindowView;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.bookmarks.BookmarksActivity;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.download.DownloadActivity;
import com.callevik.a07073.thunderbirdsbrowser.popupmenu.history.HistoryActivity;
import com.callevik.a07073.thunderbirdsbrowser.request.WindowIconListBean;
import com.callevik.a07073.thunderbirdsbrowser.setting.SettingActivity;
import com.callevik.a07073.thunderbirdsbrowser.share.TranslucentActivity4Share;
import com.callevik.a07073.thunderbirdsbrowser.ttads.TTAdManagerHolder;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.callevik.a07073.thunderbirdsbrowser.utils.SPUtils;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;
import com.callevik.a07073.thunderbirdsbrowser.web.saveimg.StringUtils;
import com.callevik.a07073.thunderbirdsbrowser.widget.UserRuleDialog;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.CustomPopupWindow;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.UpdateDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Acts as the click listener for the views registered in initView and also handles the menu_* ids,
 * which initView does not register; it also receives MoreWindowView's selection callback.
 */
public class MainActivity extends BaseActivity implements  View.OnClickListener, MoreWindowView.WindowViewItemClickListener {
    private RelativeLayout backRlt;
    private TextView statusTv;
    private RelativeLayout menuRlt;
    private ImageView codeIv;
    private LinearLayout bottomLlt;
    private RelativeLayout mainSearchRlt;
    private RelativeLayout windowViewRlt;
    private RelativeLayout forwardRlt;
    private ImageView forwardIv;
    private GridView mainGv;
    /**
     * Shows how many browser windows are stored; refreshWindowNum sets its text.
     */
    private Button windowNumBtn;
    /**
     * Built on the first showPop call and reused afterwards; the menu_* cases in onClick call
     * dismiss on it, so they only work after showPop has run once.
     */
    private CustomPopupWindow customPopupWindow;
    /**
     * Built on the first showWindowView call and reused on later calls.
     */
    private MoreWindowView moreWindowView;
    /**
     * Checked in onCreate; if any one is missing, PermissionsActivity is started with
     * REQUEST_PERMISSION_CODE so onActivityResult can report a denial.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储
            Manifest.permission.READ_EXTERNAL_STORAGE//即读取
    };
    /**
     * Requested only when the scan button is tapped, and only if it is missing.
     */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    //请求状态码
    private static final int REQUEST_PERMISSION_CODE = 203;
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Null until initData first runs in onResume; refreshWindowNum, showWindowView and the seeding
     * callback all use it and rely on initData having run first.
     */
    private DbManager db;
    private Unbinder bind;

    /**
     * Looked up only when the user confirms an update.
     */
    private DownloadManager manager;
    /**
     * Starts at 0 and holds the id of the last enqueued update, so a second confirm can detect
     * that the download is still running and skip enqueueing it again.
     */
    private long downloadId;
    /**
     * File name of the downloaded update inside the app's external files directory.
     */
    static final String DOWNLOAD_FILE_NAME = "先锋浏览器.apk";

    /**
     * Database kept as a fixed file in a fixed directory at schema version 1; initData passes this
     * same config to x.getDb on every resume.
     */
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("cache.db")
            .setDbDir(new File("/sdcard/Android/data/com.callevik.a07073.thunderbirdsbrowser/browserCache"))
            .setDbVersion(1).setDbOpenListener(new DbManager.DbOpenListener() {
                // Turns on write-ahead logging each time the database opens, so reads can proceed
                // while a write is in progress.
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL
                    db.getDatabase().enableWriteAheadLogging();
                }
            }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                }
            });

    /**
     * Set when the camera permission screen is launched from the scan button, so onActivityResult
     * knows to open the scanner afterwards; cleared once that result is handled.
     */
    private boolean isQCodeClick = false;
    /**
     * Banner image, target URL and visibility switch, filled by requestAdsShow; initVersion reads
     * the image and switch, and the banner click reads the URL, which stays empty if no response
     * has arrived.
     */
    private String ggk_img = "";
    private String ggk_url = "";
    /**
     * A value of 0 keeps the banner hidden even when the version status allows it.
     */
    private int is_show;
    ImageView ggk_iv;
    ImageView hide_ggk;

    /**
     * Hides the banner and its close button, logs the event, and sets an application-wide flag
     * that initVersion checks, so the banner stays hidden on later checks as long as that flag
     * remains set.
     */
    public void hideGgk()
    {
        hide_ggk.setVisibility(View.GONE);
        ggk_iv.setVisibility(View.GONE);
        MobclickAgent.onEvent(this,"_2GuanBiGGK");
        ThunderBirdBrowserApplication.isClickHideGGK = true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife binding created in onCreate.
        bind.unbind();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and initView look up views.
        setContentView(R.layout.activity_main);
        bind = ButterKnife.bind(this);
        // initView runs before the network requests because their callbacks write to ggk_iv and
        // hide_ggk.
        initView();
        initMainWebVersion();
        mPermissionsChecker = new PermissionsChecker(this);
        // If any startup permission is missing, the permission screen opens; the requests below
        // still start without waiting for its result.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            PermissionsActivity.startActivityForResult(MainActivity.this, REQUEST_PERMISSION_CODE, PERMISSIONS);
        }
        checkUpdate();
        getWindowIcon();
        requestAdsShow();

        // Logs the ad SDK version reported by TTAdManagerHolder.
        Log.i("sdkversion", TTAdManagerHolder.get().getSDKVersion()+"");


        // The stored flag defaults to false, so on a fresh install the user-rules dialog is shown
        // once and the flag is then saved as true.
        Boolean isFirst = (Boolean) SPUtils.get(this,"isFirst",false);
        if(!isFirst){
            new UserRuleDialog(this).show();
            SPUtils.put(this,"isFirst",true);
        }
    }

    //get 首页显示提现icon
    private void getWindowIcon()
    {
        RequestParams params = new RequestParams("http://browser-api.example/v1/ggk/showtx");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                WindowIconListBean bean = gson.fromJson(result,WindowIconListBean.class);
                // Code 1 is the success value checked by every request in this class.
                if(bean.getCode() == 1){
                    SPUtils.put("tixianRedImg",bean.getData().get(0).getGgk_img());
                    SPUtils.put("tixianImg",bean.getData().get(1).getGgk_img());
                    SPUtils.put("tixianName",bean.getData().get(0).getName());
                    SPUtils.put("tixianUrl",bean.getData().get(0).getGgk_url());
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


    /**
     * Shortcut rows loaded by initData; initNewestWebData changes matching rows in this list and
     * writes them back.
     */
    private List<MainCommandWebDb> webs;
    /**
     * Refreshes shortcut URLs: for each server entry it finds local rows whose title equals the
     * entry's name, replaces their url and updates only the url column. For example, a server
     * entry named 视频 with a new URL rewrites the row titled 视频, while rows with no matching name
     * keep their URL.
     */
    private void initNewestWebData(){
        RequestParams params=new RequestParams("http://browser-api.example/v1/website/list");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    int code = jb.getInt("code");

                    if(code == 1){
                        JSONArray dataArray = jb.getJSONArray("data");
                        int len = dataArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject webObj = dataArray.getJSONObject(i);
                            String oName = webObj.getString("name");
                            // When webs is null the inner loop never runs, so no row is updated
                            // and the version is not stored, which makes initMainWebVersion
                            // trigger the refresh again on the next launch.
                            for (int j = 0;webs != null && j<webs.size();j++){
                                MainCommandWebDb db=webs.get(j);
                                if(oName.equals(db.getTitle())){
                                    db.setUrl(webObj.getString("url"));
                                    try {
                                        MainActivity.this.db.update(db,"url");
                                        // The new version number is recorded only after a row
                                        // update succeeds; repeating the write for each match
                                        // stores the same value.
                                        PreferenceUtil.setBrowserIntTag(MainActivity.this,"main_web_version",mainWebVersion);

                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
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
    /**
     * Server site-list version, written by initMainWebVersion before it calls initNewestWebData,
     * which then stores it as the local version.
     */
    private int mainWebVersion;
    /**
     * Compares the server's site-list version with the stored main_web_version and refreshes URLs
     * only when they differ; for example, stored 3 and server 4 trigger initNewestWebData, while 4
     * and 4 do nothing.
     */
    private void initMainWebVersion(){
        RequestParams params = new RequestParams("http://config-api.example/index.php/website/ver");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int code=jsonObject.getInt("code");
                    if(code==1){
                        mainWebVersion=jsonObject.getInt("data");
                        int oldWebVersion=PreferenceUtil.getBrowserTag(MainActivity.this,"main_web_version");
                        if(mainWebVersion!=oldWebVersion){
                            initNewestWebData();
                        }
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

    //刷新窗口数量
    private void refreshWindowNum(){
        try {
            List<WindowDb> windows = db.selector(WindowDb.class).findAll();
            if(windows==null || windows.size()==0 || windows.size()==1){
                windowNumBtn.setText(String.valueOf(1));
            }else {
                windowNumBtn.setText(String.valueOf(windows.size()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid and window count are reloaded on every return to this screen, so rows changed
        // elsewhere appear here.
        initData();
        refreshWindowNum();
        // The forward button is enabled, and given the active icon, only while the
        // application-wide isWebBack flag is set; otherwise it stops taking clicks and shows the
        // disabled icon.
        if(ThunderBirdBrowserApplication.isWebBack){
            forwardRlt.setClickable(true);
            forwardIv.setImageDrawable(getResources().getDrawable(R.drawable.forword_icon));
        }else {
            forwardRlt.setClickable(false);
            forwardIv.setImageDrawable(getResources().getDrawable(R.drawable.main_cannt_forward_icon));
        }
    }

    /**
     * Opens the database, starts the one-time seeding request when old_to_new is 0, then loads the
     * grid straight away. On first launch the grid is therefore filled from whatever is already
     * stored while the request runs, and the seeding callback calls initData again to reload it.
     */
    private void initData() {
        db=x.getDb(daoConfig);
        //检测旧版本到新版本首次启动将新版本的数据库写入
        int isInit=PreferenceUtil.getBrowserTag(this,"old_to_new");
        if(isInit==0){
            //请求网络
            RequestParams params=new RequestParams("http://browser-api.example/v1/website/list");
            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // initData runs on every resume, so several seeding requests can be in flight
                    // at once; the first to finish sets the flag and later ones return here
                    // instead of saving duplicate rows.
                    if (PreferenceUtil.getBrowserTag(MainActivity.this,"old_to_new") == 1) {
                        return;
                    }
                    try {
                        JSONObject jb=new JSONObject(result);
                        int code=jb.getInt("code");

                        if(code==1){
                            JSONArray dataArray=jb.getJSONArray("data");
                            int len=dataArray.length();
                            for(int i=0;i<len;i++){
                                JSONObject webObj=dataArray.getJSONObject(i);
                                com.callevik.a07073.thunderbirdsbrowser.request.CommandWeb web=new com.callevik.a07073.thunderbirdsbrowser.request.CommandWeb();
                                web.setWebsite_id(webObj.getString("website_id"));
                                web.setName(webObj.getString("name"));
                                web.setImg(webObj.getString("img"));
                                web.setUrl(webObj.getString("url"));
                                web.setNum(webObj.getString("num"));
                                web.setIs_init(webObj.getString("is_init"));
                                // Only entries marked is_init "1" become grid rows; the others are
                                // parsed and dropped.
                                if(web.getIs_init().equals("1")){//是初始化数据
                                    MainCommandWebDb mainCommandWebDb = new MainCommandWebDb();
                                    Log.i("Wangzhi","进入网址大全修改");
                                    mainCommandWebDb.setImgUrl(web.getImg());
                                    mainCommandWebDb.setUrl(web.getUrl());
                                    mainCommandWebDb.setTitle(web.getName());
                                    //保存到数据库
                                    db.save(mainCommandWebDb);
                                }
                                // After the last entry is processed, the add tile and the default
                                // home window are saved, the flag is set to 1, and initData
                                // reloads the grid, this time skipping the request. An empty data
                                // array never reaches this branch, so the flag stays 0 and seeding
                                // is retried on the next resume.
                                if(i==len-1){
                                    MainCommandWebDb mainCommandWebDb=new MainCommandWebDb();
                                    mainCommandWebDb.setImgId(R.drawable.main_add_icon);
                                    // Marker URL that GridViewAdapter checks to open the
                                    // site-picker screen instead of a web page.
                                    mainCommandWebDb.setUrl("this is add");
                                    mainCommandWebDb.setTitle("添加");
                                    db.save(mainCommandWebDb);
                                    //将默认的主页新建出来
                                    WindowDb windowDb=new WindowDb();
                                    windowDb.setTitle("先锋浏览器");
                                    // The web URL "主页" marks a window as the home page;
                                    // showWindowView writes the same value.
                                    windowDb.setWebUrl("主页");
                                    windowDb.setImgId(R.drawable.ic_launcher);
                                    db.save(windowDb);
                                    // First-launch seeding also turns the is_no_ads preference on.
                                    PreferenceUtil.setBoolean(MainActivity.this,"is_no_ads",true);
                                    PreferenceUtil.setBrowserIntTag(MainActivity.this,"old_to_new",1);
                                    initData();
                                }
                            }

                        }else{
                            // A code other than 1 shows a failure toast and leaves the flag at 0,
                            // so seeding is tried again on the next resume.
                            Toast.makeText(baseActivity,"加载网址失败",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | DbException e) {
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
        // Cleared before the query so a failed query leaves it null rather than stale; in that
        // case the adapter is not replaced.
        webs=null;
        try {
            webs=db.selector(MainCommandWebDb.class).findAll();
            mainGv.setAdapter(new GridViewAdapter(webs));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the installed package's version name, or null if the package lookup throws;
     * initVersion sends this value as version_no.
     */
    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
            versionName = null;
        }
        return versionName;
    }


    /**
     * Fetches banner settings into ggk_img, is_show and ggk_url, then calls initVersion, so the
     * visibility decision always uses the values from this response.
     */
    private void requestAdsShow() {
        RequestParams params = new RequestParams("http://browser-api.example/v1/ggk/isshow");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    int code = jb.getInt("code");
                    if(code == 1){
                        JSONObject da = jb.getJSONObject("data");
                        ggk_img = da.getString("ggk_img");
                        is_show = da.getInt("is_show");
                        ggk_url = da.getString("ggk_url");
                        initVersion();
                    }else{
                        Toast.makeText(baseActivity,"加载网址失败",Toast.LENGTH_SHORT).show();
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
    /**
     * Sends the app version and decides banner visibility from the reply: status "0" hides it,
     * otherwise is_show 0 hides it, otherwise a user dismissal hides it; only when all three pass
     * is it shown.
     */
    private void initVersion(){
        RequestParams params = new RequestParams("http://browser-api.example/v1/version/index");
        params.addBodyParameter("version_no",getAppVersionName(getApplication()));
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    int code = jb.getInt("code");
                    if(code == 1){
                        JSONObject data = jb.getJSONObject("data");
                        String status = data.getString("status");
                        // Any successful reply sets versionStatus to "0", whatever status holds;
                        // onClick checks this value to decide what the menu_no_img_ib button does.
                        ThunderBirdBrowserApplication.versionStatus = "0";
                        if(status.equals("0")){
                            ggk_iv.setVisibility(View.GONE);
                            hide_ggk.setVisibility(View.GONE);
                        }else {
                            if(is_show == 0){
                                ggk_iv.setVisibility(View.GONE);
                                hide_ggk.setVisibility(View.GONE);
                            }else {
                                if(ThunderBirdBrowserApplication.isClickHideGGK){
                                    ggk_iv.setVisibility(View.GONE);
                                    hide_ggk.setVisibility(View.GONE);
                                }else {
                                    ggk_iv.setVisibility(View.VISIBLE);
                                    hide_ggk.setVisibility(View.VISIBLE);
                                    // An empty image URL from the server falls back to the bundled
                                    // banner drawable; any other value is loaded through
                                    // GlideUtil.
                                    if(StringUtils.isEmpty(ggk_img)){
                                        ggk_iv.setImageDrawable(getResources().getDrawable(R.drawable.main_bottom_ad));
                                    }else{
                                        GlideUtil.loadImg(MainActivity.this, ggk_img, ggk_iv);
                                    }
                                }
                            }
                        }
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
    // 初始化控件并绑定监听事件
    private void initView() {
        statusTv = (TextView) findViewById(R.id.status_tv);
        codeIv = (ImageView) findViewById(R.id.main_code_iv);
        forwardIv = (ImageView) findViewById(R.id.main_forward_iv);
        windowNumBtn = (Button) findViewById(R.id.window_num_btn);
        backRlt = (RelativeLayout) findViewById(R.id.web_back_rll);
        menuRlt = (RelativeLayout) findViewById(R.id.web_menu_rll);
        bottomLlt = (LinearLayout) findViewById(R.id.bottom_llt);
        mainSearchRlt = (RelativeLayout) findViewById(R.id.main_search_rlt);
        windowViewRlt = (RelativeLayout) findViewById(R.id.browser_webview_home_rll);
        forwardRlt= (RelativeLayout) findViewById(R.id.web_more_window_rll);
        mainGv= (GridView) findViewById(R.id.main_gv);
        ggk_iv = (ImageView) findViewById(R.id.ggk_iv);
        hide_ggk = (ImageView) findViewById(R.id.hide_ggk);

        menuRlt.setOnClickListener(this);
        codeIv.setOnClickListener(this);
        mainSearchRlt.setOnClickListener(this);
        windowViewRlt.setOnClickListener(this);
        forwardRlt.setOnClickListener(this);
        ggk_iv.setOnClickListener(this);
        hide_ggk.setOnClickListener(this);
    }

    // 展示菜单的popupWindow
    private void showPop() {
        MobclickAgent.onEvent(this,"_2DiBuCaiDanClick");
        if (customPopupWindow == null) {
            customPopupWindow = new CustomPopupWindow(MainActivity.this,MainActivity.this, bottomLlt,true,null);
            customPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    statusTv.setVisibility(View.GONE);
                }
            });
        } else {
            customPopupWindow.show();
        }
        statusTv.setVisibility(View.VISIBLE);
    }

    // 展示多窗口界面
    private void showWindowView() {
        MobclickAgent.onEvent(this,"_2BiaoQianQieHuanClick");
       try {
           // If no row has this id, findById gives null and setImgId throws, which the general
           // Exception handler below catches to create a new home window.
           WindowDb window=db.findById(WindowDb.class,ThunderBirdBrowserApplication.windowId);
               window.setImgId(R.drawable.no_web_icon);
               window.setWebUrl("主页");
               window.setTitle("先锋浏览器");
               db.update(window);

       } catch (DbException e) {
            e.printStackTrace();
           WindowDb window=new WindowDb();
           //背景
               window.setImgId(R.drawable.no_web_icon);
               window.setWebUrl("主页");
               window.setTitle("先锋浏览器");
           try {
               // saveBindingId writes the generated id back into the object, which then becomes
               // the application's current windowId.
               db.saveBindingId(window);
               ThunderBirdBrowserApplication.windowId = window.getId();
           } catch (DbException e1) {
               e1.printStackTrace();
           }
       }catch (Exception e1){
           WindowDb window=new WindowDb();
           //背景
               window.setImgId(R.drawable.no_web_icon);
               window.setWebUrl("主页");
               window.setTitle("先锋浏览器");
           try {
               db.saveBindingId(window);
               ThunderBirdBrowserApplication.windowId = window.getId();
           } catch (DbException e2) {
               e2.printStackTrace();
           }
       }
        // Both branches show the switcher with the home page marker; only the first call creates
        // the view and its dismiss listener.
        if (moreWindowView == null) {
            moreWindowView = new MoreWindowView(MainActivity.this,this, bottomLlt,true);
            moreWindowView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    statusTv.setVisibility(View.GONE);
                }
            });
            moreWindowView.show("主页");

        } else {
            moreWindowView.show("主页");
        }
        statusTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_menu_rll:
                showPop();
                break;
            // When versionStatus is "0" this button opens the share screen flagged as coming from
            // the main page; otherwise it refreshes the popup's icon. The popup is dismissed in
            // both cases.
            case R.id.menu_no_img_ib:
                if (ThunderBirdBrowserApplication.versionStatus.equals("0")) {
                    Intent intent=new Intent(this, TranslucentActivity4Share.class);
                    intent.putExtra("is_main",true);
                    startActivity(intent);
                } else {
                    customPopupWindow.refreshIcon();
                }
                customPopupWindow.dismiss();



                break;
            // Opens the web screen flagged as a forward from the home page; onResume makes this
            // view clickable only while isWebBack is set.
            case R.id.web_more_window_rll:
                Intent intent=new Intent(this,WebActivity.class);
                intent.putExtra("isMainForward",true);
                startActivity(intent);
                break;
            case R.id.menu_setting_ib:
                customPopupWindow.dismiss();
                break;
            case R.id.browser_webview_home_rll:
                showWindowView();
                break;
            case R.id.menu_bookmark_ib:
                // 书签
                MobclickAgent.onEvent(this,"_2ShouCangJiaClick");
                startActivity(new Intent(this, BookmarksActivity.class));
                customPopupWindow.dismiss();
                break;
            case R.id.menu_tag_ib:
                // 下载
                MobclickAgent.onEvent(this,"_2XiaZaiClick");
                startActivity(new Intent(this, DownloadActivity.class));
                customPopupWindow.dismiss();
                break;
            case R.id.menu_share_ib:

                startActivity(new Intent(this, SettingActivity.class));
                customPopupWindow.dismiss();
                break;
            case R.id.menu_add_bookmark_ib:
                MobclickAgent.onEvent(this,"_2WuHenClick");
                // Flips the is_no_history preference, so false becomes true and true becomes
                // false.
                PreferenceUtil.setBoolean(this,"is_no_history",!PreferenceUtil.getBoolean(this,"is_no_history"));
                customPopupWindow.dismiss();
                break;
            case R.id.menu_history_ib:
                customPopupWindow.dismiss();
                break;
            // This id opens the history screen.
            case R.id.menu_refresh_ib:
                // 历史
                MobclickAgent.onEvent(this,"_2LiShiClick");
                startActivity(new Intent(this, HistoryActivity.class));
                customPopupWindow.dismiss();
                break;
            case R.id.main_code_iv:
                //扫码
                MobclickAgent.onEvent(this,"_2SaoMaClick");
                // Without camera permission the permission screen opens with request code 0 and
                // the scanner waits for onActivityResult; with permission the scanner opens at
                // once.
                if(mPermissionsChecker.lacksPermissions(CAMERA_PERMISSIONS)){
                    isQCodeClick = true;
                    PermissionsActivity.startActivityForResult(MainActivity.this, 0, CAMERA_PERMISSIONS);
                }else {
                    isQCodeClick = false;
                    startActivity(new Intent(this,QCodeActivity.class));
                }
                break;
            case R.id.main_search_rlt:
                //搜索
                MobclickAgent.onEvent(this,"_2ShouYeSouSuoClick");
                startActivity(new Intent(this,SearchActivity.class));
                break;
            case R.id.ggk_iv:
                // Opens the banner target from the last banner response, which is empty if that
                // response never arrived.
                Intent ggkIntent = new Intent(this, CommonWebActivity.class);
                ggkIntent.putExtra("url", ggk_url);
                startActivity(ggkIntent);
                break;
            case R.id.hide_ggk:
                hideGgk();
                break;
            default:
                break;
        }
    }
    // 权限申请返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the startup permission request shows the missing-permission toast when it is
        // denied.
        if (requestCode == REQUEST_PERMISSION_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            Toast.makeText(baseActivity,"缺少权限",Toast.LENGTH_SHORT).show();
        }
        // After a scan-triggered permission request, any result other than PERMISSIONS_DENIED
        // opens the scanner, and the flag is cleared so later results do not open it again.
        if(isQCodeClick){
            if (resultCode != PermissionsActivity.PERMISSIONS_DENIED) {
                startActivity(new Intent(this,QCodeActivity.class));
            }
            isQCodeClick = false;
        }
    }

    // 多窗口展示的返回已选择的窗口
    @Override
    public void onWindowViewItemClick() {
        // Called when a window is picked in the switcher; the count is refreshed because windows
        // may have been added or removed there.
        refreshWindowNum();
    }

    //gvitem类
     class  CommandWeb{
        private int  id;
        private String name;
        private String logo_url;
        private String web_url;

         public int getId() {
             return id;
         }

         public void setId(int id) {
             this.id = id;
         }

         public String getName() {
             return name;
         }

         public void setName(String name) {
             this.name = name;
         }

         public String getLogo_url() {
             return logo_url;
         }

         public void setLogo_url(String logo_url) {
             this.logo_url = logo_url;
         }

         public String getWeb_url() {
             return web_url;
         }

         public void setWeb_url(String web_url) {
             this.web_url = web_url;
         }
     }
    //gv 适配器
    class GridViewAdapter extends BaseAdapter {
        private List<MainCommandWebDb>  list;
        public GridViewAdapter(List<MainCommandWebDb> list){
            this.list=list;
        }
        @Override
        public int getCount() {
            if(list==null){
                return 0;
            }
            return list.size();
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
            // Recycled rows keep their inflated layout; only the text, icon and click listener are
            // rebound below.
            if(convertView==null){
                convertView=LayoutInflater.from(MainActivity.this).inflate(R.layout.mian_gv_item,parent,false);
            }
            TextView titleTv= BaseViewHolder.get(convertView,R.id.main_gv_item_tv);
            ImageView iconIv=BaseViewHolder.get(convertView,R.id.main_gv_item_iv);
            // The listener is set again on every bind because a recycled view may now show a
            // different position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = list.get(position).getUrl();
                    // The add tile's marker URL opens the site picker; every other row opens its
                    // URL in the web screen.
                    if(url.equals("this is add")){
                        //跳转到添加页面
                        MobclickAgent.onEvent(MainActivity.this,"_2TuiJianXinZenClick");
                        Intent intent=new Intent(MainActivity.this, WebSelectedActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent=new Intent(MainActivity.this, WebActivity.class);
                        intent.putExtra("web_url",url);
                        MainActivity.this.startActivity(intent);
                    }
                    // Logs a separate analytics event for four specific shortcut titles; other
                    // titles log nothing here.
                    String title=list.get(position).getTitle();
                    if(title.equals("漫画")){
                        MobclickAgent.onEvent(MainActivity.this,"_2ManHuaClick");
                    }else if(title.equals("视频")){
                        MobclickAgent.onEvent(MainActivity.this,"_2ShiPinClick");
                    }else if(title.equals("网址大全")){
                        MobclickAgent.onEvent(MainActivity.this,"_2WangZhiDaQuanClick");
                    }else if(title.equals("小说")){
                        MobclickAgent.onEvent(MainActivity.this,"_2XiaoShuoClick");
                    }
                }
            });
            titleTv.setText(list.get(position).getTitle());
            String title=list.get(position).getTitle();
            // Rows without an image URL get a bundled icon chosen by title, with unknown titles
            // using the generic web icon; rows with an image URL load it through display as a
            // circle.
            if(StringUtils.isEmpty(list.get(position).getImgUrl())){
                if(title.equals("漫画")){
                    iconIv.setImageDrawable(getResources().getDrawable(R.drawable.main_pic_icon));
                }else if(title.equals("视频")){
                    iconIv.setImageDrawable(getResources().getDrawable(R.drawable.main_video_icon));
                }else if(title.equals("网址大全")){
                    iconIv.setImageDrawable(getResources().getDrawable(R.drawable.main_web_icon));
                }else if(title.equals("小说")){
                    iconIv.setImageDrawable(getResources().getDrawable(R.drawable.main_fiction_icon));
                }else if(title.equals("添加")){
                    iconIv.setImageDrawable(getResources().getDrawable(R.drawable.main_add_icon));
                }else {
                    iconIv.setImageDrawable(getResources().getDrawable(R.drawable.main_web_icon));
                }
            }else {
                MainActivity.this.display(iconIv,list.get(position).getImgUrl(),true);
            }
            return convertView;
        }
    }


    /**
     * Binds a remote image through xUtils, center-cropped to fill the view and optionally
     * circular, showing no_web_icon while loading and when loading fails.
     */
    public void display(ImageView imageView, String url, boolean circular) {
        ImageOptions imageOptions = new ImageOptions
                .Builder()
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCircular(circular)
                .setCrop(true)
                .setLoadingDrawableId(R.drawable.no_web_icon)
                .setFailureDrawableId(R.drawable.no_web_icon)
                .build();
        x.image().bind(imageView,url,imageOptions);
    }
    /**
     * True for 2 seconds after the first back press; a second press inside that time exits.
     */
    private Boolean isExit = false;

    @Override
    public void onBackPressed() {
        doExit();
    }

    // 双击退出
    public void doExit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            },2000);

        } else {
            // Before finishing, the open web screen (if any) is closed and the current window id
            // is saved under window_id.
            MobclickAgent.onKillProcess(this);
            if(WebActivity.webActivity!=null){
                WebActivity.webActivity.finish();
            }
            PreferenceUtil.setBrowserIntTag(MainActivity.this,"window_id", ThunderBirdBrowserApplication.windowId);
            MainActivity.this.finish();

        }
    }
    //检查更新
    private void checkUpdate(){
        RequestParams params=new RequestParams("http://config-api.example/index.php/app/check-version");
        params.addBodyParameter("client_ver", ApkUtils.getVersion(this));
        x.http().post(params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means a cached response is not used as the result.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int code=jsonObject.getInt("code");
                    if(code==1){
                        JSONObject json=jsonObject.getJSONObject("data");
                        String version=json.getString("version");
                        final String downloadUrl=json.getString("package_url");
                        String size=json.getString("size");
                        String upgradeInfo=json.getString("upgrade_info");
                        String createTime=json.getString("create_time");
                        new UpdateDialog(MainActivity.this, R.style.Theme_AppCompat_Dialog,upgradeInfo,new UpdateDialog.OnCloseListener(){


                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                                    // 查询该下载是否正在进行
                                    DownloadManager.Query query = new DownloadManager.Query();
                                    query.setFilterById(downloadId);
                                    query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
                                    Cursor c = manager.query(query);
                                    // Only when no matching running download exists is a new
                                    // request enqueued, so tapping confirm again while the earlier
                                    // download runs queues nothing new.
                                    if (!c.moveToNext()) {
                                        try {
                                            Uri uri = Uri.parse(downloadUrl);
                                            DownloadManager.Request request = new DownloadManager.Request(uri);
                                            // 设置允许使用的网络类型，这里是移动网络和wifi都可以
                                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                            request.setVisibleInDownloadsUi(true);
                                            request.setTitle("先锋浏览器");
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                            // The APK is saved under DOWNLOAD_FILE_NAME in this
                                            // app's external files directory, and the download is
                                            // shown in the system downloads list and notification.
                                            request.setDestinationInExternalFilesDir(MainActivity.this,null, DOWNLOAD_FILE_NAME);
                                            //将下载请求加入下载队列
                                            downloadId = manager.enqueue(request);
                                            Toast.makeText(baseActivity,"新版本已加入下载列表",Toast.LENGTH_SHORT).show();
                                        }catch (Exception e){
                                            Toast.makeText(MainActivity.this,"下载失败,请重新下载",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    c.close();
                                    dialog.dismiss();
                                }else{
                                    dialog.dismiss();
                                }
                            }

                        }).show();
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

    private void initWebData(){
    }
}
