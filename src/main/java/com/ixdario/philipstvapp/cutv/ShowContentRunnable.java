/*
 * Switches the CUTV fragment from a message or loading state to content. It hides both messages
 * and the loading view, shows the grid and sort bar, and then tells the grid adapter to rebind
 * from the current items.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;

final class ShowContentRunnable implements Runnable {

    final CutvFragment fragment;

    ShowContentRunnable(CutvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.ipEnableMessage != null) {
            fragment.ipEnableMessage.setVisibility(View.GONE);
        }
        if (fragment.inlineMessage != null) {
            fragment.inlineMessage.setVisibility(View.GONE);
        }
        if (fragment.loadingView != null) {
            fragment.loadingView.setVisibility(View.GONE);
        }
        if (fragment.channelGrid != null) {
            fragment.channelGrid.setVisibility(View.VISIBLE);
        }
        if (fragment.sortBar != null) {
            fragment.sortBar.setVisibility(View.VISIBLE);
        }
        // Runs last, so the rebind happens with the grid already visible; gridAdapter must be set
        // by then.
        fragment.gridAdapter.notifyDataSetChanged();
    }

}
