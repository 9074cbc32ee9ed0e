/*
 * Runnable whose only effect is calling showRemoteControl on the stored launcher activity, so that
 * screen can be shown from a queued task.
 */
package com.ixdario.philipstvapp;

final class ActivityRefreshTask implements Runnable {

    final JeevesLauncherActivity activity;

    ActivityRefreshTask(JeevesLauncherActivity jeevesLauncherActivity) {
        this.activity = jeevesLauncherActivity;
    }

    @Override
    public final void run() {
        this.activity.showRemoteControl();
    }
}
