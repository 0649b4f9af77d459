/*
 * Shows download tasks in two switchable lists, in-progress and finished, each filled by its own
 * DownloadAdapter, and lets the user enter an edit mode, tick entries and delete them. Edit mode,
 * select-all and the ticked tasks live in static fields of ThunderBirdBrowserApplication, and each
 * change to them is followed by notifyDataSetChanged on both adapters. onCreate registers with
 * OkDownload for an all-tasks-ended callback. onDestroy removes that listener, unregisters both
 * adapters and resets the shared edit state, so the next visit starts outside edit mode.
 */
package com.callevik.a07073.thunderbirdsbrowser.popupmenu.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;
import com.callevik.a07073.thunderbirdsbrowser.download.DownloadAdapter;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.task.XExecutor;

import java.util.Iterator;
import java.util.Set;

public class DownloadActivity extends BaseActivity implements XExecutor.OnAllTaskEndListener,View.OnClickListener{


  RecyclerView recyclerView;
  RecyclerView finishRv;
  private DownloadAdapter adapter;
  private DownloadAdapter finishAdapter;
  private OkDownload okDownload;
  private TextView downloadingTv,downloadFinishTv;
  private CheckBox downloadCb;//下载全选框
  private ImageView editIv;//编辑图标
  private ImageView downloadBackIv ;//返回图标(编辑或非编辑时不同)
  private RelativeLayout delBtn ;//删除选择条目的按钮
  /**
   * True while the in-progress tab is showing. downloading and downloadFinish set it, and
   * onAllTaskEnd and the delete handler read it to decide which tab's empty message to update. It
   * starts true because that tab is the one shown first.
   */
  private boolean isDownloadingCheck = true;//判断当前下载中标签页

