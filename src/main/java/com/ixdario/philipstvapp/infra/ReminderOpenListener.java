/*
 * Click handler of a reminder dialog's open button: it keeps the scid and programme id of the
 * reminder and, on click, closes the dialog before asking AppInfraService to open that programme.
 */
package com.ixdario.philipstvapp.infra;

import android.content.DialogInterface;

/**
 * "Open" in a reminder's dialog: opens the program.
 */
final class ReminderOpenListener implements DialogInterface.OnClickListener {

    final AppInfraService service;
    final String scid;
    final int programId;

    ReminderOpenListener(AppInfraService service, String scid, int programId) {
        this.service = service;
        this.scid = scid;
        this.programId = programId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppInfraService.openReminder(service, scid, programId);
    }
}
