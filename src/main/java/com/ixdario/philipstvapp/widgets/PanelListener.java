/*
 * Callback for panel show and hide events, plus a lock query.
 */
package com.ixdario.philipstvapp.widgets;

public interface PanelListener
{
    void onShow();

    void onHide();

    boolean isLocked();
}
