/*
 * Switch lookup table keyed by PanelState ordinal. EXPANDED maps to case 1 and every other state
 * stays 0.
 */
package com.ixdario.philipstvapp.widgets;

final class PanelStateSwitchMap
{
    static final int[] $SwitchMap$com$ixdario$philipstvapp$widgets$PanelState = new int[PanelState.values().length];

    static {
        try {
            $SwitchMap$com$ixdario$philipstvapp$widgets$PanelState[PanelState.EXPANDED.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
    }
}
