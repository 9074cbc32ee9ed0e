/*
 * Runnable that carries a list and display options so the launcher activity can show catch-up TV
 * details when the task runs.
 */
package com.ixdario.philipstvapp;

import java.util.List;

final class ActivityListUpdateTask implements Runnable {

    final JeevesLauncherActivity activity;

    final List items;

    final boolean animated;

    final int position;

    final boolean appended;

    ActivityListUpdateTask(JeevesLauncherActivity jeevesLauncherActivity, List list, boolean z, int i, boolean z2) {
        this.activity = jeevesLauncherActivity;
        this.items = list;
        this.animated = z;
        this.position = i;
        this.appended = z2;
    }

    @Override
    public final void run() {
        // The arguments are reordered here: position comes before animated, unlike the
        // constructor.
        this.activity.showCutvDetails(this.items, this.position, this.animated, this.appended);
    }
}
