/*
 * Posted task that hides the fragment's loading view and shows the no-content string through
 * CutvFragment.displayMessage. loadingView must be non-null, because it is not checked.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;

import com.ixdario.philipstvapp.R;

final class ShowNoContentRunnable implements Runnable {

    final CutvFragment fragment;

    ShowNoContentRunnable(CutvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.loadingView.setVisibility(View.GONE);
        String genMessage = fragment.resources.getString(R.string.cop_no_content);
        CutvFragment.displayMessage(fragment, genMessage);
    }

}
