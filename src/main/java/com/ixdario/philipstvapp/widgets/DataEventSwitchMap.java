package com.ixdario.philipstvapp.widgets;

import com.ixdario.philipstvapp.utils.AppEvent;

final class DataEventSwitchMap
{
    static final int[] $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent = new int[AppEvent.values().length];

    static {
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[AppEvent.PROGRAM_DATA_FETCHED.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
    }
}
