/*
 * Runnable that hides the loading view and then resets the record button; loadingView must be
 * non-null when it runs.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;

final class HideAndRefreshRunnable implements Runnable {

    final ChannelDetails details;

    HideAndRefreshRunnable(ChannelDetails details) {
        this.details = details;
    }

    @Override
    public final void run() {
        details.loadingView.setVisibility(View.GONE);
        details.resetRecordButton();
    }
}
