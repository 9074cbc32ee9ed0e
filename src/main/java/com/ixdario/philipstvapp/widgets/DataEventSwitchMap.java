/*
 * Switch lookup table keyed by EventType ordinal. Only PROGRAM_DATA_FETCHED maps to case 1; every
 * other event stays 0. A NoSuchFieldError from a missing constant is swallowed.
 */
package com.ixdario.philipstvapp.widgets;

import com.ixdario.philipstvapp.utils.EventType;

final class DataEventSwitchMap
{
    static final int[] $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent = new int[EventType.values().length];

    static {
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.PROGRAM_DATA_FETCHED.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
    }
}
