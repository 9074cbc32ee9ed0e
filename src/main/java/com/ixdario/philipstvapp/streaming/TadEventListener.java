/*
 * Receives playback state changes and playback errors with their details.
 */
package com.ixdario.philipstvapp.streaming;

public interface TadEventListener {

	void onPlaybackStateChanged(TadPlaybackState newState);

	void onTadError(TadErrorType error, String details);

}
