/*
 * Opens the soft keyboard for the name field once its dialog is shown, reaching the input method
 * service through the fragment's activity.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class PlaylistInputShowListener implements DialogInterface.OnShowListener {
    final PlaylistInteractionsDialogFragment dialog;
    final EditText input;

    PlaylistInputShowListener(PlaylistInteractionsDialogFragment dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final void onShow(DialogInterface dlgInterface) {

        final InputMethodManager mgr =
                (InputMethodManager) this.dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_IMPLICIT marks the request as implicit, so a later hide with HIDE_IMPLICIT_ONLY can
        // close it.
        mgr.showSoftInput(this.input, InputMethodManager.SHOW_IMPLICIT);
    }
}
