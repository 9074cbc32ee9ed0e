/*
 * Base for main content fragments. It gives default answers to the layout, docking, player, title,
 * loading and search queries a host may make, and subclasses override only what differs. onResume
 * calls the onShown hook and, when the host is JeevesLauncherActivity, resets that activity's
 * over-scroll.
 */
package com.ixdario.philipstvapp.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.framework.BrowseItem;

public abstract class BaseMainFragment extends BaseFragment implements DockingListener {
	private static final String logTag = BaseMainFragment.class.getSimpleName();

	/**
	 * Defaults to true, so back navigation is allowed unless a subclass returns false.
	 */
	public boolean allowsBackNavigation(){
		return true;
	}

	public int getLayoutId() {
		return 0;
	};

	public boolean isDockable() {
		return false;
	}

	public boolean isPlayerVisible() {
		return false;
	}

	public boolean isFullscreen() {
		return false;
	}

	public boolean hasActionBar() {
		return false;
	}

	public String getTitle() {
		return null;
	}

	public String getBreadcrumb() {
		return null;
	}

	public String getPullReleaseText() {
		return null;
	}

	public View getCustomView() {
		return null;
	}

	public boolean isSearchable() {
		return false;
	}

	@Override
	public void onDockingStatusChanged(DockingStatus newStatus, boolean animate) {

	}

	public boolean isSelected() {
		return false;
	}

	public boolean isLoading() {
		return false;
	}

	public void setPlayerVisible(boolean visible){};

	//==========================================================================
	// public onResume()
	//==========================================================================
	@Override
	public void onResume() {
		super.onResume();
		// onShown runs after the superclass resume, so BaseFragment has already started analytics
		// screen tracking.
		onShown();

		FragmentActivity activity = getActivity();
		// Hosts of any other type skip the over-scroll reset.
		if (activity instanceof JeevesLauncherActivity)
		{
			JeevesLauncherActivity act = (JeevesLauncherActivity)activity;
			act.resetOverScroll();
		}


	}

	public void handleFrameworkEvent(BrowseItem itemInfo)
	{

	}

	public void onShown(){};
	public void onPlayerShown(){};
	public void onPlayerHidden(){};
}
