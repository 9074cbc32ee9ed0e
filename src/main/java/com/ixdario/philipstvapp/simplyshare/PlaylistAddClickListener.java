/*
 * Sends the dialog's add-button click to the fragment's callback. It requests a new playlist, or
 * reports the limit when 20 playlists are listed.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;

final class PlaylistAddClickListener implements View.OnClickListener {
    final PlaylistInteractionsDialogFragment dialog;

    PlaylistAddClickListener(PlaylistInteractionsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // A null item list counts as below the limit.
        if (this.dialog.playlistItems != null && this.dialog.playlistItems.size() == 20) {
            if (this.dialog.callback != null) {
                this.dialog.callback.onPlaylistLimitReached();
            }
        } else if (this.dialog.callback != null) {
            this.dialog.callback.onCreatePlaylistRequested();
        }
    }
}
