package com.ixdario.philipstvapp.framework;

/**
 * Runs on the UI thread when a menu item reports new content: enters the pending menu once it has
 * children, and refreshes the header, the searching icon and the list.
 */
final class LeftPanelSelectRunnable implements Runnable {

    final LeftPanel panel;
    final BrowseItem item;

    LeftPanelSelectRunnable(LeftPanel panel, BrowseItem item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public final void run() {
        if (item != null && item == panel.pendingMenu && item.getChildCount() > 0) {
            if (panel.menu != null) {
                panel.menu.setListener(null);
            }
            panel.menu = item;
            LeftPanel.clearPendingMenu(panel);
            panel.startMenuEnterAnimation();
        }
        LeftPanel.updateOverlayHeader(panel);
        LeftPanel.applySearchingIcon(panel, item);
        panel.menuAdapter.notifyDataSetChanged();
    }
}
