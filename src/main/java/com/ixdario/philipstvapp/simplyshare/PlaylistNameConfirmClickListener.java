/*
 * Commits the name dialog. The field's text, when a field is given, replaces the fragment's
 * currentName, which is then sent to the callback's onPlaylistRenamed.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.DialogInterface;
import android.widget.EditText;

final class PlaylistNameConfirmClickListener implements DialogInterface.OnClickListener {
    final PlaylistInteractionsDialogFragment dialog;

    final EditText input;

    PlaylistNameConfirmClickListener(PlaylistInteractionsDialogFragment dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog1, int which) {
        // Without an input field, the previously stored currentName is sent unchanged.
        if (this.input != null) {
            this.dialog.currentName = this.input.getText().toString();
            StringBuilder append = new StringBuilder(" user given name : ").append(this.dialog.currentName);
        }

        if (this.dialog.callback != null) {
            this.dialog.callback.onPlaylistRenamed(this.dialog.currentName);
        }
    }
}
