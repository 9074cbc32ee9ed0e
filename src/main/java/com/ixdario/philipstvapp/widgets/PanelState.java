/*
 * Whether a collapsible panel is hidden or expanded. Only these two values exist.
 */
package com.ixdario.philipstvapp.widgets;

public enum PanelState {
    HIDDEN,
    EXPANDED;
}
