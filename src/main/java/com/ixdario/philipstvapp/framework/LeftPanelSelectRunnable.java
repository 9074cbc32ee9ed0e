package com.ixdario.philipstvapp.framework;

/**
 * Runs on the UI thread when a menu item reports new content: enters the pending menu once it has
 * children, or shows its items in main once loaded, and refreshes the header, the searching icon and the list.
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
            if (panel.activity != null) {
                panel.activity.onMenuItemClicked(item, false, false);
            }
        } else if (item != null && item == panel.pendingMenu && item.isEmpty() && panel.activity != null) {
            // loaded without sub menus: its items are shown in main, as onItemClick does for a loaded one
            LeftPanel.clearPendingMenu(panel);
            panel.activity.onMenuItemClicked(item, true, false);
        }
        LeftPanel.updateOverlayHeader(panel);
        LeftPanel.applySearchingIcon(panel, item);
        panel.menuAdapter.notifyDataSetChanged();
    }
}
