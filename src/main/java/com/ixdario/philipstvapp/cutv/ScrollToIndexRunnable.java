/*
 * Posted task that hides the details loading view and moves the list selection to a stored index.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;

final class ScrollToIndexRunnable implements Runnable {

    final CutvDetails details;

    final int index;

    ScrollToIndexRunnable(CutvDetails details, int index) {
        this.details = details;
        this.index = index;
    }

    @Override
    public final void run() {
        try {
            if (details.loadingView != null) {
                details.loadingView.setVisibility(View.GONE);
            }

            // A negative index leaves the selection unchanged; a null list or loading view is
            // skipped.
            if (details.listView != null && index >= 0) {
                details.listView.setSelectedIndex(index);
            }
        } catch (Exception e) {
            // scrolling failures are ignored
        }
    }
}
