/*
 * Runnable posted by the slide-in listener; after its delay it clears the recordings grid's
 * restrictDrawing flag.
 */
package com.ixdario.philipstvapp.recordings;

final class ResetAnimatingRunnable implements Runnable {
    final SlideInPreDrawListener owner;

    ResetAnimatingRunnable(final SlideInPreDrawListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fragment.recordingsGrid.restrictDrawing = false;
    }
}
