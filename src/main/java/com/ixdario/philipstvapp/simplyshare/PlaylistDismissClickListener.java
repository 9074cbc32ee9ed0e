/*
 * Handles a dialog button by reading the fragment's callback into a local only; no callback method
 * is called, so the click has no effect beyond the dialog's own handling.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.DialogInterface;

final class PlaylistDismissClickListener implements DialogInterface.OnClickListener {
    final PlaylistInteractionsDialogFragment dialog;

    PlaylistDismissClickListener(PlaylistInteractionsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.callback != null) {
            PlaylistDialogCallbacks callbacks = this.dialog.callback;
        }
    }
}
