/*
 * Keeps a list of recommended now-on-TV programs for the selected TV and refreshes it from a
 * remote recommender service. refreshRecommendations turns channel-set strings into one CsvPager
 * each, fills the request parameters through resolveToken, and starts one request chain per pager;
 * RecommendationResponseHandler feeds each parsed batch into onRecommendationsReceived, which
 * attaches channels, prunes programs past their midpoint and sorts. One Handler drives the timing:
 * message 1000 is the periodic refresh-or-prune tick, 1001 resubmits a delayed retry request, and
 * codes below 1000 are read as EventType values. loadRecommendations and onListResult let a
 * complete list arrive from the database side.
 */
package com.ixdario.philipstvapp.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvProgramsLoadTask;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.DownloadManager;
import com.ixdario.philipstvapp.services.DownloadRunnable;
import com.ixdario.philipstvapp.services.ListListener;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RecommendationManager
  implements Handler.Callback, ListListener
{
  static final String TAG = RecommendationManager.class.getSimpleName();

  final DownloadManager dataManager;
  final CutvService serviceEngine;
  final EpgManager context;
  private final HashMap channelInfoMap = new HashMap(); // scid -> channel

  /**
   * Replaced wholesale by onListResult and appended to by attachChannelInfo; every element is read
   * as a Broadcast.
   */
  public List recommendedPrograms = new ArrayList();
  /**
   * One CsvPager per channel-set string, rebuilt by buildRecommendedLists; refreshRecommendations
   * rebuilds it only when it is empty.
   */
  List recommendedLists = new ArrayList();
  Handler handler;
  /**
   * Uptime in ms of the last result. Starting at 0 means the first 1000 tick after 30 minutes of
   * uptime triggers a full refetch.
   */
  long lastFetchTime = 0;
  /**
   * The device whose identifier, providers group and nettvVersion are cached below; resolveToken
   * clears those caches when the selection changes.
   */
  AppDevice activeProgram;
  DownloadRunnable fetchTask;
  boolean fetching = false;
  String deviceId;
  String deviceIdentifier;
  String nettvVersion;
  String tokenCache;
  String providersGroup;
  String recommenderUrl;
  String authToken;
  String enableType;
  boolean started = false;
  /**
   * Of these, handleMessage acts only on GN_AUTH_TOKEN_FAILED; AE_TV_SELECTION_CHANGE reaches the
   * default branch.
   */
  static final EventType[] RECOMMENDATION_EVENTS = new EventType[] {
    EventType.AE_TV_SELECTION_CHANGE,
    EventType.GN_AUTH_TOKEN_FAILED,
    EventType.INVALID_CHANNEL_SET_MESSAGE_ID
   };

  public RecommendationManager(EpgManager pContext, DownloadManager downloadManager) {
    // Handler(Callback) binds to the constructing thread's looper, so every 1000 and 1001 message
    // is handled on that thread.
    handler = new Handler(this);
    context = pContext;
    dataManager = downloadManager;
    serviceEngine = AppEngine.getInstance().mainManager;
  }

  /**
   * Returns the token to use, falling back to the stored GN_TOKEN preference and then to the EPG
   * manager's token when the given one is null or empty. As a side effect it refreshes the cached
   * query parameters for the selected device.
   */
  String resolveToken(String token)
  {
    if (token == null || token.isEmpty()) {
      token = Preferences.getString(SettingKey.GN_TOKEN);
      if (token == null || token.isEmpty()) {
        token = this.context.getGnAuthToken();
      }
    }
    AppDevice currentDevice = AppEngine.getInstance().selectedDevice;
    // A null activeProgram or a different non-null selection clears the three per-device values so
    // they are recomputed below; if the selection becomes null, the previous device is kept.
    if (this.activeProgram == null || (currentDevice != null && currentDevice != this.activeProgram)) {
      this.activeProgram = currentDevice;
      this.deviceIdentifier = null;
      this.providersGroup = null;
      this.nettvVersion = null;
    }
    if (this.deviceIdentifier == null) {
      this.deviceIdentifier = EpgUtils.formatJsid(this.activeProgram); 
    }
    // providersGroup stays null when the device, its dbDevice or its country is absent, and string
    // concatenation then puts the text null into the URL.
    if ((this.providersGroup == null) && (this.activeProgram != null) && (this.activeProgram.dbDevice != null) && 
      (this.activeProgram.dbDevice.country != null)) {
    	
      this.providersGroup = this.activeProgram.dbDevice.country.providersGroup;
    }
   
    if ((this.nettvVersion == null) && (this.activeProgram != null) && (this.activeProgram.dbDevice != null)) {
     
      if (this.activeProgram.dbDevice != null) {
        this.nettvVersion = this.activeProgram.dbDevice.nettvVersion;
      }
      
    }
    // The base URL is read from the "recommender_data" config value once and reused until it is
    // empty again.
    if ((this.recommenderUrl == null) || (this.recommenderUrl.isEmpty())) {
      this.recommenderUrl = 
        this.context.getConfigValue("recommender_data");
    }
    return token;
  }

  public static void initialize() {
  }

  /**
   * Builds one GET request to getuserrecommendations and submits it. The response goes to a
   * RecommendationResponseHandler bound to this pager and this request, so a retry can resubmit
   * the same object.
   */
  final void fetchRecommendations(CsvPager pager, String token) {
	  new StringBuilder("downloading Recommendations Url: ").append(pager.text);
    String url;
    // While the pager has more pages, each request asks for linear programs in the -15 to +15
    // range for the channels from pager.nextPage(). Otherwise the whole pager.text is sent with
    // the +15 to +45 range. The random hash makes each URL differ.
    if (pager.hasMore)
    	url = this.recommenderUrl + "getuserrecommendations?usertoken=" + token + "&deviceid=" + this.deviceIdentifier + "&nettvversion=" + this.nettvVersion + "&providersgroup=" + this.providersGroup + "&numbervod=0&numbernonlinear=0&numberlinear=9&linearrangestart=-15&linearrangestop=+15&channelset=" + pager.nextPage() + "&hash=" + DeviceUtils.randomInt(1000000) + "&format=json";
    else {
    	url = this.recommenderUrl + "getuserrecommendations?usertoken=" + token + "&deviceid=" + this.deviceIdentifier + "&nettvversion=" + this.nettvVersion + "&providersgroup=" + this.providersGroup + "&numbervod=0&numbernonlinear=0&numberlinear=9&linearrangestart=+15&linearrangestop=+45&channelset=" + pager.text + "&hash=" + DeviceUtils.randomInt(1000000) + "&format=json";
    	new StringBuilder("fetching for Next Programs: ").append(url).append(" recListStr: ").append(pager.text);
    }
    final DownloadRunnable request = new DownloadRunnable(this.dataManager, 
      Priority.HIGH, url, HttpMethod.GET, null, null, ContentEncoding.NONE, this.tokenCache, 2, null, false);

    request.listener = new RecommendationResponseHandler(this, pager, request);
    
    if (this.fetchTask != null) {
      EventBus.post(EventType.DOWLOADING_RECOMMENDATIONS);
    }
    request.submit();
  }

  /**
   * A null batch skips merging, but pruning, sorting, stamping lastFetchTime and posting
   * NEW_RECOMMENDATION_FETCHED still happen.
   */
  final void onRecommendationsReceived(List recommendations)
  {
	if(recommendations != null){
    	new StringBuilder("ONTV updateRecommendedProgramsInfo:recommendations received,recProgArray:")
        .append(recommendations)
        .append(",size:").append(recommendations.size());
    	attachChannelInfo(recommendations);
	}

    removeStalePrograms();
    EpgUtils.sortList(this.recommendedPrograms);
    this.lastFetchTime = SystemClock.uptimeMillis();
    EventBus.post(EventType.NEW_RECOMMENDATION_FETCHED);
  }

  /**
   * Adds incoming Broadcasts whose scid maps to a Channel2 in channelInfoMap, the map handed to
   * EpgUtils.collectRecommendedList. Entries already present by equals are skipped, and at most 9
   * are added per call: with 12 new matches, only the first 9 in list order are added.
   */
  private void attachChannelInfo(List programs)
  {
	final Iterator it = programs.iterator();
	int addedProgramCount = 0;
	final int maxCount = 9;
	while (it.hasNext()) {
		final Broadcast recommendedProgram = (Broadcast) it.next();
		final String scId = recommendedProgram.scid;
		if(scId != null){
			final Channel2 chItem = (Channel2) this.channelInfoMap.get(scId);

				new StringBuilder("ONTV updateRecommendedProgramsChannelInfo chItem :").append(chItem).append(",recommendedProgram").append(recommendedProgram);
				if (chItem != null) {
					// The channel is attached even when the program then proves to be a duplicate.
					recommendedProgram.program = chItem;
	
					if (!(this.recommendedPrograms.contains(recommendedProgram))) {
						new StringBuilder("added recProgram: ").append(recommendedProgram.seriesId).append(" the size now: ").append(this.recommendedPrograms.size());
						this.recommendedPrograms.add(recommendedProgram);
						++addedProgramCount;
						if(addedProgramCount >= maxCount) {
							break;
						}
					} else {
						new StringBuilder("GnRecommendationParse data already present for:").append(recommendedProgram.clid);
					}
				} else {
					new StringBuilder("ONTV updateRecommendedProgramsInfo chItem for scid not found:")
					.append(recommendedProgram.clid);
				}
		}
		else{
			new StringBuilder("ONTV updateRecommendedProgramsInfo scid is null:")
			.append(recommendedProgram.clid);

		}
	}
  }

  /**
   * Replaces any pending tick with one 10 seconds out. That tick refetches only if more than 30
   * minutes have passed since lastFetchTime; otherwise it just prunes.
   */
  final void onFetchError()
  {
    EventBus.post(EventType.RECOMMENDATION_FETCH_ERROR);
    if (this.handler != null) {
      this.handler.removeMessages(1000);
      this.handler.sendEmptyMessageDelayed(1000, 10000L);
    }

    removeStalePrograms();
  }

  // drops programs that have ended or are more than half over
  private void removeStalePrograms()
  {
    long now = System.currentTimeMillis();
    Iterator it = this.recommendedPrograms.iterator();
    while (it.hasNext()) {
      Broadcast program = (Broadcast)it.next();
      if (program != null) {
        long duration = program.endMs - program.startMs;
        long progress = now - program.startMs;
        // Programs with zero or negative length are never removed. Example: start 0, end 3,600,000
        // ms, now 1,860,000 ms gives about 0.52, so the program is dropped; at 1,700,000 ms (about
        // 0.47) it stays.
        if ((duration > 0L) && ((now > program.endMs) || ((double) progress / duration > 0.5D))) {
        	  new StringBuilder("removeStaleRecommendation ").
        	  	append("CLID:").append(program.clid).
        	  	append(",CurrentTime:").append(now).
        	  	append(",StartTimeinMs:").append(program.startMs).
        	  	append(",EndTimeinMs:").append(program.endMs);
          // Removing through the iterator avoids ConcurrentModificationException during the scan.
          it.remove();
        }
      }
    }
  }

  /**
   * Because result becomes recommendedPrograms itself, attachChannelInfo sets channels but finds
   * every entry already present and adds nothing. Pruning and sorting then act on that list.
   */
  @Override
  public final void onListResult(List result) {
	this.recommendedPrograms = result;
    this.lastFetchTime = SystemClock.uptimeMillis();
    buildRecommendedLists();
    onRecommendationsReceived(result);
    scheduleRefresh();
  }

  /**
   * Rebuilds the pagers only when a device is selected and exposes TV_DATA_MANAGER; otherwise the
   * old pagers stay. Each string from collectRecommendedList becomes one CsvPager, and so one
   * request chain per refresh.
   */
  final void buildRecommendedLists() {
    if (this.activeProgram != null) {
      TvDataManager tvData = (TvDataManager)this.activeProgram.getCapability(ServiceType.TV_DATA_MANAGER);
      if (tvData != null) {
        List updatedList = EpgUtils.collectRecommendedList(tvData, this.channelInfoMap);

        this.recommendedLists.clear();
        new StringBuilder("updateRecommendedList()==> recommendedList size: ").append(Integer.valueOf(updatedList.size()));
        Iterator it = updatedList.iterator();
        while (it.hasNext()){
          String s = (String)it.next();
          this.recommendedLists.add(new CsvPager(s));
        }
        new StringBuilder("request for number of lists: ").append(this.recommendedLists.size());
      }
    }
  }

  /**
   * Does nothing when there is no EPG manager, or when it reports neither isEpgNotBroadcast nor
   * isEpgSourceSupported. A null token from getGnAuthToken takes the error path; otherwise every
   * pager gets its first request and the next tick is armed.
   */
  public final void refreshRecommendations() {
    if ((this.context == null) || (
      (!(this.context.isEpgNotBroadcast())) && 
      (!(this.context.isEpgSourceSupported())))) {
      return;
    }
    String token;
    if ((this.recommendedLists == null) || (this.recommendedLists.isEmpty())) {
      buildRecommendedLists();
    }
    if ((token = this.context.getGnAuthToken()) != null) {
      token = resolveToken(token);
      // resolveToken must run before the loop, because it fills deviceIdentifier, nettvVersion,
      // providersGroup and recommenderUrl for the URLs.
      for (CsvPager pager : (List<CsvPager>) this.recommendedLists) {
        fetchRecommendations(pager, token);
      }
      scheduleRefresh();
    } else {
      onFetchError();
    }
  }

  /**
   * True when the first RECOM_EXPIRY_TIME row, compared as epoch ms, is before now. With no
   * service engine or an empty table the time stays 0, so the result is true.
   */
  public final boolean isExpired() {
	  long expiryTime = 0;
	  if (serviceEngine != null) {
          final SQLiteDatabase database = serviceEngine.cutvVodDatabase.database;
          final String query = "SELECT RECOM_EXPIRY_TIME FROM now_on_tv_table";
          final Cursor cursor = database.rawQuery(query, null);
          if (cursor != null) {
          	if(cursor.moveToFirst()) {
          		int expiryTimeColumn = cursor.getColumnIndex("RECOM_EXPIRY_TIME");
          		expiryTime = cursor.getLong(expiryTimeColumn);
          	}
          	cursor.close();
          }
	  }
	  AppUtils.formatDate(expiryTime, "yyyy-MM-dd HH:mm");
	  long now = System.currentTimeMillis();
	  return expiryTime < now;
	}

  /**
   * Replaces any pending 1000 tick with one 450,000 ms (7.5 minutes) ahead, so repeated calls
   * leave a single pending tick.
   */
  final void scheduleRefresh() {
    if (this.handler != null) {
      this.handler.removeMessages(1000);
      this.handler.sendEmptyMessageDelayed(1000, 450000L);
    }
  }

	/**
	 * Only when the list is null or empty, queues a CutvProgramsLoadTask on the VOD database,
	 * passing this manager, which implements ListListener.
	 */
	public final void loadRecommendations() {
	    if ((this.recommendedPrograms == null) || (this.recommendedPrograms.isEmpty())) {
	    	serviceEngine.cutvVodDatabase.post(new CutvProgramsLoadTask(serviceEngine, this));
	    }
	}

  @Override
  public boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    // More than 1,800,000 ms (30 minutes) since the last result triggers a refetch, and
    // refreshRecommendations arms the next tick unless it returns early. Otherwise stale programs
    // are pruned and the tick is re-armed 7.5 minutes out; 20 minutes after a fetch, for example,
    // it only prunes.
    case 1000:
      long progress = SystemClock.uptimeMillis() - this.lastFetchTime;

      if (progress > 1800000L)
      {
        refreshRecommendations();
      }
      else
      {
        removeStalePrograms();
        if (this.handler != null) {
          this.handler.removeMessages(1000);
          this.handler.sendEmptyMessageDelayed(1000, 450000L);
        }
      }
      break;
    // Posted by RecommendationResponseHandler as a delayed retry; msg.obj is the same
    // DownloadRunnable, submitted again.
    case 1001:
      if ((msg.obj != null) && ((msg.obj instanceof DownloadRunnable))) {
        ((DownloadRunnable)msg.obj).submit();
      }
      break;
    default:
      // codes below 1000 are event bus events
      if (msg.what >= 1000) {
        break;
      }
      // GN_AUTH_TOKEN_FAILED takes the error path and its 10-second tick; every other event leads
      // to no further action.
      EventType event = EventType.fromValue(msg.what);
      switch (event)
      {
      case GN_AUTH_TOKEN_FAILED:
        onFetchError();

        break;
      case INVALID_CHANNEL_SET_MESSAGE_ID:
        new StringBuilder("INVALID_CHANNEL_SET_MESSAGE_ID errorCode:1112.Recommended SCIDs : ").append(this.recommendedLists.size()).append(" .This PR should be assigned to Netv Tv");
        break;
      default:
        break;
      }
    }

    // Returning false lets the Handler run its own handleMessage after this callback.
    return false;
  }
}
