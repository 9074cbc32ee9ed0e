/*
 * Sends the entered name to the callback's onPlaylistNamed, first copying the field's text into
 * the fragment's currentName when a field is given.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.DialogInterface;
import android.widget.EditText;

final class PlaylistRenameClickListener implements DialogInterface.OnClickListener {
    final PlaylistInteractionsDialogFragment dialog;

    final EditText input;

    PlaylistRenameClickListener(PlaylistInteractionsDialogFragment dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Without a callback, the field's text is not copied into currentName either, unlike the
        // confirm listener, which copies first.
        if (this.dialog.callback != null) {
            String name;
            if (this.input != null) {
                this.dialog.currentName = this.input.getText().toString();
                name = this.dialog.currentName;
                final StringBuilder append = new StringBuilder("user given name: ").append(name);
            }
            this.dialog.callback.onPlaylistNamed(this.dialog.currentName);
        }
    }
}
