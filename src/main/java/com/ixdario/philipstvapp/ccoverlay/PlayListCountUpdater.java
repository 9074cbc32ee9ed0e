/*
 * Runnable that writes the playlist overlay's total item count, as decimal text, into its second
 * thumb label.
 */
package com.ixdario.philipstvapp.ccoverlay;

final class PlayListCountUpdater implements Runnable {
    final PlayListOverlay overlay;

    PlayListCountUpdater(PlayListOverlay playlistoverlay) {
        overlay = playlistoverlay;
    }

    @Override
    public final void run() {
        overlay.secondThumb.setText((new StringBuilder()).append(overlay.getTotalItemCount()).toString());
    }
}
