/*
 * Error categories passed to PlaybackListener.onPlaybackError, grouped by how playback can
 * recover.
 */
package com.ixdario.philipstvapp.widgets;

public enum PlaybackError {
    SOURCE_NOT_REACHABLE,
    NOT_RECOVERABLE,
    NOT_SUPPORTED,
    CAN_RECOVER_ON_RETRY,
    CAN_RECOVER_ON_FULL_RESET
}
