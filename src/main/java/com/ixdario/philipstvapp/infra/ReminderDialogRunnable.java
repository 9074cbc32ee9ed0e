/*
 * Captures the details of one reminder (programme title, alert time, channel name, programme id
 * and scid) at construction, so that when the runnable is later run on the thread it is posted to
 * it can pass them all to AppInfraService.showReminderDialog.
 */
package com.ixdario.philipstvapp.infra;

/**
 * Shows a reminder's dialog on the launcher's thread.
 */
final class ReminderDialogRunnable implements Runnable {

    final AppInfraService service;
    final String programTitle;
    final int alertTime;
    final String channelName;
    final int programId;
    final String scid;

    ReminderDialogRunnable(AppInfraService service, String programTitle, int alertTime, String channelName,
            int programId, String scid) {
        this.service = service;
        this.programTitle = programTitle;
        this.alertTime = alertTime;
        this.channelName = channelName;
        this.programId = programId;
        this.scid = scid;
    }

    @Override
    public void run() {
        AppInfraService.showReminderDialog(service, programTitle, alertTime, channelName, programId, scid);
    }
}
