/*
 * Stages of the TV Hue lock held by AmbilightHueManager. INITIAL comes before any lock or after a
 * successful unlock, REQUESTED while a lock request is out, SUCCESS or FAILURE after its reply,
 * and UNLOCKING while an unlock is out.
 */
package com.ixdario.philipstvapp.ambilighthue;

enum LockState {
    INITIAL,
    REQUESTED,
    SUCCESS,
    FAILURE,
    UNLOCKING
}
