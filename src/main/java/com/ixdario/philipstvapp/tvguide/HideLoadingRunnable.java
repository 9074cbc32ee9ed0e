/*
 * Runnable that calls showRecordingState with true and then hides the loading view, which must not
 * be null.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;

final class HideLoadingRunnable implements Runnable {

    final ChannelDetails details;

    HideLoadingRunnable(ChannelDetails details) {
        this.details = details;
    }

    @Override
    public final void run() {
        ChannelDetails.showRecordingState(details, true);
        details.loadingView.setVisibility(View.GONE);
    }
}
