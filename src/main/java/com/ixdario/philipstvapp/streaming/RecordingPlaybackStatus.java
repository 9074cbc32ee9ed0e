/*
 * A single query telling whether recording playback is in progress.
 */
package com.ixdario.philipstvapp.streaming;

public interface RecordingPlaybackStatus
{
	boolean getIsRecordingPlayback();
}
