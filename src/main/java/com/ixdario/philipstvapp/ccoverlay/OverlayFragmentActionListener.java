/*
 * Click handler that dismisses the owning overlay fragment, using the fragment's current selected
 * position as the result.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;

final class OverlayFragmentActionListener implements View.OnClickListener{
    final OverlayFragment fragment;

    OverlayFragmentActionListener(OverlayFragment overlayFragment) {
        fragment = overlayFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismissWithResult(fragment.selectedPosition);
    }

}
