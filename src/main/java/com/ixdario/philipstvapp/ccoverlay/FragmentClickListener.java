/*
 * Handles a click by closing the held overlay fragment and passing back the position it has
 * selected at that moment.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;

final class FragmentClickListener implements View.OnClickListener {
    final OverlayFragment fragment;
    
    FragmentClickListener(OverlayFragment overlayfragment) {
        fragment = overlayfragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismissWithResult(fragment.selectedPosition);
    }
}
