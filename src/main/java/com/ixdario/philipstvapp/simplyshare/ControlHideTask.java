/*
 * Runnable that, when run, asks the contextual control to move to screen 0 via
 * onScreenScrollRequested(0, false).
 */
package com.ixdario.philipstvapp.simplyshare;

final class ControlHideTask implements Runnable {

    final ContextualControl control;

    ControlHideTask(ContextualControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        control.onScreenScrollRequested(0, false);
    }
}
