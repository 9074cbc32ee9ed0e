/*
 * Runnable that shows disk status on the recordings fragment. It fills the space bar, sets the
 * drive icon and shows the bar in place of the content view. If the disk is reported as not
 * connected, it also posts an event on the app bus.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

final class HardDiskStatusRunnable implements Runnable {
    final RecordingViewFragment fragment;
    final int progress;
    final boolean connected;

    HardDiskStatusRunnable(final RecordingViewFragment f, int i, boolean flag) {
        fragment = f;
        progress = i;
        connected = flag;
    }

    @Override
    public final void run() {
        // The bar is filled inversely: with max 100 and progress 30, it shows 70.
        fragment.diskSpaceProgress.setProgress(fragment.diskSpaceProgress.getMax() - progress);
        fragment.diskIcon.setImageResource(R.drawable.rec_ic_drive);
        fragment.diskSpaceProgress.setVisibility(View.VISIBLE);
        fragment.diskContent.setVisibility(View.GONE);
        if (!connected) {
            EventBus.post(EventType.HARD_DISK_NOT_CONNECTED);
        }
    }
}
