/*
 * Shows the given error message in the fragment's error layout. The lounge, fetch-status,
 * legal-message and progress layouts are hidden with 8 (View.GONE).
 */
package com.ixdario.philipstvapp.ambilight;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;

final class ShowErrorRunnable implements Runnable {

    final AmbilightFragment fragment;
    final String message;

    ShowErrorRunnable(AmbilightFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    public final void run() {
        ((RelativeLayout) fragment.getView().findViewById(R.id.lounge_layout)).setVisibility(8);
        ((LinearLayout) fragment.getView().findViewById(R.id.fetch_ambilight_status_layout))
                .setVisibility(8);
        RelativeLayout relativelayout =
                (RelativeLayout) fragment.getView()
                        .findViewById(R.id.ambilight_modes_layout);
        ((RelativeLayout) fragment.getView().findViewById(R.id.legal_message_layout))
                .setVisibility(8);
        // The modes layout gets 4 (View.INVISIBLE) rather than GONE, so it keeps its space in the
        // layout while the error is shown.
        relativelayout.setVisibility(4);
        RelativeLayout relativelayout1 =
                (RelativeLayout) fragment.getView().findViewById(R.id.error_layout);
        relativelayout1.setVisibility(0);
        // The message view is found inside the error layout, which was made visible (0) just
        // before.
        TextView textview = (TextView) relativelayout1.findViewById(R.id.error_message);
        textview.setText(message);
        ((LinearLayout) fragment.getView().findViewById(R.id.ambilight_wow_progress_layout))
                .setVisibility(8);
    }
}
