/*
 * Despite the name, a click handler: each click dismisses the owning fragment with its selected
 * position as the result.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;

final class OverlayFragmentTouchListener implements View.OnClickListener{
    final OverlayFragment fragment;

    OverlayFragmentTouchListener(OverlayFragment overlayFragment) {
        fragment = overlayFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismissWithResult(fragment.selectedPosition);
    }

}
