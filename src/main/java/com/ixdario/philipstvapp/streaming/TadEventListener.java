package com.ixdario.philipstvapp.streaming;

public interface TadEventListener {

	void onPlaybackStateChanged(TadPlaybackState newState);

	void onError5(TadErrorType error, String details);

}
