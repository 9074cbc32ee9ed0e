/*
 * States the player records for the MediaPlayer it currently holds.
 */
package com.ixdario.philipstvapp.widgets;

enum InternalPlayerState {
    ISTATE_IDLE,
    ISTATE_PREPARING,
    ISTATE_PREPARED,
    ISTATE_PLAYING,
    ISTATE_PAUSED,
    ISTATE_PLAYBACK_COMPLETED,
    ISTATE_ERROR
}
