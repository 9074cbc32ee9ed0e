/*
 * Android service that creates and drives the app's ControlPointService managers, registering them
 * in one shared list. Binding starts every stopped service the network state allows. Unbinding
 * queues handler message 1000 ten seconds later, which a new bind or a background download
 * cancels. The service also holds the selected TV. When CutvService starts, it restores the TV
 * with the newest lastUsed from the database; selectDevice replaces it, persists it and posts a
 * selection-change event. When no listed service is running and no device activity remains, it
 * stops CutvService or, if that is already done, itself.
 */
package com.ixdario.philipstvapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.ambilighthue.AmbilightHueManager;
import com.ixdario.philipstvapp.ambilighthue.BridgeModel;
import com.ixdario.philipstvapp.appsettings.ApplicationSettings;
import com.ixdario.philipstvapp.appsettings.OptionItem;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.EpgRefresher;
import com.ixdario.philipstvapp.epg.RecordingNotifier;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.epg.VoiceUsageManager;
import com.ixdario.philipstvapp.manualpairing.ManualPairingManager;
import com.ixdario.philipstvapp.model.DeviceType;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.request.PairingPrompt;
import com.ixdario.philipstvapp.simplyshare.ControlPointManager;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ContentProviderService;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.watchlater.WatchLaterLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppEngine extends Service
{
    static {
        AppEngine.mode = 0;
    }

	static final String TAG;
	static final EventType[] BROADCAST_EVENTS = {
		EventType.BM_BACKGROUND,
		EventType.BM_FOREGROUND,
		EventType.PM_SCREEN_OFF,
		EventType.PM_SCREEN_ON,
		EventType.PM_USER_PRESENT,
		EventType.ADM_TV_CAPABILITY_ADDED,
		EventType.JA_INFRA_SERVICE_READY,
		EventType.NM_WIFI_ENABLED,
		EventType.NM_WIFI_DISABLED,
		EventType.RESCAN_DEVICES,
		EventType.JN_TV_NOT_REACHABLE,
                EventType.BG_DOWNLOAD_START,
		EventType.AE_ALL_SERVICE_STARTED,
		EventType.RESEARCH_DLNA_SERVER
	};
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction.
	 */
	private static AppEngine instance = null;
	public static int mode;
	private final EngineHandlerThread worker;
	private final IBinder binder;
	/**
	 * Holds every manager built in onCreate except CutvService and the recording and watch-later
	 * helpers. startAllServices, runPeriodicCheck and onServiceStopped loop over this list.
	 */
	final Collection services;
	/**
	 * Queue for the engine's timed messages 1000, 1001, 1003 and 1004. Every use except the one in
	 * onCreate checks it for null, and onDestroy quits its looper and clears it.
	 */
	Handler handler;
	/**
	 * Set true by startAllServices only when its pass started nothing; clearAllServicesStarted
	 * resets it.
	 */
	public boolean allServicesStarted;
	public CutvService mainManager;
	public DeviceManager activityManager;
	public JsonService deviceManager;
	public ControlPointManager simplyShareManager;
	public DownloadManager contentManager;
	public EpgManager epgManager;
	public RecordingScheduler recordingScheduler;
	public RecordingNotifier recordingNotifier;
	public WatchLaterLoader watchLaterLoader;
	public AmbilightHueManager ambilightHueManager;
	public ManualPairingManager manualPairingManager;
	public SearchManager dlnaManager;
        public VolleyCacheManager remoteManager;
	public AppDevice selectedDevice;
	/** The media server (DMS) whose content is being browsed. */
	public AppDevice selectedServer;
	/**
	 * Device that refreshContentProviders skips when not forced.
	 */
	public AppDevice previousDevice;
	/**
	 * Set by markExitInMediaBrowser and cleared in onUnbind.
	 */
	boolean exitInMediaBrowser;
	public VoiceUsageManager voiceUsageManager;
	public BridgeModel bridgeModel;
	public EpgRefresher epgRefresher;
	/**
	 * True when the current selection was made with notifyListeners false.
	 */
	public boolean selectionSilent;
	/**
	 * Read by checkDlnaState; when true, the heartbeat thread starts whatever the device
	 * capabilities are.
	 */
	boolean isExitInMediaBrowser;

	static
	{
		TAG = AppEngine.class.getSimpleName();
	}
    
	/**
	 * Only creates the worker thread, the binder and the empty service list; the managers are
	 * built in onCreate.
	 */
	public AppEngine()
	{
		worker = new EngineHandlerThread(this, TAG);
		binder = new EngineBinder(this);
		services = new ArrayList();
		handler = null;
		allServicesStarted = false;
		mainManager = null;
		activityManager = null;
		deviceManager = null;
		simplyShareManager = null;
		contentManager = null;
		epgManager = null;
		recordingScheduler = null;
		recordingNotifier = null;
		watchLaterLoader = null;
		ambilightHueManager = null;
		manualPairingManager = null;
		dlnaManager = null;
		remoteManager = null;
		selectedDevice = null;
		previousDevice = null;
		exitInMediaBrowser = false;
		voiceUsageManager = null;
		bridgeModel = null;
		selectionSilent = false;
		isExitInMediaBrowser = false;
	}

	public static AppEngine getInstance()
	{
		return instance;
	}

	/**
	 * Selects without notifying: selectionSilent becomes true and the selection-change event
	 * carries false.
	 */
	static void selectDeviceSilently(AppEngine engine, AppDevice device)
	{
		engine.setSelectedDevice(device, false);
	}

	// Refreshes the content providers; unless forced, the previous device is skipped
	private void refreshContentProviders(boolean flag) {
		// Each device with a CONTENT_PROVIDER capability has its provider asked to refresh its
		// children.
		List contentProviders = activityManager.getDevicesWithCapability(ServiceType.CONTENT_PROVIDER);
		AppDevice appDevice;
		ContentProviderService contentProvider;

		for (Iterator iterator = contentProviders.iterator(); iterator.hasNext(); )
		{
			appDevice = (AppDevice) iterator.next();
			// onLowMemory passes true and refreshes every provider. onTrimMemory passes false,
			// which skips any device that AppUtils.isSameDevice matches to previousDevice.
			if (flag || !AppUtils.isSameDevice(appDevice, previousDevice)) {
				contentProvider = (ContentProviderService) appDevice.getCapability(ServiceType.CONTENT_PROVIDER);
				if (contentProvider != null) {
					contentProvider.refreshChildren(true);
				}

			}
		}

	}

	// Notifies every service and schedules the next periodic check in one minute
	static void runPeriodicCheck(AppEngine engine)
	{
		// Each listed service's rescan is called in list order.
		for (Iterator iterator = engine.services.iterator(); iterator.hasNext();)
		{
			((ControlPointService) iterator.next()).rescan();
		}
		if(engine.handler != null)
		{
			// Removing any pending 1003 before posting again means a repeated call replaces the
			// queued check instead of adding a second one.
			engine.handler.removeMessages(1003);
			engine.handler.sendEmptyMessageDelayed(1003, 60000L);
		}
	}

	private static void setInstance(AppEngine instance) {
		new StringBuilder("setInstance==> ").append(instance);
		AppEngine.instance = instance;
	}



	/**
	 * Acts only when no guide language code is stored. It compares the system language with each
	 * option key, ignoring case; a match stores that option's value and its index. With no match
	 * it stores "eng-GBR" and index 1. Example: system language "de" matching options[3].key
	 * stores options[3].value and voice index 3.
	 */
	static void initDefaultLanguage()
	{
		String code;
		// TextUtils.isEmpty treats both null and "" as unset.
		if(TextUtils.isEmpty(Preferences.getString(SettingKey.STRING_TV_GUIDE_LANGUAGE_CODE)))
		{
			String systemLanguage = Locale.getDefault().getLanguage();
			code = "eng-GBR";
			int index = 1;
			OptionItem options[] = ApplicationSettings.getLanguages();
			int i = 0;
			// Falls back to index 1 when the system language is not listed
			while(true)
			{
				if(i >= options.length)
				{
					i = index;
					break;
				}
				if(systemLanguage.equalsIgnoreCase(options[i].key))
				{
					code = options[i].value;
					break;
				}
				i++;
			}
			Preferences.put(SettingKey.STRING_TV_GUIDE_LANGUAGE_CODE, code);
			Preferences.put(SettingKey.INT_VOICE_LANGUAGE, i);
		}
	}

	/**
	 * Acts only when no TV is selected yet. It picks the database TV with the largest lastUsed.
	 * The comparison is strict and starts from 0, so a TV whose lastUsed is 0 or less is never
	 * picked, and the first of equal values wins.
	 */
	private void selectTvFromDb()
	{
		if(selectedDevice == null)
		{
			List tvList = mainManager.deviceDatabase.getAllDevices();
			if(tvList != null)
			{
				TvDevice device = null;
				long previousHighestLastUsed = 0L;
				// Picks the most recently used TV
				for(Iterator iterator = tvList.iterator(); iterator.hasNext();)
				{
					TvDevice tvDevice = (TvDevice) iterator.next();
					if(previousHighestLastUsed < tvDevice.lastUsed)
					{
						previousHighestLastUsed = tvDevice.lastUsed;
						device = tvDevice;
					}
				}
				if(device != null)
				{
					// Prefers the live device with the same serial number among TV_DATA_MANAGER
					// devices; otherwise it wraps the database record in a new AppDevice.
					AppDevice appDevice = null;
					if(activityManager != null)
					{
						for(Iterator iterator1 = activityManager.getDevicesWithCapability(ServiceType.TV_DATA_MANAGER).iterator(); iterator1.hasNext();)
						{
							AppDevice apd=(AppDevice)iterator1.next();
							if(apd.getSerialNumber().equals(device.serialNumber))
							{
								appDevice = apd;
								break;
							}
						}

					}
					if(appDevice == null)
					{
						appDevice = new AppDevice(device);
					}
					selectedDevice = appDevice;
					new StringBuilder("selecting the TV from DB:").append(selectedDevice.dbDevice.displayName);
					// This path sets neither lastUsed nor selectionSilent, and does not persist
					// the device as setSelectedDevice does.
					selectedDevice.setSelected(true, false);

					manualPairingManager.pollSystemInfo();
					EventBus.post(EventType.AE_TV_SELECTION_CHANGE);
				}
			}
		}
	}

	/**
	 * Does nothing when AppUtils.isSameDevice reports the same device. Otherwise it deselects the
	 * old TV and stores the new one. It then stamps lastUsed, persists the TV through
	 * onDeviceUpdated and posts AE_TV_SELECTION_CHANGE with notifyListeners as its payload.
	 */
	final void setSelectedDevice(AppDevice device, boolean notifyListeners) {
		String s = TAG;
		String s1 = new StringBuilder().append(s).append("--Orla").toString();
		StringBuilder Log = new StringBuilder("setSelectedDevice()==> device:").append(device).append(" ~ ");
		String s2;
		if(device == null)
		{
			s2 = "NULL object";
		} else
		{
			s2 = device.getActiveIp();
		}

		String s5 = TAG;
		String s6 = new StringBuilder().append(s5).append("--Orla").toString();
		if(!AppUtils.isSameDevice(selectedDevice, device))
		{
			selectionSilent = !notifyListeners;
			// Any change of selection resets the stored container update id to -1.
			Preferences.put(SettingKey.INT_CONTAINER_UPDATE_ID, -1);
			if(selectedDevice != null)
			{
				StringBuilder Log1 = new StringBuilder("setSelectedDevice()==> deselecting the TV:").append(selectedDevice);
				selectedDevice.setSelected(false, false);
			}
			selectedDevice = device;
			String s9 = TAG;
			String s10 = new StringBuilder().append(s9).append("--Orla").toString();
			if(selectedDevice != null)
			{
				StringBuilder Log2 = new StringBuilder("setSelectedDevice()==> selecting the TV:").append(selectedDevice.dbDevice.friendlyName);
				selectedDevice.setSelected(true, true);
				// selectTvFromDb picks by lastUsed, so stamping it here makes this TV its choice
				// later.
				selectedDevice.dbDevice.lastUsed = System.currentTimeMillis();
				onDeviceUpdated(selectedDevice);
				EventBus.post(EventType.AE_TV_SELECTION_CHANGE,
                                        Boolean.valueOf(notifyListeners));
			} else
			{
				String s11 = TAG;
				String s12 = new StringBuilder().append(s11).append("--Orla").toString();
			}
			if(!selectedDevice.getSerialNumber().equals(device.getSerialNumber()))
			{
				epgManager.loadChannelGuide();
			}
			EventBus.post(EventType.AE_TV_SELECTION_CHANGE,
                                Boolean.valueOf(notifyListeners));
			// Then checks whether the new selection needs multi-room registration.
			updateDeviceStatus();
		}
	}

	// Asks the device manager to look for the TVs again
	final void rescanDevices()
	{
		if(activityManager != null)
			activityManager.rescan();
	}

	// Keeps the services running while the guide downloads in the background: no pending pause or release
	final void startBackgroundDownload()
	{
		if(handler != null)
		{
			// 1000 is the message onUnbind queues ten seconds after unbinding; startAllServices
			// also clears both 1000 and 1001.
			handler.removeMessages(1000);
			handler.removeMessages(1001);
		}
	}

	// Called once every service is stopped: stops the data service, or the engine itself when that is done
	final void onAllServicesStopped()
	{
		// stopSelf is reached only once the device database reports it is no longer alive.
		if(mainManager.deviceDatabase.isAlive())
			mainManager.stop();
		else
			stopSelf();
	}

	/**
	 * Selection with listeners notified, followed by a DLNA check that may start the heartbeat
	 * thread.
	 */
	public final void selectDevice(AppDevice device) {
		setSelectedDevice(device, true);
		checkDlnaState();
	}

	/**
	 * Synchronized on the engine. For a selected device with multi-room support, it builds a
	 * pairing prompt with engine callbacks and a choice listener. It then posts a registration
	 * check to CutvService's companion database queue. With any other device, or none, it does
	 * nothing.
	 */
	private synchronized void updateDeviceStatus()
	{
		AppDevice appDevice = selectedDevice;
		if(appDevice != null && DeviceFunctionFactory.isMultiRoomSupported(appDevice))
		{
			EngineCallbacks engineCallbacks= new EngineCallbacks(this);
			PairingPrompt pairingPrompt= new PairingPrompt(appDevice, engineCallbacks);
			CutvService cutvService = mainManager;
			PairingChoiceListener pairingChoiceListener= new PairingChoiceListener(this, pairingPrompt);
			cutvService.companionDatabase.post(new CompanionRegistrationCheckTask(cutvService, pairingPrompt, pairingChoiceListener));
		}
	}

	public final void onServiceStarted(ControlPointService service) {
		new StringBuilder("onServiceStarted:").append(service.getServiceType());
		if(!(service instanceof CutvService))
		{
			boolean isNetworkAvailable=DeviceUtils.isNetworkAvailable();
			Iterator iterator = services.iterator();
			ControlPointService otherService;
			do
			{
				if(!iterator.hasNext())
				{
					return;
				}
				otherService = (ControlPointService) iterator.next();
			} while(otherService.isRunning() || !isNetworkAvailable && otherService.supportsRestart());
		} else
		{
			// Restoring the TV waits for CutvService to start, because selectTvFromDb reads its
			// device database.
			selectTvFromDb();
		}
	}

	/**
	 * Needs both the given device and a current selection. It then queues an insert of the device
	 * record on CutvService's device database. Only for the selected device, and while an instance
	 * exists, it also writes the record to "dbdeviceobj.bin" and saves it as the last device.
	 */
	public final void onDeviceUpdated(AppDevice device)
	{
		if(device != null && selectedDevice != null)
		{
			CutvService cutvService = mainManager;
			TvDevice tvDevice = device.dbDevice;
			cutvService.deviceDatabase.post(new InsertDeviceTask(cutvService, tvDevice));
			if(AppUtils.isSameDevice(selectedDevice, device) && instance != null)
			{
				AppUtils.writeObjectToFile(instance.getApplicationContext(), device.dbDevice, "dbdeviceobj.bin");
				AppUtils.saveLastDevice(instance.getApplicationContext(), device.dbDevice);
			}
		}
	}

	/**
	 * Counts the listed services still running. When none are and DeviceUtils.getActiveCount() is
	 * 0 or less, it stops CutvService if its database is alive. Otherwise it posts
	 * AE_ALL_SERVICE_STOPPED and stops the engine. Example: with 2 services still running, nothing
	 * happens.
	 */
	public final void onServiceStopped(ControlPointService service) {
		int runningCount = 0;

		for (Iterator iterator = services.iterator(); iterator.hasNext();)
			if(((ControlPointService)iterator.next()).isRunning())
				runningCount++;
		new StringBuilder("onServiceStopped:").append(service.getServiceType()).append(" ").append(runningCount).append(" managers still running");

		if (runningCount <= 0 && DeviceUtils.getActiveCount() <= 0) {
			if(mainManager.deviceDatabase.isAlive())
			{
				mainManager.stop();
			} else
			{
				EventBus.post(EventType.AE_ALL_SERVICE_STOPPED);
				stopSelf();
			}
		}
	}

	/**
	 * Each call starts a new HeartbeatRunnable thread. A failed start is caught and only builds a
	 * message string.
	 */
	public final void startDlnaThread()
	{
		Thread t;
		Runnable runnable= new HeartbeatRunnable(this);
		t = new Thread(runnable);
		try
		{
			t.start();
		}
		catch(Exception ex)
		{
			new StringBuilder("Exception : ").append(ex.getMessage());
		}
	}

	static boolean markExitInMediaBrowser(AppEngine appengine)
	{
		appengine.exitInMediaBrowser = true;
		return true;
	}

	/**
	 * Starts the heartbeat thread when the selected device lacks PLAYBACK_CONTROLLER, or when it
	 * lacks TAKE_AWAY_DISPLAY yet needs a DMS. A device needs a DMS when it has no TvFeatures or
	 * its features list DMS_TAD. It also starts the thread when isExitInMediaBrowser is set.
	 * Example: a device with PLAYBACK_CONTROLLER whose features lack DMS_TAD gets no thread unless
	 * that flag is true.
	 */
	final void checkDlnaState()
	{
		TvFeatures tvfeatures;
		StringBuilder stringbuilder;
		boolean flag;
		boolean flag1;
		boolean flag2;
		new StringBuilder("mIsExitInMediaBrowser => ").append(isExitInMediaBrowser);
                
		if(selectedDevice != null)
		{
			flag = selectedDevice.hasCapability(ServiceType.PLAYBACK_CONTROLLER);
			flag1 = selectedDevice.hasCapability(ServiceType.TAKE_AWAY_DISPLAY);
			flag2 = true;
			tvfeatures = selectedDevice.getAuthSettings();
			if(tvfeatures != null && !tvfeatures.hasDeviceType(DeviceType.DMS_TAD))
				flag2 = false;
			stringbuilder = new StringBuilder("checkCurrentDeviceDLNA()==> DMR: ");
			stringbuilder.append(flag);
			stringbuilder.append(" , DMS: ");
			stringbuilder.append(flag1);
			stringbuilder.append(" , needDMS: ");
			stringbuilder.append(flag2);
			if(!flag || flag2 && !flag1 || isExitInMediaBrowser)
                                 startDlnaThread();
		} else
		if(isExitInMediaBrowser)
                        startDlnaThread();
	}

	static boolean clearAllServicesStarted(AppEngine appengine)
	{
		appengine.allServicesStarted = false;
		return false;
	}

	/**
	 * Each bind starts any stopped services and fills in the default language if none is stored;
	 * the same binder is returned every time.
	 */
	public IBinder onBind(Intent intent)
	{

		startAllServices();
		initDefaultLanguage();
		return binder;
	}

	/**
	 * Builds the managers in a fixed order. CutvService is created before DownloadManager,
	 * EpgManager and the recording and watch-later helpers, which take it.
	 */
	public void onCreate()
	{
		AppUtils.initialize();
		super.onCreate();
		setInstance(this);
		worker.start();
		activityManager = new DeviceManager(this);
		services.add(activityManager);
		deviceManager = new JsonService(this);
		services.add(deviceManager);
		manualPairingManager = new ManualPairingManager(this);
		services.add(manualPairingManager);
		ambilightHueManager = new AmbilightHueManager();
		services.add(ambilightHueManager);
		// CutvService is kept out of services; it is started directly below and stopped through
		// onServiceStopped or onAllServicesStopped.
		mainManager = new CutvService(this);
		contentManager = new DownloadManager(this);
		services.add(contentManager);
		remoteManager= new VolleyCacheManager(this, getApplicationContext());
		services.add(remoteManager);

		simplyShareManager = new ControlPointManager(AppEngine.this);
		services.add(simplyShareManager);
		epgManager = new EpgManager(this, mainManager, contentManager, getApplicationContext());
		services.add(epgManager);
		dlnaManager = new SearchManager(this);
		services.add(dlnaManager);
		voiceUsageManager = new VoiceUsageManager(this);
		services.add(voiceUsageManager);
		bridgeModel = new BridgeModel(this);
		services.add(bridgeModel);
		recordingScheduler = new RecordingScheduler(mainManager);
		watchLaterLoader = new WatchLaterLoader(mainManager);
		recordingNotifier = new RecordingNotifier(mainManager);
		mainManager.start();
		new StringBuilder("loadAllManagers==> mServices: ").append(services.size());
		for (Iterator iterator = services.iterator(); iterator.hasNext();)
		{
			ControlPointService controlPointService = (ControlPointService) iterator
					.next();
			new StringBuilder("loadAllManagers()==> Item: ").append(controlPointService.getServiceType());
		}
		// Queues message 1004 for the handler 100 ms after creation.
		handler.sendEmptyMessageDelayed(1004, 100L);
	}

	/**
	 * Releases the share manager, clears the static instance, drops all pending messages and quits
	 * the handler's looper. It then waits 100 ms before calling super.onDestroy.
	 */
	public void onDestroy()
	{
		if(simplyShareManager != null)
			simplyShareManager.release();
		setInstance(null);
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler.getLooper().quit();
			handler = null;
		}
		try
		{
			Thread.sleep(100L);
		}
		catch(InterruptedException interruptedexception)
		{
			new StringBuilder("Interrupted Exception:").append(interruptedexception.getMessage());
		}
		super.onDestroy();
	}

	public void onLowMemory()
	{
		refreshContentProviders(true);
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent)
	{
		// Because onUnbind returns true, the system calls this on later binds, so stopped services
		// are started here too.
		startAllServices();
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service after it is killed, without
		// redelivering the intent.
		return Service.START_STICKY;
	}

	public void onTrimMemory(int level)
	{
		refreshContentProviders(false);
		super.onTrimMemory(level);
	}

	/**
	 * Queues message 1000 ten seconds after unbinding; a new bind or startBackgroundDownload in
	 * that window removes it.
	 */
	public boolean onUnbind(Intent intent)
	{
		exitInMediaBrowser = false;
		if(handler != null)
		{
			handler.removeMessages(1000);
			handler.sendEmptyMessageDelayed(1000, 10000L);
		}
		return true;
	}

	/**
	 * Cancels pending 1000 and 1001, then starts each stopped service; while the network is down,
	 * services that support restart are skipped. The flag is set and AE_ALL_SERVICE_STARTED posted
	 * only when this pass starts nothing. Example: if one stopped service is started here,
	 * allServicesStarted stays false.
	 */
	final void startAllServices()
	{
		new StringBuilder("startAllServices: ").append(services.size());
		if(handler != null)
		{
			handler.removeMessages(1000);
			handler.removeMessages(1001);
		}
		boolean isNetworkAvailable=DeviceUtils.isNetworkAvailable();
		boolean startedAny= false;
		for (Iterator iterator = services.iterator(); iterator.hasNext();)
		{
			ControlPointService service = (ControlPointService) iterator.next();
			if(!service.isRunning() && (isNetworkAvailable || !service.supportsRestart()))
			{
				new StringBuilder("startAllServices==> Start ").append(service.getServiceType());
				service.start();
				startedAny= true;
			}
		}

                if(!startedAny)
		{
			allServicesStarted = true;
			EventBus.post(EventType.AE_ALL_SERVICE_STARTED);
		}
	}
}
