/*
 * Handles a click by asking the voice language overlay's selection updater to hide, and skips the
 * call when no updater is set.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;

final class VoiceLanguageClickListener implements View.OnClickListener {
     final VoiceLanguageOverlay overlay;
     
     VoiceLanguageClickListener(VoiceLanguageOverlay voicelanguageoverlay) {
        overlay = voicelanguageoverlay;
    }

    @Override
    public final void onClick(View v) {
        if(overlay.selectionUpdater != null)
            overlay.selectionUpdater.hide(); 
    }
}
