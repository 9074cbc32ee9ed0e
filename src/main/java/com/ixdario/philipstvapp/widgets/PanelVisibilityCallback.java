/*
 * Callback told when a panel becomes shown or becomes hidden.
 */
package com.ixdario.philipstvapp.widgets;

public interface PanelVisibilityCallback {
    void onPanelShown();

    void onPanelHidden();
}
