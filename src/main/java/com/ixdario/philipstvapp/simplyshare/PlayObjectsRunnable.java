/*
 * Runnable that scrolls the fragment's remote scroll view to the given position, after setting its
 * pendingPosition to -1, and then, only in playlist mode, sends the whole object array through
 * sendPlaylist.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.upnp.UPnPAVObject;

final class PlayObjectsRunnable implements Runnable {

    final RemotePlayerFragment fragment;

    final UPnPAVObject[] objects;
    final int position;

    PlayObjectsRunnable(RemotePlayerFragment fragment, int position, UPnPAVObject[] objects) {
        super();
        this.fragment = fragment;
        this.position = position;
        this.objects = objects;
    }

    @Override
    public final void run() {
        fragment.remoteScrollView.pendingPosition = -1;
        fragment.remoteScrollView.scrollToItem(position, true);

        if (fragment.isPlaylist) {
            fragment.sendPlaylist(objects);
        }
    }
}
