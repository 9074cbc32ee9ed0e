/*
 * Holds a LoungeLightFragment and a StatusText so that LoungeLightFragment.applyLoungeStatus can
 * be invoked later through run.
 */
package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.model.StatusText;

/**
 * Used to apply the light status on the UI.
 */
final class ApplyStatusRunnable implements Runnable {

    final StatusText status;
    final LoungeLightFragment fragment;

    ApplyStatusRunnable(LoungeLightFragment fragment, StatusText statustext) {
        this.fragment = fragment;
        status = statustext;
    }

    public final void run() {
        LoungeLightFragment.applyLoungeStatus(fragment, status);
    }
}
