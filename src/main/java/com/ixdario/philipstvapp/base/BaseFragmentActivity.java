/*
 * Base activity that links screens to the app's background engine. onStart starts the AppEngine
 * service when no singleton instance exists yet, and onDestroy of the launcher activity stops that
 * service again. While the activity is resumed, a Handler registered on EventBus turns TV
 * selection and capability events into calls to the subclass's abstract hooks; onPause unregisters
 * it. Lifecycle steps are also passed to Analytics. They go to DeviceUtils only from the activity
 * whose simple class name equals JeevesLauncherActivity's. Static accessors let fragments reach
 * the engine, the selected device and its TV data manager.
 */
package com.ixdario.philipstvapp.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.Menu;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.EngineBinder;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

public abstract class BaseFragmentActivity extends PermissionHelperFragmentActivity implements ServiceConnection, Handler.Callback {
	private static final String logTag = BaseFragmentActivity.class.getSimpleName();
	/**
	 * Registered in onResume and unregistered in onPause. handleMessage acts on three of these
	 * types, so TV_PAIRING_REQUIRED and TVC_KEYBOARD_STATE_CHANGED reach its default branch and
	 * return false.
	 */
	private static final EventType observedMessages[] = { EventType.AE_TV_SELECTION_CHANGE,
															EventType.ADM_TV_CAPABILITY_ADDED,
															EventType.ADM_TV_CAPABILITY_LOST,
															EventType.TV_PAIRING_REQUIRED,
															EventType.TVC_KEYBOARD_STATE_CHANGED};

	/**
	 * Static, so every activity instance shares it. Each static accessor refreshes it from
	 * AppEngine.getInstance(), and the service connection callbacks also write it.
	 */
	public static AppEngine appEngine = null; 
	/**
	 * Static, and non-null only after onStart has started the service here. Launcher onDestroy
	 * stops that service and clears the field.
	 */
	private static Intent engineServiceIntent = null;
	/**
	 * Built with this activity as its callback, so messages are handled in handleMessage on the
	 * looper of the thread that constructed the activity.
	 */
	private final Handler handler = new Handler(this);

	/**
	 * Within this class it is written only in onConfigurationChanged, so it stays at (0, 0) until
	 * the first configuration change.
	 */
	public final Point displaySize = new Point();
	private AppEngine pendingEngine = null;

	/**
	 * Hooks run from handleMessage for the matching EventBus events, and only while the activity
	 * is resumed.
	 */
	public abstract void onTvSelectionChanged();
	public abstract void onCapabilityAdded();
	public abstract void onCapabilityLost();

	/**
	 * Fetched on every onStart and onStop and handed to Analytics, so subclasses must be able to
	 * supply it by then.
	 */
	public abstract LifecycleListener getLifecycleListener();

	//======================================================================
	// public AppEngine getAppEngine()
	//======================================================================
	public static AppEngine getAppEngine()
	{
		// Stores the singleton in the shared static field and returns it. The result is null
		// whenever no engine instance exists, the case onStart checks for.
		return appEngine = AppEngine.getInstance();
	}
	
	//======================================================================
	// public AppDevice getDeviceManagerFromEngine()
	//======================================================================
	public static AppDevice getDeviceManagerFromEngine()
	{
		appEngine = AppEngine.getInstance();
		// Returns the engine's selectedDevice field, or null when there is no engine. The field
		// itself may also be null.
		return appEngine != null ? appEngine.selectedDevice : null;
	}
	
	//======================================================================
	// public getDataManagerFromEngine()
	//======================================================================
	public static TvDataManager getDataManagerFromEngine()
	{
		appEngine = AppEngine.getInstance();
		if (appEngine != null)
		{
			AppDevice deviceManager = (appEngine = AppEngine.getInstance()).selectedDevice;
			if (deviceManager != null)
			{
				// Reached only when both an engine and a selected device exist. The capability
				// found under TV_DATA_MANAGER is cast to TvDataManager.
				return (TvDataManager) deviceManager.getCapability(ServiceType.TV_DATA_MANAGER);
			}
		}
		
		return null;
	}

	/** Handler.Callback ==================================================================== */

	//======================================================================
	// @Override
	// public boolean handleMessage(Message msg)
	//======================================================================
	@Override
	public boolean handleMessage(Message msg) {
		// The numeric code in msg.what is mapped back to its EventType before dispatch.
		EventType messageType = EventType.fromValue(msg.what);
		boolean handled = true;
		switch (messageType){
			case AE_TV_SELECTION_CHANGE:
				onTvSelectionChanged();
			break;

			case ADM_TV_CAPABILITY_LOST:
				onCapabilityLost();
				break;

			case ADM_TV_CAPABILITY_ADDED:
				onCapabilityAdded();
				break;

			default:
				new StringBuilder("Unhandled message:").append(messageType);
				// Returning false tells Handler that this callback did not consume the message, so
				// Handler.handleMessage is invoked next.
				handled = false;
				break;
		}
		return handled;
	}

	/** ServiceConnection ====================================================================
	 * 1. public onServiceConnected(ComponentName name, IBinder binder)
	 * 2. public onServiceDisconnected(ComponentName name)
	 ====================================================================  */
	