  private LinearLayout nothingLlt;
  private TextView nothingTv;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download);
    okDownload = OkDownload.getInstance();
    // Both lists use the same adapter class, and updateData picks which set of tasks each adapter
    // loads.
    adapter = new DownloadAdapter(this);
    finishAdapter = new DownloadAdapter(this);
    //2: 下载中, 1: 已完成
    adapter.updateData(2);
    finishAdapter.updateData(DownloadAdapter.TYPE_FINISH);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    finishRv =  (RecyclerView) findViewById(R.id.recyclerView_finish);
    downloadingTv = (TextView) findViewById(R.id.download_ing_tv);
    downloadFinishTv = (TextView) findViewById(R.id.download_finish_tv);
    editIv = (ImageView) findViewById(R.id.download_edit_iv);
    downloadBackIv = (ImageView) findViewById(R.id.download_back_iv);
    downloadCb = (CheckBox) findViewById(R.id.download_edit_cb);
    nothingLlt = (LinearLayout) findViewById(R.id.download_nothing_llt);
    nothingTv = (TextView) findViewById(R.id.download_nothing_tv);
    delBtn = (RelativeLayout) findViewById(R.id.download_del_btn);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    finishRv.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    finishRv.setAdapter(finishAdapter);
    // Paired with removeOnAllTaskEndListener in onDestroy, so the callback stops once the screen
    // is gone.
    okDownload.addOnAllTaskEndListener(this);
    editIv.setOnClickListener(this);
    delBtn.setOnClickListener(this);
      downloadCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          // The box only flips the shared select-all flag. Both adapters are refreshed so the rows
          // on whichever tab is visible redraw with it.
          if (b){
              ThunderBirdBrowserApplication.isDownloadAllCheck = true;
          }
          else {
              ThunderBirdBrowserApplication.isDownloadAllCheck = false;
          }
          adapter.notifyDataSetChanged();
          finishAdapter.notifyDataSetChanged();
        }
      });
      // At start only the in-progress list decides the empty view, because that tab is the visible
      // one.
      if (adapter.getItemCount() == 0){
          nothingLlt.setVisibility(View.VISIBLE);
      }
      else {
          nothingLlt.setVisibility(View.GONE);
      }

  }

    /**
     * Reloads the finished list on every call, so tasks that completed after onCreate appear. It
     * does not touch isDownloadingCheck, so each caller must set that flag first.
     */
    public void clickDownloadFinish(){
	    finishRv.setVisibility(View.VISIBLE);
	    recyclerView.setVisibility(View.GONE);
        finishAdapter.updateData(DownloadAdapter.TYPE_FINISH);
        downloadingTv.setTextColor(getResources().getColor(R.color.download_common_color));
        downloadFinishTv.setTextColor(getResources().getColor(R.color.download_check_color));
        if (finishAdapter.getItemCount() == 0){
            nothingLlt.setVisibility(View.VISIBLE);
            nothingTv.setText("没有已完成内容~");
        }
        else {
            nothingLlt.setVisibility(View.GONE);
        }
  }

  /**
   * Handler for the back icon. In edit mode it leaves edit mode and drops the selection instead of
   * closing the screen, restoring the normal back icon and hiding the delete bar. Outside edit
   * mode it closes the activity.
   */
  public void finishDownload(View view){
        if (ThunderBirdBrowserApplication.isDownloadEdit){
            ThunderBirdBrowserApplication.isDownloadEdit = false;
            ThunderBirdBrowserApplication.downloadCheckCache.clear();
            downloadCb.setVisibility(View.GONE);
            editIv.setVisibility(View.VISIBLE);
            downloadBackIv.setImageDrawable(getResources().getDrawable(R.drawable.common_back_icon));
            delBtn.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            finishAdapter.notifyDataSetChanged();
        }
        else {
            finish();
        }
  }



    @Override
  public void onAllTaskEnd() {
    // The empty message is shown without checking the adapter count, and only when the in-progress
    // tab is visible. The toast appears on every callback, whichever tab is showing.
    if (isDownloadingCheck) {
        nothingLlt.setVisibility(View.VISIBLE);
        nothingTv.setText("没有下载中内容~");
    }
    Toast.makeText(baseActivity, "所有下载已结束", Toast.LENGTH_SHORT).show();
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes the registrations made in onCreate before the shared state is reset.
    okDownload.removeOnAllTaskEndListener(this);
    adapter.unRegister();
    finishAdapter.unRegister();
    // Edit mode and the selection end with the screen, however it is left.
    ThunderBirdBrowserApplication.isDownloadEdit = false;
    ThunderBirdBrowserApplication.isDownloadAllCheck = false;
    ThunderBirdBrowserApplication.downloadCheckCache.clear();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Redraws both lists on return to the screen, so changes made while paused show up.
    adapter.notifyDataSetChanged();
    finishAdapter.notifyDataSetChanged();
  }

  /**
   * 下载中点击事件
   * @param view
   */
  public void downloading(View view){
        // Unlike clickDownloadFinish, this does not call updateData, so the list keeps the
        // adapter's current data. The delete handler calls it with null because the view argument
        // is never read.
        isDownloadingCheck = true;
      finishRv.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
        downloadFinishTv.setTextColor(getResources().getColor(R.color.download_common_color));
        downloadingTv.setTextColor(getResources().getColor(R.color.download_check_color));
        if (adapter.getItemCount() == 0){
            nothingLlt.setVisibility(View.VISIBLE);
            nothingTv.setText("没有下载中内容~");
        }
        else {
            nothingLlt.setVisibility(View.GONE);
        }
    }

    /**
     * 已完成点击事件
     * @param view
     */
    public void downloadFinish(View view){
        // Set before clickDownloadFinish so that later refreshes target the finished tab.
        isDownloadingCheck = false;
        clickDownloadFinish();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.download_edit_iv:
                //由非编辑状态到编辑状态,编辑状态到非编辑状态切换点击事件
                ThunderBirdBrowserApplication.isDownloadEdit = !ThunderBirdBrowserApplication.isDownloadEdit;
                // The checkbox, edit icon, back icon and delete bar switch together, matching the
                // reset done in finishDownload.
                if (ThunderBirdBrowserApplication.isDownloadEdit ){
                    //由非编辑状态到编辑状态
                    downloadCb.setVisibility(View.VISIBLE);
                    editIv.setVisibility(View.GONE);
                    downloadBackIv.setImageDrawable(getResources().getDrawable(R.drawable.edit_bookmark_cancle));
                    delBtn.setVisibility(View.VISIBLE);

                }
                else {
                    //编辑状态到非编辑状态
                    downloadCb.setVisibility(View.GONE);
                    editIv.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                finishAdapter.notifyDataSetChanged();
                break;
            case R.id.download_del_btn:
                //删除按钮事件
                Set<String> keys = ThunderBirdBrowserApplication.downloadCheckCache.keySet();
                for(Iterator<String> it = keys.iterator(); it.hasNext();) {
                    String key = it.next();
                    ThunderBirdBrowserApplication.downloadCheckCache.get(key).remove(true);
                    it.remove();
                }
                // Both lists are reloaded because the selection could include tasks from either
                // tab.
                adapter.updateData(2);
                finishAdapter.updateData(DownloadAdapter.TYPE_FINISH);
                // The visible tab shows its empty message when its list is now empty.
                if (isDownloadingCheck) {
                    downloading(null);
                } else {
                    clickDownloadFinish();
                }
                // Logs how many selected entries remain, which is zero once the loop has emptied
                // the map.
                Log.i("download",""+ ThunderBirdBrowserApplication.downloadCheckCache.size());
                // With nothing left on either tab, edit mode ends and its controls are reset the
                // same way as in finishDownload. The select-all flag is left as it was.
                if (adapter.getItemCount() == 0 && finishAdapter.getItemCount() == 0){
                    downloadCb.setVisibility(View.GONE);
                    editIv.setVisibility(View.VISIBLE);
                    downloadBackIv.setImageDrawable(getResources().getDrawable(R.drawable.common_back_icon));
                    delBtn.setVisibility(View.GONE);
                    ThunderBirdBrowserApplication.isDownloadEdit = false;
                }

                break;
            default:
                break;

        }
    }
}
