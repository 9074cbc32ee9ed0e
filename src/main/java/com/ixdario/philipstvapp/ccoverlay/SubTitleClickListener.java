/*
 * Handles a click by asking the subtitle overlay's selection updater to hide, and does nothing
 * when no updater is set.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;

final class SubTitleClickListener implements View.OnClickListener {
    final SubTitleOverlay overlay;
    
    SubTitleClickListener(SubTitleOverlay subtitleoverlay) {
        overlay = subtitleoverlay;
    }

    @Override
    public final void onClick(View v) {
        if(overlay.selectionUpdater != null)
            overlay.selectionUpdater.hide();
    }
}
