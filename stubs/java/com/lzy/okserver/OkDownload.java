// Stand-in for okserver (com.lzy.okserver) OkDownload: the download manager. It keeps the saved
// tasks in memory by tag and runs them on its thread pool.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.task.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class OkDownload {

    private static OkDownload instance;

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    private final XExecutor threadPool = new XExecutor(3);

    public static synchronized OkDownload getInstance() {
        if (instance == null) {
            instance = new OkDownload();
        }
        return instance;
    }

    /** The saved task with this tag, or a new unsaved one for the request. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = getInstance().taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
        }
        return task;
    }

    /** The saved tasks by tag, in the order they were saved. */
    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public void addTask(DownloadTask task) {
        taskMap.put(task.progress.tag, task);
    }

    public DownloadTask removeTask(String tag) {
        return taskMap.remove(tag);
    }

    /** Downloads go to the public download folder. */
    public String getFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public XExecutor getThreadPool() {
        return threadPool;
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.addOnAllTaskEndListener(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.removeOnAllTaskEndListener(listener);
    }
}
