/*
 * Runnable that puts the subtitle overlay's total item count, as decimal text, into its secondary
 * thumb label.
 */
package com.ixdario.philipstvapp.ccoverlay;

final class SubTitleCountUpdater implements Runnable {
    final SubTitleOverlay overlay;

    SubTitleCountUpdater(SubTitleOverlay subtitleoverlay) {
        overlay = subtitleoverlay;
    }

    @Override
    public final void run() {
        overlay.secondaryThumb.setText((new StringBuilder()).append(overlay.getTotalItemCount()).toString());
    }
}
