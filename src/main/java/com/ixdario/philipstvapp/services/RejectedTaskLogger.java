/*
 * Handles tasks a full pool refuses by building a message from the pool name, the task and the
 * executor, then dropping the task without throwing, so the submitting call returns normally.
 */
package com.ixdario.philipstvapp.services;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class RejectedTaskLogger implements RejectedExecutionHandler {
    private final String threadName;

    public RejectedTaskLogger(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        String tag = ManagedThreadPool.TAG;
        (new StringBuilder("rejectedExecution:")).append(this.threadName).append(":Task ").append(r.toString()).append(" rejected from ").append(executor.toString());
    }
}
