/*
 * Runnable that writes the voice language overlay's total item count, in decimal, into its
 * secondary thumb label.
 */
package com.ixdario.philipstvapp.ccoverlay;

final class VoiceLanguageCountUpdater implements Runnable {
    final VoiceLanguageOverlay overlay;

    VoiceLanguageCountUpdater(VoiceLanguageOverlay voicelanguageoverlay) {
        overlay = voicelanguageoverlay;
    }

    @Override
    public final void run() {
        overlay.secondaryThumb.setText((new StringBuilder()).append(overlay.getTotalItemCount()).toString());
    }
}
