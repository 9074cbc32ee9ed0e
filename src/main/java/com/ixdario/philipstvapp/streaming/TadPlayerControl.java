/*
 * Player control contract: callers set an event listener, a surface view, a source URL and the
 * current item, then stop, pause or mute playback and query its state and current ids.
 */
package com.ixdario.philipstvapp.streaming;

import com.ixdario.philipstvapp.widgets.AspectRatioSurfaceView;

public interface TadPlayerControl {

	/**
	 * Interface fields are implicitly static and final, so every implementation shares this single
	 * no-op listener.
	 */
	TadEventListener defaultListener = new NoOpTadListener();

	void setEventListener(TadEventListener listener);

	void setPlayerSurfaceView(AspectRatioSurfaceView surfaceView);

	void setSource(String url);

	void setCurrentItem(String type, String listId);

	void setMuted(boolean mute);

	String getCurrentItemType();

	String getCurrentItemId();

	String getCurrentChannelId();

	void stop();

	void pause();
	
	boolean isPlaying();
	
	boolean isBuffering();
	
	boolean isPaused();
	
	boolean isStopped();

}
