/*
 * Dialog button handler that cancels its dialog, whichever button was pressed. The fragment it
 * stores is not read here.
 */
package com.ixdario.philipstvapp.recordings;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final RecordingViewFragment fragment;

    CancelDialogListener(final RecordingViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // cancel() rather than dismiss() also runs any OnCancelListener set on the dialog.
        dialog.cancel();
    }
}
