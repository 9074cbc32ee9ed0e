/*
 * Runnable that tells the owning notification's panel listener that the panel has been shown.
 */
package com.ixdario.philipstvapp.widgets;

final class OpenPanelTask implements Runnable
{
    final EventNotification owner;

    OpenPanelTask(final EventNotification owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.panelListener.onShow();
    }
}
