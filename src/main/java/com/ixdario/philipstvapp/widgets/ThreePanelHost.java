/*
 * Adapts a ThreePanel to the DrawerDragCallback that drives dragging. The query methods read panel
 * fields and measurements: the dragged view is mainPanel, the bottom and right limits are the
 * measured height and width, and the widths come from shadowWidth, the left panel and
 * rightPanelWidth. The action methods forward settle, open, close and drag-start requests to panel
 * methods. When the drag state returns to idle, the panel listener is told the panel docked.
 */
package com.ixdario.philipstvapp.widgets;

import android.graphics.Rect;
import android.view.View;

final class ThreePanelHost extends DrawerDragCallback {
    final ThreePanel panel;

    private ThreePanelHost(ThreePanel panel) {
        super();
        this.panel = panel;
    }

    ThreePanelHost(ThreePanel panel, byte dummy) {
        this(panel);
    }

    @Override
    public final void setPanelRect(Rect rect) {
        panel.invalidate(rect);
    }

    @Override
    public final boolean isDragEnabled() {
        return panel.shouldSettle;
    }

    @Override
    public final boolean isLeftDragAllowed() {
        // Left drags are allowed only while the panel listener reports a panel open.
        return panel.panelListener.isPanelOpen();
    }

    @Override
    public final boolean isRightSide() {
        return panel.wasMainOpen;
    }

    @Override
    public final View getDraggedView() {
        return panel.mainPanel;
    }

    @Override
    public final PanelSlideState getState() {
        return panel.panelState;
    }

    @Override
    public final int getPanelBottom() {
        return panel.getMeasuredHeight();
    }

    @Override
    public final int getRightLimit() {
        return panel.getMeasuredWidth();
    }

    @Override
    public final int getPanelTop() {
        return panel.getTop();
    }

    @Override
    public final int getPanelWidth() {
        return panel.shadowWidth;
    }

    @Override
    public final int getTotalWidth() {
        return panel.leftPanel.getMeasuredWidth();
    }

    @Override
    public final int getDragRange() {
        return panel.rightPanelWidth;
    }

    @Override
    public final void settleLeftPanel() {
        // Despite the callback's name, this forwards to closePanels; openPanel and closePanel
        // below map to settlePanels and dockRightPanel in the same way.
        panel.closePanels();
    }

    @Override
    public final void openPanel() {
        panel.settlePanels();
    }

    @Override
    public final void closePanel() {
        panel.dockRightPanel();
    }

    @Override
    public final void onDragStarted() {
        panel.prepareDrag();
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        // STATE_IDLE means ViewDragHelper has stopped both dragging and settling, so docking is
        // reported only then. A null listener is skipped.
        if(state == android.support.v4.widget.ViewDragHelper.STATE_IDLE && panel.panelListener != null) {
            panel.panelListener.onPanelDocked();
        }
    }
}
