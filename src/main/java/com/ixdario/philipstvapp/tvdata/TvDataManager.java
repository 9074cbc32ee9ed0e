/*
 * Keeps the app's data for one connected TV: its applications, its channel tables and their id
 * mappings, its recordings and its ambilight menu settings. It builds the sub-managers with itself
 * as their listener, receives database and network callbacks, and answers most channel and
 * recording queries by delegating to the channel table and recording managers. A start goes
 * through start, then startUpdates once the JSON service is up, then onStarted or onFinished,
 * which set state to READY. stop returns state to IDLE and drops the handler. Bus events and one
 * internal delayed message (what 1000) arrive on the handler created in start, and handleMessage
 * dispatches them.
 */
package com.ixdario.philipstvapp.tvdata;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixdario.philipstvapp.AppContext;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.EpgRefresher;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.MetricCategory;
import com.ixdario.philipstvapp.infra.MetricCategory2;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelEntry;
import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.model.FavoriteChannelList;
import com.ixdario.philipstvapp.model.LightType;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.request.SettingsUpdateRequest;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.services.AdItemListener;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ContentListener;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.EpgItemLookupTask;
import com.ixdario.philipstvapp.services.FetchAllTask;
import com.ixdario.philipstvapp.services.ForwardCallbackTask;
import com.ixdario.philipstvapp.services.JsonService;
import com.ixdario.philipstvapp.services.MenuEnglishStringsInsertTask;
import com.ixdario.philipstvapp.services.MenuStringsInsertTask;
import com.ixdario.philipstvapp.services.MenuSettingsEtagSaveTask;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.BooleanSetting;
import com.ixdario.philipstvapp.utils.ParentNode;
import com.ixdario.philipstvapp.utils.NodeStaticStructure;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.ActiveNodeFrame;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.ToggleFrame;
import com.ixdario.philipstvapp.watchlater.WatchLaterLoader;

import com.ixdario.philipstvapp.utils.Checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that bus events registered in start reach handleMessage on the
 * looper of the thread that called start. The listener interfaces let the sub-managers and the
 * database tasks report their results back to this object.
 */
