/*
 * Holds a player view and a panel-open flag, and when run passes both to the static
 * AudioPlayerView.updateLayout call.
 */
package com.ixdario.philipstvapp.simplyshare;

final class AudioPlayerUpdateTask implements Runnable {
    final AudioPlayerView view;
    final boolean panelOpen;

    AudioPlayerUpdateTask(final AudioPlayerView view, final boolean panelOpen) {
        this.view = view;
        this.panelOpen = panelOpen;
    }

    @Override
    public final void run() {
        AudioPlayerView.updateLayout(this.view, this.panelOpen);
    }
}
