/*
 * Holds objects sharing one field-66 string, built by PlaylistGroupingTask, plus a flag it sets
 * after rewriting a URL.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.upnp.UPnPAVObject;

import java.util.List;

public final class PlaylistItemGroup {
    boolean modified;
    List objects;

    public PlaylistItemGroup() {
        this.modified = false;
    }

    public final String getResourceUrl(int pos) {
        String resourceValue;
        // Null for a missing or empty list or a null entry; an index past the end still throws
        // from List.get.
        if (this.objects != null && this.objects.size() != 0 && this.objects.get(pos) != null) {
            resourceValue = ((UPnPAVObject) this.objects.get(pos)).getResourceValue(35, 0);
        } else
            resourceValue = null;
        return resourceValue;
    }
}
