/*
 * Playback states sent through onPlaybackStateChanged, covering idle, start, stop, completion and
 * the start and end of buffering.
 */
package com.ixdario.philipstvapp.streaming;

public enum TadPlaybackState {
	IDLE,

	PLAYBACK_STARTED,
	PLAYBACK_STOPPED,
	
	PLAYBACK_COMPLETED, 
	
	BUFFERING_STARTED,
	BUFFERING_ENDED
}
