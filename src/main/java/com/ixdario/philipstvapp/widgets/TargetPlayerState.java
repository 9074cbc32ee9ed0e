/*
 * Outcomes VideoSurfacePlayer aims for, kept apart from the MediaPlayer's actual state.
 */
package com.ixdario.philipstvapp.widgets;

enum TargetPlayerState {
    TSTATE_IDLE,
    TSTATE_PLAYING,
    TSTATE_PAUSED,
    TSTATE_NEW_PLAYING,
    TSTATE_NEW_PAUSED,
    TSTATE_PLAYBACK_COMPLETED,
    TSTATE_ERROR
}
