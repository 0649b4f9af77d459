// Stand-in for okserver DownloadTask: one download, fetched with HttpURLConnection on
// OkDownload's thread pool into OkDownload's folder. Its listeners are called on the main thread.
package com.lzy.okserver.task;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadTask {

    // Least time between two onProgress calls while loading.
    private static final long REFRESH_TIME = 300;
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public final Progress progress;
    private final GetRequest<File> request;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private Worker worker;

    public DownloadTask(String tag, GetRequest<File> request) {
        this.request = request;
        progress = new Progress();
        progress.tag = tag;
        progress.folder = OkDownload.getInstance().getFolder();
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** Puts the task in OkDownload's task list. */
    public DownloadTask save() {
        // In okserver, save() also stores the task in its database; this stub only adds it to
        // OkDownload's in-memory map.
        OkDownload.getInstance().addTask(this);
        return this;
    }

    /** A listener replaces the one registered before with the same tag. */
    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    /** Queues the download from the start, unless it is already waiting or loading. */
    public void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        // Unlike okserver, which continues a paused or failed download from the bytes it already
        // saved, this stub resets the size to zero and fetches the whole file again.
        progress.status = Progress.WAITING;
        progress.currentSize = 0;
        progress.fraction = 0;
        progress.exception = null;
        final List<DownloadListener> targets = new ArrayList<>(listeners.values());
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : targets) {
                    listener.onStart(progress);
                }
            }
        });
        worker = new Worker();
        OkDownload.getInstance().getThreadPool().execute(worker);
    }

    /** Stops the download, takes the task out of OkDownload's list and drops its listeners. */
    public DownloadTask remove(boolean deleteFile) {
        if (worker != null) {
            worker.deleteFile = deleteFile;
            worker.cancelled = true;
        }
        if (deleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        OkDownload.getInstance().removeTask(progress.tag);
        final List<DownloadListener> targets = new ArrayList<>(listeners.values());
        listeners.clear();
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : targets) {
                    listener.onRemove(progress);
                }
            }
        });
        return this;
    }

    private void download(Worker worker) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        try {
            connection = (HttpURLConnection) new URL(createUrl()).openConnection();
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            if (worker.cancelled) {
                return;
            }
            File folder = new File(progress.folder);
            folder.mkdirs();
            progress.fileName = createFileName(connection);
            file = new File(folder, progress.fileName);
            progress.filePath = file.getAbsolutePath();
            String length = connection.getHeaderField("Content-Length");
            progress.totalSize = length == null ? -1 : Long.parseLong(length.trim());
            progress.status = Progress.LOADING;
            postProgress(worker);

            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long lastRefresh = System.currentTimeMillis();
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (worker.cancelled) {
                    return;
                }
                out.write(buffer, 0, read);
                progress.currentSize += read;
                if (progress.totalSize > 0) {
                    progress.fraction = (float) progress.currentSize / progress.totalSize;
                }
                long now = System.currentTimeMillis();
                if (now - lastRefresh >= REFRESH_TIME) {
                    lastRefresh = now;
                    postProgress(worker);
                }
            }
            out.close();
            out = null;
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            progress.status = Progress.FINISH;
            postFinish(worker, file);
        } catch (Exception e) {
            if (worker.cancelled) {
                return;
            }
            progress.status = Progress.ERROR;
            progress.exception = e;
            postError(worker);
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
            if (worker.cancelled && worker.deleteFile && file != null) {
                file.delete();
            }
        }
    }

    /** The request's address with its params added to the query. */
    private String createUrl() throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(request.getUrl());
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&');
            url.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return url.toString();
    }

    /** The Content-Disposition filename if there is one, else the last segment of the address. */
    private String createFileName(HttpURLConnection connection) throws UnsupportedEncodingException {
        String name = null;
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null) {
            int start = disposition.toLowerCase(Locale.US).indexOf("filename=");
            if (start >= 0) {
                name = disposition.substring(start + "filename=".length());
                int end = name.indexOf(';');
                if (end >= 0) {
                    name = name.substring(0, end);
                }
                name = name.replace("\"", "").trim();
            }
        }
        if (name == null || name.isEmpty()) {
            name = URLDecoder.decode(connection.getURL().getPath(), "UTF-8");
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = "unknownfile_" + System.currentTimeMillis();
        }
        return name;
    }

    private void postProgress(final Worker worker) {
        post(new Runnable() {
            @Override
            public void run() {
                if (worker.cancelled) {
                    return;
                }
                for (DownloadListener listener : new ArrayList<>(listeners.values())) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void postError(final Worker worker) {
        post(new Runnable() {
            @Override
            public void run() {
                if (worker.cancelled) {
                    return;
                }
                for (DownloadListener listener : new ArrayList<>(listeners.values())) {
                    listener.onError(progress);
                }
            }
        });
    }

    private void postFinish(final Worker worker, final File file) {
        post(new Runnable() {
            @Override
            public void run() {
                if (worker.cancelled) {
                    return;
                }
                for (DownloadListener listener : new ArrayList<>(listeners.values())) {
                    listener.onFinish(file, progress);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One run of the download; higher priority first, then in the order started. */
    private class Worker implements Runnable, Comparable<Worker> {
        private final int priority = progress.priority;
        private final long sequence = SEQUENCE.getAndIncrement();
        volatile boolean cancelled;
        volatile boolean deleteFile;

        @Override
        public void run() {
            if (!cancelled) {
                download(this);
            }
        }

        @Override
        public int compareTo(Worker other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(sequence, other.sequence);
        }
    }
}
