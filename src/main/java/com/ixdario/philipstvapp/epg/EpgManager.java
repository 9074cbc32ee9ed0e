/*
 * Keeps the program-guide session for the selected TV: it signs on, holds the session cookie and
 * the remote configuration map, restarts three recommenders, loads the rcid mapping and
 * per-channel program files, and reports results to a listener and the event bus. start registers
 * a Handler for bus events and begins sign-on; onFinished fetches a token and restarts the
 * recommenders, and startRecommenders ends by requesting the rcid mapping, whose handlers set
 * baseUrl so program downloads can begin. The static methods handle download outcomes with the
 * manager passed in and write into its fields. Much of the state is mirrored in Preferences so a
 * later session can reuse it.
 */
package com.ixdario.philipstvapp.epg;

import android.content.Context;
import android.database.SQLException;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.channels.ChannelProgramCache;
import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelEntry;
import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.model.FavoriteChannelList;
import com.ixdario.philipstvapp.model.RcidMappings;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.EpgMode;
import com.ixdario.philipstvapp.tvdata.ServerMappingCallback;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.FetchProgramsTask;
import com.ixdario.philipstvapp.services.ControlPointService;
import com.ixdario.philipstvapp.services.CutvDataClearTask;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.DownloadManager;
import com.ixdario.philipstvapp.services.DownloadRunnable;
import com.ixdario.philipstvapp.services.NowOnTvClearTask;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.services.InsertRecordingProgramTask;
import com.ixdario.philipstvapp.services.SaveMapTask;
import com.ixdario.philipstvapp.services.MergeAndSaveTask;
import com.ixdario.philipstvapp.services.OilTableTask;
import com.ixdario.philipstvapp.services.RecordingDatabase;
import com.ixdario.philipstvapp.services.SaveReminderProgramsTask;
import com.ixdario.philipstvapp.services.VodListener;
import com.ixdario.philipstvapp.services.VodDataClearTask;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.Country;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.vod.VodDataLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.utils.Checks;

/**
 * Implements several callback interfaces so the same instance can be handed to database tasks,
 * download callbacks and the recommenders, which then report back into its fields and listener.
 */
public class EpgManager implements Handler.Callback, ServerMappingCallback, RecommendationListener, EpgCallback, VodListener, ControlPointService {
    static final String TAG = EpgManager.class.getSimpleName();
    /**
     * requestRcidMappings only considers the stored ETag and expiry while this is non-null; when
     * it is null the rcid mapping is downloaded with no ETag at all.
     */
    static InputStream cachedStream = null;
    /**
     * Events the handler is registered for in start and unregistered from in stop; handleMessage
     * switches on these.
     */
    private static final EventType[] messageIds = {
            EventType.AE_TV_SELECTION_CHANGE, EventType.BM_FOREGROUND, EventType.INIT_SIGNON, EventType.BM_BACKGROUND,
                EventType.TS_PLAY_URL_UPDATED,EventType.EXPIRED_GRACENOTE_TOKEN_MESSAGE_ID, EventType.GN_AUTH_TOKEN_UPDATED,
            EventType.EXPIRED_GRACENOTE_TOKEN_MESSAGE_ID};
    /**
     * Owns the database queues (epgDatabase, recordingDatabase, cutvVodDatabase) that the tasks
     * built here are posted to.
     */
    final CutvService cutvService;

    public final RecommendationManager liveTvRecommender;
    public final CutvManager todRecommender;
    public final VodDataLoader vodRecommender;
    public final ProgramOverviewCache programCache;
    /**
     * Copied from appEngine in start and startSignOn and cleared in stop. fetchLogosWithEtags,
     * onProgramsLoaded and onRcidMappingReceived dereference it without a null check, so they need
     * a selected device.
     */
    AppDevice selectedDevice = null;
    private final AppEngine appEngine;
    private Handler handler = null;
    @Nullable
    Map recommenderConfig = null;
    /**
     * Root for per-channel program files; downloadProgramData returns -1 while it is null, so
     * program data can only be fetched after an rcid mapping was received or restored.
     */
    String baseUrl = null;
    /**
     * requestCdnEtags appends "/etags.json" to this; while null no logo ETag request is made.
     */
    String cdnEtagFileUrl = null;
    /**
     * getThumbnailUrl and getImageUrl append their argument directly to this, adding no separator.
     */
    String baseThumbnailUrl = null;
    public String logosBaseUrl = null;
    @Nullable
    public String ipepgCookie = null;
    /**
     * Base URL for the GetGNTokens request; filled from the "recommender_authtoken" config entry
     * by startRecommenders or getGnAuthToken.
     */
    private String recommenderAuthToken = null;
    public EpgListener listener = null;
    public VoidCallback updateListener = null;
    /**
     * Version of the last full rcid mapping; onRcidMappingReceived replaces the stored mapping
     * when the received version differs and merges when it matches.
     */
    int fullUpdateVersion = 0;
    /**
     * Counts delayed sign-on retries in onCancelled, capped at five; reset by onFinished,
     * onRefresh and stop.
     */
    private int signOnRetryCount = 0;
    @Nullable
    private SignOnThread signOnThread = null;
    /**
     * Pending token download; while set, getGnAuthToken queues no second request. Each static
     * token handler clears it.
     */
    DownloadRunnable gnTokenRequest = null;
    public List reminderPrograms = new ArrayList();
    /**
     * Reminders to drop: BM_BACKGROUND removes these from reminderPrograms before saving the rest.
     */
    public List pendingRemovals = new ArrayList();
    /**
     * Set once the rcid mapping is known, whether freshly downloaded, reported unchanged or reused
     * from Preferences.
     */
    public boolean rcidLoaded = false;
    public boolean reserved = false;
    /**
     * Logo ETags from etags.json; onProgramsLoaded passes the current map to setScidCcidMapping.
     */
    Map logoEtagMap = new HashMap();
    private final DownloadManager services;
    private final ChannelProgramCache channelStore;

    /**
     * Both caches use the same CutvService, and the three recommenders share this manager and its
     * download manager, so they read the session they are started with from here.
     */
    public EpgManager(AppEngine appEngine, CutvService cutvService, DownloadManager services, Context appContext) {
        this.appEngine = appEngine;
        this.cutvService = cutvService;
        this.services = services;
        programCache = new ProgramOverviewCache(this.cutvService);
        channelStore = new ChannelProgramCache(this.cutvService);
        liveTvRecommender = new RecommendationManager(this, this.services);
        todRecommender = new CutvManager(this, this.services, appContext);
        vodRecommender = new VodDataLoader(this, this.services);
    }

