/*
 * Base fragment for the app's screens. It reaches the engine, the selected device and that
 * device's TV data manager through the host activity, and reports screen visibility to analytics.
 * Each accessor first checks that the current activity is a BaseFragmentActivity and returns null
 * otherwise. That includes the time when the fragment is not attached and getActivity gives null.
 * Subclasses supply the screen id used for analytics.
 */
package com.ixdario.philipstvapp.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.services.AppEngine;

public abstract class BaseFragment extends Fragment {
	private static final String logTag = BaseFragment.class.getSimpleName();

	public abstract ScreenId getScreenName();
	
	//======================================================================
	// public final getEngine()
	//======================================================================
	public final AppEngine getEngine()
	{
		// getActivity is null before attach and after detach. instanceof is false for null, so
		// those cases fall through to the null return.
		Activity activity = getActivity();
		if (activity instanceof BaseFragmentActivity)
		{
			BaseFragmentActivity contextActivity = (BaseFragmentActivity) activity;
			// getAppEngine is static, so the cast instance only proves the host type. The result
			// is the AppEngine singleton, which is also written into the shared static field.
			return contextActivity.getAppEngine();
		}
		
		return null;
	}

	//======================================================================
	// public onDetach()
	//======================================================================
	@Override
	public void onDetach() {
		super.onDetach();
	}

	//======================================================================
	// public onPause()
	//======================================================================
	@Override
	public void onPause() {
		new StringBuilder("onPause:").append(getScreenName());
		// Screen timing stops before the superclass pause, mirroring onResume, which starts it
		// after the superclass resume.
		Analytics.stopScreen(getScreenName());
		super.onPause();
	}
	
	//======================================================================
	// public onResume()
	//======================================================================
	@Override
	public void onResume() {
		super.onResume();
		new StringBuilder("onResume:").append(getScreenName());
		Analytics.startScreen(getScreenName());
	}
		
	//======================================================================
	// public final getDeviceManager()
	//======================================================================
	public final AppDevice getDeviceManager()
	{
		Activity activity = getActivity();
		if (activity instanceof BaseFragmentActivity)
		{
			BaseFragmentActivity contextActivity = (BaseFragmentActivity) activity;
			return contextActivity.getDeviceManagerFromEngine();
		}
		
		return null;
	}
	
	//======================================================================
	// public final getDataManager()
	//======================================================================
	public final TvDataManager getDataManager()
	{
		Activity activity = getActivity();
		if (activity instanceof BaseFragmentActivity)
		{
			BaseFragmentActivity contextActivity = (BaseFragmentActivity) activity;
			// Also null when the host exists but there is no engine, no selected device or no such
			// capability result.
			return contextActivity.getDataManagerFromEngine();
		}
		
		return null;
	}	
}
