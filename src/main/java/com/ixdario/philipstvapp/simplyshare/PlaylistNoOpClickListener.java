/*
 * Gives a dialog button a listener that does nothing, so a click only gets the dialog's default
 * handling.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.DialogInterface;

final class PlaylistNoOpClickListener implements DialogInterface.OnClickListener {
    final PlaylistInteractionsDialogFragment dialog;

    PlaylistNoOpClickListener(PlaylistInteractionsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
