/*
 * Declares four shuffle states; the enum holds no transition logic.
 */
package com.ixdario.philipstvapp.simplyshare;

enum ShuffleState {
    SHUFFLE_TURNED_ON, IN_SHUFFLE, SHUFFLE_EXIT, SHUFFLE_TURNED_OFF

}
