/*
 * Runnable holding a string, a Channel2 and an int so the launcher activity's
 * showChannelProgramDetails can be called later with them.
 */
package com.ixdario.philipstvapp;

import com.ixdario.philipstvapp.model.Channel2;

final class ActivityLaunchTask implements Runnable {

    final JeevesLauncherActivity activity;

    final String bootString;

    final Channel2 command;

    final int flags;

    ActivityLaunchTask(JeevesLauncherActivity jeevesLauncherActivity, String string, Channel2 parcelable, int i) {
        this.activity = jeevesLauncherActivity;
        this.bootString = string;
        this.command = parcelable;
        this.flags = i;
    }

    @Override
    public final void run() {
        // The trailing true is fixed, so every run passes it whatever the stored values are.
        this.activity.showChannelProgramDetails(this.bootString, this.command, this.flags, true);
    }
}
