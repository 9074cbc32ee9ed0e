/*
 * Reports a declined choice: a click sends false to the callback's onConfirmChoice, the same
 * method the overwrite listener calls with true.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.DialogInterface;

final class PlaylistCancelClickListener implements DialogInterface.OnClickListener {
    final PlaylistInteractionsDialogFragment dialog;

    PlaylistCancelClickListener(PlaylistInteractionsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.callback != null) {
            this.dialog.callback.onConfirmChoice(false);
        }
    }
}