	//======================================================================
	// public onServiceConnected(ComponentName name, IBinder binder)
	//======================================================================
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is cast to EngineBinder, so this connection suits only a service whose binder
		// is that type. Its engine becomes the shared static instance.
		appEngine = ((EngineBinder) binder).engine;
		pendingEngine = null;
		new StringBuilder("AppEngine binded: ").append(appEngine);
	}

	//======================================================================
	// public onServiceDisconnected(ComponentName name)
	//======================================================================
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the static field affects every activity. The static accessors fill it again
		// from AppEngine.getInstance() on their next call.
		appEngine = null;
		new StringBuilder("AppEngine unbinded: ").append(appEngine);
	}

	/** Activity Lifecycle ====================================================================
	 * 1.  public onBackPressed()
	 * 2.  public onConfigurationChanged(Configuration newConfig)
	 * 3.  public onCreate(Bundle savedInstanceState)
	 * 4.	public onCreatePanelMenu(int featureId, Menu menu)
	 * 5.  public onDestroy()
	 * 6.  public onPause()
	 * 7.  public onRestoreInstanceState(Bundle savedInstanceState)
	 * 8.  public onResume()
	 * 9.  public onRetainCustomNonConfigurationInstance()
	 * 10. public onSaveInstanceState(Bundle outState)
	 * 11. public onStart()
	 * 12. public onStop()
	 * 13.	protected onUserLeaveHint()
	 ====================================================================  */

	//======================================================================
	// public onBackPressed()
	//======================================================================
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// DeviceUtils is told after the superclass has handled back navigation.
		DeviceUtils.getInstance().onBackPressed(this);
	}

	//======================================================================
	// public onConfigurationChanged(Configuration newConfig)
	//======================================================================
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13 (HONEYCOMB_MR2). Older releases use the deprecated
		// getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			display.getSize(displaySize);

		else
			displaySize.set(display.getWidth(), display.getHeight());
	}

	//======================================================================
	// public onCreate(Bundle savedInstanceState)
	//======================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new StringBuilder("onCreate:").append(savedInstanceState).append(" getSimpleName:").append(getClass().getSimpleName())
				.append(" mAppEngine:").append(appEngine);

		// Runs before super.onCreate, which is where FragmentActivity recreates saved fragments,
		// so AppUtils is initialised before any of them start.
		AppUtils.initialize();

		super.onCreate(savedInstanceState);

		// The test compares simple class names, so only an activity class named
		// JeevesLauncherActivity drives the DeviceUtils lifecycle calls. Every other subclass
		// skips them, and the same test repeats in the lifecycle methods below.
		if (getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName()))
			DeviceUtils.getInstance().onActivityCreated(savedInstanceState);
	}

	//======================================================================
	//	public onCreatePanelMenu(int featureId, Menu menu)
	//======================================================================
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return super.onCreatePanelMenu(featureId, menu);
	}

	//======================================================================
	// public onDestroy()
	//======================================================================
	@Override
	public void onDestroy() {
		new StringBuilder("onDestroy  getSimpleName:").append(getClass().getSimpleName());

		// The service is stopped only from the launcher activity, only while an engine instance
		// still exists, and only when this class started it in onStart. Clearing the intent
		// records that no started service is held.
		if( getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName())
			&& AppEngine.getInstance() != null
			&& engineServiceIntent != null) {

			stopService(engineServiceIntent);
			engineServiceIntent = null;
		}

		if (getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName()))
			DeviceUtils.getInstance().onActivityDestroyed(this);

		super.onDestroy();
	}
	
	//======================================================================
	// public onPause()
	//======================================================================
	@Override
	public void onPause() {
		// Unregistering first means the abstract hooks fire only between onResume and onPause.
		EventBus.unregister(handler, observedMessages);

		if (getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName()))
			DeviceUtils.getInstance().onActivityPaused(this);

		super.onPause();
	}

	//======================================================================
	// public onRestoreInstanceState(Bundle savedInstanceState)
	//======================================================================
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName()))
			DeviceUtils.getInstance();

		super.onRestoreInstanceState(savedInstanceState);
	}

	//======================================================================
	// public onResume()
	//======================================================================
	@Override
	public void onResume() {
		super.onResume();

		if (getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName()))
		{
			DeviceUtils.getInstance().onActivityResumed();
		}
		// Registration comes after super.onResume and the DeviceUtils call, pairing with the
		// unregister at the start of onPause.
		EventBus.register(handler, observedMessages);
	}

	//======================================================================
	//	public onRetainCustomNonConfigurationInstance()
	//======================================================================
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Returning the engine lets FragmentActivity keep it across a configuration change, where
		// getLastCustomNonConfigurationInstance can return it.
		AppEngine engine = AppEngine.getInstance();

		return engine;
	}

	//======================================================================
	// public onSaveInstanceState(Bundle outState)
	//======================================================================
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName()))
		{
			DeviceUtils.getInstance();
		}
	}

	//======================================================================
	// public onStart()
	//======================================================================
	@Override
	public void onStart() {
		new StringBuilder("onStart  getSimpleName:").append(getClass().getSimpleName());
		Analytics.trackStart( this.getLifecycleListener() );

		//In case the AppEngine is not binded we start the service from our side.
		if (AppEngine.getInstance() == null)
		{
			// Starting the service, rather than binding it, keeps the engine running until
			// stopService is called. The intent is kept statically so launcher onDestroy can stop
			// this same service.
			engineServiceIntent = new Intent(this, AppEngine.class);
			startService(engineServiceIntent);
		}
		super.onStart();

		if (getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName()))
			DeviceUtils.getInstance().onActivityStarted();

	}

	//======================================================================
	// public onStop()
	//======================================================================
	@Override
	public void onStop() {
		// Paired with trackStart in onStart, using the listener from the same getter.
		Analytics.trackStop( this.getLifecycleListener() );

		if (getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName()))
			DeviceUtils.getInstance().onActivityStopped();

		super.onStop();
	}

	//======================================================================
	// protected onUserLeaveHint()
	//======================================================================
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		if (getClass().getSimpleName().equals(JeevesLauncherActivity.class.getSimpleName()))
			DeviceUtils.getInstance();
	}
}