    /**
     * Reads tokens.valid_until and tokens.httpsusertoken, stores both, restarts the recommenders
     * and posts GN_AUTH_TOKEN_UPDATED, which makes handleMessage schedule the token's expiry.
     * gnTokenRequest is cleared on every path, including unreadable JSON or a missing field, so a
     * later getGnAuthToken can ask again.
     */
    static void onGnAuthTokenReceived(EpgManager manager, InputStream stream)
    {
        JSONObject response = AppUtils.readJson(stream);
        if (response == null) {
            manager.gnTokenRequest = null;
            return;
        }
        try {
            JSONObject tokens = response.getJSONObject("tokens");
            String validUntil = tokens.getString("valid_until");
            String userToken = tokens.getString("httpsusertoken");
            Preferences.putString(SettingKey.GN_TOKEN, userToken);
            Preferences.putString(SettingKey.GN_TOKEN_VALIDITY, validUntil);
            manager.stopRecommenders();
            manager.startRecommenders();
            EventBus.post(EventType.GN_AUTH_TOKEN_UPDATED);
        } catch (JSONException e) {
            // a malformed token response leaves the stored token untouched
        }
        manager.gnTokenRequest = null;
    }

    /**
     * program stays null when the body is not JSON; the listener is then told about null, and
     * listener must be non-null whenever the flag is set. The insertion task is posted whether or
     * not parsing produced a program.
     */
    static void onProgramInfoReceived(EpgManager manager, InputStream stream, String ccid, boolean isFavoriteNotificationRequired)
    {
        JSONObject response = AppUtils.readJson(stream);
        ProgramInfo program = null;
        if (response != null) {
            program = EpgJsonParser.parseProgramInfo(response, ccid);
        }
        if (isFavoriteNotificationRequired) {
            manager.listener.onSectionChanged(program);
        }
        if (manager.cutvService != null) {
            CutvService service = manager.cutvService;
            Checks.checkNotNull(CutvService.TAG, manager);
            service.epgDatabase.post(new InsertRecordingProgramTask(service, ccid, program, manager));
        }
    }

