/*
 * Timer task that stores its creation time into the overlay's lastSentTime on the timer thread,
 * then posts a VolumeSendRunnable so the report runs through the overlay's queue.
 */
package com.ixdario.philipstvapp.ccoverlay;

import java.util.TimerTask;

final class VolumeScheduledTask extends TimerTask {
    final VolumeOverlay overlay;

    final long timestamp;

    VolumeScheduledTask(VolumeOverlay volumeOverlay, long startTime) {
        overlay = volumeOverlay;
        timestamp = startTime;
    }

    @Override
    public final void run() {
        overlay.lastSentTime = timestamp;
        overlay.post(new VolumeSendRunnable(this));
    }

}
