/*
 * Runs one search request and gathers the answers of many sources into results, a LinkedHashMap of
 * result adapters keyed by menu item name, or by the content-browser name plus a device UDN. Each
 * callback first checks that a listener is set and that its search string equals searchString, so
 * answers for any other search are dropped. Most matching callbacks end in onResponseReceived,
 * which counts answers and, at the eighth, hands the map to the listener and resets the count. The
 * caller must set listener, searchString and context before answers arrive, and stop clears the
 * count and the map.
 */
package com.ixdario.philipstvapp.services;

import android.content.Context;
import android.net.Uri;

import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.EpgUtils;
import com.ixdario.philipstvapp.framework.MainMenuItem;
import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.search.AppResultsAdapter;
import com.ixdario.philipstvapp.search.CatchUpResultsAdapter;
import com.ixdario.philipstvapp.search.ChannelResultsAdapter;
import com.ixdario.philipstvapp.search.EpgResultsListener;
import com.ixdario.philipstvapp.search.EpgSearchAdapter;
import com.ixdario.philipstvapp.search.EpgSearchLoader;
import com.ixdario.philipstvapp.search.LocalSearchListener;
import com.ixdario.philipstvapp.search.NowOnTvAdapter;
import com.ixdario.philipstvapp.search.RecommendationVodLoader;
import com.ixdario.philipstvapp.search.RecordingsAdapter;
import com.ixdario.philipstvapp.search.SearchListener;
import com.ixdario.philipstvapp.search.SearchResultCallback;
import com.ixdario.philipstvapp.search.SearchResultsCallback;
import com.ixdario.philipstvapp.search.SearchResultsListener;
import com.ixdario.philipstvapp.search.UpnpItemsAdapter;
import com.ixdario.philipstvapp.search.VodResultsAdapter;
import com.ixdario.philipstvapp.search.VodResultsListener;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.upnp.UPnPAVObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs searches across the content sources and collects the result adapters
 * of the corresponding categories.
 */
