package com.ixdario.philipstvapp.simplyshare;

/**
 * Enum for actions available in PlaylistInteractions dialog
 */
public enum PlaylistAction {
    /**
     * The constants are compared by name; reordering them changes their ordinal values.
     */
    ADD_TO_PLAYLIST, DELETE, RENAME, CREATE_NEW
}
