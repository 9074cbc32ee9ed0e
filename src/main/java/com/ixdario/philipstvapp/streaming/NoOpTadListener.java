/*
 * Listener that ignores every playback state change and error. TadPlayerControl uses an instance
 * of it as its default listener.
 */
package com.ixdario.philipstvapp.streaming;

final class NoOpTadListener implements TadEventListener {

	@Override
	public final void onPlaybackStateChanged(TadPlaybackState newState) {
		// Do nothing
	}

	@Override
	public final void onTadError(TadErrorType error, String details) {
		// Do nothing
	}

}
