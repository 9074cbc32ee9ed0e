package com.ixdario.philipstvapp.tvguide;

import android.view.View;

final class ResetViewRunnable implements Runnable {

    final ChannelDetails details;

    ResetViewRunnable(ChannelDetails details) {
        this.details = details;
    }

    @Override
    public final void run() {
        details.resetViews();
        ChannelDetails.access$5100(details);
        details.loadingView.setVisibility(View.GONE);
    }
}
