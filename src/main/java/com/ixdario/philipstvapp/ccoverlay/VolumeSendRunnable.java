/*
 * Delivers the delayed volume report: stamps lastSentTime with the current uptime, sends the
 * latest pendingVolume through the panel's showDelayed, and clears volumeTimer so the next
 * throttled bind starts a new timer.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.os.SystemClock;

final class VolumeSendRunnable implements Runnable {
    final VolumeScheduledTask task;

    VolumeSendRunnable(VolumeScheduledTask volumescheduledtask) {
        task = volumescheduledtask;
    }

    @Override
    public final void run() {
        task.overlay.lastSentTime = SystemClock.uptimeMillis();
        String s = VolumeOverlay.TAG;
        new StringBuilder()
                .append("Scheduled volume sent is")
                .append(task.overlay.pendingVolume);
        task.overlay.selectionUpdater.showDelayed(task.overlay.pendingVolume);
        task.overlay.volumeTimer = null;
    }
}
