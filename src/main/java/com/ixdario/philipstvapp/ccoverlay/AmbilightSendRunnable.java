/*
 * Sends the overlay's pending volume through the selection listener's showDelayed and then clears
 * volumeTimer.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.os.SystemClock;

final class AmbilightSendRunnable implements Runnable {
    final AmbilightScheduledTask task;

    AmbilightSendRunnable(AmbilightScheduledTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Replaces the timestamp stored by the timer task with the moment the send actually runs.
        task.overlay.lastVolumeSentTime = SystemClock.uptimeMillis();
        task.overlay.selectionListener.showDelayed(task.overlay.pendingVolume);
        String s = AmbilightOverlay.tag;
        new StringBuilder()
                .append("Scheduled volume sent is")
                .append(task.overlay.pendingVolume);
        task.overlay.volumeTimer = null;
    }
}
