/*
 * Callbacks for panel toggling, opening, closing and docking. ThreePanelHost consults isPanelOpen
 * before allowing left drags and calls onPanelDocked when dragging goes idle.
 */
package com.ixdario.philipstvapp.widgets;

public interface PanelCallbacks {
    public boolean isPanelOpen();

    public void onLeftPanelToggled(boolean verticalDragCase);

    public void onMiddlePanelToggled(boolean verticalDragCase);

    public void onPanelOpened();

    public void onPanelClosed();

    void onPanelDocked();

    public void onRightPanelToggled(boolean verticalDragCase);
}
