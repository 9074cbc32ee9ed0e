package com.ixdario.philipstvapp.appsettings;

/**
 * What the app lock screen (AppLock) is asked to do with the PIN.
 * <p/>
 * INIT - a new PIN is entered.
 * ENABLE - the PIN is entered to switch the lock on.
 * DISABLE - the PIN is entered to switch the lock off.
 * CHANGE_PASSWORD - the current PIN is entered, then a new one (INIT).
 * CONFIRM_INIT - the new PIN is entered a second time.
 */
public enum SettingsAction {
    /**
     * Screens that switch on these must handle each of the five constants.
     */
    INIT, ENABLE, DISABLE, CHANGE_PASSWORD, CONFIRM_INIT
}
