/*
 * Settings rows, each carrying a mutable panel expand state.
 */
package com.ixdario.philipstvapp.appsettings;

public enum SettingItem {

    PAIR_TV, VOICE_LANGAUGE, VIDEO_QUALITY, APP_LOCK, FILE_SHARING, SHOW_NOTIFICATION, DEVICE_NAME, LEGAL_NOTICE, OPEN_SOURCE_LICENCE, ABOUT, RECORDINGS, REMAINDERS;

    ExpandState panelState;

    {
        // The state belongs to the constant, so it is shared app-wide; each starts CLOSE.
        panelState = ExpandState.CLOSE;
    }
}
