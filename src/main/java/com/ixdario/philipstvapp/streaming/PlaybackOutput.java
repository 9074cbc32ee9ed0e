/*
 * Three playback output choices, where UNSET means none is chosen yet.
 */
package com.ixdario.philipstvapp.streaming;

/*package*/ enum PlaybackOutput {

    UNSET,
    NOTIFICATION,
    PLAYER
}
