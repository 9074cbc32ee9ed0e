/*
 * Carries one playlist operation's name, previous name for renames, objects and reply listener.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.upnp.UPnPAVObject;

public final class PlaylistRequest {
    public PlaylistLoadListener callback;

    public String name;

    String oldName;

    private UPnPAVObject[] objects;

    public final void setObjects(UPnPAVObject[] list) {
        // A null list is ignored, keeping earlier objects; others are stored as a shallow copy.
        if (list != null) {
            this.objects = list.clone();
        }
    }

    public final UPnPAVObject[] getObjects() {
        return this.objects != null ? this.objects.clone() : null;
    }
}
