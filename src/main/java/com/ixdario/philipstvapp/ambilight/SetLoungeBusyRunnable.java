package com.ixdario.philipstvapp.ambilight;

/**
 * Hides the error layout and sets the busy flag.
 */
final class SetLoungeBusyRunnable implements Runnable {

    final LoungeLightFragment fragment;

    SetLoungeBusyRunnable(LoungeLightFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        fragment.errorLayout.setVisibility(8);
        // While busy, LoungeColorsRunnable skips its gradient and color updates.
        fragment.busy = true;
    }
}
