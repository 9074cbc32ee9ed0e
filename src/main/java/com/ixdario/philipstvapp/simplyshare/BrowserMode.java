/*
 * Modes a content browser runs in, read through getDisplayMode.
 */
package com.ixdario.philipstvapp.simplyshare;

public enum BrowserMode {
    PLAY_ALL,
    SELECT,
    NA,
    PLAYLIST,
    PLAYLIST_EDIT
}
