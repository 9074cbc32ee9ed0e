/*
 * Scrolls the parent's fragment to its selected mode; RefreshAmbilightRunnable posts it to the
 * view after showing the modes.
 */
package com.ixdario.philipstvapp.ambilight;

final class ModesRefreshRunnable implements Runnable {

    final RefreshAmbilightRunnable parent;

    ModesRefreshRunnable(RefreshAmbilightRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        AmbilightFragment fragment = parent.fragment;
        fragment.scrollToMode(fragment.selectedIndex);
    }
}
