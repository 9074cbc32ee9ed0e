/*
 * Click handler that closes the owning overlay fragment, passing along whatever position the
 * fragment currently has selected.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;

final class OverlayFragmentClickListener implements View.OnClickListener{
    final OverlayFragment fragment;

    OverlayFragmentClickListener(OverlayFragment overlayFragment) {
        fragment = overlayFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismissWithResult(fragment.selectedPosition);
    }

}
