/*
 * Runnable that hides BulbListFragment's progress bar with GONE, which also frees its layout
 * space.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.view.View;

final class HideProgressRunnable implements Runnable {
    final BulbListFragment fragment;

    HideProgressRunnable(BulbListFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
	public final void run(){
        fragment.progressBar.setVisibility(View.GONE);
    }
}
