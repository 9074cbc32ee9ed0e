/*
 * Click handler that hides the channel overlay's selection panel; when no updateSelection is
 * attached, a click does nothing.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;

class ChannelClickListener implements View.OnClickListener {
    final ChannelOverlay overlay;

    ChannelClickListener(ChannelOverlay controlOverlay) {
        overlay = controlOverlay;
    }

    @Override
    public final void onClick(View view) {
        if (overlay.updateSelection != null) {
            overlay.updateSelection.hide();
        }
    }

}
