/*
 * Handles a click by telling the playlist overlay's selection listener to hide, and does nothing
 * when no listener is set.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;

final class PlayListClickListener implements View.OnClickListener {
    final PlayListOverlay overlay;
    
    PlayListClickListener(PlayListOverlay playlistoverlay) {
        overlay = playlistoverlay;
    }

    @Override
    public final void onClick(View view) {
        if (overlay.selectionListener != null)
            overlay.selectionListener.hide();
    }
}
