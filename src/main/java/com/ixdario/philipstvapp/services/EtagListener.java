/*
 * Receives a looked-up etag, which is null when none is stored, as ChannelLogoEtagLoadTask shows.
 */
package com.ixdario.philipstvapp.services;

public interface EtagListener {
    void onEtagResult(String etag);
}
