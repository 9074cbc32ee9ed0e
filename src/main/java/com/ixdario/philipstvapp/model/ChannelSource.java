package com.ixdario.philipstvapp.model;

/**
 * Kinds of channel source a TV reports, collected by TvFeatures.addChannelSource.
 */
public enum ChannelSource {
    TV_CHANNELS,    // TV Channels
    SAT_CHANNELS    // Satellite Channel
}
