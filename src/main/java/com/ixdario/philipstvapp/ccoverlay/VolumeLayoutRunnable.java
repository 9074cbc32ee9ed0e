/*
 * Posted runnable that marks the volume overlay as needing layout and requests a layout pass.
 */
package com.ixdario.philipstvapp.ccoverlay;

class VolumeLayoutRunnable implements Runnable {
    final VolumeOverlay overlay;

    VolumeLayoutRunnable(VolumeOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        overlay.needsLayout = true;
        overlay.requestLayout();
    }

}
