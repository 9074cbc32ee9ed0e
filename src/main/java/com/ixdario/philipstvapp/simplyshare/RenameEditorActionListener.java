/*
 * Handles a search or done IME action, or Enter key down, in the rename field the same way as
 * PlaylistNameEditorActionListener. It stores the text as the fragment's currentName, clears focus
 * and hides the soft keyboard, without calling the callback.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

final class RenameEditorActionListener implements TextView.OnEditorActionListener {
    final PlaylistInteractionsDialogFragment dialog;

    final EditText input;

    RenameEditorActionListener(PlaylistInteractionsDialogFragment dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final boolean onEditorAction(TextView view, int action, KeyEvent event) {
        boolean handled = false;
        // Enter is matched on ACTION_DOWN only, so the release event returns false.
        if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            handled = true;

            if (this.input != null) {
                this.dialog.currentName = this.input.getText().toString();
                final StringBuilder append = new StringBuilder(" user given name: ").append(dialog.currentName);
                this.input.clearFocus();

                final InputMethodManager mgr =
                        (InputMethodManager) this.dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The field's window token names the window whose keyboard is hidden; flags 0 hide
                // it whether it was shown implicitly or explicitly.
                mgr.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
            }
        }

        // True tells the TextView these actions are consumed; any other action is left to its
        // default handling.
        return handled;
    }
}
