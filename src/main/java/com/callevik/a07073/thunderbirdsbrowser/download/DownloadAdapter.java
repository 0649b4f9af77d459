/*
 * Fills a RecyclerView with download tasks from OkDownload's task map, split by whether their
 * status is FINISH. updateData picks the tasks. Each bind registers a ListDownloadListener on the
 * task under a tag made from the list type and the task tag, so the two lists never share a tag
 * for one task. Edit-mode checks go into the shared map in ThunderBirdBrowserApplication, and
 * unRegister takes this list's listeners off all tasks.
 */
package com.callevik.a07073.thunderbirdsbrowser.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One list of DownloadActivity: the tasks not finished or the finished ones. Each shown row
 * follows its task through a listener registered under the row's tag.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    /**
     * Any other type value selects the tasks not finished.
     */
    public static final int TYPE_FINISH = 1;

    private List<DownloadTask> values = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Zero until updateData runs; createTag and onFinish read it, so call updateData before rows
     * are bound.
     */
    private int type;

    public DownloadAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Reloads the list from OkDownload's tasks: 2 for those not finished, 1 for the finished ones.
     */
    public void updateData(int type) {
        this.type = type;
        values = new ArrayList<>();
        // Each task lands in exactly one of the two lists.
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            boolean finished = task.progress.status == Progress.FINISH;
            // For example, a paused task with type 2 gives false == false, so it is added; the
            // same task with type 1 gives false == true, so it is skipped.
            if (finished == (type == TYPE_FINISH)) {
                values.add(task);
            }
        }
        // The whole list is redrawn because tasks may have been added or removed anywhere in it.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadTask task = values.get(position);
        // A listener is registered on every bind. A recycled holder's earlier task may still have
        // a listener pointing at this holder, which is why ListDownloadListener compares tags.
        String tag = createTag(task);
        task.register(new ListDownloadListener(tag, holder));
        holder.bind(task, tag);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Drops the row listeners of this list from every task.
     */
    public void unRegister() {
        // Walks every task, not only the shown ones, because rows bound earlier may have
        // registered on tasks that have since left this list.
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.unRegister(createTag(task));
        }
    }

    /**
     * The type prefix keeps this list's listener apart from the other list's for the same task;
     * for example, type 2 and task tag "a" give "2_a".
     */
    private String createTag(DownloadTask task) {
        return type + "_" + task.progress.tag;
    }

    /**
     * Converts bytes to megabytes with two decimals; for example, 1572864 gives "1.50MB".
     * Locale.US keeps the dot as the decimal mark.
     */
    private static String formatSize(long size) {
        return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
    }

    // Adds the task to or drops it from the tasks checked in edit mode.
    private static void setTaskChecked(DownloadTask task, boolean checked) {
        // Keyed by task tag, so checking twice keeps one entry, and unchecking a task not in the
        // map does nothing.
        if (checked) {
            ThunderBirdBrowserApplication.downloadCheckCache.put(task.progress.tag, task);
        } else {
            ThunderBirdBrowserApplication.downloadCheckCache.remove(task.progress.tag);
        }
    }

    /**
     * Any status not listed here, such as a task not yet started, shows the waiting text.
     */
    private static String statusText(int status) {
        switch (status) {
            case Progress.LOADING:
                return "下载中";
            case Progress.PAUSE:
                return "暂停";
            case Progress.ERROR:
                return "出错";
            case Progress.FINISH:
                return "已完成";
            default:
                return "等待";
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkCb;
        private TextView nameTv;
        private ProgressBar progressBar;
        private TextView sizeTv;
        private TextView statusTv;
        private String tag;

        ViewHolder(View itemView) {
            super(itemView);
            checkCb = (CheckBox) itemView.findViewById(R.id.download_item_cb);
            nameTv = (TextView) itemView.findViewById(R.id.download_item_name_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_item_pb);
            sizeTv = (TextView) itemView.findViewById(R.id.download_item_size_tv);
            statusTv = (TextView) itemView.findViewById(R.id.download_item_status_tv);
        }

        void bind(final DownloadTask task, String tag) {
            this.tag = tag;
            // extra1 must hold the ApkModel stored with the task. Another object type throws
            // ClassCastException here, and null throws on apk.name.
            ApkModel apk = (ApkModel) task.progress.extra1;
            nameTv.setText(apk.name);
            refresh(task.progress);
            // In edit mode every row follows the "select all" box, and the selection follows the
            // row; the user can then change single rows.
            checkCb.setOnCheckedChangeListener(null);
            // The old listener was removed just before this check, so setChecked on a recycled row
            // cannot check or uncheck the task the row showed before. In edit mode, binding also
            // writes the box's state into the checked map.
            if (ThunderBirdBrowserApplication.isDownloadEdit) {
                checkCb.setVisibility(View.VISIBLE);
                checkCb.setChecked(ThunderBirdBrowserApplication.isDownloadAllCheck);
                setTaskChecked(task, ThunderBirdBrowserApplication.isDownloadAllCheck);
            } else {
                checkCb.setVisibility(View.GONE);
            }
            // Set after setChecked so that only the user's taps reach it; it keeps the task this
            // bind was given.
            checkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    setTaskChecked(task, b);
                }
            });
        }

        void refresh(Progress progress) {
            // A total of 0 or less means the size is not known, so only the bytes so far are
            // shown.
            if (progress.totalSize > 0) {
                sizeTv.setText(formatSize(progress.currentSize) + "/" + formatSize(progress.totalSize));
            } else {
                sizeTv.setText(formatSize(progress.currentSize));
            }
            // fraction is scaled by 100 and truncated; for example, 0.375 gives 37.
            progressBar.setProgress((int) (progress.fraction * 100));
            statusTv.setText(statusText(progress.status));
        }
    }

    /**
     * A row's listener. The row may since show another task, so it is refreshed only while its
     * tag is still the row's.
     */
    private class ListDownloadListener extends DownloadListener {

        private ViewHolder holder;

        /**
         * tag is the row's createTag value, kept by DownloadListener and compared in refreshRow.
         */
        ListDownloadListener(Object tag, ViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {
            refreshRow(progress);
        }

        @Override
        public void onProgress(Progress progress) {
            refreshRow(progress);
        }

        @Override
        public void onError(Progress progress) {
            refreshRow(progress);
        }

        private void refreshRow(Progress progress) {
            // holder.tag changes when the holder is bound to another task, and a listener for the
            // old task then leaves the row alone.
            if (tag.equals(holder.tag)) {
                holder.refresh(progress);
            }
        }

        // A finished task leaves the list of tasks not finished.
        @Override
        public void onFinish(File file, Progress progress) {
            // Reloads with this adapter's type; with type 2, the task, now FINISH, is filtered
            // out.
            updateData(type);
        }

        /**
         * Removal leaves the row as it is; the list changes only on the next updateData.
         */
        @Override
        public void onRemove(Progress progress) {
        }
    }
}
