/*
 * Click handler that cancels its dialog whatever button was pressed.
 */
package com.ixdario.philipstvapp.appsettings;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    private CancelDialogListener() {
    }

    /**
     * The byte argument is unused; this constructor only exposes the private one.
     */
    CancelDialogListener(final byte marker) {
        this();
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
    }
}
