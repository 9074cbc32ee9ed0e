/*
 * A lookup table from EventType ordinal to a fixed case number from 1 to 12, filled once when the
 * class initializes. Code that switches on eventTypeMap[type.ordinal()] stays tied to these
 * numbers even if the enum's order changes. Constants not listed keep the array default of 0.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.utils.EventType;

final class SwitchMapHolder {
    static final int[] eventTypeMap;

    static {
        // The array is sized from the enum at run time, so every ordinal is a valid index.
        eventTypeMap = new int[EventType.values().length];
        // Each assignment is guarded on its own. If a named constant is missing at run time, the
        // NoSuchFieldError is swallowed, only that slot stays 0, and the remaining entries still
        // load.
        try {
            SwitchMapHolder.eventTypeMap[EventType.DLNA_LOCAL_SERVER_NAME_CHANGE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.FILE_SHARING_STATUS_CHANGED.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.DLNA_SUBSCRIBE.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.DLNA_UNSUBSCRIBE.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.NM_WIFI_DISABLED.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.NM_WIFI_ENABLED.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.SAVE_PLAYLIST.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.DELETE_PLAYLIST.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError8) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.RENAME_PLAYLIST.ordinal()] = 9;
        }
        catch (NoSuchFieldError noSuchFieldError9) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.GET_PLAYLIST_ITEMS.ordinal()] = 10;
        }
        catch (NoSuchFieldError noSuchFieldError10) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.GET_PLAYLIST_NAMES.ordinal()] = 11;
        }
        catch (NoSuchFieldError noSuchFieldError11) {}
        try {
            SwitchMapHolder.eventTypeMap[EventType.CHECK_AND_REMOVE_DEVICE.ordinal()] = 12;
        }
        catch (NoSuchFieldError noSuchFieldError12) {}
    }
}
