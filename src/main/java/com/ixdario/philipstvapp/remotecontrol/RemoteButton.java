/*
 * Pair of drawable and string resource ids for one remote-control button.
 */
package com.ixdario.philipstvapp.remotecontrol;

public final class RemoteButton {
    int iconRes;
    int labelRes;
}
