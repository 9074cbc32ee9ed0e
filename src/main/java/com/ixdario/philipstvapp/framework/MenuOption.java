package com.ixdario.philipstvapp.framework;

/**
 * The screens the launcher opens from the menu; one for each {@link MainMenuItem}, under the same name.
 */
public enum MenuOption {
    /**
     * A screen added here needs a MainMenuItem of the same name.
     */
    WATCH_TV, TOP_PICKS, NOW_ON_TV, CHANNELS, RECORDINGS, TV_GUIDE, APPS, GAMES, SMART_INFO, LOUNGE_LIGHT,
    CONTENT_BROWSER, WATCH_LATER, CUTV, VOD, REMINDERS, AMBILIGHT_HUE, AMBILIGHT
}
