/*
 * Shows a set of checkboxes for the kinds of browsing data to clear and clears the chosen ones
 * after the user confirms in a dialog. onCreate opens the xUtils database described by daoConfig
 * and binds the views. onClick then either closes the page or, if at least one box is ticked,
 * opens a ClearHistoryDialog. The dialog's callback reads the boxes again at confirm time, deletes
 * the matching database tables or calls CustomDataCleanManager, and reports the result in a single
 * toast.
 */
package com.callevik.a07073.thunderbirdsbrowser.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.db.SearchHistoryBean;
import com.callevik.a07073.thunderbirdsbrowser.db.WebHistoryEntity;
import com.callevik.a07073.thunderbirdsbrowser.utils.CustomDataCleanManager;
import com.callevik.a07073.thunderbirdsbrowser.widget.customview.ClearHistoryDialog;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 *
 *       清除数据页面
 *
 */

public class ClearDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 后退按钮
     */
    private ImageView backIv;

    /**
     * 确定按钮
     */
    private TextView sureBtn;

    /**
     * 输入框
     */
    private CheckBox inputCb;

    /**
     * 历史记录
     */
    private CheckBox historyCb;

    /**
     * 缓存框
     */
    private CheckBox cacheCb;

    /**
     * cookies框
     */
    private CheckBox cookiesCb;

    /**
     * excel文件
     */
    private CheckBox excelCb;

    /**
     * Opened in onCreate and used only inside the dialog callback, so it is always set before any
     * delete can run.
     */
    private DbManager db;

    /**
     * Built as an instance field initializer, so the configuration exists before onCreate passes
     * it to x.getDb; it names cache.db at version 1 in a fixed directory.
     */
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("cache.db")
            .setDbDir(new File("/sdcard/Android/data/com.callevik.a07073.thunderbirdsbrowser/browserCache"))
            .setDbVersion(1) //数据库版本号
            .setDbOpenListener(new DbManager.DbOpenListener() {
                // Runs each time xUtils opens this database, so write-ahead logging is switched on
                // for every connection this config produces.
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL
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
        setContentView(R.layout.activity_clear_data);

        // Must run before the user can confirm a clear, because the callback calls db.delete
        // without a null check.
        db = x.getDb(daoConfig);

        initView();
    }

    /**
     * Only the back and confirm views get listeners; the checkboxes need none because their states
     * are read when a button is pressed.
     */
    private void initView() {
        backIv = (ImageView) findViewById(R.id.clear_back_iv);

        sureBtn = (TextView) findViewById(R.id.clear_sure_btn);

        inputCb = (CheckBox) findViewById(R.id.clear_cache_input_cb);

        historyCb = (CheckBox) findViewById(R.id.clear_cache_history_cb);

        cacheCb = (CheckBox) findViewById(R.id.clear_cache_cache_cb);

        cookiesCb = (CheckBox) findViewById(R.id.clear_cache_cookies_cb);

        excelCb = (CheckBox) findViewById(R.id.clear_cache_excel_cb);

        backIv.setOnClickListener(this);

        sureBtn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Both listened views share this handler, so the branch is chosen by view id.
        switch (v.getId()) {
            case R.id.clear_back_iv:
                finish();
                break;

            // With no box ticked, no dialog opens and the else branch shows a prompt instead.
            case R.id.clear_sure_btn:
                //弹出Dialog
                if (cacheCb.isChecked()||cookiesCb.isChecked()||excelCb.isChecked()||historyCb.isChecked()||inputCb.isChecked()){
                    // Nothing is deleted until the user confirms. The dialog is dismissed either
                    // way.
                    ClearHistoryDialog clearDialog = new ClearHistoryDialog(this,
                            new ClearHistoryDialog.ClearHistoryListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        // Collects failures across both table deletes, so one
                                        // toast covers all boxes. Example: the input delete throws
                                        // and the history delete succeeds, so failed is true and
                                        // the failure text is shown.
                                        boolean failed = false;
                                        //清除输入框记录
                                        if (inputCb.isChecked()) {
                                            try {
                                                // Deleting by class with no condition removes every row of the table. A
                                                // failure is reported once the other boxes are processed.
                                                db.delete(SearchHistoryBean.class);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                                failed = true;
                                            }
                                        }

                                        //清除已浏览记录
                                        if (historyCb.isChecked()) {
                                                // This delete runs whether or not the input delete
                                                // above failed, so one failure does not stop the
                                                // other boxes.
                                                try {
                                                    db.delete(WebHistoryEntity.class);
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                    failed = true;
                                                }

                                        }

                                        //清除缓存
                                        if (cacheCb.isChecked()) {
                                            // clearAllCache declares no DbException here, so the
                                            // cache branches never set failed and cannot change
                                            // the toast.
                                            CustomDataCleanManager.clearAllCache(baseActivity);
                                        }

                                        //清除cookies
                                        if (cookiesCb.isChecked()) {
                                            CustomDataCleanManager.clearAllCache(baseActivity);
                                        }

                                        //清除excel
                                        if (excelCb.isChecked()) {
                                            CustomDataCleanManager.clearAllCache(baseActivity);
                                        }

                                        // Shown only after every ticked box has been processed,
                                        // and only on confirm; a cancel shows nothing.
                                        Toast.makeText(baseActivity, failed ? "清除数据失败！" : "清除数据成功！", Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                }
                            }, true);
                    clearDialog.show();
                }else {
                    // The text asks the user to choose something to clear.
                    Toast.makeText(baseActivity, "请选择要清除的内容！", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