public class SearchManager
    implements VodResultsListener, SearchResultCallback, EpgResultsListener,
        SearchListener, SearchResultsListener, LocalSearchListener, TitledListListener,
        FilteredListListener, ControlPointService {

  private static final String TAG = SearchManager.class.getSimpleName();

  /**
   * Insertion order is the order the listener sees; a remove followed by put moves a key to the
   * end, while a plain put on an existing key keeps its place.
   */
  public final Map results = new LinkedHashMap();
  public final CutvService contentManager;
  /**
   * Compared with equals in every callback; while it is null, every answer is ignored.
   */
  public String searchString;
  public SearchResultListener listener;
  /**
   * Number of answers counted toward eight; reset on delivery and in stop.
   */
  public int searchCount;
  public Context context;
  private final DownloadManager requestQueue;
  private final EpgManager epgManager;
  private final AppEngine engine;
  /**
   * Toggled only by start and stop and reported by isRunning; searches run whatever its value.
   */
  private boolean active = false;

  public SearchManager(AppEngine engine) {
    this.engine = engine;
    this.requestQueue = engine.contentManager;
    this.epgManager = engine.epgManager;
    this.contentManager = engine.mainManager;
  }


  /**
   * Counts a finished source; after eight responses the collected results are delivered.
   */
  private void onResponseReceived() {

    // Without a listener nothing is counted, so answers that arrive before a listener is set do
    // not count toward the eight.
    if (listener != null) {
      searchCount++;
      new StringBuilder("Search Count for ").append(searchString).append(" ").append(searchCount);
      // Exactly eight is needed: after 7 answers nothing happens, and the eighth delivers the map
      // and sets the count back to 0. The map itself is not cleared here, only in stop.
      if (searchCount == 8) {
        new StringBuilder("Search complete for ").append(searchString);
        listener.onSearchResults(results);
        // noResults is true when no source stored an adapter.
        listener.onSearchComplete((results == null) || (results.size() == 0));
        searchCount = 0;
      }
    }
  }


  /**
   * A source with nothing found still counts as one answer.
   */
  @Override public final void onNoResults(String searchString) {
    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {
      onResponseReceived();
    }
  }

  @Override public final void onError(String searchString, int errorCode) {
    new StringBuilder("onCutvSearchFailed ,searchString:").append(searchString)
        .append(" ,errorCode:").append(errorCode);

    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {
      onResponseReceived();
    }
  }

  /**
   * Initiates the search for the search text on the given search type.
   */
  public final void search(String searchString, final SearchType searchType) {

    // Only the per-page count chosen by searchType becomes 50; the other two stay 0, so the
    // request asks for one category. RECORDINGS takes the default branch, which leaves all three
    // at 0 and the callback null.
    int noOfVodResultsPerPage = 0;
    int noOfNonLinearRestultsPerPage = 0;
    new StringBuilder("searchString => ").append(searchString).append(", searchType => ")
        .append(searchType);
    int noOfLinearRestultsPerPage = 0;
    DownloadCallback callback = null;

    // Each branch makes this manager the listener of the loader that will parse the download.
    switch (searchType) {
      case EPG:
        callback = new SearchResultsCallback(searchString);
        ((SearchResultsCallback) callback).listener = this;
        noOfLinearRestultsPerPage = 50;
        break;
      case CUT_TV:
        callback = new EpgSearchLoader(searchString);
        ((EpgSearchLoader) callback).context = this.context;
        ((EpgSearchLoader) callback).listener = this;
        noOfNonLinearRestultsPerPage = 50;
        break;
      case VOD:
        callback = new RecommendationVodLoader(searchString);
        ((RecommendationVodLoader) callback).context = this.context;
        ((RecommendationVodLoader) callback).listener = this;
        noOfVodResultsPerPage = 50;
        break;
      default:
        break;
    }

    AppDevice dev = engine.selectedDevice;
    new StringBuilder("dev => ").append(dev);

    // With no selected device nothing is sent, but one answer is still counted so the eight-count
    // can finish.
    if (dev == null) {
      onResponseReceived();
    } else {
      String cookie = Preferences.getString(SettingKey.IPEPG_COOKIE);
      String jsid = dev.getDeviceId();
      // A device without an id is routed through onSearchFailed, which counts only when the
      // argument equals the current searchString.
      if (jsid == null) {
        onSearchFailed(searchString);
      } else {
        // The raw device id only decides whether to go on; the request uses this formatted form.
        jsid = EpgUtils.formatJsid(dev);
        String base_url = epgManager.getConfigValue("recommender_data");
        String usertoken = Preferences.getString(SettingKey.GN_TOKEN);
        final String nettvversion = dev.dbDevice.nettvVersion;
        // Runs of whitespace collapse to one space, Uri.encode turns spaces into %20, and those
        // become plus signs: "news  at ten" becomes news+at+ten.
        final String searchQuery = Uri.encode(searchString.replaceAll("\\s+", " ")).replace("%20", "+");
        // Math.round(20000.0f) is the int 20000, so the hash parameter is always the text 20000.
        final String hash = String.valueOf(Math.round(20000.0f));
        // The configured base is concatenated as is, so it must already end where the search path
        // can follow.
        base_url += "search?" + "usertoken=" + usertoken + "&text=" + searchQuery
            + "&deviceid=" + jsid + "&providersgroup="
            + dev.dbDevice.country.providersGroup
            + "&numbervod=" + noOfVodResultsPerPage
            + "&numbernonlinear=" + noOfNonLinearRestultsPerPage
            + "&numberlinear=" + noOfLinearRestultsPerPage
            + "&format=json"
            + "&exactmatch=false"
            + "&hash=" + hash
            + "&nettvversion=" + nettvversion;

        // Sent with high priority as a GET with the stored cookie; a null return is not logged and
        // does not count as an answer.
        if (requestQueue.enqueueDownload(Priority.HIGH, base_url, HttpMethod.GET, null,
            ContentEncoding.NONE, cookie, 0, callback, false) != null) {
          new StringBuilder("Query sent for ").append(searchString).append(" ,url:").append(base_url)
              .append(" ,searchType:").append(searchType.name());
        }
      }
    }
  }

  /**
   * App results are appended to one shared adapter, so several answers for the same search add up.
   */
  @Override public final void onResults(String searchString, List resultApps) {

    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {
      AppResultsAdapter adapter;
      adapter = (AppResultsAdapter) results.get(MainMenuItem.APPS.name());
      if (adapter == null) {
        adapter = new AppResultsAdapter(context);
        results.put(MainMenuItem.APPS.name(), adapter);
      }
      adapter.items.addAll(resultApps);
      onResponseReceived();
    }
  }

  /**
   * Each device gets its own entry keyed by its UDN; this callback never counts an answer, since
   * the device search is counted once in onSearchFinished.
   */
  @Override
  public final void onResults(String searchString, UPnPAVObject[] result, AppDevice dev) {
    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {
      // An empty array or a null first element stores nothing.
      if (result != null && result.length > 0 && result[0] != null) {
        String key = MainMenuItem.CONTENT_BROWSER.name() + dev.getDeviceUdn();
        UpnpItemsAdapter adapter = (UpnpItemsAdapter) results.get(key);
        // When the key already exists, the stored adapter is kept and only moved to the end of the
        // iteration order; the new array is not used.
        if (adapter == null) {
          adapter = new UpnpItemsAdapter(result, dev);
        } else {
          results.remove(key);
        }
        results.put(key, adapter);
      }
    }
    // a device searched; the DLNA search answers once, when it is finished (onSearchFinished)
  }

  /**
   * Catch-up results follow the same keep-or-create pattern under the CUTV key; the answer counts
   * even when the list is empty.
   */
  @Override public final void onResults(List resultsNow, String searchString) {
    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {
      if (resultsNow != null && resultsNow.size() > 0) {
        String key = MainMenuItem.CUTV.name();
        CatchUpResultsAdapter adapter = (CatchUpResultsAdapter) results.get(key);
        if (adapter == null) {
          adapter = new CatchUpResultsAdapter(context, resultsNow, engine);
        } else {
          results.remove(key);
        }
        if (resultsNow.size() > 0) {
          new StringBuilder("Valid onCutupTvDataResponse for ").append(searchString).append(" ")
              .append(resultsNow.size());
          results.put(key, adapter);
        }
      }
      onResponseReceived();
    }
  }

  /**
   * The whole device search counts as a single answer when it finishes.
   */
  @Override public final void onSearchFinished(String searchString) {
    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {

      new StringBuilder("Returned DLNA ").append(this.searchString);
      onResponseReceived();
    } else {
      new StringBuilder("mIOnDataUpdate: ").append(listener).append(" mCurrentSearchString: ")
          .append(this.searchString).append(" searchString: ").append(searchString);
    }
  }

  @Override public final void onVodSearchFailed(String searchString, int errorCode) {
    new StringBuilder("onVODSearchFailed ,searchString:").append(searchString)
        .append(" ,errorCode:").append(errorCode);

    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {
      onResponseReceived();
    }
  }

  /**
   * Keeps the recommendation results whose channel is known and adds them to the TV guide section.
   */
  @Override public final void onSearchResults(List response, String searchString) {

    // Broadcasts are kept only when their channel is known on the selected device's TV data
    // manager; with no device or no manager nothing is stored, but the answer still counts.
    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {
      if (response != null && response.size() > 0) {
        new StringBuilder("onResponseForGnRecommendationParse for ").append(searchString).append(" ")
            .append(response.size());

        TvDataManager tvDataManager = null;

        AppDevice dev = engine.selectedDevice;
        if (dev != null) {
          tvDataManager =
              (TvDataManager) dev.getCapability(ServiceType.TV_DATA_MANAGER);
        }

        if (tvDataManager != null) {
          List list = new ArrayList(); // result for searchTerm

          Map channelMap = new HashMap();

          // Fills channelMap with the channels, looked up below by each broadcast's channelId.
          tvDataManager.channelManager.indexChannelItemsById(channelMap);

          Iterator it = response.iterator();
          while (it.hasNext()) {
            Broadcast broadcast = (Broadcast) it.next();
            String searchID = broadcast.channelId;

            Channel channel = (Channel) channelMap.get(searchID);
            // The matching channel is stored on the broadcast as its program before the broadcast
            // is kept.
            if (channel != null) {
              broadcast.program = channel;

              list.add(broadcast);
            }
          }

          String key = MainMenuItem.TV_GUIDE.name();
          EpgSearchAdapter adapter = (EpgSearchAdapter) results.get(key);
          // An existing adapter is kept with its old list, so the filtered list is used only for a
          // new adapter.
          if (adapter == null) {
            adapter = new EpgSearchAdapter(context, list, engine);
          } else {
            results.remove(key);
          }

          // When nothing matched, the key stays removed: an earlier TV guide entry disappears from
          // the map.
          if (list.size() > 0) {
            new StringBuilder("Valid onResponseForGnRecommendationParse for ").append(searchString)
                .append(" ").append(list.size());
            results.put(key, adapter);
          }
        }
      }
      new StringBuilder("Returned GRACENOTE ").append(this.searchString);
      onResponseReceived();
    }
  }

  @Override public final void onSearchFailed(String searchString) {

    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {
      onResponseReceived();
    }
  }

  /**
   * resultsNow is read without a null check, so callers must pass a list; a new adapter is made
   * only when none exists, and later results are not added to an existing one.
   */
  @Override public final void onLocalResults(List resultsNow, String searchString) {

    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {

      if (resultsNow.size() > 0) {
        NowOnTvAdapter adapter = (NowOnTvAdapter) results.get(MainMenuItem.NOW_ON_TV.name());
        if (adapter == null) {
          adapter = new NowOnTvAdapter(context, engine);
          adapter.items.addAll(resultsNow);
          results.put(MainMenuItem.NOW_ON_TV.name(), adapter);
        }
      }
      new StringBuilder("Returned Now On Results..").append(this.searchString);
      onResponseReceived();
    }
  }

  /**
   * VOD results follow the same keep-or-create pattern as the catch-up results, counting the
   * answer even when the list is empty.
   */
  @Override public final void onVodResults(List resultsVod, String searchString) {

    if (listener != null && (this.searchString != null && searchString != null
        && this.searchString.equals(searchString))) {
      if (resultsVod != null && resultsVod.size() > 0) {
        String key = MainMenuItem.VOD.name();
        VodResultsAdapter adapter = (VodResultsAdapter) results.get(key);
        if (adapter == null) {
          adapter = new VodResultsAdapter(context, resultsVod, engine);
        } else {
          results.remove(key);
        }
        if (resultsVod.size() > 0) {
          new StringBuilder("Valid onVODDataResponse for ").append(searchString).append(" ")
              .append(resultsVod.size());
          results.put(key, adapter);
        }
      }
      onResponseReceived();
    }
  }

  @Override public final boolean isRunning() {
    return active;
  }

  @Override public final com.ixdario.philipstvapp.services.ServiceType getServiceType() {
    return com.ixdario.philipstvapp.services.ServiceType.SEARCH_MANAGER;
  }

  @Override public final boolean supportsRestart() {
    return false;
  }

  @Override public final void start() {
    active = true;
  }

  /**
   * Clears the count and the map but keeps listener, searchString and context.
   */
  @Override public final void stop() {

    active = false;
    searchCount = 0;
    results.clear();
  }


  /**
   * Channel results are appended to one shared adapter; the answer counts even when the list is
   * empty or null.
   */
  @Override public final void onTitledList(List list, final String searchName) {
    if (listener != null && (this.searchString != null && searchName != null
        && this.searchString.equals(searchName))) {
      if (list != null && list.size() > 0) {
        ChannelResultsAdapter adapter;
        adapter = (ChannelResultsAdapter) results.get(MainMenuItem.CHANNELS.name());
        if (adapter == null) {
          adapter = new ChannelResultsAdapter(context);
          results.put(MainMenuItem.CHANNELS.name(), adapter);
        }
        adapter.channels.addAll(list);
      }
      new StringBuilder("Returned ").append(searchString);
      onResponseReceived();
    }
  }

  @Override public final void onPause() {

  }

  @Override public final void onResume() {

  }

  @Override public final void rescan() {

  }

  /**
   * Recordings are appended to one shared adapter in the same way, counting the answer in every
   * matching case.
   */
  @Override public final void onFilteredList(List list, String searchName) {

    if (listener != null && (this.searchString != null && searchName != null
        && this.searchString.equals(searchName))) {
      if (list != null && list.size() > 0) {
        RecordingsAdapter adapter =
            (RecordingsAdapter) results.get(MainMenuItem.RECORDINGS.name());
        if (adapter == null) {
          adapter = new RecordingsAdapter(context);
          results.put(MainMenuItem.RECORDINGS.name(), adapter);
        }
        adapter.recordings.addAll(list);
      }

      new StringBuilder("Returned Recordings ").append(this.searchString);
      onResponseReceived();
    }
  }
}
