/*
 * Wraps AmbilightFragment.showFollowAppMode as a Runnable so the call can be queued and run later.
 */
package com.ixdario.philipstvapp.ambilight;

final class RefreshSettingsRunnable implements Runnable {

    final AmbilightFragment fragment;

    RefreshSettingsRunnable(AmbilightFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        fragment.showFollowAppMode();
    }
}
