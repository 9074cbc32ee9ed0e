/*
 * Player states; declaration order sets ordinals from ERROR at 0 to PAUSED at 3.
 */
package com.ixdario.philipstvapp.simplyshare;

/**
 * Player state
 */
enum PlayerState {
    ERROR,
    UNINITIALIZED,
    STARTED,
    PAUSED
}
