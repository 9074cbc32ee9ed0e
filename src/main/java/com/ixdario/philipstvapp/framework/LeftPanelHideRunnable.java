package com.ixdario.philipstvapp.framework;

/**
 * Hides the searching icon of the left panel once its menu is loaded.
 */
final class LeftPanelHideRunnable implements Runnable {

    final LeftPanel panel;

    LeftPanelHideRunnable(LeftPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        // Goes through LeftPanel's static refreshSearchingIcon with the panel held.
        LeftPanel.refreshSearchingIcon(panel);
    }
}
