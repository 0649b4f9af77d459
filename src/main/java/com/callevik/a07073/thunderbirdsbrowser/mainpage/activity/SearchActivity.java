/*
 * Lets the user type a web address or a search phrase, then opens the result in WebActivity. On
 * start it loads saved search history from a local xUtils database and fetches hot search words
 * from a server into a tag layout. Input is submitted by the keyboard's search action or the
 * search icon, and both use the same rule. isWebUrl sorts the text as an address, which is opened
 * directly, or as a keyword, which is saved to history, reported to the server and turned into a
 * query URL for the search engine the user chose. The db handle and the history list all are
 * shared by the submit paths, the clear button and HistoryAdapter, and onCreate must set them up
 * before any of these run.
 */
package com.callevik.a07073.thunderbirdsbrowser.mainpage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseViewHolder;
import com.callevik.a07073.thunderbirdsbrowser.db.SearchHistoryBean;
import com.callevik.a07073.thunderbirdsbrowser.request.HotSearchListBean;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;
import com.callevik.a07073.thunderbirdsbrowser.web.saveimg.StringUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the click listener for the clear, search and delete-history icons, which onClick tells
 * apart by view id.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened from daoConfig in onCreate before any view work, so it is null until then; every
     * history read, save and delete goes through it.
     */
    private DbManager db;
    private ImageView cancelIv;
    private ImageView searchIv;
    private ImageView delIv;
    private EditText searchEt;
    private ListView historyLv;
    private RelativeLayout historyRlt;
    private TagFlowLayout flowLayout;
    /**
     * Created only when the hot-word request succeeds with code 1; if the request fails it stays
     * null and the tag layout stays empty.
     */
    private TagAdapter<HotSearchListBean.DataBean> mAdapter;
    /**
     * Text passed in through the "editSearch" intent extra; initView prefills the input with it
     * when it is not empty.
     */
    private String editSearch;

    /**
     * Built as an instance field, so it exists before onCreate hands it to x.getDb. The upgrade
     * listener does nothing, so raising the version number runs no migration step here.
     */
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("cache.db")
            .setDbDir(new File("/sdcard/Android/data/com.callevik.a07073.thunderbirdsbrowser/browserCache"))
            .setDbVersion(1)
            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    // Runs each time the database is opened and turns on write-ahead logging,
                    // which lets reads go on while a write is in progress.
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                }
            });

    /**
     * History rows as initData last loaded them, in reversed order. The cap check in both submit
     * paths and the row click in HistoryAdapter read this list, not the database, so it can lag
     * behind the table until initData runs again.
     */
    private List<SearchHistoryBean> all = new ArrayList<SearchHistoryBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before initView, because initView looks up every view in
        // activity_search.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        editSearch = getIntent().getStringExtra("editSearch");
        // The database must be open before initView and initData, since both the listeners and the
        // history load use db.
        db = x.getDb(daoConfig);
        // initView runs before initData because initData, and its network callback, use historyLv,
        // historyRlt and flowLayout, which are only found in initView.
        initView();
        initData();
    }

    /**
     * 数据请求
     */
    private void initData() {
        try {
            // Loads every saved history row. The null check below covers the case where no list is
            // returned.
            all = db.selector(SearchHistoryBean.class).findAll();
            if (all != null && all.size() != 0) {
                // Reversing puts the row that findAll returned last at index 0. The submit paths
                // later delete whatever sits at the last index once five or more rows are loaded.
                Collections.reverse(all);
                // The adapter gets this same list object, so it and the field all refer to the
                // same rows.
                historyLv.setAdapter(new HistoryAdapter(all));
            }
            // Runs whether or not rows were found, so the history panel is shown only when the
            // list is non-empty.
            hideHistory();
        } catch (DbException e) {
            e.printStackTrace();
            // If the load fails, all keeps its earlier value, and the panel visibility follows
            // that value.
            hideHistory();
        }

        // Posts with no body parameters. xUtils delivers these callbacks on the main thread, which
        // the view updates in onSuccess need.
        RequestParams params = new RequestParams("http://api.browser.example/v1/hotword/list");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                // Logs the raw response body before it is parsed.
                Log.i("arg-0", result);
                Gson gson = new Gson();
                // Parses the whole body with Gson. Only a code of 1 counts as success; any other
                // code leaves the tag layout without an adapter.
                final HotSearchListBean entity = gson.fromJson(result, HotSearchListBean.class);
                if (entity.getCode() == 1) {
                    final LayoutInflater mInflater = LayoutInflater.from(SearchActivity.this);
                    // Each hot word becomes one tag. The TextView is inflated from R.layout.tv
                    // with flowLayout as parent but not attached, so the flow layout can add it
                    // itself.
                    mAdapter = new TagAdapter<HotSearchListBean.DataBean>(entity.getData()) {
                        @Override
                        public View getView(FlowLayout parent, int position, HotSearchListBean.DataBean s) {
                            TextView tv = (TextView) mInflater.inflate(R.layout.tv,
                                    flowLayout, false);
                            // Each tag shows only the hot word text; its URL is read later, on
                            // click.
                            tv.setText(s.getHot_word());
                            return tv;
                        }
                    };
                    flowLayout.setAdapter(mAdapter);
                    // Marks the tags at positions 1, 3, 5, 7, 8 and 9 as selected in the adapter.
                    mAdapter.setSelectedList(1, 3, 5, 7, 8,9);

                    flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                            // Only the first five positions, 0 to 4, each log their own analytics
                            // event. Tags at position 5 or later log nothing but still navigate
                            // below.
                            if (position == 0) {
                                MobclickAgent.onEvent(SearchActivity.this, "_2ReCiWeiZhi1_Click");
                            } else if (position == 1) {
                                MobclickAgent.onEvent(SearchActivity.this, "_2ReCiWeiZhi2_Click");
                            } else if (position == 2) {
                                MobclickAgent.onEvent(SearchActivity.this, "_2ReCiWeiZhi3_Click");
                            } else if (position == 3) {
                                MobclickAgent.onEvent(SearchActivity.this, "_2ReCiWeiZhi4_Click");
                            } else if (position == 4) {
                                MobclickAgent.onEvent(SearchActivity.this, "_2ReCiWeiZhi5_Click");
                            }
                            // A hot-word URL containing the literal "browser.example" opens
                            // nothing, and the activity just finishes. Any other URL opens in
                            // WebActivity as given.
                            if (!entity.getData().get(position).getHot_url().contains("browser.example")) {
                                Intent intent = new Intent(SearchActivity.this, WebActivity.class);
                                intent.putExtra("web_url", entity.getData().get(position).getHot_url());
                                startActivity(intent);
                            }
                            // The activity finishes on every tag click, and returning true marks
                            // the click as handled.
                            finish();
                            return true;
                        }
                    });
                }
            }

            // When the request fails, the tag layout keeps no adapter and the code makes no retry.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof HttpException) { // 网络错误

                    HttpException httpEx = (HttpException) throwable;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 统计用户搜索记录
     */
    public void requestUserSearch(String keyword) {
        // Reports a submitted address or keyword to the server without waiting for it. The
        // callbacks do nothing with the result, so a failure here never blocks navigation. Both
        // submit paths call it.
        RequestParams params = new RequestParams("http://api.browser.example/v1/keyword/save-keyword");
        params.addBodyParameter("key_word", keyword);
        String model = Build.MODEL;
        // An empty or missing Build.MODEL is replaced with "android", so the phone parameter is
        // never blank.
        if(null == model || "".equals(model)) model = "android";
        params.addBodyParameter("phone", model);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof HttpException) { // 网络错误

                    HttpException httpEx = (HttpException) throwable;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Finds the views, wires the three icons to onClick, and attaches the text watcher and the
     * keyboard action handler. onCreate runs it before initData.
     */
    private void initView() {
        cancelIv = (ImageView) findViewById(R.id.search_cancel_iv);
        searchIv = (ImageView) findViewById(R.id.search_search_iv);
        delIv = (ImageView) findViewById(R.id.search_del_iv);
        searchEt = (EditText) findViewById(R.id.search_search_et);
        historyLv = (ListView) findViewById(R.id.search_history_lv);
        historyRlt = (RelativeLayout) findViewById(R.id.search_history_rlt);

        cancelIv.setOnClickListener(this);
        searchIv.setOnClickListener(this);
        delIv.setOnClickListener(this);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input hides the clear icon and swaps the search icon to the finish
                // drawable, which matches onClick finishing the activity when the text is empty.
                // Any text brings the clear icon back and restores the search drawable.
                if (StringUtils.isEmpty(s.toString())) {
                    cancelIv.setVisibility(View.GONE);
                    searchIv.setImageDrawable(getResources().getDrawable(R.drawable.search_finish_btn_icon));
                } else {
                    cancelIv.setVisibility(View.VISIBLE);
                    searchIv.setImageDrawable(getResources().getDrawable(R.drawable.search_search_icon));
                }
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Any other action returns false
                // below, so the editor keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//软键盘上的搜索键
                    //先判断内容是否为空
                    if (StringUtils.isEmpty(searchEt.getText().toString())) {
                        // Here empty input only shows a toast, the event is consumed and the
                        // activity stays open, unlike the search icon, which finishes.
                        Toast.makeText(baseActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    //要搜索的内容
                    String keyword = searchEt.getText().toString();
                    //判断内容是否为网址

                    if (isWebUrl(keyword)) {
                        //统计用户在搜索框输入的内容
                        requestUserSearch(keyword);
                        if (keyword.contains("http") || keyword.contains("www")) {
                            Intent intent = new Intent(SearchActivity.this, WebActivity.class);
                            intent.putExtra("web_url", keyword);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SearchActivity.this, WebActivity.class);
                            intent.putExtra("web_url", "http://" + keyword);
                            startActivity(intent);
                        }
                        // Returning true consumes the search action, so the keyboard does not also
                        // handle it.
                        return true;
                    } else {
                        //若内容为文字则保存在搜索记录里
                        if (!StringUtils.isEmpty(keyword)) {
                            // Keyword path: the text is saved as a new history row before the
                            // query URL is built.
                            SearchHistoryBean history = new SearchHistoryBean();
                            history.setSearchHistory(keyword);
                            try {
                                if (all != null && all.size() != 0) {
                                    // Keeps the history at five rows when five are loaded. The
                                    // oldest row, at the last index after the reverse in initData,
                                    // is deleted, and then the new one is saved, so 5 loaded rows
                                    // become 4 and then 5 again. The list all itself is not
                                    // changed here.
                                    if (all.size() >= 5) {
                                        //去掉历史记录中的最后一条
                                        SearchHistoryBean lowstBean = all.get(all.size() - 1);
                                        db.deleteById(SearchHistoryBean.class, lowstBean.getId());
                                    }
                                }
                                // The save comes before the report and navigation. If delete or
                                // save throws DbException, the catch skips both, shows a toast and
                                // leaves the activity open.
                                db.save(history);
                                //统计用户在搜索框输入的内容
                                requestUserSearch(keyword);
                                //按所选搜索引擎跳转
                                Intent tagIntent = new Intent(SearchActivity.this, WebActivity.class);
                                // The engine comes from the stored "searchtagurl" tag: 1 builds a
                                // Sogou query, 0 and 2 a Baidu query, 3 a 360 search query and 4 a
                                // Bing query. Any other value adds no web_url extra. Uri.encode
                                // percent-encodes the keyword, so "a b" becomes "a%20b".
                                switch (PreferenceUtil.getBrowserTag(SearchActivity.this, "searchtagurl")) {
                                    case 1:
                                        tagIntent.putExtra("web_url", "https://www.sogou.com/web?query=" + Uri.encode(keyword));
                                        break;
                                    case 0:
                                    case 2:
                                        tagIntent.putExtra("web_url", "https://www.baidu.com/s?wd=" + Uri.encode(keyword));
                                        break;
                                    case 3:
                                        tagIntent.putExtra("web_url", "https://www.so.com/s?ie=utf-8&fr=none&src=360sou_newhome&q=" + Uri.encode(keyword));
                                        break;
                                    case 4:
                                        tagIntent.putExtra("web_url", "http://cn.bing.com/search?q=" + Uri.encode(keyword));
                                        break;
                                }
                                // The stored tag is read on every submit, so a change to the
                                // chosen engine applies at once.
                                startActivity(tagIntent);
                                // Finishing after a keyword search means Back from WebActivity
                                // does not return to this screen.
                                finish();
                            } catch (DbException e) {
                                e.printStackTrace();
                                Toast.makeText(baseActivity, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The action is consumed even when the save fails, so the keyboard does
                        // nothing more with it.
                        return true;
                    }
                }
                return false;
            }
        });


        // Found here, after the editor listeners are set, but still before initData uses it in the
        // hot-word callback.
        flowLayout = (TagFlowLayout) findViewById(R.id.search_search_flowlayout);
        // Selecting all of the passed text lets the first keystroke replace it.
        if (!StringUtils.isEmpty(editSearch)) {
            searchEt.setText(editSearch);
            searchEt.selectAll();
        }
        // Runs last, once the input holds its prefilled text, so the keyboard opens on this field.
        showSoftInputFromWindow(this, searchEt);
    }

    /**
     * A plain case-sensitive substring test. A dot followed by any listed suffix, anywhere in the
     * text, counts as an address, so "hi.com" and "mr.smith" (".sm") return true, while "news" and
     * "EXAMPLE.COM" return false. Callers pass getText().toString(), so keyword is never null
     * here.
     */
    public static boolean isWebUrl(String keyword) {

        return keyword.contains(".com")
                || keyword.contains(".cn")
                || keyword.contains(".net")
                || keyword.contains(".org")
                || keyword.contains(".gov")
                || keyword.contains(".edu")
                || keyword.contains(".int")
                || keyword.contains(".mil")
                || keyword.contains(".biz")
                || keyword.contains(".info")
                || keyword.contains(".tv")
                || keyword.contains(".pro")
                || keyword.contains(".name")
                || keyword.contains(".museum")
                || keyword.contains(".coop")
                || keyword.contains(".aero")
                || keyword.contains(".cc")
                || keyword.contains(".sh")
                || keyword.contains(".asia")
                || keyword.contains(".ad")
                || keyword.contains(".ae")
                || keyword.contains(".af")
                || keyword.contains(".ag")
                || keyword.contains(".ai")
                || keyword.contains(".al")
                || keyword.contains(".am")
                || keyword.contains(".an")
                || keyword.contains(".ao")
                || keyword.contains(".aq")
                || keyword.contains(".ar")
                || keyword.contains(".as")
                || keyword.contains(".at")
                || keyword.contains(".au")
                || keyword.contains(".aw")
                || keyword.contains(".az")
                || keyword.contains(".ba")
                || keyword.contains(".bb")
                || keyword.contains(".bd")
                || keyword.contains(".be")
                || keyword.contains(".bf")
                || keyword.contains(".bg")
                || keyword.contains(".bh")
                || keyword.contains(".bi")
                || keyword.contains(".bj")
                || keyword.contains(".bm")
                || keyword.contains(".bn")
                || keyword.contains(".bo")
                || keyword.contains(".br")
                || keyword.contains(".bs")
                || keyword.contains(".bt")
                || keyword.contains(".bv")
                || keyword.contains(".bw")
                || keyword.contains(".by")
                || keyword.contains(".bz")
                || keyword.contains(".ca")
                || keyword.contains(".cf")
                || keyword.contains(".cg")
                || keyword.contains(".ch")
                || keyword.contains(".ci")
                || keyword.contains(".ck")
                || keyword.contains(".cl")
                || keyword.contains(".cm")
                || keyword.contains(".co")
                || keyword.contains(".cq")
                || keyword.contains(".cr")
                || keyword.contains(".cu")
                || keyword.contains(".cv")
                || keyword.contains(".cx")
                || keyword.contains(".cy")
                || keyword.contains(".cz")
                || keyword.contains(".de")
                || keyword.contains(".dj")
                || keyword.contains(".dk")
                || keyword.contains(".dm")
                || keyword.contains(".do")
                || keyword.contains(".dz")
                || keyword.contains(".ec")
                || keyword.contains(".ee")
                || keyword.contains(".eg")
                || keyword.contains(".eh")
                || keyword.contains(".es")
                || keyword.contains(".et")
                || keyword.contains(".ev")
                || keyword.contains(".fi")
                || keyword.contains(".fj")
                || keyword.contains(".fk")
                || keyword.contains(".fm")
                || keyword.contains(".fo")
                || keyword.contains(".fr")
                || keyword.contains(".ga")
                || keyword.contains(".gb")
                || keyword.contains(".gd")
                || keyword.contains(".ge")
                || keyword.contains(".gf")
                || keyword.contains(".gh")
                || keyword.contains(".gi")
                || keyword.contains(".gl")
                || keyword.contains(".gm")
                || keyword.contains(".gn")
                || keyword.contains(".gp")
                || keyword.contains(".gr")
                || keyword.contains(".gt")
                || keyword.contains(".gu")
                || keyword.contains(".gw")
                || keyword.contains(".gy")
                || keyword.contains(".hk")
                || keyword.contains(".hm")
                || keyword.contains(".hn")
                || keyword.contains(".hr")
                || keyword.contains(".ht")
                || keyword.contains(".hu")
                || keyword.contains(".id")
                || keyword.contains(".ie")
                || keyword.contains(".il")
                || keyword.contains(".in")
                || keyword.contains(".io")
                || keyword.contains(".iq")
                || keyword.contains(".ir")
                || keyword.contains(".is")
                || keyword.contains(".it")
                || keyword.contains(".jm")
                || keyword.contains(".jo")
                || keyword.contains(".jp")
                || keyword.contains(".ke")
                || keyword.contains(".kg")
                || keyword.contains(".kh")
                || keyword.contains(".ki")
                || keyword.contains(".km")
                || keyword.contains(".kn")
                || keyword.contains(".kp")
                || keyword.contains(".kr")
                || keyword.contains(".kw")
                || keyword.contains(".ky")
                || keyword.contains(".kz")
                || keyword.contains(".la")
                || keyword.contains(".lb")
                || keyword.contains(".lc")
                || keyword.contains(".li")
                || keyword.contains(".lk")
                || keyword.contains(".lr")
                || keyword.contains(".ls")
                || keyword.contains(".lt")
                || keyword.contains(".lu")
                || keyword.contains(".lv")
                || keyword.contains(".ly")
                || keyword.contains(".ma")
                || keyword.contains(".mc")
                || keyword.contains(".md")
                || keyword.contains(".mg")
                || keyword.contains(".mh")
                || keyword.contains(".ml")
                || keyword.contains(".mm")
                || keyword.contains(".mn")
                || keyword.contains(".mo")
                || keyword.contains(".mp")
                || keyword.contains(".mq")
                || keyword.contains(".mr")
                || keyword.contains(".ms")
                || keyword.contains(".mt")
                || keyword.contains(".mv")
                || keyword.contains(".mw")
                || keyword.contains(".mx")
                || keyword.contains(".my")
                || keyword.contains(".mz")
                || keyword.contains(".na")
                || keyword.contains(".nc")
                || keyword.contains(".ne")
                || keyword.contains(".nf")
                || keyword.contains(".ng")
                || keyword.contains(".ni")
                || keyword.contains(".nl")
                || keyword.contains(".no")
                || keyword.contains(".np")
                || keyword.contains(".nr")
                || keyword.contains(".nt")
                || keyword.contains(".nu")
                || keyword.contains(".nz")
                || keyword.contains(".om")
                || keyword.contains(".pa")
                || keyword.contains(".pe")
                || keyword.contains(".pf")
                || keyword.contains(".pg")
                || keyword.contains(".ph")
                || keyword.contains(".pk")
                || keyword.contains(".pl")
                || keyword.contains(".pm")
                || keyword.contains(".pn")
                || keyword.contains(".pr")
                || keyword.contains(".pt")
                || keyword.contains(".pw")
                || keyword.contains(".py")
                || keyword.contains(".qa")
                || keyword.contains(".re")
                || keyword.contains(".ro")
                || keyword.contains(".ru")
                || keyword.contains(".rw")
                || keyword.contains(".sa")
                || keyword.contains(".sb")
                || keyword.contains(".sc")
                || keyword.contains(".sd")
                || keyword.contains(".se")
                || keyword.contains(".sg")
                || keyword.contains(".sh")
                || keyword.contains(".si")
                || keyword.contains(".sj")
                || keyword.contains(".sk")
                || keyword.contains(".sl")
                || keyword.contains(".sm")
                || keyword.contains(".sn")
                || keyword.contains(".so")
                || keyword.contains(".sr")
                || keyword.contains(".st")
                || keyword.contains(".su")
                || keyword.contains(".sy")
                || keyword.contains(".sz")
                || keyword.contains(".tc")
                || keyword.contains(".td")
                || keyword.contains(".tf")
                || keyword.contains(".tg")
                || keyword.contains(".th")
                || keyword.contains(".tj")
                || keyword.contains(".tk")
                || keyword.contains(".tm")
                || keyword.contains(".tn")
                || keyword.contains(".to")
                || keyword.contains(".tp")
                || keyword.contains(".tr")
                || keyword.contains(".tt")
                || keyword.contains(".tv")
                || keyword.contains(".tw")
                || keyword.contains(".tz")
                || keyword.contains(".ua")
                || keyword.contains(".ug")
                || keyword.contains(".uk")
                || keyword.contains(".us")
                || keyword.contains(".uy")
                || keyword.contains(".va")
                || keyword.contains(".vc")
                || keyword.contains(".ve")
                || keyword.contains(".vg")
                || keyword.contains(".vn")
                || keyword.contains(".vu")
                || keyword.contains(".wf")
                || keyword.contains(".ws")
                || keyword.contains(".ye")
                || keyword.contains(".yu")
                || keyword.contains(".za")
                || keyword.contains(".zm")
                || keyword.contains(".zr")
                || keyword.contains(".zw")
                ;

    }

    /**
     * 让输入框自动获取焦点并显示软键盘
     */
    private void showSoftInputFromWindow(Activity activity, EditText editText) {
        // Making the field focusable in touch mode lets requestFocus succeed.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Sets the window's soft-input mode so the keyboard is shown when the window gains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Despite its name it both shows and hides the panel. It reads only the in-memory all list,
     * not the database, so callers must refresh all first if the table has changed.
     */
    private void hideHistory() {
        if (all != null && all.size() != 0) {
            historyRlt.setVisibility(View.VISIBLE);
        } else {
            historyRlt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked icon. Views without a matching case do nothing.
        switch (v.getId()) {
            case R.id.search_cancel_iv:
                MobclickAgent.onEvent(SearchActivity.this, "_2ShuRuWangZhiClearClick");
                // Clearing the text also fires afterTextChanged, which swaps the search icon back
                // to the finish drawable.
                searchEt.setText("");
                cancelIv.setVisibility(View.GONE);
                break;
            case R.id.search_search_iv:
                // With empty text the activity finishes, which is what the finish drawable shown
                // by the text watcher suggests.
                MobclickAgent.onEvent(SearchActivity.this, "_2FangDaJingClick");
                //先判断内容是否为空
                if (StringUtils.isEmpty(searchEt.getText().toString())) {
                    finish();
                }
                //要搜索的内容
                String keyword = searchEt.getText().toString();
                //判断内容是否为网址
                if (isWebUrl(keyword)) {
                    //统计用户在搜索框输入的内容
                    requestUserSearch(keyword);
                    //说明是网址直接打开
                    if (keyword.contains("http") || keyword.contains("www")) {
                        Intent intent = new Intent(SearchActivity.this, WebActivity.class);
                        intent.putExtra("web_url", keyword);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SearchActivity.this, WebActivity.class);
                        intent.putExtra("web_url", "http://" + keyword);
                        startActivity(intent);
                    }
                } else {
                    //若内容为文字则保存在搜索记录里
                    if (!StringUtils.isEmpty(keyword)) {
                        // Mirrors the keyboard keyword path, including the five-row cap, the
                        // report and the engine mapping, so a change to one should be made in
                        // both.
                        SearchHistoryBean history = new SearchHistoryBean();
                        history.setSearchHistory(keyword);
                        try {
                            if (all != null && all.size() != 0) {
                                // The oldest loaded row is removed before the save once five or
                                // more rows are loaded.
                                if (all.size() >= 5) {
                                    //去掉历史记录中的最后一条
                                    SearchHistoryBean lowstBean = all.get(all.size() - 1);
                                    db.deleteById(SearchHistoryBean.class, lowstBean.getId());
                                }
                            }
                            // A DbException from the delete or the save skips the report and
                            // navigation and shows the failure toast.
                            db.save(history);
                            //统计用户在搜索框输入的内容
                            requestUserSearch(keyword);
                            //按所选搜索引擎跳转
                            Intent tagIntent = new Intent(SearchActivity.this, WebActivity.class);
                            // Same mapping from engine tag to query URL as the keyboard path; an
                            // unmatched tag adds no web_url extra.
                            switch (PreferenceUtil.getBrowserTag(SearchActivity.this, "searchtagurl")) {
                                case 1:
                                    tagIntent.putExtra("web_url", "https://www.sogou.com/web?query=" + Uri.encode(keyword));
                                    break;
                                case 0:
                                case 2:
                                    tagIntent.putExtra("web_url", "https://www.baidu.com/s?wd=" + Uri.encode(keyword));
                                    break;
                                case 3:
                                    tagIntent.putExtra("web_url", "https://www.so.com/s?ie=utf-8&fr=none&src=360sou_newhome&q=" + Uri.encode(keyword));
                                    break;
                                case 4:
                                    tagIntent.putExtra("web_url", "http://cn.bing.com/search?q=" + Uri.encode(keyword));
                                    break;
                            }
                            startActivity(tagIntent);
                            // Finishing on this path too keeps Back from WebActivity from
                            // returning here.
                            finish();
                        } catch (DbException e) {
                            e.printStackTrace();
                            Toast.makeText(baseActivity, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.search_del_iv:
                try {
                    // Deletes every history row. hideHistory still sees the old all list at this
                    // point, but initData afterwards reloads the rows, calls hideHistory again and
                    // repeats the hot-word request.
                    db.delete(SearchHistoryBean.class);
                    hideHistory();
                    Toast.makeText(baseActivity, "清除历史记录成功！", Toast.LENGTH_SHORT).show();
                } catch (DbException e) {
                    e.printStackTrace();
                    Toast.makeText(baseActivity, "清除历史记录失败！", Toast.LENGTH_SHORT).show();
                }
                initData();
                break;
        }
    }

    /**
     * Shows the rows it is given, the same list object as the activity's all field. Clicking a row
     * searches that text again.
     */
    class HistoryAdapter extends BaseAdapter {

        List<SearchHistoryBean> beens = new ArrayList<SearchHistoryBean>();

        public HistoryAdapter(List<SearchHistoryBean> data) {
            this.beens = data;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, giving a count of zero.
            return beens == null ? 0 : beens.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the bean at the given position; there is no bounds check beyond the list's
            // own.
            return beens.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows here are not keyed by their database id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Read before the view is bound, so the click listener below keeps the text for this
            // position.
            final String searchHistory = beens.get(position).getSearchHistory();

            if (convertView == null) {
                // Inflates a row only when no recycled view is offered; otherwise the recycled
                // view is rebound below.
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_history_item, parent, false);
            }
            final TextView textView = BaseViewHolder.get(convertView, R.id.search_history_item_tv);
            // A new listener is attached on each bind, replacing the one left by the row this view
            // showed before.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the clicked entry to the top: its row is deleted and the same text
                    // saved as a new bean. A DbException is only printed, and the search still
                    // runs.
                    if (all.size() >= 1) {
                        try {
                            db.deleteById(SearchHistoryBean.class, beens.get(position).getId());
                            SearchHistoryBean bean = new SearchHistoryBean();
                            bean.setSearchHistory(searchHistory);
                            db.save(bean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(SearchActivity.this, WebActivity.class);
                    // Same mapping from engine tag to query URL as the submit paths, built from
                    // the history text instead of the input field.
                    switch (PreferenceUtil.getBrowserTag(SearchActivity.this, "searchtagurl")) {
                        case 1:
                            intent.putExtra("web_url", "https://www.sogou.com/web?query=" + Uri.encode(searchHistory));
                            break;
                        case 0:
                        case 2:
                            intent.putExtra("web_url", "https://www.baidu.com/s?wd=" + Uri.encode(searchHistory));
                            break;
                        case 3:
                            intent.putExtra("web_url", "https://www.so.com/s?ie=utf-8&fr=none&src=360sou_newhome&q=" + Uri.encode(searchHistory));
                            break;
                        case 4:
                            intent.putExtra("web_url", "http://cn.bing.com/search?q=" + Uri.encode(searchHistory));
                            break;
                    }
                    startActivity(intent);
                    // Finishing here means Back from WebActivity skips this screen.
                    finish();
                }
            });
            // The text is set on every bind, so a recycled view never shows the previous row's
            // entry.
            textView.setText(beens.get(position).getSearchHistory());
            return convertView;
        }
    }

}
