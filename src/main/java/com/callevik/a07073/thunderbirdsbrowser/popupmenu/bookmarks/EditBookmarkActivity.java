/*
 * Edits the title and URL of one bookmark, which arrives as intent extras. The fields are shown in
 * two text boxes, and saveEdit checks that neither is empty before building a full BookmarkDb with
 * the original id and image fields. The object is written by id through xUtils to the same
 * cache.db the list uses. finishEdit and saveEdit take a View so they can serve as click handlers.
 */
package com.callevik.a07073.thunderbirdsbrowser.popupmenu.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.db.BookmarkDb;
import com.callevik.a07073.thunderbirdsbrowser.web.saveimg.StringUtils;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class EditBookmarkActivity extends BaseActivity {

    private EditText titleEt, webUrlEt;
    private String title, webUrl, imgUrl;
    /**
     * Both are -1 when the intent lacks the extra.
     */
    private int id, imgId;
    private DbManager db;
    //创建数据表
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("cache.db")
            .setDbDir(new File("/sdcard/Android/data/com.callevik.a07073.thunderbirdsbrowser/browserCache"))
            .setDbVersion(1).setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    // Write-ahead logging is enabled on every open, as in the list screen.
                    db.getDatabase().enableWriteAheadLogging();
                }
            }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);
        db = x.getDb(daoConfig);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        webUrl = intent.getStringExtra("webUrl");
        imgUrl = intent.getStringExtra("imgUrl");
        id = intent.getIntExtra("id",-1);
        imgId = intent.getIntExtra("imgId",-1);

        initView();
    }

    private void initView() {
        titleEt = findViewById(R.id.edit_bookmark_title_et);
        webUrlEt = findViewById(R.id.edit_bookmark_weburl_et);
        titleEt.setText(title);
        webUrlEt.setText(webUrl);
    }

    /**
     * Leaves without writing anything.
     */
    public void finishEdit(View view){
        finish();
    }

    public void saveEdit(View view){
        String title = titleEt.getText().toString();
        // An empty title stops the save with a toast. The URL is checked the same way below.
        if(StringUtils.isEmpty(title)){
            Toast.makeText(baseActivity,"请输入名称", Toast.LENGTH_SHORT).show();
            return;
        }

        String webUrl = webUrlEt.getText().toString();
        if(StringUtils.isEmpty(webUrl)){
            Toast.makeText(baseActivity,"请输入网址", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every column is set so that the update by id rewrites the whole row. The image id and
        // image URL pass through unchanged.
        BookmarkDb bookmarkDb = new BookmarkDb();
        bookmarkDb.setId(id);
        bookmarkDb.setWebUrl(webUrl);
        bookmarkDb.setTitle(title);
        bookmarkDb.setImgId(imgId);
        bookmarkDb.setImgUrl(imgUrl);

        try {
            // On failure a toast shows and the screen stays open, so the entered text is kept.
            db.update(bookmarkDb);
        } catch (DbException e) {
            e.printStackTrace();
            Toast.makeText(baseActivity, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Closes once saved. The list reloads in its onResume.
        finish();
    }
}
