package com.ixdario.philipstvapp.services;

import java.util.concurrent.LinkedBlockingDeque;

// High-priority downloads go to the head of the queue, all others to the tail.
final class PriorityTaskDeque extends LinkedBlockingDeque {
    @Override
    public final void put(Object e) throws InterruptedException {
        // Only DownloadRunnable elements are stored by put. Any other Runnable is dropped without
        // an exception.
        Runnable downloadRunnable = (Runnable) e;
        String tag = DownloadManager.TAG;
        if (downloadRunnable instanceof DownloadRunnable) {
            DownloadRunnable t = (DownloadRunnable) downloadRunnable;
            if (t.priority == Priority.HIGH) {
                this.putFirst(t);
            } else {
                this.putLast(t);
            }
        } else {
            String otherTag = DownloadManager.TAG;
        }

    }
}
