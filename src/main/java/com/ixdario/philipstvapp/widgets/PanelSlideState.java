/*
 * Slide positions of the left, middle and right panels, returned by ThreePanelHost.getState.
 */
package com.ixdario.philipstvapp.widgets;

public enum PanelSlideState {
    LP_OPENING,
    LP_DOCKED,
    LP_OPENED,
    MP_OPENED,
    RP_OPENING,
    RP_OPENED,
    RP_DOCKED
}
