package com.ixdario.philipstvapp.appsettings;

/**
 * Panel state of a setting item.
 * <p/>
 * CLOSE - The panel is hidden.
 * OPEN  - The panel is visible.
 * INTERMEDIATE - The panel is being resized.
 */
public enum ExpandState {
    /**
     * INTERMEDIATE is set on a panel's view tag while its height animation runs, so neither OPEN
     * nor CLOSE applies.
     */
    CLOSE, OPEN, INTERMEDIATE
}
