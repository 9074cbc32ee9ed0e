/*
 * Click handler of a reminder dialog's close button: a click dismisses the dialog and does nothing
 * more.
 */
package com.ixdario.philipstvapp.infra;

import android.content.DialogInterface;

/**
 * "Close" in a reminder's dialog.
 */
final class ReminderCloseListener implements DialogInterface.OnClickListener {

    final AppInfraService service;
    final int programId;

    ReminderCloseListener(AppInfraService service, int programId) {
        this.service = service;
        this.programId = programId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
