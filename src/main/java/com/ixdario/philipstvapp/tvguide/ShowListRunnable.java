/*
 * Puts ChannelDetails back into a loading state: it clears the programs, hides the progress bar
 * and full container, shows the loading view and tells the adapter its data changed.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;

final class ShowListRunnable implements Runnable {

    final ChannelDetails details;

    ShowListRunnable(ChannelDetails details) {
        this.details = details;
    }

    @Override
    public final void run() {
        ChannelDetails.clearPrograms(details);
        // Each view is null-checked, so any view not yet set is simply skipped.
        if (details.progressBar != null) {
            details.progressBar.setVisibility(View.INVISIBLE);
        }
        if (details.fullContainer != null) {
            details.fullContainer.setVisibility(View.INVISIBLE);
        }
        if (details.loadingView != null) {
            details.loadingView.setVisibility(View.VISIBLE);
        }
        if (details.adapter != null) {
            details.adapter.notifyDataSetChanged();
        }
    }
}
