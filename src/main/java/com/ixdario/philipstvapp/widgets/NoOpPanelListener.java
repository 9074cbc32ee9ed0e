/*
 * PanelListener that ignores show and hide events and reports the panel as unlocked.
 */
package com.ixdario.philipstvapp.widgets;

final class NoOpPanelListener implements PanelListener {
    @Override
    public final void onShow() {
    }
    
    @Override
    public final void onHide() {
    }
    
    @Override
    public final boolean isLocked() {
        return false;
    }
}
