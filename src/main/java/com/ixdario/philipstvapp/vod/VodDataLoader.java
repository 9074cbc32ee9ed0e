/*
 * Loads video-on-demand store lists, genre maps and program lists from a remote service and keeps
 * them in a local database through the CutvService queue. downloadVodData builds and submits the
 * requests, and the static handle*Response methods parse the replies. On an error reply they count
 * a retry and post message 1001 to the handler, which resubmits the same request after a minute.
 * Parsed results go to the VodListener or the EventBus and are saved with an expiry time, which
 * isDataExpiredForFilter later compares against the clock. selectedSupplier is shared state:
 * program replies for any other supplier are dropped, and loadCutvItems does nothing without it.
 */
package com.ixdario.philipstvapp.vod;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.EpgUtils;
import com.ixdario.philipstvapp.epg.Supplier;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.CutvVodDatabase;
import com.ixdario.philipstvapp.services.DeleteVodProgramsTask;
import com.ixdario.philipstvapp.services.DownloadManager;
import com.ixdario.philipstvapp.services.DownloadRunnable;
import com.ixdario.philipstvapp.services.InsertVodGenresTask;
import com.ixdario.philipstvapp.services.SaveVodTask;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.services.QueryVodProgramsTask;
import com.ixdario.philipstvapp.services.ResultListener;
import com.ixdario.philipstvapp.services.AddProgramsTask;
import com.ixdario.philipstvapp.services.VodGenreListLoader;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VodDataLoader implements Handler.Callback, ResultListener {
	public static final String LOG_TAG = VodDataLoader.class.getSimpleName();

	/**
	 * Lists the event types treated as authentication failures; handleMessage reacts to the same
	 * type by calling listener.onGenresError.
	 */
	public static final EventType[] authFailureEvents = {EventType.GN_AUTH_TOKEN_FAILED};


    public static void noop() {

    }

	public final EpgManager epgManager;
	public final CutvService vodService;
    public String userToken;
    public String providersGroup;
    public String countryCode;
    public String fallbackThumbnail;
    public String deviceId;
    public String nettvVersion;
    public String baseUrl;
	public String gnToken;
	/**
	 * Built with this object as its callback, so every message it delivers, including the delayed
	 * retries, ends up in handleMessage.
	 */
	public Handler handler;

	/**
	 * Receives genre maps and program lists; the response handlers call it without a null check,
	 * so it must be set before any download completes.
	 */
	VodListener listener;

	public AppDevice config;

    final DownloadManager requestQueue;
	public boolean isRefreshing = false;

	/**
	 * Stores, with the "-1" entry at index 0 standing for all stores; set by store replies,
	 * download errors and database results.
	 */
	List storeList;
	List programList;
    Map genreMap;

	/**
	 * Counts retries after error replies; the store and genre list handlers share it, and once it
	 * reaches 3, error replies are parsed as they are.
	 */
	int storeRetryCount;
	/**
	 * The same retry limit of three, for program list replies.
	 */
	int programRetryCount;
    /**
     * The store the user has picked; program replies for any other supplier are dropped, and a
     * supplierId of "-1" means all stores.
     */
    Supplier selectedSupplier;
    int programRetryCountOld;


	/**
	 * Takes the database service from the AppEngine singleton, so the engine must exist before a
	 * loader is built.
	 */
	public VodDataLoader (final EpgManager epgm,
                          final DownloadManager requestQueue) {
		handler = new Handler(this);
		epgManager = epgm;
		this.requestQueue = requestQueue;
        AppEngine engine = AppEngine.getInstance();
        vodService = engine.mainManager;

	}

    // returns the genre name that maps to the given genre id
    private String findGenreName(String genreId) {
        // genreMap maps names to ids, so this scans the entries and returns the key of the first
        // one whose value equals genreId. It returns null when the map is absent or nothing
        // matches. Example: {"Comedy"→"12"} with "12" gives "Comedy".
        if (genreMap != null) {
            for (Object item : genreMap.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (((String) entry.getValue()).equals(genreId)) {
                    return (String) entry.getKey();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Handles the reply to a download from downloadVodData for one supplier and category. On an
     * error reply with fewer than three retries it schedules a resubmission. Otherwise it parses
     * the items, hands them to the listener under a filter title and queues database tasks that
     * save them with an expiry time.
     */
    static void handleProgramListResponse(final VodDataLoader loader, final InputStream in, final Supplier supplier,
                                          final VodCategory category, final String genreId,
                                          final DownloadRunnable request)
    {
        JSONObject json = AppUtils.readJson(in);
        final StringBuilder stringbuilder = (new StringBuilder()).
                            append("json response from gn").
                            append(json);
        boolean hasError = EpgJsonParser.handleErrorCode(json);

        // ignore responses for a supplier that is no longer selected
        if (supplier.equals(loader.selectedSupplier)) {
            // Once the limit is reached, an error reply still goes to the else branch and is
            // parsed by parseVodItems.
            if (hasError && loader.programRetryCount != 3) {
                loader.programRetryCount++;
                // Message 1001 carries the request itself, and handleMessage resubmits it after
                // 60000 ms, one minute.
                Message msg = Message.obtain(loader.handler, 1001, request);
                loader.handler.sendMessageDelayed(msg, 60000L);
            } else {
                loader.programList = EpgJsonParser.parseVodItems(json, loader.fallbackThumbnail, supplier);
                String filterTitle;
                // Fixed categories use their own value as the title. A specific genre uses the
                // name found by reverse lookup, which is null if the genre map is not loaded.
                if (category != VodCategory.SPECIFIC_GENRE) {
                    filterTitle = category.value;
                } else {
                    filterTitle = loader.findGenreName(genreId);
                }
                loader.listener.onVodDataFetched(loader.programList, filterTitle);

                // data expires at the next refresh slot of the day: 06:00, 10:00, 15:00 or 20:00
                long currTime = System.currentTimeMillis();
                // The day start comes back in seconds and is turned into milliseconds; the four
                // offsets are 6, 10, 15 and 20 hours.
                long dayStart = AppUtils.getDayStartSeconds(currTime) * 1000L;
                long expiryTime = dayStart + 21600000L;
                long secondSlot = 36000000L + dayStart;
                long thirdSlot = 54000000L + dayStart;
                long fourthSlot = dayStart + 72000000L;
                // Example: at 12:30 the time is past 10:00 and before 15:00, so the expiry becomes
                // 15:00. Before 06:00 it stays 06:00. After 20:00, or exactly on a slot time, it
                // becomes 0, which isDataExpiredForFilter treats as expired.
                if (currTime >= expiryTime) {
                    if (currTime > expiryTime && currTime < secondSlot) {
                        expiryTime = secondSlot;
                    } else if (currTime > secondSlot && currTime < thirdSlot) {
                        expiryTime = thirdSlot;
                    } else if (currTime > thirdSlot && currTime < fourthSlot) {
                        expiryTime = fourthSlot;
                    } else {
                        expiryTime = 0L;
                    }
                }
                String expiryTimeStr = AppUtils.formatDate(expiryTime, "yyyy-MM-dd HH:mm");
                (new StringBuilder()).append("insertVODProgramList:")
                        .append(loader.programList.size())
                        .append(",expiryTime:")
                        .append(expiryTime)
                        .append(",expiryTimeString:")
                        .append(expiryTimeStr);

                final CutvService cutvservice = loader.vodService;
                final String supplierId = supplier.supplierId;
                final List programs = loader.programList;
                // A supplier id of "-1" marks the saved rows as belonging to the all-stores view.
                final boolean all = supplier.supplierId.equalsIgnoreCase("-1");
                // Saves the list under its supplier, filter title and expiry; AddProgramsTask is
                // then queued with the same list.
                cutvservice.cutvVodDatabase.post(new SaveVodTask(cutvservice, supplierId, filterTitle,
                        programs, all, expiryTime));

                final CutvService cutvservice2 = loader.vodService;
                final List programs2 = loader.programList;
                cutvservice2.cutvVodDatabase.post(new AddProgramsTask(cutvservice2, programs2));
            }
        }
    }

    /**
     * Parses the store list reply, retrying up to three times on error like the program handler.
     * The result gets an added "-1" supplier at index 0 for all stores, even when parsing yields
     * null. The list is posted and then saved with an expiry one day from now.
     */
    static void handleStoreListResponse(final VodDataLoader loader, final InputStream in,
                                        final DownloadRunnable request)
    {
        JSONObject json = AppUtils.readJson(in);
        final StringBuilder stringbuilder = (new StringBuilder()).
                            append("json response from gn").
                            append(json);
        if(EpgJsonParser.handleErrorCode(json) && loader.storeRetryCount != 3) {
            loader.storeRetryCount++;
            Message msg = Message.obtain(loader.handler, 1001, request);
            loader.handler.sendMessageDelayed(msg, 60000L);
        }
		else {
            loader.storeList = EpgJsonParser.parseVodSuppliers(json);
			if(loader.storeList == null)
				loader.storeList = new ArrayList();
			Supplier supplier = new Supplier();
        	supplier.supplierId = "-1";
			loader.storeList.add(0, supplier);
            EventBus.post(EventType.VOD_STORE_LIST_RECIEVED, loader.storeList);
            final long l = VodDataLoader.nextDayTimestamp();
            loader.vodService.saveList(loader.storeList, l);
        }
    }

    static void handleGenreListResponse(final VodDataLoader loader, final InputStream in,
                                        final DownloadRunnable request)
    {
        JSONObject json = AppUtils.readJson(in);
        final StringBuilder stringbuilder = (new StringBuilder()).
                            append("json response from gn").
                            append(json);
        // Parses only when the reply has no error or the shared retry count is 3. A map that is
        // already loaded is kept, and the method then returns without calling the listener.
        if(!EpgJsonParser.handleErrorCode(json) || loader.storeRetryCount == 3) {
            if(loader.genreMap == null) {
                loader.genreMap = EpgJsonParser.parseVodGenres(json);
                CutvService cutvservice = loader.vodService;
                final Map temp = loader.genreMap;
                // Saves the map on the database queue and reports it to the listener straight
                // away, without waiting for the save.
                cutvservice.cutvVodDatabase.post(new InsertVodGenresTask(cutvservice, temp));
                loader.listener.onGenresFetched(loader.genreMap, true);
            }
            return;
        }
        // Otherwise counts a retry on the counter the store handler also uses, and resubmits after
        // one minute.
        loader.storeRetryCount++;
        Message msg = Message.obtain(loader.handler, 1001, request);
        loader.handler.sendMessageDelayed(msg, 60000L);
    }

    /**
     * Drops the cached program list; it always returns null.
     */
    static List clearProgramList(final VodDataLoader loader) {
        loader.programList = null;
        return null;
    }

    /**
     * Fills each missing connection value once from the selected device: the device id, the
     * providers group from the device's country and nettvVersion. Values that are already set are
     * kept, so a later change of device does not update them here.
     */
    final void ensureConfig() {
        if(this.config==null) {
            this.config = AppEngine.getInstance().selectedDevice;
        }

        // deviceId is formatted even when config is still null after the lookup.
        if(this.deviceId==null) { this.deviceId = EpgUtils.formatJsid(this.config); }

        if(this.providersGroup==null && this.config!=null && this.config.dbDevice!=null
                && this.config.dbDevice.country!=null)
        {
            this.providersGroup = this.config.dbDevice.country.providersGroup;
        }

        if(this.nettvVersion==null && this.config!=null && this.config.dbDevice!=null)
        {
            if (this.config.dbDevice!=null)
            {
                this.nettvVersion = this.config.dbDevice.nettvVersion;
            }
        }
    }


    public final void loadGenresIfEmpty() {
        // Runs only when no genres are held; it queues a loader on the database that reports to
        // the listener set at this moment.
        if ((genreMap == null || genreMap.size() == 0) && vodService != null) {
            final CutvService cutvservice = vodService;
            final VodListener temp = listener;
            final VodGenreListLoader vodGenreListLoader = new VodGenreListLoader(
                    cutvservice,
                    temp);
            cutvservice.cutvVodDatabase.post(vodGenreListLoader);
        }
    }

    /**
     * Builds the request URL for the category from the stored token, or one from epgManager, plus
     * the config values and a random hash. It then submits a high-priority GET whose reply goes to
     * a VodGenreCallback holding the same supplier, category and genre.
     */
    final void downloadVodData(final Supplier supplier1, final VodCategory category, final String genreId)
    {

        String gnAuthToken = Preferences.getString(SettingKey.GN_TOKEN);
        if (gnAuthToken==null || gnAuthToken.isEmpty()) {
            gnAuthToken = epgManager.getGnAuthToken();
        }

        // get config values
        this.ensureConfig();

        // use supplier to restrict search to one store if specified. otherwise look for all stores.

        String urlStr = "downloadVodData() gnAuthToken:" + gnAuthToken;

        // ensureConfig does not fill baseUrl, so the field must be set before this call.
        String baseUrl = this.baseUrl;


        // recommended content
        if (category == VodCategory.RECOMMENDED)
        {
            urlStr = baseUrl + "getuserrecommendations?"+
                    "usertoken="+gnAuthToken+"&"+
                    "deviceid="+deviceId+"&"+
                    "providersgroup="+providersGroup+"&"+
                    "numbervod=50&"+
                    "format=json&"+
                    "nettvversion="+nettvVersion+"&"+
                    "hash="+DeviceUtils.randomInt(1000000);
        }

        // popular content
        else if (category == VodCategory.POPULAR)
        {
            urlStr = baseUrl+"getvoditems?"+
                    "usertoken="+gnAuthToken+"&"+
                    "deviceid="+deviceId+"&"+
                    "providersgroup="+providersGroup+"&"+
                    "numbervod=50&"+
                    "format=json&"+
                    "nettvversion="+nettvVersion+"&"+
                    "offset="+0+"&"+
                    "limit="+50+"&"+
                    "hash="+DeviceUtils.randomInt(1000000);
        }

        // specific genre id (eg. comedy, action, adventure)
        else if (category == VodCategory.SPECIFIC_GENRE)
        {
            urlStr = baseUrl+"getvoditems?"+
                    "usertoken="+gnAuthToken+"&"+
                    "deviceid="+deviceId+"&"+
                    "providersgroup="+providersGroup+"&"+
                    "numbervod=50&"+
                    "format=json&"+
                    "nettvversion="+nettvVersion+"&"+
                    "offset="+0+"&"+
                    "genres="+genreId+"&"+
                    "limit="+50+"&"+
                    "hash="+DeviceUtils.randomInt(1000000);
        }


        // if no supplier specified, then look for content from all available stores
        if (supplier1 != null && supplier1.supplierId != null && !supplier1.supplierId.equals("-1")) {
            // Example: supplier id "42" appends "&suppliers=42". A null supplier, a null id or
            // "-1" leaves the query covering all stores.
            urlStr =  urlStr + "&suppliers=" + supplier1.supplierId;
        }

        EventBus.post(EventType.VOD_ITEMS_LOADING);
        DownloadRunnable request = new DownloadRunnable(requestQueue, Priority.HIGH, urlStr, HttpMethod.GET,
                null, null, ContentEncoding.NONE, gnToken, 2, null, false);

        // The listener is attached before submit, so the reply always finds its handler.
        request.listener = new VodGenreCallback(this, supplier1, category, genreId, request);

        request.submit();

    }


	/**
	 * Turns the genre name into its id through genreMap, giving null when the map or the name is
	 * missing, then downloads for the selected supplier. Example: "Comedy"→"12" leads to a
	 * genres=12 query for SPECIFIC_GENRE.
	 */
	public final void loadGenre(final VodCategory searchFor, final String genreName) {
        String genreId = null;
        if (genreMap!=null)
            if (genreName!=null)
                genreId = (String)genreMap.get(genreName);
        downloadVodData(selectedSupplier, searchFor, genreId);
	}


    // load the programs of the given filter from the database
	public final void loadCutvItems(final String filterId, final String filterTitle)
    {
        // The loading event is posted even when the query is skipped for lack of a service or a
        // selected supplier.
        EventBus.post(EventType.CUTV_ITEMS_LOADING);

        if (vodService!=null) {
            if (selectedSupplier != null) {

                final CutvService cutvservice = vodService;
                final String supplierId = filterId;
                final String filterId2 = filterTitle;
                // The all flag comes from the selected supplier, not from filterId, and this
                // object is passed as the ResultListener.
                final boolean flag = selectedSupplier.supplierId.equalsIgnoreCase("-1");
                final QueryVodProgramsTask queryvodtask = new QueryVodProgramsTask(cutvservice, supplierId,
                        filterId2, flag, this);
                cutvservice.cutvVodDatabase.post(queryvodtask);
            }
        }
	}


    @Override
	public final void onResult(List list) {
        // Database results replace the store list and are posted with the same event the network
        // handler uses.
        storeList = list;
        EventBus.post(EventType.VOD_STORE_LIST_RECIEVED, storeList);
	}

    @Override
    public final void onEmpty() {
        // Only posts VOD_PROGRAM_UPDATED; the listener is not called.
        EventBus.post(EventType.VOD_PROGRAM_UPDATED);
    }

    @Override
	public final void onTitledResult(List list, String filterTitle) {
		// Forwards titled results to the listener, which must not be null here.
		listener.onVodDataFetched(list, filterTitle);
	}


    static long nextDayTimestamp()
    {
        // Returns now plus 86,400,000 ms, one day, which is used as the expiry for store lists.
        long currTime = System.currentTimeMillis()+ 24*60*60*1000; // 24hrs
        String currTimeStr = AppUtils.formatDate(currTime, "yyyy-MM-dd HH:mm");
        return currTime;
    }


    /**
     * Reads the stored expiry for a filter and reports the data as expired when that time is
     * before now. With no service, no supplier, no row or a null cursor the expiry is 0, so the
     * answer is true. Example: an expiry of 15:00 read at 12:30 gives false.
     */
    public final boolean isDataExpiredForFilter(Supplier supplier1, String filterId)
    {
        long dbExpiryTime = 0L;
        if (vodService != null && supplier1 != null) {
            final CutvService cutvservice = vodService;
            final String supplierId = supplier1.supplierId;
            // selectedSupplier is dereferenced here, so it must be set whenever supplier1 is not
            // null.
            final boolean all = selectedSupplier.supplierId.equalsIgnoreCase("-1");
            final CutvVodDatabase database = cutvservice.cutvVodDatabase;
            // Apostrophes are removed from the filter id before it is bound; a null filter is
            // bound as the text "null".
            String filter = filterId != null && filterId.contains("'") ? filterId.replace("'", "") : filterId;
            String query = "SELECT RECOM_EXPIRY_TIME FROM vod_programs_table WHERE RECOM_FILTER_ID=? AND RECOM_IS_ALL=?";
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(filter));
            args.add(all ? "1" : "0");
            // A specific store adds a supplier condition; with "-1" the query matches rows of any
            // supplier with the same filter and all flag.
            if (supplierId != null && !supplierId.equalsIgnoreCase("-1")) {
                query = query + " AND VOD_STORE_SUPPLIER_ID =?";
                args.add(supplierId);
            }
            Cursor cursor = database.database.rawQuery(query, args.toArray(new String[0]));
            if (cursor != null) {
                // Only the first matching row is read.
                dbExpiryTime = cursor.moveToFirst()
                        ? cursor.getLong(cursor.getColumnIndex("RECOM_EXPIRY_TIME")) : 0L;
                cursor.close();
            } else {
                dbExpiryTime = 0L;
            }
        }


        long currTime = System.currentTimeMillis();

        String currentTimeStr = AppUtils.formatDate(currTime, "yyyy-MM-dd HH:mm");
        String filterExpiryTimeStr = AppUtils.formatDate(dbExpiryTime, "yyyy-MM-dd HH:mm");

        // validate expiration time
        boolean expired = false;
        if (dbExpiryTime < currTime) expired = true;
        (new StringBuilder()).append("isDataExpiredForFilter() called")
                .append(",currentTime:")
                .append(currentTimeStr + "")
                .append(",filterExpiryTime:")
                .append(dbExpiryTime + "")
                .append(",filterExpiryTimeString:")
                .append(filterExpiryTimeStr + "");
        return expired;
    }


	public final void recordSelection(String supplierId, String filterId) {
		// Queues a DeleteVodProgramsTask for the supplier and filter on the database; nothing
		// happens without a service.
		if (vodService != null)
        {
            final String supplierId1 = supplierId;
            final String filterId1 = filterId;
            final DeleteVodProgramsTask deletetask = new DeleteVodProgramsTask(vodService, supplierId1, filterId1);
            vodService.cutvVodDatabase.post(deletetask);
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		// Codes of 1000 and above are this class's own messages; lower codes are mapped to
		// EventType values.
		if (msg.what >= 1000) {
			switch (msg.what) {

			// resubmit a request that got an error response
			case 1001:
				// A 1001 message that carries no DownloadRunnable is ignored.
				if (msg.obj != null && msg.obj instanceof DownloadRunnable)
					((DownloadRunnable) msg.obj).submit();
				break;
			}
		} else {
			EventType eventType = EventType.fromValue(msg.what);
			switch (eventType) {
			// An auth token failure is reported to the listener as a genre error, if a listener is
			// set.
			case GN_AUTH_TOKEN_FAILED:
				if (listener != null)
					listener.onGenresError();
				break;
			default:
				break;
			}
		}
		// Always returns true, so the Handler's own handleMessage is never reached.
		return true;
	}
}
