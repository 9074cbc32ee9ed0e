package com.ixdario.philipstvapp.search;

import android.view.View;

/**
 * Runs on the UI thread when every search source has answered: the loading view goes away.
 */
final class SearchCompleteRunnable implements Runnable {
    final Searchlayout layout;

    SearchCompleteRunnable(Searchlayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        if (layout.loadingLayout != null) {
            layout.loadingLayout.setVisibility(View.GONE);
        }
    }
}
