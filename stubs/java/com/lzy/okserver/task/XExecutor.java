// Stand-in for okserver (com.lzy.okserver.task) XExecutor: the thread pool that runs downloads,
// higher priority first, and tells its listeners on the main thread when no task is left running.
package com.lzy.okserver.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class XExecutor extends ThreadPoolExecutor {

    private final AtomicInteger running = new AtomicInteger();
    private final List<OnAllTaskEndListener> allTaskEndListeners = new ArrayList<>();

    /** Queued runnables must be Comparable: the smaller one runs first. */
    public XExecutor(int threads) {
        super(threads, threads, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
    }

    @Override
    public void execute(Runnable command) {
        running.incrementAndGet();
        super.execute(command);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (running.decrementAndGet() == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (running.get() != 0) return;
                    for (OnAllTaskEndListener listener : new ArrayList<>(allTaskEndListeners)) {
                        listener.onAllTaskEnd();
                    }
                }
            });
        }
    }

    public void addOnAllTaskEndListener(OnAllTaskEndListener listener) {
        allTaskEndListeners.add(listener);
    }

    public void removeOnAllTaskEndListener(OnAllTaskEndListener listener) {
        allTaskEndListeners.remove(listener);
    }

    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }
}
