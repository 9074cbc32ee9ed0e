/*
 * Switches the Ambilight fragment into its fetching state. The fetch-status layout is made visible
 * (0 is View.VISIBLE), and the lounge, modes, error, progress and legal-message layouts are hidden
 * with 8, View.GONE.
 */
package com.ixdario.philipstvapp.ambilight;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.R;

/**
 * Unhide the "loading" icon.
 */
final class FetchingStatusRunnable implements Runnable {

    final AmbilightFragment fragment;

    FetchingStatusRunnable(AmbilightFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Must run only while the fragment still has a view; getView() is called for each lookup, and
     * a null view would throw NullPointerException.
     */
    public final void run() {
        String s1 = AmbilightFragment.TAG;
        ((LinearLayout) fragment.getView().findViewById(R.id.fetch_ambilight_status_layout)).setVisibility(0);
        ((RelativeLayout) fragment.getView().findViewById(R.id.lounge_layout)).setVisibility(8);
        ((RelativeLayout) fragment.getView().findViewById(R.id.ambilight_modes_layout)).setVisibility(8);
        ((RelativeLayout) fragment.getView().findViewById(R.id.error_layout)).setVisibility(8);
        ((LinearLayout) fragment.getView().findViewById(R.id.ambilight_wow_progress_layout)).setVisibility(8);
        ((RelativeLayout) fragment.getView().findViewById(R.id.legal_message_layout)).setVisibility(8);
    }
}
