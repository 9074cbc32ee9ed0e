/*
 * Wraps a ThreadPoolExecutor with at most one thread over a bounded, fair queue, so posted tasks
 * run one at a time in arrival order, and the pool can be stopped and started again.
 */
package com.ixdario.philipstvapp.services;

import android.support.annotation.Nullable;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ManagedThreadPool implements WorkerQueue {
    static final String TAG = ManagedThreadPool.class.getSimpleName();
    @Nullable
    private ThreadPoolExecutor executor = null;
    private final BlockingQueue queue;
    private final RejectedExecutionHandler rejectionHandler;

    public ManagedThreadPool(String name, int backlog) {
        // Capacity is backlog, e.g. 256: while the thread is busy and 256 tasks wait, further
        // posts go to RejectedTaskLogger; the queue outlives stop and is reused by the next start.
        this.queue = new ArrayBlockingQueue(backlog, true);
        this.rejectionHandler = new RejectedTaskLogger(name);
    }

    @Override
    public final void start() {
        if (this.executor == null || this.executor.isShutdown()) {
            // Core size 0 with maximum 1: one worker starts on demand and exits after 5 s idle.
            this.executor = new ThreadPoolExecutor(0, 1, 5L, TimeUnit.SECONDS, this.queue);
            this.executor.setRejectedExecutionHandler(this.rejectionHandler);
        }

    }

    @Override
    public final void post(Runnable task) {
        // Tasks posted before start or after stop are dropped without notice.
        if (this.executor != null) {
            try {
                this.executor.submit(task);
            } catch (Exception e) {
                (new StringBuilder("Exception : ")).append(e.getMessage());
            }
        }

    }

    @Override
    public final void stop() {
        // Queued tasks are discarded before shutdownNow interrupts the running one.
        this.queue.clear();
        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdownNow();
        }

        this.executor = null;
    }

    @Override
    public final boolean isAlive() {
        return this.executor != null;
    }

    @Override
    public final void clear() {
        if (this.executor != null) {
            this.executor.purge();
        }

    }
}
