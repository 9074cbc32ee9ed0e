/*
 * Base dialog fragment that remembers its host activity while attached, hands out the app engine
 * and the selected device, and reports screen visibility to analytics under the subclass's screen
 * id. hostActivity is set in onAttach and cleared in onDetach, so the getters are meant for use
 * between those two callbacks.
 */
package com.ixdario.philipstvapp.base;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;

import com.ixdario.philipstvapp.utils.Checks;

public abstract class BaseDialogFragment extends DialogFragment {
	private static final String logTag = BaseDialogFragment.class.getSimpleName();
	/**
	 * Set only while attached. The getters check it, but the values they return come from static
	 * methods of BaseFragmentActivity, not from this instance.
	 */
	public BaseFragmentActivity hostActivity = null;

	public abstract ScreenId getScreenName();
	
	//======================================================================
	// public final getEngine()
	//======================================================================	
	public final AppEngine getEngine()
	{		
		// The check covers the attach window only. The engine itself comes from the AppEngine
		// singleton through the static accessor.
		Checks.checkNotNull(logTag, hostActivity);
		return BaseFragmentActivity.getAppEngine();		
	}
	
	//======================================================================
	// public final getDeviceManager()
	//======================================================================
	public final AppDevice getDeviceManager()
	{
		Checks.checkNotNull(logTag, hostActivity);
		return BaseFragmentActivity.getDeviceManagerFromEngine();
	}
	
	//======================================================================
	// public onAttach(Activity activity)
	//======================================================================
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must subclass BaseFragmentActivity, because the cast on the next line depends
		// on it.
		Checks.check(logTag, activity instanceof BaseFragmentActivity);
		hostActivity = (BaseFragmentActivity) activity;
	}
	
	//======================================================================
	// public onDetach()
	//======================================================================
	@Override
	public void onDetach() {
		hostActivity = null;
		super.onDetach();
	}
	
	//======================================================================
	// public onPause()
	//======================================================================
	@Override
	public void onPause() {
		new StringBuilder("onPause:").append(getScreenName());
		// The screen is stopped before the superclass pauses and started again in onResume after
		// the superclass resumes, so one start and one stop bracket each visible period.
		Analytics.stopScreen(getScreenName());		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		new StringBuilder("onResume:").append(getScreenName());
		Analytics.startScreen(getScreenName());
	}
}
