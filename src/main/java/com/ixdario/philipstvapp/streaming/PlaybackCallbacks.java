/*
 * Callbacks that report when playback starts and when it stops.
 */
package com.ixdario.philipstvapp.streaming;

public interface PlaybackCallbacks
{
	void onPlaybackStarted();
	void onPlaybackStopped();
}
