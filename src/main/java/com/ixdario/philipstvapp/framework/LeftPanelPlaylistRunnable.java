package com.ixdario.philipstvapp.framework;

import com.ixdario.philipstvapp.services.ContentBrowseItem;

/**
 * Leaves the content of a media server that went away: goes back up until the menu no longer
 * browses that server.
 */
final class LeftPanelPlaylistRunnable implements Runnable {

    final LeftPanel panel;

    LeftPanelPlaylistRunnable(LeftPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        while (panel.menu instanceof ContentBrowseItem && panel.navigateBack()) {
        }
    }
}
