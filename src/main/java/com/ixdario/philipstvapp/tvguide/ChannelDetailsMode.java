/*
 * Three display states for the channel details screen: data, error, recording.
 */
package com.ixdario.philipstvapp.tvguide;

public enum ChannelDetailsMode {
    DATA, ERROR, RECORDING
}
