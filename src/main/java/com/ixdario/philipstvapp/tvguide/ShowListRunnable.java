package com.ixdario.philipstvapp.tvguide;

import android.view.View;

final class ShowListRunnable implements Runnable {

    final ChannelDetails details;

    ShowListRunnable(ChannelDetails details) {
        this.details = details;
    }

    @Override
    public final void run() {
        ChannelDetails.access$5100(details);
        if (details.progressView != null) {
            details.progressView.setVisibility(View.INVISIBLE);
        }
        if (details.infoView != null) {
            details.infoView.setVisibility(View.INVISIBLE);
        }
        if (details.loadingView != null) {
            details.loadingView.setVisibility(View.VISIBLE);
        }
        if (details.adapter != null) {
            details.adapter.notifyDataSetChanged();
        }
    }
}
