/*
 * Playback lifecycle stages: initial, starting, ready and stopping.
 */
package com.ixdario.philipstvapp.streaming;

enum PlaybackState {
	INIT, STARTING, READY, STOPPING
}
