/*
 * Disables the negative button when the dialog opens if the name field still holds the fragment's
 * currentName, so an unchanged name starts with that button unusable.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

final class PlaylistNameValidationShowListener implements DialogInterface.OnShowListener {
    final PlaylistInteractionsDialogFragment dialog;
    final EditText input;
    final AlertDialog alertDialog;

    PlaylistNameValidationShowListener(PlaylistInteractionsDialogFragment dialog, EditText input, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.input = input;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dlgInterface) {
        // Buttons are looked up in onShow because AlertDialog creates them when shown; this
        // listener sets the state only at that moment.
        if (this.input.getText().toString().equals(this.dialog.currentName)) {
            final Button btn = this.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btn.setEnabled(false);
        }
    }
}
