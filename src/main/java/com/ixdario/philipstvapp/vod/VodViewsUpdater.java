/*
 * Switches the fragment to its content state when run. The message and loading views are hidden,
 * the grid and sort bar are shown, and the adapter is told the data changed. Each view is checked
 * for null, so missing ones are skipped.
 */
package com.ixdario.philipstvapp.vod;

import android.view.View;

final class VodViewsUpdater implements Runnable {
    final VodFragment fragment;

    VodViewsUpdater(VodFragment vodfragment) {
        fragment = vodfragment;
    }

    @Override
	public final void run() {
        if (fragment.ipEnableMessage != null)
            fragment.ipEnableMessage.setVisibility(View.GONE);
        if (fragment.inlineMessage != null)
            fragment.inlineMessage.setVisibility(View.GONE);
        if (fragment.loadingView != null)
            fragment.loadingView.setVisibility(View.GONE);
        if (fragment.gridView != null)
            fragment.gridView.setVisibility(View.VISIBLE);
        if (fragment.sortBar != null)
            fragment.sortBar.setVisibility(View.VISIBLE);
        if (fragment.adapter != null)
            fragment.adapter.notifyDataSetChanged();
    }
}
