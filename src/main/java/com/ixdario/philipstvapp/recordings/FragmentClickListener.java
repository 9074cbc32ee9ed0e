/*
 * Click handler that opens the manual recording dialog through a static call on the fragment it
 * was built with, whichever view was clicked.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;

final class FragmentClickListener implements View.OnClickListener {
    final RecordingViewFragment fragment;

    FragmentClickListener(final RecordingViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        RecordingViewFragment.showManualRecordingDialog(fragment);
    }
}
