package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.services.AppEngine;

final class PlaylistPushRunnable implements Runnable {
    final PlaylistManager owner;

    final PlaylistRequest playlist;

    PlaylistPushRunnable(PlaylistManager owner, PlaylistRequest playlist) {
        this.owner = owner;
        this.playlist = playlist;
    }

    @Override
    public final void run() {
        AppEngine engine = AppEngine.getInstance();
        if (engine != null && engine.simplyShareManager != null) {
            engine.simplyShareManager.requestSavePlaylist(this.playlist.name, this.playlist.getObjects());
            // the names its owner asked for may have been read before the save: it lists them again
            this.owner.requestPlaylistNames();
        }
    }
}
