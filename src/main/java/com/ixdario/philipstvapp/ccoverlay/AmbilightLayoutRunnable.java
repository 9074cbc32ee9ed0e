/*
 * Posted runnable that marks the Ambilight overlay as needing layout and then asks for a new
 * layout pass.
 */
package com.ixdario.philipstvapp.ccoverlay;

class AmbilightLayoutRunnable implements Runnable {
    final AmbilightOverlay overlay;

    AmbilightLayoutRunnable(AmbilightOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        overlay.needsLayout = true;
        overlay.requestLayout();
    }

}
