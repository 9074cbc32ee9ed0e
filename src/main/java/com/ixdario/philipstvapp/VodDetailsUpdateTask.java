/*
 * Runnable that pushes one VodDetails into the launcher activity under the VOD_DETAILS screen
 * name, then lays out the three-panel view again and sets the top bar title.
 */
package com.ixdario.philipstvapp;

import com.ixdario.philipstvapp.vod.VodDetails;

final class VodDetailsUpdateTask implements Runnable {

    final JeevesLauncherActivity activity;

    final VodDetails details;

    VodDetailsUpdateTask(JeevesLauncherActivity jeevesLauncherActivity, VodDetails vodDetails) {
        this.activity = jeevesLauncherActivity;
        this.details = vodDetails;
    }

    @Override
    public final void run() {
        this.activity.updateVodDetails(this.details, Screen.VOD_DETAILS.name());
        this.activity.threePanel.requestLayout();
        // The title uses VOD's label, which is the same string VOD_DETAILS carries.
        this.activity.topBar.setTitle(this.activity.getResources().getString(Screen.VOD.labelResId));
    }
}
