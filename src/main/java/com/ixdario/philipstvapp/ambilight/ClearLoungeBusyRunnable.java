package com.ixdario.philipstvapp.ambilight;

/**
 * Hides the error layout and clears the busy flag.
 */
final class ClearLoungeBusyRunnable implements Runnable {

    final LoungeLightFragment fragment;

    ClearLoungeBusyRunnable(LoungeLightFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        // 8 is View.GONE.
        fragment.errorLayout.setVisibility(8);
        // With busy cleared, LoungeColorsRunnable updates the gradient again.
        fragment.busy = false;
    }
}
