/*
 * Runnable that captures a control, an overlay type and an index, so
 * ContextualControl.applySelection can be called with exactly those values whenever the task is
 * run.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.ccoverlay.OverlayType;

public final class ControlOverlayTask implements Runnable {

    final ContextualControl control;
    final OverlayType overlay;
    final int index;

    public ControlOverlayTask(ContextualControl control, OverlayType overlay, int index) {
        this.control = control;
        this.overlay = overlay;
        this.index = index;
    }

    @Override
    public final void run() {
        ContextualControl.applySelection(control, overlay, index);
    }
}
