package com.ixdario.philipstvapp.widgets;

/**
 * Callback of a VideoSurfacePlayer that has no listener set: events are dropped.
 */
final class NoOpPlaybackListener implements PlaybackListener
{
    @Override
    public final void onPlaybackError(final PlaybackError playbackError) {
    }

    @Override
    public final void setupSurfaceHolder() {
    }

    @Override
    public final void prepareMediaPlayer() {
    }

    @Override
    public final void startMediaPlayer() {
    }

    @Override
    public final void onPlaybackCompleted() {
    }

    @Override
    public final void recoverPendingState() {
    }
}
