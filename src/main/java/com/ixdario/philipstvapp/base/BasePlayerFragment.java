/*
 * Abstract player fragment. Subclasses supply playback control (play, pause, stop, release,
 * isPlaying), the PlayerIdentity getters and docking reactions. setDockingStatus leaves the status
 * unhandled unless overridden.
 */
package com.ixdario.philipstvapp.base;

public abstract class BasePlayerFragment extends BaseFragment implements PlayerIdentity, DockingListener {
	private static final String logTag = BasePlayerFragment.class.getSimpleName();
	
	public abstract boolean isPlaying();
	public abstract void play();	

	public abstract void pause();
	public abstract void stop();
	public abstract void release();

	public void setDockingStatus(DockingStatus status) {
		new StringBuilder("setDockingStatus not handled:").append(status);
	}
}
