/*
 * Puts the Ambilight fragment into its lounge-off state. The lounge layout is shown with the given
 * message in its lounge_off_text view. The legal-message, fetch-status, modes, error and progress
 * layouts are set to 8 (View.GONE).
 */
package com.ixdario.philipstvapp.ambilight;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;

/**
 * Shows the lounge layout with the given message and hides the other layouts.
 */
final class LoungeOffRunnable implements Runnable {

    final AmbilightFragment fragment;
    final String message;

    LoungeOffRunnable(AmbilightFragment fragment, String s) {
        this.fragment = fragment;
        message = s;
    }

    public final void run() {
        RelativeLayout relativelayout = (RelativeLayout) fragment.getView().findViewById(R.id.lounge_layout);
        // 0 is View.VISIBLE; the text view is looked up inside the lounge layout rather than in
        // the whole fragment view.
        relativelayout.setVisibility(0);
        TextView textview = (TextView) relativelayout.findViewById(R.id.lounge_off_text);
        textview.setText(message);
        ((RelativeLayout) fragment.getView().findViewById(R.id.legal_message_layout)).setVisibility(8);
        ((LinearLayout) fragment.getView().findViewById(R.id.fetch_ambilight_status_layout)).setVisibility(8);
        ((RelativeLayout) fragment.getView().findViewById(R.id.ambilight_modes_layout)).setVisibility(8);
        ((RelativeLayout) fragment.getView().findViewById(R.id.error_layout)).setVisibility(8);
        ((LinearLayout) fragment.getView().findViewById(R.id.ambilight_wow_progress_layout)).setVisibility(8);
    }
}
