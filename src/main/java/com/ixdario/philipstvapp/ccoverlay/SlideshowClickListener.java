/*
 * Handles a click by asking the slideshow overlay's selection updater to hide, and skips the call
 * when no updater is set.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;

final class SlideshowClickListener implements View.OnClickListener {
    final SlideshowOverlay overlay;
    
    SlideshowClickListener(SlideshowOverlay slideshowoverlay) {
        overlay = slideshowoverlay;
    }

    @Override
    public final void onClick(View v) {
        if(overlay.selectionUpdater != null)
            overlay.selectionUpdater.hide();
    }
}
