/*
 * Playback states whose ordinals run from ERROR at 0 to NO_MEDIA_PRESENT at 6.
 */
package com.ixdario.philipstvapp.tvdata;

public enum PlaybackState {
    ERROR, // 0
    PLAYING,
    PAUSED,
    STOPPED,
    TRANSITIONING,// 4
    RECORDING,
    NO_MEDIA_PRESENT
}