public class TvDataManager implements Handler.Callback, LoadListener, Service2,
		SettingsListener, ContentListener, AdItemListener {

	static final String TAG = TvDataManager.class.getSimpleName();
	
	/**
	 * Registered in start and unregistered in stop using this same array. An event added here
	 * needs its own case in handleMessage, or it falls to the default branch and is ignored.
	 */
	private static final EventType[] watchedEvents = new EventType[] {
		EventType.EPG_SIGN_ON_COMPLETED,
		EventType.BM_FOREGROUND,
		EventType.TVC_EPG_SOURCE_UPDATED,
		EventType.TV_NAME_CHANGED,
		EventType.TVC_NETTV_VERSION_UPDATED,
		EventType.TVC_WOWLAN_STATE_CHANGED,
		EventType.JSON_SERVICE_STARTED,
		EventType.RECORDING_LIST_REFETCH,
		EventType.TVC_APP_VERSION_CHANGED,
		EventType.MENU_SETTINGS_CURRENT_VERSION,
		EventType.ADM_TV_CAPABILITY_ADDED
	};

	/**
	 * Null until start runs and null again after stop. setScidCcidMapping posts to it only while
	 * isActive is true, and stop sets state to IDLE before it clears this field.
	 */
	private Handler handler = null;

	final AppDevice device;

	/**
	 * Holds the full list from the last onLoaded. appList, gameList and smartInfoList hold the
	 * same items split by type, and items of any other type appear only here.
	 */
	final List applications = new ArrayList();
	public final List appList = new ArrayList();
	public final List gameList = new ArrayList();
	public final List smartInfoList = new ArrayList();

	/**
	 * Copy of the last RCID map read from the database, replaced as a whole in
	 * onRcidMappingReceived and passed to each table in setScidCcidMapping.
	 */
	public final Map rcidMapping = new HashMap();

	/**
	 * IDLE after construction and after stop, STARTING once startUpdates has run, READY after
	 * onStarted or onFinished; isActive only tests state != IDLE. This class never assigns
	 * FULL_UPDATE itself, so the full-update branch of startUpdates runs only when this public
	 * field has been set from outside.
	 */
	public UpdateState state = UpdateState.IDLE;

	/**
	 * Set when start runs before the JSON service is up. While it is true, a JSON_SERVICE_STARTED
	 * or TV_NAME_CHANGED event runs startUpdates. stop clears it.
	 */
	private boolean pendingStart = false;
	
	/**
	 * service and epgManager are engine-wide objects taken from AppEngine. The five managers below
	 * are created for each instance, with this object as their listener.
	 */
	public final CutvService service;
	final EpgManager epgManager;
	public final SettingsManager ambilightManager;
	public final FavouriteChannelSync favouriteManager;
	private final ShowCallback appsSyncer;
	public final RecordingListManager recordingManager;
	public final ChannelTableManager channelManager;
	
	
	/**
	 * Passes the device, the AppEngine singleton, its EPG manager and its main service each to
	 * Checks.checkNotNull before the sub-managers are built. Every sub-manager gets this object as
	 * its callback target, so their results come back through the listener methods below.
	 */
	public TvDataManager(final AppDevice device) {
		super();
		new StringBuilder("TvDataManager Constructor Called for ip:").append(device.getIpAddress()).append(",name:").append(device.dbDevice.deviceId);
		
		this.device = device;
		Checks.checkNotNull(TAG,this.device);
		
		AppEngine appEngine = AppEngine.getInstance();
		Checks.checkNotNull(TAG,appEngine);
		epgManager = appEngine.epgManager;
		Checks.checkNotNull(TAG,epgManager);
		service = appEngine.mainManager;
		Checks.checkNotNull(TAG,service);
		
		ambilightManager = new SettingsManager(device,this);
		favouriteManager = new FavouriteChannelSync(device, this);
		// The factory result can be null; checkPendingApps and the TVC_APP_VERSION_CHANGED case
		// both test appsSyncer for null before they use it.
		appsSyncer = DeviceFunctionFactory.createApplicationsRequest(this.device, this);
		recordingManager = new RecordingListManager(this.device,epgManager, service,this);
		channelManager = new ChannelTableManager(this.device,epgManager,service,this);
		
	}

	@Override
	public final void init() {
		
	}

	@Override
	public final void release() {
	
	}

	/**
	 * Starts TV Data Manager.
	 */
	@Override
	public final void start() {
		new StringBuilder("TV start()==> ip:").append(device.getIpAddress()).append(", name:").append(device.dbDevice.deviceId);
		
		// The handler binds to the calling thread's looper, so start must run on a thread that has
		// a looper, and every handleMessage call then runs on that thread.
		handler = new Handler(this);
		EventBus.register(this.handler, watchedEvents);
		
		// JsonService.started is read only here. When it is false, the start waits until a
		// JSON_SERVICE_STARTED event reaches handleMessage.
		if (!JsonService.started) {
			// Started later, once the JSON service is up
			pendingStart = true;
		}
		else {
			startUpdates();
		}
	}

	/** Stops TV Data Manager.
	 */
	@Override
	public final void stop() {
		new StringBuilder("TV Data Manager Stopped for ip:").append(device.getIpAddress()).append(",name :").append(device.dbDevice.deviceId);
	
		// The order matters. State becomes IDLE before the handler is nulled, which stops
		// setScidCcidMapping from posting to it. Unregistering from the bus first, and then
		// removing all callbacks and messages with null, drops pending bus events, the delayed
		// 1000 reload and any ServerMappingRetry runnables.
		pendingStart = false;
		recordingManager.stopLoader();
		
		state = UpdateState.IDLE;
		EventBus.unregister(handler, watchedEvents);
		handler.removeCallbacksAndMessages(null);
		channelManager.releaseChannelResources();
		handler = null;
	}

	/**
	 * Queues a FetchAllTask on the recording database thread with this object as its callback. The
	 * RECORDING_LIST_REFETCH event ends up here.
	 */
	public final void requestChannelUpdate() {
		Checks.checkNotNull(CutvService.TAG, this);
		service.recordingDatabase.post(new FetchAllTask(service, this));
	}

	/**
	 * Copies the menu etag saved in preferences into menuVersion and builds the settings fetch
	 * with that value. When the factory returns null for this device, nothing is polled.
	 */
	final void fetchAmbilightSettings(){
		SettingsManager settings = ambilightManager;
		settings.menuVersion = Preferences.getString(SettingKey.STRING_MENU_SETTINGS_ETAG);
		new StringBuilder("fetchAmbilightSettingsfromTV()==> sending request with etag: ").append(settings.menuVersion);
		PollCallback request = DeviceFunctionFactory.createSettingsFetch(settings.tvContext, settings, settings.menuVersion);
		if (request != null) {
			request.onPoll();
		}
	}
	
	/**
	 * With state FULL_UPDATE it clears the ambilight cache and resyncs channels directly, fetching
	 * settings only on TVs with JSON notifications. With any other state it posts a
	 * ForwardCallbackTask to the menu settings database thread. In both cases it then requests
	 * applications if none are held, loads the watch later items, sets state to STARTING and
	 * writes the channel table versions into the device settings.
	 */
	private void startUpdates() {
		 
		if (state == UpdateState.FULL_UPDATE) {
			ambilightManager.clearCache();
			channelManager.startChannelSync();

			if(device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
				fetchAmbilightSettings();
			}
		} else {
			// Flow to TV Channel request - Recording, ProgramInfo, Channels
			// and then Trigger applications update
			Checks.checkNotNull(CutvService.TAG, this);
			service.menuSettingsDatabase.post(new ForwardCallbackTask(service,this));
		}

		checkPendingApps();

		AppEngine appEngine = AppEngine.getInstance();
		if (appEngine != null) {
			WatchLaterLoader watchLaterLoader = appEngine.watchLaterLoader;
			if (watchLaterLoader != null) {
				watchLaterLoader.loadItems();
			}
		}
		// STARTING is set after the branch above has read state, so a FULL_UPDATE value only
		// affects the call that finds it.
		state = UpdateState.STARTING;

		fillChannelNames(device.settings);
	}

	/**
	 * Applications are requested only when none are held, so a call made after a successful load
	 * does nothing. A null appsSyncer also does nothing.
	 */
	public final void checkPendingApps() {
		if (applications.isEmpty() && appsSyncer != null)
			appsSyncer.onShow();
	}

	/**
	 * Matches the type exactly and case-sensitively against "app", "game" and "smartinfo". Items
	 * with any other type, or with a null type, are left out of all three lists. This method does
	 * not clear the lists; onLoaded clears them first.
	 */
	private void sortApplications(Iterable iterable) {
		for (TvApplication application : (Iterable<TvApplication>) iterable) {
			String type = application.type;

			if ("app".equals(type)) {
				appList.add(application);
			} else if ("game".equals(type)) {
				gameList.add(application);
			} else if ("smartinfo".equals(type)) {
				smartInfoList.add(application);
			}
		}
	}
	
	@Override
	public final void onLoaded(final List list) {
		// All four lists are cleared before they are refilled, so each load replaces the previous
		// one instead of adding to it.
		applications.clear();

		appList.clear();
		gameList.clear();
		smartInfoList.clear();

		new StringBuilder("ApplicationList is not null: ").append(list.size());
		applications.addAll(list);

		sortApplications(list);
		
		Analytics.record(MetricCategory.APP_COUNT, MetricCategory2.APPS, MetricCategory2.APPS.key, applications.size());

		// The new list goes out with the event. A failed load goes through onLoad instead and
		// posts APPS_LIST_ERROR.
		EventBus.post(EventType.APPS_LIST_RECEIVED, list);
	}

	@Override
	public final void onLoad() {
		EventBus.post(EventType.APPS_LIST_ERROR);
	}

	public final int compareChannelLists(final Collection collection, final Collection collection1) {
		return channelManager.getCurrentChannelTypeIndex(collection, collection1);
	}

	public final Bitmap getChannelLogo(final Channel2 channel, final String logoKey) {
		return channelManager.getChannelLogo(channel, logoKey);
	}

	public final Bitmap getChannelLogo(final Channel2 channel, final String logoKey, final int width, final int height) {
		return channelManager.getChannelLogoScaled(channel, logoKey, width, height);
	}

	public final List getRecordingsFor(final ProgramInfo programInfo) {
		return recordingManager.getOverlappingBlocks(programInfo);
	}

	/**
	 * Stores the list type as the device's session id and then tells the engine that the device
	 * was updated. Listeners get USER_ACTIVE_CHANNEL_LIST_CHANGED only when broadcastEvent is
	 * true.
	 */
	public final void setActiveChannelList(String type, boolean broadcastEvent) {
		// set the appropriate table
		device.dbDevice.setSessionId(type);
		AppEngine.getInstance().onDeviceUpdated(device);
		if (broadcastEvent) {
			EventBus.post(EventType.USER_ACTIVE_CHANNEL_LIST_CHANGED, type);
		}
	}

	/**
	 * Applies a server scid-to-ccid mapping to one FavoriteChannelList table, found by id. On API
	 * version 5 or above the mapping is applied only when the given version equals the table's
	 * config version; otherwise a retry and a reload are scheduled and
	 * SERVER_CHANNEL_MAPPPINGS_ERROR is posted. Below API version 5 the mapping is applied
	 * whatever the versions are. A null table id does nothing.
	 */
	public final void setScidCcidMapping(String serviceType, String aTableID, String version, List scidCcidMapping, Map rcidMapping) {
		if (aTableID != null) {
			FavoriteChannelList h1 = (FavoriteChannelList) channelManager.getChannelTableItemById(aTableID);

				new StringBuilder("setScidCcidMapping()==> --DbDevice JsonVersion: ").append(device.dbDevice.serialNumber);
				new StringBuilder("setScidCcidMapping()==> ---------Table Version: ").append(h1.config.version);
			
				
				boolean compareVersionresult = version.equals(h1.config.version);

				// Example: with authentication enabled on API version 6, the ccid "S1042" becomes
				// "1042". A ccid starting with any other letter is left unchanged.
				if(device.getAuthSettings().enabled && device.dbDevice.apiVersion == 6){
						// strip the leading type letter from the ccid
						for(int i=0;i<scidCcidMapping.size();i++){
							String s = ((ChannelEntry)scidCcidMapping.get(i)).ccid;
							
							if(s.startsWith("C") || s.startsWith("S") || s.startsWith("L")){
								String s1 = s.substring(1);
								new StringBuilder("setScidCcidMapping()==> change ccid ").append(s).append(" to ").append(s1);
							
								((ChannelEntry)scidCcidMapping.get(i)).ccid = s1;
							}
						}
						// The version check is treated as passed after the stripping, so on this
						// path the mapping is always applied.
						compareVersionresult = true;
					}
				

			if (this.device.dbDevice.apiVersion >= 5 && !compareVersionresult) {
					new StringBuilder("setScidCcidMapping()==> version mismatch: ").append(aTableID).append(", ").append(version)
							.append(" VS ").append(h1.config.version);
					String etag = h1.config.etag;
					new StringBuilder("retryServerMappingRequest(").append(aTableID).append(",").append(etag).append(")");
					// Both the 15 s ServerMappingRetry and the 60 s reload need the handler, so
					// they are skipped while the manager is not active. The error event is posted
					// either way.
					if (isActive()) {
						handler.postDelayed(new ServerMappingRetry(this, aTableID, etag), 15000L);
						// 1000: delayed reload of the channel lists, see handleMessage
						handler.removeMessages(1000);
						handler.sendEmptyMessageDelayed(1000, 60000L);
					}
					EventBus.post(EventType.SERVER_CHANNEL_MAPPPINGS_ERROR);
			} else {
					h1.setServiceType(serviceType);
					// The table receives the rcidMapping field last loaded from the database,
					// while onChannelRcidMapReceived below receives the rcidMapping argument.
					h1.applyScidMapping(scidCcidMapping, this.rcidMapping);

					service.saveChannelList(h1);
					service.notifyCache(this);

					epgManager.reserved = true;
					channelManager.onChannelRcidMapReceived(h1.config,h1.channels,rcidMapping);
			}
		}
	}




	public final int getActiveChannelCount() {
		ChannelList2 tableItem2 = channelManager.getCurrentChannelTableItem();
		// Returns 0 when there is no current table, so callers can iterate 0..count-1 without a
		// null check.
		return tableItem2 != null ? tableItem2.size() : 0;
	}

	/**
	 * Returns null when there is no current table. The index is passed to getChannel without a
	 * range check.
	 */
	public final Channel2 getActiveListChannel(int index) {
		ChannelList2 tableItem2 = channelManager.getCurrentChannelTableItem();

		Channel2 item;
		if (tableItem2 != null) {
			new StringBuilder("getActiveListChannelItem(").append(index).append(")==> channelItem: ").append(tableItem2.getChannel(index));
			item = tableItem2.getChannel(index);
		} else{
			new StringBuilder("getActiveListChannelItem(").append(index).append(")==> TableItem is NULL");
			item = null;
		}

		return item;
	}
	
	public final Channel2 findChannel(final String channelType, final int channelId, final boolean isFav) {
		return channelManager.getChannelItem(channelType, channelId, isFav);
	}

	public final Channel2 findChannelByCcid(final String tableType, final String ccid) {
		return channelManager.getChannelItemOfType(tableType, ccid);
	}

	public final int getChannelPosition(final String tableID){
		return channelManager.getChannelItemCount(tableID);
	}

	public final ChannelList2 getChannelTable(final String id){
		return channelManager.getChannelTableItem(id);
	}

	public final List getChannelListOf(final String tableID){
		return channelManager.getChannelItems(tableID);
	}

	public final void setChannelList(final List list) {
		channelManager.onChannelListLoaded(list);
	}

	/**
	 * Builds the table tree in two passes. The first pass registers every entry without a parent
	 * as a master FavoriteChannelList under its id. The second adds each child to the master named
	 * by its parentId. The first pass finishes before the second starts, so a child listed before
	 * its parent still finds that parent. Afterwards the tables are sorted, the device refreshes
	 * if it is selected, and CHANNEL_MASTER_TABLE_UPDATED is posted.
	 */
	@Override
	public final void onChannelMasterTableReceived(final List tables) {

		Iterator it = tables.iterator();
		while (it.hasNext()) {
			ChannelDbItem entry = (ChannelDbItem) it.next();
			if (!entry.hasParent){
				FavoriteChannelList masterTable = new FavoriteChannelList(entry);
				channelManager.addParentChannelTableItem(masterTable);
				channelManager.putChannelTableItem(entry.id, masterTable);
				new StringBuilder("Channel Master Table added:").append(entry.id);
			}
		}

		it = tables.iterator();
		while (it.hasNext()) {
			ChannelDbItem entry = (ChannelDbItem) it.next();
			if (entry.hasParent) {
				FavoriteChannelList masterTable = (FavoriteChannelList)channelManager.getChannelTableItemById(entry.parentId);
				masterTable.addFavoriteChannel(entry);
				// The item registered under the child's id is the object the master returns for
				// that id, not the raw database entry.
				ChannelList2 favItem = masterTable.findFavoriteChannel(entry.id);
				channelManager.putChannelTableItem(favItem.config.id, favItem);
				new StringBuilder("Channel Master Table added:").append(favItem.config.id).append(",parent:").append(masterTable.config.id);
			}
		}
		

		channelManager.sortChannelItems();
		
		device.refreshIfSelected();
		EventBus.post(EventType.CHANNEL_MASTER_TABLE_UPDATED);
	}
	
	/**
	 * For a known table, a non-null list from the database is sorted with NumericStringComparator
	 * and stored in the table. A null list makes the channel manager fetch channels for that
	 * table's config. An unknown table id is ignored.
	 */
	@Override
	public final void onChannelListReceived(final String tableID, final List channelList){
		ChannelList2 channelTable = channelManager.getChannelTableItemById(tableID);
		new StringBuilder("onGetChannelList:Received ChannelDB List from Database:").append(channelList);
				
		if(channelTable != null){
			if(channelList != null) {
				new StringBuilder("onGetChannelList:Received List from Database:").append(channelList.size()).append(",for Type:").append(tableID);
				
				Collections.sort(channelList, new NumericStringComparator(this));
				channelTable.setList(channelList);
				
			} else
				channelManager.fetchChannelsForChannelList(channelTable.config);
		}
	}

	@Override
	public final void onRcidMappingReceived(Map rcidMap) {
		// A non-null map replaces both the map held here and the channel manager's map. A null map
		// clears the saved RCID etag and expiry in preferences and leaves the held map unchanged.
		if(rcidMap != null) {
			this.rcidMapping.clear();
			this.rcidMapping.putAll(rcidMap);
			new StringBuilder("onGetRcidMapping:Received List from Database:").append(rcidMap.size());
			channelManager.replaceRcidMapping(rcidMap);
		} else {
			Preferences.put(SettingKey.RCID_ETAG, null);
			Preferences.put(SettingKey.RCID_EXPIRY_TAG, null);
		}
	}

	@Override
	public final void onAmbilightMenuReceived(final Map map, final String etag) {
		// Null results from the database are ignored here, in onStringsReceived and in
		// onEnglishStringsReceived.
		if(map != null) {
			new StringBuilder("onGetAmbilightMenu()==> number of nodes receivedfrom database: ").append(map.size());
			ambilightManager.onMapResult(map ,false, etag);
		}	
	}

	@Override
	public final void onStringsReceived(final Map strings) {
		if(strings != null) {
			new StringBuilder("number of strings recieved from database: ").append(strings.size());
			ambilightManager.onMapFlags(strings ,false, false);
		}	
		
	}
	
	@Override
	public final void onMenuStructure(final Map translations, final String etag) {
		CutvService service = this.service;
		// This callback and onCurrentSettings and onTranslations do no work on the calling thread;
		// each posts its map as a task to the menu settings database thread.
		service.menuSettingsDatabase.post(new MenuSettingsEtagSaveTask(service,translations,etag));
	}
	
	@Override
	public final void onEnglishStringsReceived(final Map englishStrings) {
		if(englishStrings != null) {
			new StringBuilder("number of strings recieved from database for english: ").append(englishStrings.size());
			// Replaces any earlier map by reference on the settings manager.
			ambilightManager.englishTranslations = englishStrings;
		}
	}
	
	@Override
	public final void onCurrentSettings(final Map settings) {
		CutvService service = this.service;
		service.menuSettingsDatabase.post(new MenuEnglishStringsInsertTask(service,settings));
	}

	@Override
	public final void onTranslations(final Map values) {
		CutvService service = this.service;
		service.menuSettingsDatabase.post(new MenuStringsInsertTask(service,values));
	}
	
	/**
	 * Changes the TV's ambilight style selection. With followingVideo true and the TV in STANDBY,
	 * it only sends the ambilight on/off remote key. With the TV ON, it selects
	 * "ambilight_follow_video", or "ambilight_follow_video_projection" when the first is missing
	 * or unavailable, and sends the style node as an update. Any other power state, or neither
	 * node being available, sends nothing. With followingVideo false it selects "ambilight_off"
	 * when that node exists, and it sends the style node even when that node is missing.
	 */
	public final void updateAmbilightFollow(final boolean followingVideo) {
		SettingsManager settings = ambilightManager;
		List list = new ArrayList();
		NodeStaticStructure styleNode = (NodeStaticStructure) settings.nodesByContext.get("ambilight_style");
		if (styleNode != null) {
			ActiveNodeFrame selection = ((ParentNode) styleNode.content).activeNodeFrame;
			if (selection != null) {
				if (settings.nodesByContext.get("ambilight_off") != null) {
					new StringBuilder("parent NodeTd => ")
							.append(((NodeStaticStructure) settings.nodesByContext.get("ambilight_off")).nodeId);
				}
				if (followingVideo) {
					PowerState powerState = settings.tvContext.settings.powerState;
					if (PowerState.STANDBY.equals(powerState)) {
						AppUtils.sendKey(AppContext.getContext(), RemoteKey.AMBILIGHT_ON_OFF);
					} else if (PowerState.ON.equals(powerState)) {
						NodeStaticStructure activeNode;
						if (settings.nodesByContext.get("ambilight_follow_video") != null
								&& ((NodeStaticStructure) settings.nodesByContext.get("ambilight_follow_video")).available) {
							activeNode = (NodeStaticStructure) settings.nodesByContext.get("ambilight_follow_video");
						} else if (settings.nodesByContext.get("ambilight_follow_video_projection") != null
								&& ((NodeStaticStructure) settings.nodesByContext.get("ambilight_follow_video_projection")).available) {
							activeNode = (NodeStaticStructure) settings.nodesByContext.get("ambilight_follow_video_projection");
						} else {
							activeNode = null;
						}
						if (activeNode != null) {
							new StringBuilder("current activeNode NodeId => ").append(activeNode.nodeId);
							// The cached node is changed in place before the request is built, so
							// it holds the new id whether or not the factory returns a request.
							selection.activeNodeId = activeNode.nodeId;
							list.add(styleNode);
							SettingsUpdateRequest request = (SettingsUpdateRequest) DeviceFunctionFactory.createSettingsUpdateRequest(settings.tvContext, settings, list);
							if (request != null) {
								request.sendUpdate();
							}
						}
					}
				} else {
					if (settings.nodesByContext.get("ambilight_off") != null) {
						selection.activeNodeId = ((NodeStaticStructure) settings.nodesByContext.get("ambilight_off")).nodeId;
					}
					list.add(styleNode);
					SettingsUpdateRequest request = (SettingsUpdateRequest) DeviceFunctionFactory.createSettingsUpdateRequest(settings.tvContext, settings, list);
					if (request != null) {
						request.sendUpdate();
					}
				}
			}
		}
	}
	
	public final void requestProgramInfo(final Recording scheduleItem) {
		if(service != null)
			service.lookupChannelEpg(scheduleItem, this);
	}

	@Override
	public final void onAdItem(final Recording recording, ProgramInfo programInfo) {
		if(programInfo == null){
			String channelListId = getChannelIdOf(recording.channelId);
			if(channelListId != null){
				Channel2 associatedScidChannel = findChannelByCcid(channelListId, recording.channelId);
				epgManager.requestProgramInfo(Integer.toString(recording.programId), associatedScidChannel.getCcid(), true);
			}else{
				epgManager.listener.onSectionChanged((ProgramInfo) null);
				epgManager.requestProgramInfo(Integer.toString(recording.programId), null, true);
			}
		}else{
			epgManager.listener.onSectionChanged(programInfo);
			new StringBuilder("Prog info exist for ").append(recording.programId);
		}
		
	}

	@Override
	public final void onAdItemInfo(final ProgramInfo programInfo, final Recording recording) {
	}

	// The data service's content, genre, person and program callbacks carry VOD data, which this manager does not keep.
	@Override
	public final void onContents(final String path, final List contents) {
	}

	@Override
	public final void onContentList(final List contents) {
	}

	@Override
	public final void onGenres(final Map genres) {
	}

	@Override
	public final void onContentTypes(final Map types) {
	}

	@Override
	public final void onPersons(final Map persons, final String startId) {
	}

	@Override
	public final void onProgramList(final List programs) {
	}

	@Override
	public final void onPrograms(final Map programs) {
	}

	public final void onEPGSourceReceived(final EpgMode source) {
		new StringBuilder("onEPGSourceReceived:").append(source);
		// An IP or broadcast EPG source triggers a refresh through the engine's EpgRefresher, but
		// only after sign-on has completed. In every other case, including sign-on not yet done,
		// the device's take-away display capability, if the device has one, is told that its data
		// is ready.
		if ((EpgMode.isIp(source) || EpgMode.isBroadcast(source)) && epgManager != null
				&& epgManager.isSignOnCompleted()) {
			EpgRefresher epgRefresher = AppEngine.getInstance().epgRefresher;
			if (epgRefresher != null) {
				epgRefresher.refresh();
			}
		} else {
			ChannelEventListener takeAwayDisplay = (ChannelEventListener) device.getCapability(ServiceType.TAKE_AWAY_DISPLAY);
			if (takeAwayDisplay != null) {
				takeAwayDisplay.onDataReady(this, device.getDeviceUdn());
			}
		}
	}
	
	public final void updateScheduleList(final List scheduleItems){
		recordingManager.setRecordingList(scheduleItems);
	}

	@Override
	public final void onRecordingListReceived(final List recordings) {
		// Database results go through updateRecordingList, while updateScheduleList above hands
		// its list to setRecordingList.
		recordingManager.updateRecordingList(recordings);
	}
	
	public final boolean deleteScheduledItem(final Recording scheduleItem, int databaseId) {
		return recordingManager.deleteRecordingItem(scheduleItem, databaseId);
	}


	/**
	 * Marks each given item whose programId matches a recording in the recording manager's
	 * scheduled list. The inner loop stops at the first match. Flags are only ever set to true and
	 * never cleared. Example: given items with ids 7 and 9 and scheduled ids 9 and 12, only the
	 * item with id 9 is marked.
	 */
	public final void markRecordingsScheduled(final List scheduledItems) {
		List inList = recordingManager.scheduledList;
		
		final Iterator it = scheduledItems.iterator();
		while(it.hasNext()) {
			// The given list holds epg.Recording objects, while scheduledList holds the model
			// Recording imported above.
			final com.ixdario.philipstvapp.epg.Recording scheduledRecording = (com.ixdario.philipstvapp.epg.Recording)it.next();
			
			final Iterator iterator = inList.iterator();
			while (iterator.hasNext()) {
				final Recording recording = (Recording)iterator.next();
				
				if (recording.programId == scheduledRecording.programId) {
					scheduledRecording.isRecording = true;
					break;
				}
			}
		}
	}

	public final int getRecordingIndex(int from) {
		return recordingManager.getCount(from);
	}
	
	public final int getChannelIndex(String key, String ccid) {
		return channelManager.getChannelIndexOf(key, ccid);
	}
	
	/**
	 * Writes each table's id and version into the attributes of the given DeviceInfo. Tables with
	 * a null id are skipped, a null version is stored as it is, and a later table with the same id
	 * overwrites the earlier entry. A null argument does nothing.
	 */
	public final void fillChannelNames(DeviceInfo tempName) {
		if (tempName != null) {
			Iterator it = channelManager.getChannelTableItems().iterator();
			while (it.hasNext()) {
				ChannelList2 channelTable = (ChannelList2) it.next();
				String name = channelTable.config.id;

				String etag = channelTable.config.version;
				if (name != null) {
					tempName.attributes.put(name, etag);
				}
			}
		}
	}

	public final JSONObject toJson(DeviceInfo deviceInfo) throws JSONException {
		return channelManager.buildChannelListsJson(deviceInfo);
	}
	
	@Override
	public boolean handleMessage(final Message message) {
		EventType type;
		boolean result;

		// 1000: delayed reload of the channel lists
		if(message.what == 1000){
			channelManager.notifyChannelListChanges();
			result = false;
		}else{
			
			switch( type = EventType.fromValue(message.what)){
			case RECORDING_LIST_REFETCH:
				requestChannelUpdate();
				break;

			case BM_FOREGROUND:
				// Channel lists are reloaded on foreground only for TVs below API version 5 that
				// send JSON notifications.
				if (this.device.dbDevice.apiVersion < 5 && device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
					channelManager.reloadChannelLists();
				}
				break;

			case ADM_TV_CAPABILITY_ADDED:
				if(AppEngine.getInstance() == null){
					new StringBuilder().append(TAG).append("--Dorin");
					break;
				}
				// This is a reference comparison, so only a capability change on the currently
				// selected device reloads the lists.
				if(AppEngine.getInstance().selectedDevice == message.obj){
					channelManager.notifyChannelListChanges();
				}
				break;
				
			case EPG_SIGN_ON_COMPLETED:
				if (epgManager != null && epgManager.isSignOnCompleted()) {
					// Only trigger channel updates once sign on is completed
					if(!device.hasCapability(ServiceType.JSON_NOTIFICATION))
						channelManager.onChannelsReset();
					
					// Every TV is notified here, and TVs without JSON notifications have first had
					// their channels reset by the line above.
					channelManager.notifyChannelListChanges();
					
				}
				return true;

			case TVC_WOWLAN_STATE_CHANGED:
				if(AppEngine.getInstance() != null){
					AppEngine.getInstance().onDeviceUpdated(device);
					break;
				}
				new StringBuilder().append(TAG).append("--Dorin");
				break;

			case TVC_NETTV_VERSION_UPDATED:
				String nettvVersion = device.dbDevice.nettvVersion;
				// A null or empty NetTV version cancels EPG sign-on before the engine is told that
				// the device changed.
				if (nettvVersion == null || nettvVersion.isEmpty()) {
					epgManager.cancelSignOn();
				}
				if(AppEngine.getInstance() != null){
					AppEngine.getInstance().onDeviceUpdated(device);
					break;
				}
				new StringBuilder().append(TAG).append("--Dorin");
				break;

			case TV_NAME_CHANGED:
			case JSON_SERVICE_STARTED:
				// Both events run startUpdates, but only after start has found the JSON service
				// down.
				if (pendingStart) {
					startUpdates();
				}
				break;

			case TVC_APP_VERSION_CHANGED:
				// Applications are requested again on every app version change, unlike
				// checkPendingApps, which asks only when none are held.
				if (appsSyncer != null)
					appsSyncer.onShow();
				break;

			case MENU_SETTINGS_CURRENT_VERSION:
				new StringBuilder("on MENU_SETTINGS_CURRENT_VERSION message recieved: ").append(message.obj);
				// obj is cast to String and used as the menu settings etag; a null obj is skipped.
				if(message.obj != null){
					String etag = (String)message.obj;
					applyMenuSettings(etag);
				}
				break;
				
			default:
				break;
			}
			result = false;
		}

		return result;
	}

	/**
	 * Looks through every table for a channel with the given uid and calls back once for each
	 * table that holds one. The break only leaves the inner loop, so a uid present in several
	 * tables produces one callback per table. Tables with null channel lists are skipped, and a
	 * null uid does nothing.
	 */
	public final void findChannelCallback(final String uid, final NodeCallback channelCallback) {
		ChannelTableManager manager = channelManager;
		if (uid != null) {
			for (ChannelList2 channelTable : (Collection<ChannelList2>) manager.getChannelTableItems()) {
				List channels = channelTable.channels;
				if (channels != null) {
					for (Channel2 channel : (List<Channel2>) channels) {
						if (uid.equals(channel.getUid())) {
							channelCallback.onResult(channelTable, channel);
							break;
						}
					}
				}
			}
		}
	}

	public final boolean isChannelListAvailable() {
		// isChannelListAvailable needs a current table, while isChannelListPopulated needs at
		// least one channel counted across all tables.
		return channelManager.getCurrentChannelTableItem() != null;
	}

	public final boolean isChannelListPopulated() {
		return channelManager.getTotalChannelCount() > 0;
	}

	public final Channel2 getChannelForId(final String uid) {
		return channelManager.getChannelItemFromParents(uid);
	}

	/** The channel of that scid, the id the programme data names channels by (as indexChannelItemsById maps them). */
	public final Channel2 findChannelById(final String id) {
		// Builds a new id map of all channels on every call, so each lookup costs a full pass over
		// the tables.
		Map channels = new HashMap();
		channelManager.indexChannelItemsById(channels);
		return (Channel2) channels.get(id);
	}
	
	public final String getChannelLabel(String macroId) {
		return channelManager.getChannelVersion(macroId);
	}
	
	public final void refreshChannelList(String etag) {
		// The argument is used as a table id. That table's config and channels are delivered again
		// with no RCID map, and the EPG manager is marked reserved, as at the end of
		// setScidCcidMapping.
		ChannelList2 channelTable = channelManager.getChannelTableItemById(etag);
		
		channelManager.onChannelRcidMapReceived(channelTable.config, channelTable.channels, null);
		epgManager.reserved = true;
	}

	public final String getChannelIdOf(String id) {
		return channelManager.getChannelTypeOfItem(id);
	}
	
	public final String getChannelId(String macroId) {
		return channelManager.getParentChannelId(macroId);
	}

	@Override
	public final boolean isActive() {
		return state != UpdateState.IDLE;
	}
	
	@Override
	public final ServiceType getType() {
		return ServiceType.TV_DATA_MANAGER;
	}

	@Override
	public final void onStarted() {
		// onStarted and onFinished do the same three steps: set state to READY, post
		// TV_DATA_MANAGER_READY, then fetch the ambilight settings.
		state = UpdateState.READY;
		EventBus.post(EventType.TV_DATA_MANAGER_READY);
		
		fetchAmbilightSettings();
	}

	@Override
	public final void onFinished() {
		state = UpdateState.READY;
		EventBus.post(EventType.TV_DATA_MANAGER_READY);

		fetchAmbilightSettings();
	}

	public final void applyMenuSettings(String etag) {
		ambilightManager.fetchCurrentSettingsFromTv(etag);
	}

	public final boolean isAmbilightHueAvailable() {
		// Returns true only when the "ambilight_hue_off" setting exists with a toggle that is on
		// and the TV has the hue light feature. When the device has no features record, the
		// feature counts as present. Examples: toggle on with null features gives true; toggle off
		// gives false whatever the features; a missing setting or toggle gives false.
		boolean isHueFound = true;
		boolean isHueAvailable = false;
		boolean isHueEnabled = false;
		TvFeatures tvFeatures = device.dbDevice.features;
		if (tvFeatures != null) {
			isHueFound = tvFeatures.hasLightFeature(LightType.HUE);
		}
		NodeStaticStructure enumSetting = (NodeStaticStructure) ambilightManager.nodesByContext.get("ambilight_hue_off");
		if (enumSetting != null) {
			ToggleFrame toggle = ((BooleanSetting) enumSetting.content).toggleFrame;
			if (toggle != null) {
				new StringBuilder("currentValue: ").append(toggle.value);
				isHueEnabled = toggle.value;
				if (!isHueEnabled)
					isHueAvailable = false;
				else
					// if hue is turned on
					isHueAvailable = isHueFound;
			}

		}

		return isHueAvailable;

	}

	public final int getRecordingPosition(String uid) {
		return recordingManager.getIndexOfRecordingItem(uid);
	}
	
	public final Recording getScheduledItem(int index, int direction, boolean schedule) {
		return recordingManager.getRecordingItem(index, direction, schedule);
	}
	
	public final Recording getScheduledItemById(String id) {
		return recordingManager.getRecordingById(id);
	}

	public final void requestProgramInfoFrom(ProgramInfo programInfo, AdItemListener adItemListener) {
		// The given listener is handed to an EpgItemLookupTask on the recording database thread,
		// so lookups started here report to that listener and not to this manager.
		Checks.checkNotNull(TAG, adItemListener);
		CutvService service = this.service;
		Checks.checkNotNull(CutvService.TAG, adItemListener);
		service.recordingDatabase.post(new EpgItemLookupTask(service , programInfo, adItemListener));
	}

	public final NodeStaticStructure getAmbilightSetting(String whichLight) {
		return (NodeStaticStructure) ambilightManager.nodesByContext.get(whichLight);
	}
	
	public final String getAmbilightNodeName(String nodeId) {
		SettingsManager settings = ambilightManager;
		// Returns null when no translations are loaded; otherwise returns whatever the map holds
		// for the node id, which may also be null.
		return settings.translations != null ? (String) settings.translations.get(nodeId) : null;
	}

	/**
	 * Returns true only when "ambilight_style" has an active frame, "ambilight_off" exists, and
	 * the selected node is not the off node. Examples: selected 12 with off node 10 gives true;
	 * selected 10 gives false; a missing off node gives false.
	 */
	public final boolean isAmbilightFollowingVideo() {
		SettingsManager settings = ambilightManager;
		NodeStaticStructure styleNode = (NodeStaticStructure) settings.nodesByContext.get("ambilight_style");
		if (styleNode != null) {
			ActiveNodeFrame selection = ((ParentNode) styleNode.content).activeNodeFrame;
			if (selection != null) {
				int selectedNodeId = selection.activeNodeId;
				// read once: the menu's nodes are replaced on request threads while the screens read them
				NodeStaticStructure offNode = (NodeStaticStructure) settings.nodesByContext.get("ambilight_off");
				if (offNode != null) {
					new StringBuilder("parent nodeId: ")
							.append(offNode.nodeId);
				}
				if (offNode != null
						&& offNode.nodeId != selectedNodeId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks each deletedIds entry that has a non-empty key and a true value. A recording in state
	 * "recording_failed" with an error reason posts HARD_DISK_FULL, HARD_DISK_NOT_CONNECTED or
	 * SCHEDULE_RECORDING_FAILED with its title. Its entry is then set to false, the recording is
	 * deleted and RECORDING_FAILED_POST_REC_SUCCESS is posted. Entries in other states stay true
	 * and are checked again on the next call.
	 */
	public final void validateScheduleTracks() {
		RecordingListManager recordings = recordingManager;
		new StringBuilder("validateScheduleTrackList()==> ScheduleTrackList: ").append(recordings.deletedIds.size());
		for (Map.Entry entry : (Set<Map.Entry>) recordings.deletedIds.entrySet()) {
			String key = (String) entry.getKey();
			if (!TextUtils.isEmpty(key) && (Boolean) entry.getValue()) {
				Recording recording = recordings.getRecordingById(key);
				if (recording != null) {
					// Fall back from the title to the program name and then the channel name
					String title = recording.title;
					if (TextUtils.isEmpty(title)) {
						title = recording.title;
					}
					if (TextUtils.isEmpty(title)) {
						// The channel is looked up through the recording manager's channel
						// manager, and the channel name becomes the title.
						Channel2 channel = recordings.channelManager.getChannelForId(recording.channelId);
						if (channel != null) {
							title = channel.getName();
						}
					}
					String status = recording.recordingType;
					String errorReason = recording.errorReason;
					if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("recording_failed") && !TextUtils.isEmpty(errorReason)) {
						if (errorReason.equalsIgnoreCase("rec_error_diskfull")) {
							EventBus.post(EventType.HARD_DISK_FULL);
						} else if (errorReason.equalsIgnoreCase("rec_error_nodisk")) {
							EventBus.post(EventType.HARD_DISK_NOT_CONNECTED);
						} else {
							EventType failedEvent = EventType.SCHEDULE_RECORDING_FAILED;
							// The failure event always carries a non-null title, which is empty
							// when no name was found.
							if (title == null) {
								title = "";
							}
							EventBus.post(failedEvent, title);
						}
						// Setting the entry to false, instead of removing it, marks the failure as
						// reported, so later calls skip it without changing the map while it is
						// being iterated.
						entry.setValue(false);
						new StringBuilder("validateScheduleTrackList()==> delete SCHEDULED Item: ").append(recording);
						recordings.deleteRecordingItem(recording, 0);
						EventBus.post(EventType.RECORDING_FAILED_POST_REC_SUCCESS, recording);
					}
				}
			}
		}
	}

	/**
	 * Removing the message before sending it collapses repeated calls into one pending update,
	 * timed from the latest call. Example: calls with 5000 ms and then 2000 ms leave one update,
	 * sent 2000 ms after the second call. The message code is the event's ordinal on the favourite
	 * manager's own handler.
	 */
	public final void scheduleFavouriteUpdate(long delay) {
		FavouriteChannelSync favourites = this.favouriteManager;
		favourites.handler.removeMessages(ChannelSyncEvent.SET_FAVOURITE_CHANNEL_LIST.ordinal());
		favourites.handler.sendEmptyMessageDelayed(ChannelSyncEvent.SET_FAVOURITE_CHANNEL_LIST.ordinal(), delay);
	}

	
}
