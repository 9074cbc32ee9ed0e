/*
 * Timer task that runs on the timer's thread. It stores its creation timestamp as the overlay's
 * last send time, then posts an AmbilightSendRunnable to the overlay so the send happens there.
 */
package com.ixdario.philipstvapp.ccoverlay;

import java.util.TimerTask;

final class AmbilightScheduledTask extends TimerTask {
    final AmbilightOverlay overlay;
    final long             timestamp;

    AmbilightScheduledTask(AmbilightOverlay overlay, long timestamp) {
        this.overlay = overlay;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        overlay.lastVolumeSentTime = timestamp;
        overlay.post(new AmbilightSendRunnable(this));
    }
}
