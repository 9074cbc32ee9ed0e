/*
 * Runs download tasks on a five-thread pool whose work queue is a priority deque, holding prefetch
 * tasks back and re-submitting failed tasks once they are 30 seconds old. enqueue either submits a
 * task and records its Future in activeTasks, or parks a prefetch task in pendingPrefetch.
 * processNext, given a callback and an HTTP-style status, first retries due failures, then starts
 * one parked prefetch, else arms a delayed retry, else reports an error. Handler messages 1000 and
 * 1001 run the deferred prefetch and retry paths. start must come before enqueue; before it or
 * after stop, enqueue returns -1.
 */
package com.ixdario.philipstvapp.services;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class DownloadManager implements Handler.Callback, ControlPointService {
    static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Built with this as its callback, so messages 1000 and 1001 are handled on the looper of the
     * thread that constructs the manager.
     */
    final Handler handler = new Handler(this);
    private final AppEngine appEngine;
    private final PriorityTaskDeque priorityQueue = new PriorityTaskDeque();
    private final BlockingQueue pendingPrefetch = new LinkedBlockingQueue();
    /**
     * Holds tasks by retryTimestamp (uptime ms); a task becomes due once that value is at least
     * 30000 ms in the past.
     */
    final BlockingQueue failedTasks = new LinkedBlockingQueue();
    /**
     * Maps each submitted task to its Future so that stop can cancel it.
     */
    public final Map activeTasks = new ConcurrentHashMap();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private ThreadPoolExecutor executor;

    DownloadManager(AppEngine appEngine) {
        this.appEngine = appEngine;
    }


    // Returns 1 when submitted, 0 when parked as prefetch, negative when not accepted.
    final int enqueue(DownloadRunnable task) {
        int status = -1;
        if (this.executor != null && !this.executor.isTerminating()) {
            // Checked with contains, so a task equal to one already queued is rejected with -2.
            if (this.executor.getQueue().contains(task)) {
                status = -2;
            } else if (task.priority == Priority.PREFETCH) {
                if (this.pendingPrefetch.contains(task)) {
                    status = -3;
                } else {
                    this.pendingPrefetch.add(task);
                    // Only when the pool has nothing queued, a single five-minute (300000 ms)
                    // message 1000 is armed; removeMessages first keeps at most one such timer
                    // pending.
                    if (this.executor.getQueue().isEmpty()) {
                        this.handler.removeMessages(1000);
                        this.handler.sendEmptyMessageDelayed(1000, 300000L);
                    }

                    status = 0;
                }
            } else {
                try {
                    // A parked prefetch task submitted at a higher priority leaves pendingPrefetch
                    // so it cannot be started a second time.
                    if (this.pendingPrefetch.contains(task)) {
                        this.pendingPrefetch.remove(task);
                    }

                    // If submit throws, for example on rejection, status stays -1 and nothing is
                    // recorded.
                    Future current = this.executor.submit(task);
                    this.activeTasks.put(task, current);
                    status = 1;
                } catch (Exception e) {
                    (new StringBuilder("Exception : ")).append(e.getMessage());
                }
            }
        }

        return status;
    }

    final void processNext(DownloadCallback callback, int status) {
        if (this.executor != null && !this.executor.isTerminating() && this.executor.getQueue().isEmpty()) {
            // Returns the age of the oldest failure that is not yet due, or 0 when none is
            // waiting.
            long timestamp = this.retryFailedTasks();
            if (!this.pendingPrefetch.isEmpty()) {
                DownloadRunnable runnable = (DownloadRunnable) this.pendingPrefetch.remove();
                if (runnable != null) {
                    Future future = this.executor.submit(runnable);
                    this.activeTasks.put(runnable, future);
                }
            } else if (this.failedTasks.size() > 0) {
                (new StringBuilder("Adding failed tasks after time:")).append(30000L - timestamp);
                this.handler.removeMessages(1001);
                // The delay is the time until that oldest failure turns due: a failure at uptime
                // 100000 checked at 110000 has age 10000, so 1001 fires after 20000 ms.
                this.handler.sendEmptyMessageDelayed(1001, 30000L - timestamp);
            } else if ((status < 200 || status >= 300) && callback != null) {
                callback.onDownloadError(-1, "");
            }
        }

    }

    private long retryFailedTasks() {
        // Due tasks are collected first so that failedTasks is not changed while it is being
        // iterated.
        BlockingQueue removabletasks = new LinkedBlockingQueue();
        long currentTs = SystemClock.uptimeMillis();
        long currentTsDelayed = currentTs - 30000L;
        long nearestTS = currentTs;
        Iterator removeIterator = this.failedTasks.iterator();

        while (removeIterator.hasNext()) {
            DownloadRunnable itr = (DownloadRunnable) removeIterator.next();
            if (itr.retryTimestamp <= currentTsDelayed) {
                removabletasks.add(itr);
            } else {
                nearestTS = nearestTS > itr.retryTimestamp ? itr.retryTimestamp : nearestTS;
            }
        }

        DownloadRunnable runnable;
        for (Iterator adderItr = removabletasks.iterator(); adderItr.hasNext(); this.enqueue(runnable)) {
            runnable = (DownloadRunnable) adderItr.next();
            (new StringBuilder("Retrying url:")).append(runnable.url);
            // Removed before enqueue runs, so a task that enqueue rejects is dropped rather than
            // retried again.
            this.failedTasks.remove(runnable);
        }

        return currentTs - nearestTS;
    }

    public final DownloadRunnable enqueueDownload(Priority priority, String urlPath, HttpMethod method, String authentication, ContentEncoding encoding, String content, int tag, DownloadCallback callback, boolean isPathAbsolute) {
        (new StringBuilder("download(")).append(urlPath).append(")");
        (new StringBuilder("download(")).append(urlPath).append(")==> authenticator is NULL");

        // Returned even when parked as prefetch (status 0); null only when enqueue gives a
        // negative status.
        DownloadRunnable downloadRunnable = new DownloadRunnable(this, priority, urlPath, method, null, authentication, encoding, content, tag, callback, isPathAbsolute);
        if (this.enqueue(downloadRunnable) < 0) {
            (new StringBuilder("download(")).append(urlPath).append(")==> return NULL");
            downloadRunnable = null;
        }

        return downloadRunnable;
    }

    @Override
    public final ServiceType getServiceType() {
        return ServiceType.DOWNLOAD_MANAGER;
    }

    @Override
    public final boolean isRunning() {
        return this.executor != null;
    }

    @Override
    public final boolean supportsRestart() {
        return false;
    }

    @Override
    public final void start() {
        if (this.executor == null || this.executor.isShutdown()) {
            // Core and maximum size are both 5 with a one-second keep-alive; a live executor is
            // reused, and onServiceStarted is called either way.
            this.executor = new ThreadPoolExecutor(5, 5, 1L, keepAliveUnit, this.priorityQueue);
        }

        this.appEngine.onServiceStarted(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean status = false;
        if (msg.what == 1000) {
            this.processNext(null, 0);
            status = true;
        } else if (msg.what == 1001) {
            // Retries due failures only; no later retry message is armed here.
            this.retryFailedTasks();
        }

        return status;
    }

    @Override
    public final void stop() {
        Object task;
        // cancel(true) interrupts tasks that are already running.
        for (Iterator iterator = this.activeTasks.keySet().iterator(); iterator.hasNext(); ((Future) this.activeTasks.get(task)).cancel(true)) {
            task = iterator.next();
        }

        this.pendingPrefetch.clear();
        this.activeTasks.clear();
        if (this.executor != null && !this.executor.isShutdown()) {
            // shutdownNow also discards tasks still waiting in the priority queue.
            this.executor.shutdownNow();
        }

        // Setting null makes isRunning false and makes enqueue return -1 until start runs again.
        this.executor = null;
        this.appEngine.onServiceStopped(this);
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void rescan() {
    }
}
