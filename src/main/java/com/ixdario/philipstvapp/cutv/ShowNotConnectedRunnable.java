/*
 * Posted task that hides the fragment's loading view and shows the server-not-connected string
 * through CutvFragment.displayMessage. loadingView must be non-null, because it is not checked.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;

import com.ixdario.philipstvapp.R;

final class ShowNotConnectedRunnable implements Runnable {

    final CutvFragment fragment;

    ShowNotConnectedRunnable(CutvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.loadingView.setVisibility(View.GONE);
        String mConnect = fragment.resources.getString(R.string.onlineTV_server_not_connected);
        CutvFragment.displayMessage(fragment, mConnect);
    }
}
