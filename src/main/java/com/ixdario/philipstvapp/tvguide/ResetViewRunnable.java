/*
 * Runnable that shows the error state, clears the programs and hides the loading view, in that
 * order.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;

final class ResetViewRunnable implements Runnable {

    final ChannelDetails details;

    ResetViewRunnable(ChannelDetails details) {
        this.details = details;
    }

    @Override
    public final void run() {
        details.showErrorState();
        ChannelDetails.clearPrograms(details);
        details.loadingView.setVisibility(View.GONE);
    }
}
