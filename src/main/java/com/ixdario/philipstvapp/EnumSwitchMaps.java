/*
 * Builds four lookup tables that turn an enum constant's ordinal into a small case number, for
 * Screen, ChannelSource, MenuOption and EventType. Each table is an int array as long as its
 * enum's values(), filled once when the class is first initialized; a switch over a constant reads
 * table[constant.ordinal()] and branches on the number. Entries that are not assigned stay 0,
 * which matches no case, so constants without a listed mapping fall to the default path. Numbers
 * start at 1 in each table and follow the listing order here, not ordinal order.
 */
package com.ixdario.philipstvapp;

import com.ixdario.philipstvapp.utils.EventType;

/**
 * The arrays are static final but their contents are not, so each entry should be written only
 * here during initialization for the switches to stay consistent.
 */
final class EnumSwitchMaps {
    /**
     * Sized and created in its declaration, which runs before the static block, so the Screen
     * assignments below find the array ready. Only seven Screen constants get a number; the
     * remaining entries stay 0.
     */
    static final int[] $SwitchMap$com$ixdario$philipstvapp$Screen = new int[Screen.values().length];
    /**
     * Left unassigned here and created inside the static block just before its entries are filled;
     * writing an entry earlier would fail with a NullPointerException.
     */
    static final int[] $SwitchMap$com$ixdario$philipstvapp$ChannelSource;
    static final int[] $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption;
    static final int[] $SwitchMap$com$ixdario$philipstvapp$utils$EventType;

    static {
        // Each assignment sits in its own try, so a NoSuchFieldError for one constant, raised when
        // the enum loaded at run time lacks it, leaves only that entry at 0 while the other
        // mappings are still set.
        try {
            // SETTINGS_LEGAL_NOTICE, ordinal 12, gets 1; Screen constants such as MENU, MAIN or
            // SETTINGS are not listed and read as 0.
            $SwitchMap$com$ixdario$philipstvapp$Screen[Screen.SETTINGS_LEGAL_NOTICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$Screen[Screen.SETTINGS_OPEN_SOURCE_LICENCE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$Screen[Screen.SETTINGS_DEVICE_NAME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // Worked example: Screen.SETTINGS_ABOUT has ordinal 14 and maps to 4, while
            // SETTINGS_DEVICE_NAME, ordinal 15, maps to 3, so case numbers need not rise with
            // ordinals.
            $SwitchMap$com$ixdario$philipstvapp$Screen[Screen.SETTINGS_ABOUT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$Screen[Screen.SETTINGS_FILE_SHARING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$Screen[Screen.RECORDING_SUPPORTED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$Screen[Screen.REMAINDERS_SUPPORTED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // All five ChannelSource constants are mapped, giving the array {1, 4, 5, 2, 3} by
        // ordinal: LOCAL_DLNA 0 to 1, LOCAL_CHANNELS 1 to 4, LOCAL_RECORDINGS 2 to 5, REMOTE_DLNA
        // 3 to 2, REMOTE_CHANNELS 4 to 3.
        $SwitchMap$com$ixdario$philipstvapp$ChannelSource = new int[ChannelSource.values().length];
        try {
            // ChannelSource declares every constant used in this group, so each of these
            // assignments succeeds and no entry of this table stays 0.
            $SwitchMap$com$ixdario$philipstvapp$ChannelSource[ChannelSource.LOCAL_DLNA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$ChannelSource[ChannelSource.REMOTE_DLNA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$ChannelSource[ChannelSource.REMOTE_CHANNELS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$ChannelSource[ChannelSource.LOCAL_CHANNELS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$ChannelSource[ChannelSource.LOCAL_RECORDINGS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Seventeen MenuOption constants receive numbers 1 to 17; the array length comes from
        // MenuOption.values(), so any option not listed reads as 0.
        $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption = new int[com.ixdario.philipstvapp.framework.MenuOption.values().length];
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.CHANNELS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.TV_GUIDE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // Each table's numbers are separate: 3 means SETTINGS_DEVICE_NAME in the Screen table
            // but RECORDINGS here.
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.RECORDINGS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.REMINDERS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.NOW_ON_TV.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.CUTV.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.VOD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.WATCH_TV.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.TOP_PICKS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.WATCH_LATER.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.CONTENT_BROWSER.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.APPS.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.GAMES.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.SMART_INFO.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.LOUNGE_LIGHT.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.AMBILIGHT_HUE.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$framework$MenuOption[com.ixdario.philipstvapp.framework.MenuOption.AMBILIGHT.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        // EventType entries run from 1 to 21 in the order listed; each number appears once, so
        // adding a case means appending the next free number in a new try block rather than
        // reusing one.
        $SwitchMap$com$ixdario$philipstvapp$utils$EventType = new int[EventType.values().length];
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.PROMPT_USER_DIALOG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.CS_LAUNCHER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.SCHEDULE_RECORDING_FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.HARD_DISK_NOT_CONNECTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.HARD_DISK_FULL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.UNSCHEDULE_RECORDING_FAILED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.CURRENT_SELECTED_SERVER_LOST.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // A number only selects a case in a switch that reads this table; changing it here
            // without changing the matching case label would route that event to another branch.
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.DMR_PLAYBACK_INFO_UPDATED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.TVC_CONTEXT_CHANGED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.SUBSCRIBED_TO_RENDERER.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.DLNA_CURRENR_PLAYMODE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.EPG_SIGN_ON_FAILED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.EPG_SIGN_ON_COMPLETED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.ADM_DMR_CAPABILITY_ADDED.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.SETTINGS_APPLOCK_STATE_CHANGE.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.APP_DEVELOPER_MODE.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.ADM_TV_CAPABILITY_ADDED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.TV_PAIRING_REQUIRED.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.AE_TV_SELECTION_CHANGE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.TVC_KEYBOARD_STATE_CHANGED.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.UPDATE_OSKB_STATUS.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
    }
}
