/*
 * Runnable that tells the owning notification's panel listener that the panel has hidden.
 */
package com.ixdario.philipstvapp.widgets;

final class ClosePanelTask implements Runnable
{
    final EventNotification owner;

    ClosePanelTask(final EventNotification owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.panelListener.onHide();
    }
}
