/*
 * Switch lookup table keyed by EventType ordinal for four notification events:
 * APP_NOTIFICATION_DATA_ADD 1, APP_NOTIFICATION_DATA_UPDATE 2, APP_NOTIFICATION_DATA_REMOVE 3 and
 * APP_NOTIFICATION_DATA_REMOVE_TYPE 4. Other events stay 0. Each entry has its own catch, so a
 * constant missing at run time leaves only that entry at 0.
 */
package com.ixdario.philipstvapp.widgets;

import com.ixdario.philipstvapp.utils.EventType;

final class NotificationTypeSwitchMap
{
    static final int[] $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent = new int[EventType.values().length];

    static {
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.APP_NOTIFICATION_DATA_ADD.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.APP_NOTIFICATION_DATA_UPDATE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.APP_NOTIFICATION_DATA_REMOVE.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.APP_NOTIFICATION_DATA_REMOVE_TYPE.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
    }
}
