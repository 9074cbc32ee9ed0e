/*
 * A DetailListener whose two callbacks both do nothing, so registering it lets detail results and
 * prepare notices arrive without any effect on the activity.
 */
package com.ixdario.philipstvapp;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.DetailListener;

final class ActivityCallbackListener implements DetailListener {

    final JeevesLauncherActivity activity;

    ActivityCallbackListener(JeevesLauncherActivity jeevesLauncherActivity) {
        this.activity = jeevesLauncherActivity;
    }

    @Override
    public final void onDetail(String str, String str2, Channel2 parcelable) {
    }

    @Override
    public final void onPrepare() {
    }
}
