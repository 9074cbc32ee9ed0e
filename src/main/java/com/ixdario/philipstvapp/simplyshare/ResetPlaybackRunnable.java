/*
 * Runnable that returns the remote player to its start. It sets the scroll view's pendingPosition
 * to -1 and scrolls to item 0. When a contextual control exists, it resets the volume control,
 * sets the TRACK item to 0, and switches play off and pause on.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.ccoverlay.OverlayType;

final class ResetPlaybackRunnable implements Runnable {

    final RemotePlayerFragment fragment;

    ResetPlaybackRunnable(RemotePlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.remoteScrollView.pendingPosition = -1;
        fragment.remoteScrollView.scrollToItem(0, true);
        if (fragment.contextualControl != null) {
            if (fragment.contextualControl != null) {
                fragment.resetVolumeControl();

                fragment.contextualControl.updateItem(OverlayType.TRACK, 0, true);

                // Hide the play button and show the pause button.
                fragment.contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.OFF.ordinal());
                // The state is passed as an ordinal, so the int sent depends on VisibilityState's
                // declaration order.
                fragment.contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.ON.ordinal());
            }
        }
    }
}
