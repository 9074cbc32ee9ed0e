/*
 * Receives the loaded playlist names, or one playlist's objects together with its id and total
 * count.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.upnp.UPnPAVObject;

public interface PlaylistLoadListener {
    void onNamesLoaded(String[] playlistNamesArray);
    void onObjectsLoaded(UPnPAVObject[] playlistArray, String playlistId, int totalCount);
}
