/*
 * Runnable that hands one stored AppEvent to the launcher activity's eventNotification.handleEvent
 * when run, so the event is handled on whichever thread executes the task.
 */
package com.ixdario.philipstvapp;

import com.ixdario.philipstvapp.events.AppEvent;

final class ActivityDeviceTask implements Runnable {

    final JeevesLauncherActivity activity;

    final AppEvent device;

    ActivityDeviceTask(JeevesLauncherActivity jeevesLauncherActivity, AppEvent appEvent) {
        this.activity = jeevesLauncherActivity;
        this.device = appEvent;
    }

    @Override
    public final void run() {
        this.activity.eventNotification.handleEvent(this.device);
    }
}
