/*
 * Routes a tap on a list row to the fragment's callback. Positions for which exceedsItemLimit
 * holds go to onSpecialItemSelected, and all others go to onItemSelected with the row position.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;
import android.widget.AdapterView;

final class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final PlaylistInteractionsDialogFragment dialog;

    PlaylistItemClickListener(PlaylistInteractionsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // With no callback set, a tap reports nothing in either branch.
        if (PlaylistInteractionsDialogFragment.exceedsItemLimit(dialog, position)) {
            if (this.dialog.callback != null) {
                this.dialog.callback.onSpecialItemSelected();
                return;
            }
        } else {
            if (this.dialog.callback != null) {
                this.dialog.callback.onItemSelected(position);
            }
        }
    }
}
