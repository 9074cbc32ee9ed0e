/*
 * Runnable that sets the slideshow overlay's secondary thumb text to its total item count, written
 * in decimal.
 */
package com.ixdario.philipstvapp.ccoverlay;

final class SlideshowCountUpdater implements Runnable {
    final SlideshowOverlay overlay;

    SlideshowCountUpdater(SlideshowOverlay slideshowoverlay) {
        overlay = slideshowoverlay;
    }

    @Override
    public final void run() {
        overlay.secondaryThumb.setText((new StringBuilder()).append(overlay.getTotalItemCount()).toString());
    }
}
