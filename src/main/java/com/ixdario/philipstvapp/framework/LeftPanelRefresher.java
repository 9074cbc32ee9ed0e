package com.ixdario.philipstvapp.framework;

/**
 * Lays out the left panel again after the root menu was rebuilt: selects the default root item
 * (Watch TV when there are channels, else the content browser) and refreshes the list.
 */
final class LeftPanelRefresher implements Runnable {

    final LeftPanel panel;

    LeftPanelRefresher(LeftPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        if (panel.menu instanceof MainMenuModel && panel.activity != null && panel.menu.getSize() > 0) {
            panel.menu.setSelected(panel.findDefaultMenuIndex(), false);
        }
        LeftPanel.updateOverlayHeader(panel);
        panel.menuAdapter.notifyDataSetChanged();
    }
}