    /**
     * Restores the URLs and full-update version from Preferences instead of a new body, so the
     * state matches what onRcidMappingReceived stored. Only the first Expires header value is
     * used; the next refresh is scheduled 600000 ms (ten minutes) after that time, and with no
     * Expires header none is scheduled here.
     */
    static void onRcidNotModified(EpgManager manager, Map headers)
    {
        if (manager.selectedDevice != null) {
            TvDataManager dataManager = (TvDataManager) manager.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER);
            if (dataManager != null) {
                dataManager.service.notifyCache(dataManager);
            }
        }
        List expiresValues;
        String expires;
        if (headers != null && (expiresValues = (List) headers.get("Expires")) != null) {
            expires = (String) expiresValues.get(0);
        } else {
            expires = null;
        }
        manager.baseUrl = Preferences.getString(SettingKey.RCID_BASE_URL);
        manager.baseThumbnailUrl = Preferences.getString(SettingKey.RCID_BASETHUMBNAIL_URL);
        manager.fullUpdateVersion = Preferences.getInt(SettingKey.INT_RCID_FULL_UPDATE_VERSION);
        manager.logosBaseUrl = Preferences.getString(SettingKey.BASE_LOGOS_URL);
        manager.cdnEtagFileUrl = Preferences.getString(SettingKey.CDN_ETAG_FILE_URL);
        EventBus.post(EventType.RCID_NOT_CHANGED);
        if (expires != null) {
            // The pattern expects an HTTP-style date: day name, day, month, year, time and zone.
            DeviceUtils.scheduleRefresh(AppUtils.parseDate(expires, "EEE, d LLL yyyy H:m:s Z") + 600000L);
        }
        manager.rcidLoaded = true;
        manager.requestCdnEtags();
    }

    /**
     * Stores the expiry, ETag and the four URLs in Preferences, then copies the URLs into the
     * fields. With no Expires header the expiry is now plus 14400000 ms (four hours), and the
     * refresh is scheduled ten minutes after it. dataManager is used without a null check, so the
     * device must offer TV_DATA_MANAGER.
     */
    static void onRcidMappingReceived(EpgManager manager, Map headers, String eTag, InputStream stream)
    {
        RcidMappings mapping = EpgJsonParser.parseRcidMappings(AppUtils.readJson(stream));
        String expires = null;
        if (headers != null) {
            List expiresValues = (List) headers.get("Expires");
            if (expiresValues != null) {
                expires = (String) expiresValues.get(0);
            }
        }
        Preferences.putString(SettingKey.RCID_EXPIRY_TAG, expires);
        Preferences.putString(SettingKey.RCID_ETAG, eTag);
        Preferences.putString(SettingKey.RCID_BASE_URL, mapping.baseUrl);
        Preferences.putString(SettingKey.RCID_BASETHUMBNAIL_URL, mapping.baseThumbnailUrl);
        Preferences.putString(SettingKey.BASE_LOGOS_URL, mapping.logosBaseUrl);
        Preferences.putString(SettingKey.CDN_ETAG_FILE_URL, mapping.cdnEtagFileUrl);
        manager.baseUrl = mapping.baseUrl;
        manager.baseThumbnailUrl = mapping.baseThumbnailUrl;
        manager.cdnEtagFileUrl = mapping.cdnEtagFileUrl;
        manager.logosBaseUrl = mapping.logosBaseUrl;
        int version = mapping.fullUpdateVersion;
        TvDataManager dataManager = (TvDataManager) manager.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER);
        long expiryTime = expires != null && !expires.isEmpty() ? AppUtils.parseDate(expires, "EEE, d LLL yyyy H:m:s Z")
                : System.currentTimeMillis() + 14400000L;
        manager.rcidLoaded = true;
        // Relies on cdnEtagFileUrl having been assigned just above; calling it earlier would use
        // the previous value.
        manager.requestCdnEtags();
        DeviceUtils.scheduleRefresh(expiryTime + 600000L);
        // fullUpdateVersion starts at 0 and is only restored from Preferences on the not-modified
        // and reuse paths, so in a fresh instance a mapping with any non-zero version takes the
        // replace branch. Example: held 3, received 4 gives a full replace and the stored version
        // becomes 4; held 3, received 3 gives a merge.
        if (manager.fullUpdateVersion != version) {
            // The in-memory map is cleared and refilled before SaveMapTask persists the same
            // entries, so readers see the new mapping at once.
            dataManager.rcidMapping.clear();
            dataManager.rcidMapping.putAll(mapping.rcids);
            CutvService dataService = dataManager.service;
            Map rcids = mapping.rcids;
            dataService.epgDatabase.post(new SaveMapTask(dataService, rcids, dataManager));
            EventBus.post(EventType.RCID_UPDATED);
            Preferences.putInt(SettingKey.INT_RCID_FULL_UPDATE_VERSION, version);
            manager.fullUpdateVersion = version;
        } else {
            CutvService dataService = dataManager.service;
            Map rcids = mapping.rcids;
            dataService.epgDatabase.post(new MergeAndSaveTask(dataService, rcids, dataManager));
            EventBus.post(EventType.RCID_UPDATED);
        }
    }

    /**
     * With no readable body nothing is fetched here; the failure path goes through onRefreshFailed
     * instead.
     */
    static void onLogoEtagsReceived(EpgManager manager, InputStream stream)
    {
        JSONObject response = AppUtils.readJson(stream);
        if (response != null) {
            manager.logoEtagMap = EpgJsonParser.parseImageMap(response);
            manager.fetchLogosWithEtags(manager.logoEtagMap);
        }
    }

    // without the logo ETags the logos are fetched unconditionally
    static void onRefreshFailed(EpgManager manager)
    {
        manager.fetchLogosWithEtags(null);
    }

    // a failed or cancelled token request is dropped so the next getGnAuthToken asks again
    static void retryAuthToken(EpgManager manager)
    {
        manager.gnTokenRequest = null;
    }

    /**
     * For every parent favorite list, looks up its channel table by the list's config id and hands
     * the channels and ETags on; lists with no table are skipped. A null channelLists means
     * nothing is fetched.
     */
    private void fetchLogosWithEtags(Map etags)
    {
        final TvDataManager dataManager = (TvDataManager) selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER);
        final List channelLists = dataManager.channelManager.getParentChannelList();
        if(channelLists != null)
        {
            for(int i = 0; i < channelLists.size(); i++)
            {
                final String channelId = ((FavoriteChannelList)channelLists.get(i)).config.id;
                final ChannelList2 channelList = dataManager.channelManager.getChannelTableItem(channelId);
                if(channelList != null)
                {
                    dataManager.channelManager.onChannelRcidMapReceived(channelList.config, channelList.channels, etags);
                }
            }
        }
    }
    /**
     * Example: parsed count 5 and incremental version 5 means complete; 4 and 5 means one more
     * file is needed.
     */
    private static boolean isDownloadComplete(Channel2 channel) { return channel.getParsedCount() == channel.getIncrementalVersion();}
    /**
     * Expired when the stored sign-on time plus 86400000 ms (24 hours) is before now. With nothing
     * stored the stored value stays 0, so the result is true; a non-numeric value makes
     * Long.parseLong throw NumberFormatException.
     */
    private static boolean isSignOnExpired() {
        long currentTime = System.currentTimeMillis();
        long storedTimeMillis = 0;
        String signOnStoredTime = Preferences.getString(SettingKey.SIGNON_EXPIRY_TAG);

        if(signOnStoredTime != null)
            storedTimeMillis = Long.parseLong(signOnStoredTime) + (1000 * 60 * 60 * 24);

        if(storedTimeMillis < currentTime) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing while a sign-on thread exists, without an engine, or without a device id. A
     * stored cookie that is unexpired and less than a day old is reused and onFinished runs at
     * once with the config read back from the database; otherwise a sign-on thread is started.
     */
    private void startSignOn()
    {
        if(signOnThread == null) {
            // Cleared so a cookie from the previous device is not kept; isSignOnCompleted below
            // may reload it from Preferences.
            ipepgCookie = null;
            if (appEngine != null) {
                selectedDevice = appEngine.selectedDevice;
                if (selectedDevice != null && !TextUtils.isEmpty(selectedDevice.getDeviceId())) {
                    String cookie = Preferences.getString(SettingKey.IPEPG_COOKIE);
                    if (cookie == null || EpgUtils.isExpired(EpgUtils.extractExpireTimeStamp(cookie)) || isSignOnExpired()) {
                        final String jsid = selectedDevice.getDeviceId();
                        // The providers group is passed as the country argument and the country
                        // code as the enable type.
                        final String country = selectedDevice.dbDevice.country.providersGroup;
                        final String enableType = selectedDevice.dbDevice.country.countryCode;
                        // isSignOnCompleted reloads ipepgCookie from Preferences because it was
                        // cleared above, so it is checked again here before a thread is started.
                        if (!isSignOnCompleted()|| isSignOnExpired()) {
                            // need to get sign on
                            signOnThread = new SignOnThread(this, jsid, country, enableType);
                            try {
                                signOnThread.start();
                            } catch (Error e) {
                                // a failed start leaves sign-on to the next trigger
                            }
                            catch (Exception e) {
                                // a failed start leaves sign-on to the next trigger
                            }
                        }
                    } else {
                        ipepgCookie = cookie;
                        // The config map saved by OilTableTask is read back so startRecommenders
                        // and the URL getters work without a new sign-on.
                        recommenderConfig = cutvService.epgDatabase.getOilUrls();
                        onFinished();
                    }
                }
            }
        }
    }

    /**
     * Each recommender is only reset when its started or isRefreshing flag is set; its handler is
     * unregistered from the bus and its credentials and device data are cleared, so calling this
     * twice in a row is harmless.
     */
    final void stopRecommenders()
    {
        RecommendationManager liveTv = liveTvRecommender;
        if (liveTv.started) {
            liveTv.activeProgram = null;
            EventBus.unregister(liveTv.handler, RecommendationManager.RECOMMENDATION_EVENTS);
            liveTv.tokenCache = null;
            liveTv.authToken = null;
            liveTv.recommenderUrl = null;
            liveTv.deviceIdentifier = null;
            liveTv.providersGroup = null;
            liveTv.enableType = null;
            // Zero means no fetch is recorded.
            liveTv.lastFetchTime = 0L;
            liveTv.started = false;
        }
        CutvManager cutvManager = todRecommender;
        if (cutvManager.started) {
            EventBus.unregister(cutvManager.handler, CutvManager.EVENTS_TO_OBSERVE);
            cutvManager.session = null;
            cutvManager.requestTag = null;
            cutvManager.authToken = null;
            cutvManager.cutvBaseUrl = null;
            cutvManager.deviceId = null;
            cutvManager.providersGroup = null;
            cutvManager.enableType = null;
            cutvManager.started = false;
        }
        VodDataLoader vodLoader = vodRecommender;
        if (vodLoader.isRefreshing) {
            EventBus.unregister(vodLoader.handler, VodDataLoader.authFailureEvents);
            vodLoader.config = null;
            vodLoader.gnToken = null;
            vodLoader.userToken = null;
            vodLoader.fallbackThumbnail = null;
            vodLoader.deviceId = null;
            vodLoader.providersGroup = null;
            vodLoader.countryCode = null;
            vodLoader.isRefreshing = false;
        }
    }

    /**
     * Recommenders are started only when recommender_data is non-empty, and each only when its
     * availability key is present (the value is not read) and it is not already running;
     * onFinished calls stopRecommenders first so a new session is applied. The rcid mapping is
     * requested afterwards in every case.
     */
    final void startRecommenders()
    {
        if(recommenderConfig != null)
        {
            // The lock is the config map itself, so onDataReceived replacing the field does not
            // wait for it.
            synchronized (recommenderConfig)
            {
                recommenderAuthToken = (String)recommenderConfig.get("recommender_authtoken");
                String recommenderData = (String)recommenderConfig.get("recommender_data");
                if(!TextUtils.isEmpty(recommenderData))
                {
                    if(recommenderConfig.containsKey("recommender_available_ontv"))
                    {
                        RecommendationManager liveTv = liveTvRecommender;
                        AppDevice device = selectedDevice;
                        String authToken = recommenderAuthToken;
                        if (!liveTv.started) {
                            liveTv.activeProgram = device;
                            // The cookie is copied at start time; a later session change reaches
                            // the recommender only through a stop and restart.
                            liveTv.tokenCache = liveTv.context.ipepgCookie;
                            EventBus.register(liveTv.handler, RecommendationManager.RECOMMENDATION_EVENTS);
                            liveTv.authToken = authToken;
                            liveTv.recommenderUrl = recommenderData;
                            Checks.checkNotNull(RecommendationManager.TAG, liveTv.tokenCache);
                            Checks.checkNotNull(RecommendationManager.TAG, liveTv.authToken);
                            Checks.checkNotNull(RecommendationManager.TAG, liveTv.recommenderUrl);
                            // The null checks above run before this line; formatJsid and the
                            // country lookups below need the device assigned first.
                            liveTv.deviceIdentifier = EpgUtils.formatJsid(liveTv.activeProgram);
                            liveTv.providersGroup = liveTv.activeProgram.dbDevice.country.providersGroup;
                            liveTv.enableType = liveTv.activeProgram.dbDevice.country.countryCode;
                            // An expired recommendation set is refreshed from the server;
                            // otherwise stored recommendations are loaded and the next refresh
                            // scheduled.
                            if (liveTv.isExpired()) {
                                liveTv.refreshRecommendations();
                            } else {
                                liveTv.loadRecommendations();
                                liveTv.scheduleRefresh();
                            }
                            liveTv.started = true;
                        }
                    }
                    if(recommenderConfig.containsKey("recommender_available_tod"))
                    {
                        CutvManager cutvManager = todRecommender;
                        AppDevice device = selectedDevice;
                        String authToken = recommenderAuthToken;
                        // The TOD recommender takes recommender_tod as its base URL and
                        // recommender_data as its data URL.
                        String tod = (String) recommenderConfig.get("recommender_tod");
                        if (!cutvManager.started) {
                            cutvManager.session = device;
                            cutvManager.requestTag = cutvManager.epgManager.ipepgCookie;
                            cutvManager.authToken = authToken;
                            cutvManager.cutvBaseUrl = tod;
                            cutvManager.recommenderDataUrl = recommenderData;
                            Checks.checkNotNull(CutvManager.TAG, cutvManager.requestTag);
                            Checks.checkNotNull(CutvManager.TAG, cutvManager.authToken);
                            Checks.checkNotNull(CutvManager.TAG, cutvManager.cutvBaseUrl);
                            cutvManager.deviceId = EpgUtils.formatJsid(cutvManager.session);
                            cutvManager.providersGroup = cutvManager.session.dbDevice.country.providersGroup;
                            cutvManager.enableType = cutvManager.session.dbDevice.country.countryCode;
                            EventBus.register(cutvManager.handler, CutvManager.EVENTS_TO_OBSERVE);
                            cutvManager.started = true;
                        }
                    }
                    if(recommenderConfig.containsKey("recommender_available_vod"))
                    {
                        VodDataLoader vodLoader = vodRecommender;
                        AppDevice device = selectedDevice;
                        String authToken = recommenderAuthToken;
                        // recommender_vodthumbnail may be absent, leaving the fallback thumbnail
                        // null; only the cookie and token are null-checked.
                        String vodFallbackThumbnail = (String)recommenderConfig.get("recommender_vodthumbnail");
                        if (!vodLoader.isRefreshing) {
                            vodLoader.config = device;
                            vodLoader.gnToken = vodLoader.epgManager.ipepgCookie;
                            vodLoader.userToken = authToken;
                            vodLoader.fallbackThumbnail = vodFallbackThumbnail;
                            vodLoader.baseUrl = recommenderData;
                            Checks.checkNotNull(VodDataLoader.LOG_TAG, vodLoader.gnToken);
                            Checks.checkNotNull(VodDataLoader.LOG_TAG, vodLoader.userToken);
                            vodLoader.deviceId = EpgUtils.formatJsid(vodLoader.config);
                            vodLoader.providersGroup = vodLoader.config.dbDevice.country.providersGroup;
                            vodLoader.countryCode = vodLoader.config.dbDevice.country.countryCode;
                            EventBus.register(vodLoader.handler, VodDataLoader.authFailureEvents);
                            // isRefreshing is set after the genre load is triggered and acts as
                            // this loader's started flag for stopRecommenders.
                            vodLoader.loadGenresIfEmpty();
                            vodLoader.isRefreshing = true;
                        }
                    }
                }
            }
        }
        requestRcidMappings();
    }

    /**
     * Needs both a config map and a cookie, otherwise nothing happens. When cachedStream is set
     * and a stored ETag and an unexpired stored expiry exist, the saved URLs and version are
     * restored and logos fetched without ETags, with no download.
     */
    private void requestRcidMappings()
    {
        String eTagTime = null;
        if(recommenderConfig != null )
        {
            if(ipepgCookie != null)
            {

                if(cachedStream != null) {
                    // Even when the stored expiry has passed, this stored ETag is sent with the
                    // download below.
                    eTagTime = Preferences.getString(SettingKey.RCID_ETAG);
                    String expTime = Preferences.getString(SettingKey.RCID_EXPIRY_TAG);
                    if (eTagTime != null && expTime != null && !EpgUtils.isExpiredHttpDate(expTime)) {
                        baseUrl = Preferences.getString(SettingKey.RCID_BASE_URL);
                        cdnEtagFileUrl = Preferences.getString(SettingKey.CDN_ETAG_FILE_URL);
                        baseThumbnailUrl = Preferences.getString(SettingKey.RCID_BASETHUMBNAIL_URL);
                        logosBaseUrl = Preferences.getString(SettingKey.BASE_LOGOS_URL);
                        fullUpdateVersion = Preferences.getInt(SettingKey.INT_RCID_FULL_UPDATE_VERSION);
                        EventBus.post(EventType.RCID_NOT_CHANGED);
                        rcidLoaded = true;
                        fetchLogosWithEtags(null);
                        return;
                    }
                }
                // A random value from DeviceUtils.randomNumber is used as the query string of the
                // rcid request.
                String ntpTime = DeviceUtils.randomNumber(100000);
                String uri = getIpepgDataUrl() + "all/rcid?" + ntpTime;
                services.enqueueDownload(Priority.HIGH, uri, HttpMethod.GET, eTagTime, ContentEncoding.NONE, ipepgCookie, 2, new RcidCallback(this), false);
            }
        }
    }
    /**
     * Fetches the logo ETag file; its callback leads to onLogoEtagsReceived, or onRefreshFailed
     * which fetches logos without ETags.
     */
    final void requestCdnEtags()
    {
        if (cdnEtagFileUrl != null)
        {
            String cdnEtagFile = cdnEtagFileUrl + "/etags.json";
            services.enqueueDownload(Priority.HIGH, cdnEtagFile, HttpMethod.GET, null, ContentEncoding.NONE, ipepgCookie, 2, new EpgRefreshCallback(this), false);
        }
    }

    /**
     * The pta_ipepg_data entry takes priority over ipepg_data; the result is null without a config
     * map or when both are missing.
     */
    public final String getIpepgDataUrl() {
        String url = null;
        if(recommenderConfig != null)
        {
            url = (String)recommenderConfig.get("pta_ipepg_data");
            if(url == null)
            {
                url = (String)recommenderConfig.get("ipepg_data");
            }
        }
        return url;
    }

    public final String getThumbnailUrl(int imageTypeId)
    {
        // Example: with base B and imageTypeId 3 the result is B followed by "3"; an empty or null
        // base gives null.
        return TextUtils.isEmpty(baseThumbnailUrl)? null: baseThumbnailUrl + imageTypeId;
    }

    public final String getImageUrl(String imageId)
    {
        return TextUtils.isEmpty(baseThumbnailUrl) || TextUtils.isEmpty(imageId) ? null : baseThumbnailUrl + imageId;
    }

    public final String getConfigValue(String key)
    {
        String value = null;
        if(recommenderConfig != null)
        {
            value = (String)recommenderConfig.get(key);
        }
        return value;
    }

    /**
     * When all files are parsed, the programs are read from the database with the channel marked
     * as loading; otherwise the next file is downloaded. A channel without rcid has no guide data
     * and is reported as removed.
     */
    public final void requestProgramInsertion(Channel2 channel) {
        if ( channel != null) {
            if (channel.getRcid() != null) {
                if(isDownloadComplete(channel)) {
                    CutvService service = this.cutvService;
                    Checks.checkNotNull(CutvService.TAG, this);
                    channel.setProgramsLoading(true);
                    service.epgDatabase.post(new FetchProgramsTask(service, channel, this));
                }
                else
                    downloadProgramData(channel);
            }  else {
                if(listener != null)
                    listener.onProgramRemoved(channel);
            }
        }
    }

    @Override
    public final void onChannelList(Channel2 channel, List programArray) {
        if(!programArray.isEmpty()) {
            if (listener != null)
                listener.onRecommendationsChanged(channel.getCcid(), programArray);
        }
        else {
            if (listener != null)
                listener.onProgramRemoved(channel);
        }
    }

    @Override
    public final void onProgramInfo(String ccid, ProgramInfo program) {
        // nothing to do once a program is stored
    }

    /**
     * Builds the EPG function for the selected device with this manager as callback and hands it
     * the ipepg data URL; with no device nothing happens.
     */
    public final void requestChannelMapping(String devId, String tag)
    {
        if(selectedDevice != null) {
            com.ixdario.philipstvapp.tvdata.ResultCallback channelsFetcher = DeviceFunctionFactory.createEpgFunction(selectedDevice, this);
            channelsFetcher.onResult(devId, tag, getIpepgDataUrl());
        }
    }

    @Override
    public final void onProgramsLoaded(String channelVersion,String channelType, String type, List chMap)
    {
        final TvDataManager dataManager = (TvDataManager) selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER);

        if( !chMap.isEmpty() && dataManager != null)
        {
            // the parser hands on (ETag, list version, list id); the mapping is set on the list of that id
            dataManager.setScidCcidMapping(channelVersion, type, channelType, chMap, logoEtagMap);
            // Only the first entry's scid is used for the mapping request below.
            String scid = ((ChannelEntry)chMap.get(0)).scid;
            RecommendationManager liveTv = liveTvRecommender;
            liveTv.lastFetchTime = 0L;
            liveTv.recommendedPrograms.clear();
            liveTv.recommendedLists.clear();
            if (liveTv.fetchTask != null) {
                DownloadManager downloadManager = liveTv.dataManager;
                DownloadRunnable request = liveTv.fetchTask;
                // A fetch still in activeTasks is removed and its Future cancelled with
                // interruption; one no longer listed counts as not cancelled. The request's
                // listener is told either way before the task is dropped.
                boolean cancelled = downloadManager.activeTasks.get(request) != null
                        ? ((Future) downloadManager.activeTasks.remove(request)).cancel(true) : false;
                DownloadRunnable.getListener(request).onFinished(cancelled);
                liveTv.fetchTask = null;
            }
            liveTv.loadRecommendations();
            liveTv.scheduleRefresh();

            // For devices with API version below 5, and only when the mapped list is the list of
            // the current channel type, the SCID-to-CCID mapping is also fetched from the ipepg_ui
            // host.
            if(selectedDevice.dbDevice.apiVersion < 5 && dataManager.getChannelId(dataManager.channelManager.getCurrentChannelType()).equals(type))
            {
                if (recommenderConfig != null && ipepgCookie != null) {
                    String logoUrl = (String) recommenderConfig.get("ipepg_ui") + "interfaces/GetSCIDToCCIDMapping.ashx?scid=" + scid;
                    services.enqueueDownload(Priority.HIGH, logoUrl, HttpMethod.GET, null, ContentEncoding.NONE, ipepgCookie, 2, new EpgLogoCallback(this), false);
                }
            }

        }
    }

    /**
     * Without a config map or a cookie no request is made and, if asked for, the listener gets
     * null at once; listener must then be non-null. Otherwise the program info download result is
     * passed to the callback with imageUrl and the flag.
     */
    public final void requestProgramInfo(String receivedPid, String imageUrl, boolean isFavoriteNotificationRequired) {

        if(recommenderConfig == null) {
            if(isFavoriteNotificationRequired)
                listener.onSectionChanged((ProgramInfo)null);
        } else if(ipepgCookie == null) {
            if(isFavoriteNotificationRequired)
                listener.onSectionChanged((ProgramInfo)null);
        } else {

            String uri = (String)recommenderConfig.get("ipepg_ui")+"interfaces/getprograminfo.ashx?programId="+receivedPid;
            services.enqueueDownload(Priority.HIGH, uri, HttpMethod.GET, null, ContentEncoding.NONE, ipepgCookie, 2, new EpgDataCallback(this, imageUrl,isFavoriteNotificationRequired), false);

        }
    }

    @Override
    public final void onChannelsLoaded(List updatedPrograms) {

        Iterator itr = updatedPrograms.iterator();
        com.ixdario.philipstvapp.epg.Recording tempProgram;
        while (itr.hasNext()) {
            tempProgram = (com.ixdario.philipstvapp.epg.Recording)itr.next();
            Iterator it = reminderPrograms.iterator();
            ProgramInfo reminderProgram;
            while (it.hasNext()) {
                reminderProgram = (ProgramInfo)it.next();
                if (tempProgram.programId == reminderProgram.programId) {
                    tempProgram.hasReminder = true;
                    break;
                }
            }
        }

        if(selectedDevice != null) {
           ((TvDataManager)selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER)).markRecordingsScheduled(updatedPrograms);
        }

        if(updateListener != null)
            updateListener.onDone();
    }

    /**
     * Replaces the config map even with null. A non-null map is saved through OilTableTask, which
     * is what startSignOn reads back with getOilUrls, and OIL_LIST_UPDATED is posted with false.
     */
    @Override
    public final void onDataReceived(Map recData) {
        this.recommenderConfig = recData;
        if(recommenderConfig != null)
        {
            CutvService service = this.cutvService;
            Map config = this.recommenderConfig;
            service.epgDatabase.post(new OilTableTask(service, config));
            EventBus.post(EventType.OIL_LIST_UPDATED, Boolean.valueOf(false));
        }
    }

    /**
     * Returns the cached overview only when the channel is fully parsed; otherwise starts the next
     * download and returns null. A channel with no rcid also gives null and starts nothing.
     */
    public final List getProgramList(Channel2 channel) {
        if (channel.getRcid() != null) {
            if(isDownloadComplete(channel))
            return programCache.getProgramOverview(channel, this);
            else
                downloadProgramData(channel);
        }
        return null;
    }

    /**
     * onRefresh runs first, so cancelling also signs out, clears the stored session and posts
     * EPG_SIGNED_OUT. The thread is then flagged through running and interrupted, and the
     * reference dropped so startSignOn can create a new one.
     */
    public final void cancelSignOn() {
        onRefresh();
        if(signOnThread != null){
            signOnThread.running = true;
            signOnThread.interrupt();
            signOnThread = null;
        }
    }

    @Override
    public final void onError(String errorMessage) {
        ipepgCookie = errorMessage;
    }

    @Override
    public final void onProgramInfoChanged(String ccid, ProgramInfo program) {
        // a failed insertion is not retried
    }

    @Override
    public final void onList(List reminderProgramList)
    {
        if (reminderProgramList == null || reminderProgramList.isEmpty()) {
            return;
        }
        reminderPrograms = reminderProgramList;
    }

    /**
     * Returns 0 when a download was queued; -1 while downloading or before baseUrl is known, -2
     * without rcid, -3 when more files are parsed than the version, -4 when complete, -5 without a
     * cookie or when the download manager returns no request. The listener hears of the channel
     * before its downloading flag is set.
     */
    public final int downloadProgramData(Channel2 channel) {
        if(channel.isDownloading()) {
            return -1;
        }
        if (baseUrl == null) {
            return -1;
        }
        if (channel.getRcid() == null) {
            return -2;
        }
        int incrementalVer = channel.getIncrementalVersion();
        int parsedCount = channel.getParsedCount();
        if (parsedCount > incrementalVer) {
            return -3;
        }

        if (parsedCount == incrementalVer) {
            return -4;
        }

        String cookie = ipepgCookie;
        if (cookie == null) {
            return -5;
        }
        if(listener != null)
            listener.onProgramAdded(channel);
        channel.setDownloading(true);
        String uri;
        int fileIndex;
        // Full mode asks for the file of the current version, e.g. rcid abc at version 7 gives
        // abc_full_0007.json; incremental mode asks for the next unparsed one, e.g. parsed count 6
        // gives abc_0007.json.
        if (!DebugFlags.isDownloadIncrementalProgramData()) {
            fileIndex = channel.getIncrementalVersion();
            String fileSuffix = String.format(Locale.ENGLISH, "_full_%04d.json", Integer.valueOf(fileIndex));
            uri = baseUrl + "/" + channel.getRcid() + fileSuffix;
        }else {
            fileIndex = channel.getParsedCount() + 1;
            String fileSuffix = String.format(Locale.ENGLISH, "_%04d.json", Integer.valueOf(fileIndex));
            uri = baseUrl + "/" + channel.getRcid() + fileSuffix;
        }
        DownloadRunnable request = services.enqueueDownload(Priority.HIGH, uri, HttpMethod.GET, null, ContentEncoding.NONE, cookie, 0, new ProgramDataCallback(this, channel, fileIndex), false);
        return request == null ? -5 : 0;
    }
    /**
     * Full sign-out: stops the recommenders, empties both caches, clears the session, config and
     * retry count, and resets the stored cookie, token and feature flags. The sign-on thread,
     * device and handler are left as they are.
     */
    @Override
    public final void onRefresh() {
        stopRecommenders();
        channelStore.clearCache();
        programCache.clearCache();
        ipepgCookie = null;
        recommenderConfig = null;
        signOnRetryCount = 0;
        Preferences.putString(SettingKey.IPEPG_COOKIE, null);
        Preferences.putString(SettingKey.SIGNON_COUNTRY, null);
        Preferences.putString(SettingKey.GN_TOKEN, null);
        Preferences.putString(SettingKey.GN_TOKEN_VALIDITY, null);
        Preferences.putString(SettingKey.GN_TOKEN_VALIDITY, null);
        Preferences.putBoolean(SettingKey.BOOL_TOU_ACCEPTED, false);
        Preferences.putBoolean(SettingKey.BOOL_PERSONAL_RECOMMENDATION, false);
        Preferences.putBoolean(SettingKey.BOOL_PARENTAL_CONTROL_LOCK, false);
        Preferences.putBoolean(SettingKey.BOOL_NOWONTV_SUPPORTED, false);
        Preferences.putBoolean(SettingKey.BOOL_VOD_SUPPORTED, false);
        Preferences.putBoolean(SettingKey.BOOL_CUTV_SUPPORTED, false);
        Preferences.putBoolean(SettingKey.BOOL_IPEPG_SUPPORTED, false);
        EventBus.post(EventType.EPG_SIGNED_OUT);
    }

    @Override
    public final void onChannelAdded(Channel2 paramChannel)
    {
        paramChannel.setDownloading(false);
        // When complete, the overview cached for this ccid is dropped under the cache's lock and
        // reloaded, but only when updateListener is set; the database load via
        // requestProgramInsertion happens in any case.
        if(isDownloadComplete(paramChannel)) {
            EventBus.post(EventType.PROGRAM_DATA_FETCHED, paramChannel);
            requestProgramInsertion(paramChannel);
            if(updateListener != null) {
                ProgramOverviewCache cache = programCache;
                String ccid = paramChannel.getCcid();
                if (ccid != null) {
                    synchronized (cache.cache) {
                        cache.cache.remove(ccid);
                    }
                }
                cache.loadProgramOverview(paramChannel, this);
            }
        } else{
            // Otherwise the next file is requested, so downloading repeats until the parsed count
            // reaches the version or the download is cancelled, in which case failure is posted.
            if(!paramChannel.isDownloadCancelled()) {
                downloadProgramData(paramChannel);
            } else {
                EventBus.post(EventType.PROGRAM_DATA_FETCHED_FAILED, paramChannel);
            }
        }
    }

    // the selected TV changed: drop the old sign-on and load the guide for the new TV
    public final void loadChannelGuide() {
        cancelSignOn();
        startSignOn();
    }

    /**
     * Has a side effect: a null or empty cookie field is refilled from Preferences. Completed
     * means a cookie exists and the expiry time stamp inside it has not passed.
     */
    public final boolean isSignOnCompleted()
    {
        if((ipepgCookie == null) || ipepgCookie.isEmpty())
            ipepgCookie = Preferences.getString(SettingKey.IPEPG_COOKIE);

        boolean isCompleted = ipepgCookie != null && !EpgUtils.isExpired(EpgUtils.extractExpireTimeStamp(ipepgCookie));
        return isCompleted;
    }

    @Override
    public final com.ixdario.philipstvapp.services.ServiceType getServiceType() {
        return com.ixdario.philipstvapp.services.ServiceType.EPG_DATA_MANAGER;
    }

    @Override
    public final void onChannelChanged(Channel2 paramChannel) {
        EventBus.post(EventType.PROGRAM_DATA_FETCHED_FAILED, paramChannel);
        if( paramChannel != null)
            paramChannel.setDownloading(false);
        if(listener != null)
            listener.onProgramRemoved(paramChannel);
    }

    @Override
    public final void onChannelRemoved(Channel2 channel) {
        listener.onProgramRemoved(channel);
    }

    @Override
    public final boolean isRunning() {
        return handler != null;
    }

    @Override
    public final void onChannelError(Channel2 channel) {
        listener.onProgramRemoved(channel);
    }

    @Override
    public final boolean supportsRestart() {
        return false;
    }

    /**
     * Same rule as getProgramList: the stored program is returned only when fully parsed;
     * otherwise the next download starts and null is returned.
     */
    public final ProgramInfo getProgram(Channel2 channel)
    {
        ProgramInfo program = null;
        if ((channel != null) && (channel.getRcid() != null)) {
            if(isDownloadComplete(channel))
                program = channelStore.getProgram(channel);
            else
                downloadProgramData(channel);
        }
        return program;
    }

    @Override
    public final void start() {
        handler = new Handler(this);
        EventBus.register(handler, messageIds);
        if (appEngine != null) {
            selectedDevice = appEngine.selectedDevice;
            startSignOn();
            RecommendationManager.initialize();
            CutvManager.doNothing();
            VodDataLoader.noop();
            appEngine.onServiceStarted(this);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        EventType event = EventType.fromValue(message.what);
        switch(event){
            case BM_FOREGROUND:
                String signOnCountryCode = Preferences.getString(SettingKey.SIGNON_COUNTRY);
                Country defaultCountry = Country.DEFAULT;
                // A missing or empty stored sign-on country falls back to Country.DEFAULT.
                Country signOnCountry = signOnCountryCode != null && !TextUtils.isEmpty(signOnCountryCode)
                        ? Country.fromCode(signOnCountryCode) : defaultCountry;
                // Only a completed, unexpired sign-on for the same country as the selected device
                // skips sign-on and just refreshes the rcid mapping; otherwise sign-on starts
                // again. The list fetch below runs in both cases.
                if (isSignOnCompleted() && selectedDevice != null
                        && signOnCountry.compareTo(selectedDevice.dbDevice.country) == 0 && !isSignOnExpired()) {
                    requestRcidMappings();
                }
                else
                    startSignOn();
                cutvService.fetchList(this);
                return true;
            case AE_TV_SELECTION_CHANGE:
                // A new TV invalidates the old TV's reminders: their alarms are cancelled, the
                // lists emptied and the reminder table cleared, then cached CUTV, VOD and
                // now-on-TV data are cleared on the database queue.
                if (reminderPrograms != null) {
                    int len = reminderPrograms.size();
                    for (int i = 0; i < len; i++) {
                        DeviceUtils.cancelReminder(((ProgramInfo) (reminderPrograms.get(i))).programId);
                    }
                    reminderPrograms.clear();
                    pendingRemovals.clear();
                    RecordingDatabase recordingDatabase = cutvService.recordingDatabase;
                    try {
                        recordingDatabase.database.delete("reminder_program_table", null, null);
                    } catch (SQLException e) {
                        // stale reminders are left in place if the table cannot be cleared
                    }
                }
                if (todRecommender != null) {
                    CutvService service = todRecommender.cutvService;
                    service.cutvVodDatabase.post(new CutvDataClearTask(service));
                }
                if (vodRecommender != null && vodRecommender.vodService != null) {
                    CutvService service = vodRecommender.vodService;
                    service.cutvVodDatabase.post(new VodDataClearTask(service));
                }
                if(liveTvRecommender != null && liveTvRecommender.serviceEngine !=null) {
                    CutvService service = liveTvRecommender.serviceEngine;
                    service.cutvVodDatabase.post(new NowOnTvClearTask(service));
                }

                // Signs out and posts INIT_SIGNON so the INIT_SIGNON case starts sign-on for the
                // newly selected device.
                cancelSignOn();
                EventBus.post(EventType.INIT_SIGNON);
                break;
            case INIT_SIGNON:
                // Like BM_FOREGROUND but without the country comparison.
                if(isSignOnCompleted() && !isSignOnExpired()) {
                    requestRcidMappings();
                }
                else
                    startSignOn();
                return true;

            case BM_BACKGROUND:
                // pendingRemovals is applied here but not cleared, so the same entries are removed
                // again on later saves.
                reminderPrograms.removeAll(pendingRemovals);
                CutvService service = cutvService;
                List reminders = reminderPrograms;
                service.recordingDatabase.post(new SaveReminderProgramsTask(service, reminders));
                break;
            case TS_PLAY_URL_UPDATED:
                Object object = message.obj;
                if(object instanceof Recording)
                {
                    Recording scidc = (Recording)object;
                    List programList = new ArrayList();
                    programList.add(scidc);
                    cutvService.refreshRecordings(programList, null);
                }
                break;
            case GN_AUTH_TOKEN_UPDATED:
                // the new token is dropped and asked for again when it expires, not at once (that asked without end)
                handler.removeMessages(EventType.EXPIRED_GRACENOTE_TOKEN_MESSAGE_ID.ordinal());
                // Delay is the token's validity time minus now, clamped at zero; e.g. a token
                // valid for one more hour fires in 3600000 ms, an expired one at once.
                handler.sendEmptyMessageDelayed(EventType.EXPIRED_GRACENOTE_TOKEN_MESSAGE_ID.ordinal(), Math.max(0L,
                        AppUtils.parseDate(Preferences.getString(SettingKey.GN_TOKEN_VALIDITY), "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis()));
                break;
            case EXPIRED_GRACENOTE_TOKEN_MESSAGE_ID:
                // Clearing the stored token makes getGnAuthToken download a new one instead of
                // returning the old one.
                Preferences.putString(SettingKey.GN_TOKEN, null);
                Preferences.putString(SettingKey.GN_TOKEN_VALIDITY, null);
                getGnAuthToken();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void stop() {
        EventBus.unregister(handler, messageIds);
        handler.removeCallbacksAndMessages(null);
        programCache.clearCache();
        stopRecommenders();
        liveTvRecommender.handler = null;
        todRecommender.handler = null;
        vodRecommender.handler = null;
        ipepgCookie = null;
        recommenderConfig = null;
        signOnRetryCount = 0;
        handler = null;
        selectedDevice = null;
        appEngine.onServiceStopped(this);
    }


    @Override
    public final void onResume() {

    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void rescan() {
    }

    /**
     * The EPG source comes from the device record, or else from the label in the device settings;
     * true for IP or One sources, and the EpgMode helpers get null when neither is present.
     */
    public final boolean isEpgNotBroadcast() {
        EpgMode epgSource=null;
        if(selectedDevice != null){
            if(selectedDevice.dbDevice != null){
                epgSource = selectedDevice.dbDevice.epgSource;
            }
            if(epgSource == null && selectedDevice.settings != null){
                epgSource = EpgMode.fromLabel(selectedDevice.settings.serialNumber);
            }
        }
        return EpgMode.isIp(epgSource)|| EpgMode.isOne(epgSource);
    }

    /**
     * Same source lookup as isEpgNotBroadcast; true only for a broadcast source.
     */
    public final boolean isEpgSourceSupported() {
        EpgMode epgSource=null;
        if(selectedDevice != null){
            if(selectedDevice.dbDevice != null){
                epgSource = selectedDevice.dbDevice.epgSource;
            }
            if(epgSource == null && selectedDevice.settings != null){
                epgSource = EpgMode.fromLabel(selectedDevice.settings.serialNumber);
            }
        }
        return EpgMode.isBroadcast(epgSource);
    }

    @Override
    public final void onDone() {

    }

    @Override
    public final void onCancelled() {
        EventBus.post(EventType.EPG_SIGN_ON_FAILED, selectedDevice);
        if(signOnRetryCount <5) {
            EventBus.postDelayed(EventType.INIT_SIGNON);
            signOnRetryCount++;
        }
        signOnThread = null;
    }

    @Override
    public final void onFinished() {
        EventBus.post(EventType.EPG_SIGN_ON_COMPLETED);
        signOnThread = null;
        signOnRetryCount = 0;
        if(ipepgCookie != null)
        {
            boolean agreedToTou;
            // Devices with cookie-based terms of use take acceptance from the cookie and copy it
            // to the three flags; others request a permissions check from the sign-on server
            // without sending the cookie.
            if (DeviceFunctionFactory.supportsCookieTou(selectedDevice))
            {
                agreedToTou =  EpgUtils.hasTcAccepted(ipepgCookie);
                Preferences.putBoolean(SettingKey.BOOL_TOU_ACCEPTED, agreedToTou);
                Preferences.putBoolean(SettingKey.BOOL_PERSONAL_RECOMMENDATION, agreedToTou);
                Preferences.putBoolean(SettingKey.BOOL_PARENTAL_CONTROL_LOCK, agreedToTou);
                EventBus.post(EventType.TOU_STATUS_UPDATED);
            }
            else {
                    String sasSignOnUrl = Preferences.getString(SettingKey.SAS_SIGN_ON_URL);
                    // the sign-on server's own address (scheme and host): what ".com/" ends for its own hosts
                    int extractedSasIndex = sasSignOnUrl.indexOf('/', sasSignOnUrl.indexOf("//") + 2);
                    String baseDomain = sasSignOnUrl.substring(0, extractedSasIndex);

                    if (selectedDevice != null) {
                        String sasUrl;
                        String jsid = selectedDevice.getDeviceId();
                        String baseUrl = baseDomain + "/api/permissions/" + jsid;
                        String ntp = DeviceUtils.randomNumber(100000);
                        sasUrl = baseUrl + "?" + ntp;
                        services.enqueueDownload(Priority.HIGH, sasUrl, HttpMethod.GET, null, ContentEncoding.NONE, null, 2, new SasResponseCallback(this), false);
                    }
                }
        }
        // Recommenders are stopped before starting because startRecommenders skips any that are
        // already running, and a restart picks up the new cookie and config.
        getGnAuthToken();
        stopRecommenders();
        startRecommenders();
        if(isEpgNotBroadcast()) {
            // The result is unused; the call only refills a null or empty cookie from Preferences.
            isSignOnCompleted();
        }
    }

    /**
     * Returns a stored, unexpired token at once. Otherwise it queues one token download and
     * returns null; the new token is stored later by onGnAuthTokenReceived. Null is also returned
     * while a request is pending or without device or cookie.
     */
    public final String getGnAuthToken()
    {
        String gnToken = null;
        if(gnTokenRequest == null && selectedDevice != null && ipepgCookie != null ) {
            if (recommenderAuthToken == null) {
                // recommenderConfig is read without a null check here. Without a token base URL no
                // request can be built, so the session is reset and sign-on started again.
                recommenderAuthToken = (String) recommenderConfig.get("recommender_authtoken");
                if (recommenderAuthToken == null) {
                    cancelSignOn();
                    EventBus.post(EventType.INIT_SIGNON);
                    return gnToken;
                }
            }
            final String deviceIdentifier = EpgUtils.formatJsid(selectedDevice);
            final String providersGroup = selectedDevice.dbDevice.country.providersGroup;

            String storedToken = Preferences.getString(SettingKey.GN_TOKEN);
            String gnTokenValidity = Preferences.getString(SettingKey.GN_TOKEN_VALIDITY);
            if (!TextUtils.isEmpty(storedToken) && !TextUtils.isEmpty(gnTokenValidity) && !EpgUtils.isExpired(gnTokenValidity)) {
                gnToken = storedToken;
            } else {
                String base = recommenderAuthToken;
                String ntp = DeviceUtils.randomNumber(100000);
                // The random value is sent as the hash parameter; the device id and providers
                // group identify the device to the token service.
                String url = base + "GetGNTokens.ashx?mandevid=" + deviceIdentifier + "&&providersgroup=" + providersGroup + "&hash=" + ntp;
                gnTokenRequest = services.enqueueDownload(Priority.HIGH, url, HttpMethod.GET, null, ContentEncoding.NONE, ipepgCookie, 0, new AuthTokenCallback(this), false);
            }
        }
        return gnToken;
    }
}
