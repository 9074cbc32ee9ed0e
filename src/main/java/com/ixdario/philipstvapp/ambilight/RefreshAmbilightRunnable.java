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
        AmbilightFragment.refreshStatus(fragment);
        if (fragment.getView() != null) {
            fragment.getView().post(new ModesRefreshRunnable(this));
        }
        AmbilightFragment.updateMode(fragment, fragment.currentMode);
        fragment.ambilightHueLight.bind(fragment.ambilightControl, fragment,
                AmbilightFragment.createListener(fragment, fragment.currentMode));
        fragment.presenter.refresh();
    }
}
