/*
 * Redraws the Ambilight modes, then updates the mode controls, the contextual options and the
 * adapter for the fragment's selected index.
 */
package com.ixdario.philipstvapp.ambilight;

/**
 * Refreshes the Ambilight status and modes of the fragment.
 */
final class RefreshAmbilightRunnable implements Runnable {

    final AmbilightFragment fragment;

    RefreshAmbilightRunnable(AmbilightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.showAmbilightModes();
        if (fragment.getView() != null) {
            // Scrolling is posted to the view's queue, so it runs after this method returns; it is
            // skipped when there is no view.
            fragment.getView().post(new ModesRefreshRunnable(this));
        }
        fragment.updateModeControls(fragment.selectedIndex);
        fragment.contextualControl.applyData(fragment.controlRegistry, fragment,
                fragment.getOptionsForMode(fragment.selectedIndex));
        fragment.modeAdapter.notifyDataSetChanged();
    }
}
