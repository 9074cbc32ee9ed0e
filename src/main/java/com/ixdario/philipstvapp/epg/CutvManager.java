/*
 * Builds catch-up TV request URLs for program lists by category, broadcaster lists,
 * recommended-item details and favorite updates, and submits them as DownloadRunnable requests.
 * The static handlers parse the JSON responses, update the shared programList or broadcasters
 * fields, notify the EpgView listener and store the results through cutvService with a computed
 * expiry time. Requests depend on device and URL fields that initDefaults fills lazily, so every
 * request builder calls it before composing a URL. Callers set selectedBroadcaster and
 * selectedFilterIndex, which loadPrograms, isDataExpired, refreshItems, requestRefresh and
 * onFavoriteUpdated read but never assign. The Handler callback resubmits retried recommendation
 * requests and reacts to TV selection changes.
 */
package com.ixdario.philipstvapp.epg;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ProgramListSaveTask;
import com.ixdario.philipstvapp.services.BroadcastersLoadTask;
import com.ixdario.philipstvapp.services.CutvBroadcastersClearTask;
import com.ixdario.philipstvapp.services.CutvProgramsLoadTask;
import com.ixdario.philipstvapp.services.CutvProgramsRemoveTask;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.DownloadManager;
import com.ixdario.philipstvapp.services.DownloadRunnable;
import com.ixdario.philipstvapp.services.FavoriteCutvItemUpdateTask;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.services.ProgramListListener;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as Handler.Callback for its own handler field and as ProgramListListener for the program,
 * broadcaster and item results that come back from the database tasks it posts.
 */
public class CutvManager implements Handler.Callback, ProgramListListener {

    static final String TAG = CutvManager.class.getSimpleName();

    /**
     * Events to observe.
     */
    static final EventType[] EVENTS_TO_OBSERVE = {
        EventType.AE_TV_SELECTION_CHANGE
        ,EventType.CUTV_PROGRAM_UPDATED
    };

    // Default NO-OP listener
    private static final EpgView NO_OP_LISTENER = new NoOpDataCallback();

    /**
     * Created with this as its callback when the manager is constructed, so it binds to the Looper
     * of the constructing thread and routes every message to handleMessage.
     */
    Handler handler = new Handler(this);
    /**
     * Never null through the constructor or setListener, since both fall back to NO_OP_LISTENER,
     * which lets the response handlers call it without null checks.
     */
    public EpgView listener;

    final EpgManager epgManager;

    /**
     * Passed as the executor to every DownloadRunnable this class creates.
     */
    private final DownloadManager requestExecutor;

    final Context context;
    public final CutvService cutvService;

    /**
     * This and the next five fields are null until initDefaults resolves them, and null is what
     * triggers a lookup.
     */
    String cutvBaseUrl;
    String gracenoteUrl;
    String recommenderDataUrl;
    String deviceId;
    String providersGroup;
    String netTvVersion;

    String requestTag;
    /**
     * The device that deviceId, providersGroup and netTvVersion were derived from. When a
     * different device is selected, initDefaults clears them so they are derived again.
     */
    AppDevice session;
    String authToken;
    String enableType;
    boolean started = false;

    /**
     * Holds Program objects in display order. onFavoriteUpdated uses a list position received from
     * the UI as an index into it, so it must match what the listener shows.
     */
    public List programList;
    /**
     * An id of "-1" stands for all broadcasters. Several methods read its id without a null check,
     * so it must be set before they run.
     */
    public Channel selectedBroadcaster;
    /**
     * Filled by onBroadcastersFetched, with the all-broadcasters entry at index 0, or by
     * onBroadcastersLoaded. findBroadcaster searches it.
     */
    List broadcasters;

    /**
     * Ordinal into ProgramCategory.values(). A value outside that range throws
     * ArrayIndexOutOfBoundsException wherever it is used as an index.
     */
    public int selectedFilterIndex;
    /**
     * Incremented once for each failed recommendation response that schedules a retry.
     */
    int recommendRetryCount;

    boolean loadingFlag = false;

    // START Initialization
    public CutvManager(EpgManager epgManager, DownloadManager requestManager, Context ctx) {
        this.epgManager = epgManager;
        this.requestExecutor = requestManager;
        this.context = ctx;
        // The service comes from the AppEngine singleton and not from a constructor argument.
        this.cutvService = AppEngine.getInstance().mainManager ;
        // Starts with the no-op view, so responses that arrive before setListener is called have
        // somewhere to go.
        this.listener = NO_OP_LISTENER;
    }
    // END Initialization

    public static void doNothing() {
        // no op
    }


    /**
     * Returns an absolute expiry time in epoch milliseconds for data of the given category, or 0
     * when no rule applies. Zero is earlier than any current time, so data saved with it counts as
     * expired at once.
     */
    private static long computeExpiryTime(ProgramCategory type) {
        long now = System.currentTimeMillis();
        // AppUtils returns the day start in seconds, so multiplying by 1000 makes this a
        // millisecond timestamp, despite the variable name.
        long nowInSeconds = AppUtils.getDayStartSeconds(now) * 1000L; // Start of the local day, 00:00:00
        long expiryTime = 0;
        switch (type) {

            // Recommendations expire at the next fixed slot of the local day: 06:00, 10:00, 15:00
            // or 20:00. For example, at 12:30 the time is past 10:00 and before 15:00, so the
            // expiry becomes 15:00 today. After 20:00, and at the exact slot instants because the
            // comparisons are strict, expiryTime stays 0.
            case RECOMMENDED:
                long HOUR0600 = 6 * 3600 * 1000;
                long HOUR1000 = 10 * 3600 * 1000;
                long HOUR1500 = 15 * 3600 * 1000;
                long HOUR2000 = 20 * 3600 * 1000;
                if (now >= (nowInSeconds + HOUR0600)) {
                    if (now > (nowInSeconds + HOUR0600) && now < (nowInSeconds + HOUR1000)) {
                        expiryTime = nowInSeconds + HOUR1000;
                    } else if (now > (nowInSeconds + HOUR1000) && now < (nowInSeconds + HOUR1500)) {
                        expiryTime = nowInSeconds + HOUR1500;
                    } else if (now > (nowInSeconds + HOUR1500) && now < (nowInSeconds + HOUR2000)) {
                        expiryTime = nowInSeconds + HOUR2000;
                    } else {
                        new StringBuilder("Expiry time not set for:").append(type);
                    }
                } else {
                    // Before 06:00 the first slot of the same day is used.
                    expiryTime = nowInSeconds + HOUR0600;
                }

                break;
            case FAVORITE:
                // 5 × 60 × 1000 = 300,000 ms after now.
                expiryTime = now + (5 * 60 * 1000); // 5min
                break;

            case POPULAR:
                // INTERVAL_DAY is 86,400,000 ms, and one twelfth of it is 7,200,000 ms.
                expiryTime = now + (AlarmManager.INTERVAL_DAY / 12); // 2 hours
                break;

            case TODAY:
            case YESTERDAY:
            case ONE_DAYBEFORE:
            case TWO_DAYBEFORE:
            case THREE_DAYBEFORE:
            case FOUR_DAYBEFORE:
            case FIVE_DAYBEFORE:
                // Each day-based category expires at the time AppUtils.getDayEndTime gives for
                // now.
                expiryTime = AppUtils.getDayEndTime(now);
                break;
            // SERIES and any other category not listed above fall through to 0.
            default:
                new StringBuilder("Expiry time not set for:").append(type);
                break;
        }
        return expiryTime;
    }

    /**
     * Handles the programs response of a filter request.
     * A failed recommendation request is retried after a minute.
     */
    static void onProgramsFetched(CutvManager manager, ProgramCategory type, Program program, InputStream stream,
            Channel broadcaster, DownloadRunnable request) {
        JSONObject json = AppUtils.readJson(stream);
        new StringBuilder("json response from gracenote server,jobj:").append(json);
        // A response is processed only when handleErrorCode returns false. Otherwise only a
        // recommendation request is scheduled again, and failures for other categories leave the
        // view unchanged.
        if (!EpgJsonParser.handleErrorCode(json)) {
            if (type != ProgramCategory.RECOMMENDED) {
                // Reads broadcaster.id below without a null check, so a non-null broadcaster is
                // required on this path.
                List list = EpgJsonParser.parseCutvPrograms(json, broadcaster, manager);
                manager.programList = list;
                if (type == ProgramCategory.SERIES) {
                    // Series results go to the series view together with the program that was
                    // selected.
                    manager.listener.showSeriesPrograms(list, program);
                } else {
                    manager.listener.showProgramList(broadcaster.id, type.label, list);
                }
                long expiryTime = computeExpiryTime(type);
                String expiryTimeString = AppUtils.formatTime(expiryTime, "yyyy-MM-dd HH:mm");
                new StringBuilder("insertCutvProgramList:").append(list).append(",expiryTimeString:").append(expiryTimeString);
                // The fourth argument is true only when the broadcaster is the "-1"
                // all-broadcasters entry.
                manager.cutvService.saveCutvPrograms(broadcaster.id, list, type.label,
                        broadcaster.id.equalsIgnoreCase("-1"), expiryTime);
            } else {
                // Cancels any queued 1001 retry, so a retry still pending from an earlier failure
                // is not submitted after this response.
                manager.handler.removeMessages(1001);
                // This response yields only entries carrying ids. fetchItemInfo issues a second
                // request for their details, so programList is left unchanged here.
                List list = EpgJsonParser.parseNowOnTvRecommendations(json);
                if (list != null && list.size() > 0) {
                    manager.fetchItemInfo(list, broadcaster);
                } else {
                    // An empty or unparsable recommendation list clears the shown list and passes
                    // null to the view.
                    manager.programList = null;
                    manager.listener.showProgramList(broadcaster.id, type.label, null);
                    new StringBuilder("Error empty list from gn for filter :").append(type.label);
                }
            }
            new StringBuilder("onCutvDataFetch() bc:").append(broadcaster).append(" , type:").append(type.label)
                    .append(", listSize:")
                    .append(manager.programList == null ? "NULL" : (Object) Integer.valueOf(manager.programList.size()));
        } else if (type == ProgramCategory.RECOMMENDED) {
            // Each failed recommendation response schedules one more resubmission.
            manager.recommendRetryCount++;
            // 1001: retry the recommendation request
            Message message = Message.obtain(manager.handler, 1001, request);
            // The message carries the same DownloadRunnable. handleMessage submits it again after
            // 60,000 ms.
            manager.handler.sendMessageDelayed(message, 60000L);
        }
    }

    /**
     * Handles the broadcasters response and stores the list, headed by the "all broadcasters" entry.
     */
    static void onBroadcastersFetched(CutvManager manager, InputStream stream) {
        JSONObject json = AppUtils.readJson(stream);
        new StringBuilder("json response from gn for Broadcasters List:").append(json);
        List list = EpgJsonParser.parseCutvBroadcasters(json);
        // The timestamp is written only when parsing succeeds. Otherwise an empty list is used, so
        // the steps below still run.
        if (list != null) {
            Preferences.putLong(SettingKey.CUTV_BROAD_TIMESTAMP, System.currentTimeMillis());
        } else {
            list = new ArrayList<>();
        }
        // A synthetic entry with id "-1" is inserted at index 0, so even an empty result yields a
        // one-element list.
        Channel allBroadcasters = new Channel();
        allBroadcasters.name = manager.context.getResources().getString(R.string.vod_view_allbroadcasters);
        allBroadcasters.id = "-1";
        list.add(0, allBroadcasters);
        // The event is posted before manager.broadcasters is assigned.
        EventBus.post(EventType.BROADCASTERS_LIST_RECIEVED, list);
        manager.broadcasters = list;
        // 86,400,000 ms, which is 24 hours after now.
        long expiryTime = System.currentTimeMillis() + 86400000L;
        AppUtils.formatTime(expiryTime, "yyyy-MM-dd HH:mm");
        CutvService service = manager.cutvService;
        // Saving is queued on the cutvVodDatabase rather than done on this thread.
        service.cutvVodDatabase.post(new ProgramListSaveTask(service, list, expiryTime));
    }

    /**
     * Handles the item info response of the recommended items.
     */
    static void onRecommendedItemsFetched(CutvManager manager, InputStream stream, Channel broadcaster) {
        JSONObject json = AppUtils.readJson(stream);
        new StringBuilder("json response from gn").append(json);
        List list = EpgJsonParser.parseCutvPrograms(json, broadcaster, manager);
        // Uses the same slot rule as other recommendations, for example 15:00 when the response
        // arrives at 12:30.
        long expiryTime = computeExpiryTime(ProgramCategory.RECOMMENDED);
        String expiryTimeString = AppUtils.formatTime(expiryTime, "yyyy-MM-dd HH:mm");
        new StringBuilder("insertCutvProgramList").append(list).append(",expiryTimeString:").append(expiryTimeString);
        if (manager.programList != null) {
            manager.programList = null;
        }
        manager.programList = list;
        // Without a broadcaster, the list is stored with a null id and the all-broadcasters flag
        // set to true.
        if (broadcaster != null) {
            manager.cutvService.saveCutvPrograms(broadcaster.id, list, ProgramCategory.RECOMMENDED.label,
                    broadcaster.id.equalsIgnoreCase("-1"), expiryTime);
            manager.listener.showProgramList(broadcaster.id, ProgramCategory.RECOMMENDED.label, list);
        } else {
            manager.cutvService.saveCutvPrograms(null, list, ProgramCategory.RECOMMENDED.label, true, expiryTime);
            manager.listener.showProgramList(null, ProgramCategory.RECOMMENDED.label, list);
        }
    }

    /**
     * Handles the response of a favorite update.
     */
    static void onFavoriteUpdated(CutvManager manager, boolean favorite, int position, InputStream stream) {
        Program program = null;
        JSONObject json = AppUtils.readJson(stream);
        try {
            // Any exception in this block, including a NullPointerException when programList is
            // null, ends in hideLoading below.
            if (EpgJsonParser.isResultOk(json)) {
                // When position is out of range, program stays null and the database task below
                // receives null.
                if (position < manager.programList.size()) {
                    program = (Program) manager.programList.get(position);
                    program.favorite = favorite;
                }
                int currentType = manager.selectedFilterIndex;
                // The category is the one currently selected, not necessarily the category the
                // item was marked in.
                ProgramCategory type = ProgramCategory.values()[currentType];
                // Adding a favorite outside the favorites view redraws the current list so the
                // updated flag shows.
                if (type != ProgramCategory.FAVORITE && favorite) {
                    if (type == ProgramCategory.SERIES) {
                        manager.listener.showSeriesPrograms(manager.programList, null);
                    } else {
                        manager.listener.showProgramList(manager.selectedBroadcaster.id, type.label, manager.programList);
                    }
                }
                // Removing a favorite inside the favorites view drops that row. remove throws when
                // position is out of range, and the catch below handles it.
                if (type == ProgramCategory.FAVORITE && !favorite) {
                    manager.programList.remove(position);
                    manager.listener.showProgramList(manager.selectedBroadcaster.id, ProgramCategory.FAVORITE.label,
                            manager.programList);
                }
                new StringBuilder("json response from gn for markFavorite:").append(json);
                EventBus.post(EventType.MARKED_FAV);
                CutvService service = manager.cutvService;
                // Both values come from selectedBroadcaster, so it must be set whenever a favorite
                // update can complete.
                String broadcasterId = manager.selectedBroadcaster.id;
                boolean allBroadcasters = manager.selectedBroadcaster.id.equalsIgnoreCase("-1");
                service.cutvVodDatabase.post(new FavoriteCutvItemUpdateTask(service, favorite, type, program, broadcasterId,
                        allBroadcasters));
            } else {
                manager.listener.hideLoading();
            }
        } catch (Exception e) {
            new StringBuilder(" Marking fav not succesfull.").append(e.getMessage());
            manager.listener.hideLoading();
        }
    }

    /**
     * Always returns null after clearing programList.
     */
    static List clearProgramList(CutvManager manager) {
        manager.programList = null;
        return null;
    }

    /**
     * Must run before any URL is built, because the device id, providers group, NetTV version and
     * base URLs are all concatenated into request strings. A null value would appear as the text
     * "null".
     */
    private void initDefaults() {
        AppDevice currentDevice = AppEngine.getInstance().selectedDevice;
        // Resets the cached device values when no session exists yet or a different non-null
        // device is selected. A null current device keeps the old session.
        if (session == null || (currentDevice != null && currentDevice != session)) {
            session = currentDevice;
            deviceId = null;
            providersGroup = null;
            netTvVersion = null;
        }

        if (deviceId == null) {
            // Derived from session, which may still be null when no device has been selected.
            deviceId = EpgUtils.formatJsid(session);
        }

        if (providersGroup == null && session != null && session.dbDevice != null && session.dbDevice.country != null) {
            providersGroup = session.dbDevice.country.providersGroup;
        }

        if (netTvVersion == null && session != null && session.dbDevice != null) {
            if (session.dbDevice != null) {
                netTvVersion = session.dbDevice.nettvVersion;
            }
        }

        // The base URLs are read once from the EPG config and are not reset when the device
        // changes.
        if (cutvBaseUrl == null) {
            cutvBaseUrl = epgManager.getConfigValue("recommender_tod");
        }

        if (recommenderDataUrl == null) {
            recommenderDataUrl = epgManager.getConfigValue("recommender_data");
        }
    }


    // START PUBLIC API
    public final Channel findBroadcaster(String broacasterId) {
        // Linear search comparing ids with equals. A null argument throws as soon as the list has
        // an entry.
        if (broadcasters != null) {
            for (Channel bc : (List<Channel>) broadcasters) {
                if (broacasterId.equals(bc.id)) {
                    return bc;
                }
            }
        }
        // When nothing matches or no list is loaded, the result is a fresh Channel with id "-1"
        // and no name, not the stored all-broadcasters entry.
        Channel nullBroadcaster = new Channel();
        nullBroadcaster.id = "-1";
        return nullBroadcaster;
    }

    public final void loadFilter(int filterIndex) {
        new StringBuilder().append(TAG).append("--Neek");
        ProgramCategory category = ProgramCategory.values()[filterIndex];
        // Uses the current selectedBroadcaster field as the broadcaster.
        loadPrograms(selectedBroadcaster, category, null);
    }

    public final void setListener(EpgView epgView) {
        // A null view is replaced by the shared no-op view, which keeps listener non-null.
        if (epgView == null) {
            this.listener = NO_OP_LISTENER;
        } else {
            this.listener = epgView;
        }
    }

    /**
     * Load programs on demand.
     * Nothing is loaded when the same broadcaster and category are selected and their data is not expired.
     */
    public final void loadPrograms(Channel selectedBroadcaster, ProgramCategory type, Program program) {
        // The current category comes from selectedFilterIndex. This method never assigns it or
        // selectedBroadcaster, so callers update them.
        int currentType = selectedFilterIndex;
        ProgramCategory category = ProgramCategory.values()[currentType];

        // Data Check
        boolean isBroadcasterChanged = (this.selectedBroadcaster != null && this.selectedBroadcaster.equals(selectedBroadcaster)) ? true : false ;
        boolean isCategoryChanged = (category != null && category.equals(type)) ? true : false ;

        // Check if the data is expired for the current item type
        if (isBroadcasterChanged && isCategoryChanged && !isDataExpired(currentType)) {
            return;
        }


        // Fills the cached device and URL fields before any URL is built below.
        initDefaults();
        String url = null;

        EventBus.post(EventType.CUTV_ITEMS_LOADING);

        int selectedFilterDay = -1;

        Calendar calIndia = Calendar.getInstance();
        // Get the corresponding device timezone time.
        calIndia.setTimeInMillis(System.currentTimeMillis());
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7.
        int todayDay = calIndia.get(Calendar.DAY_OF_WEEK);

        // Shifts the value so Monday = 1 through Saturday = 6 and Sunday = 0. The next step turns
        // 0 into 7. For example, Wednesday (4) becomes 3.
        int day = ((todayDay - 1 + 7) % 7);
        // Sunday comes as 0, so use 7 for it.
        if (day == 0 ) {
            day = 7;
        }

        // Default url, used when the type sets no other one.
        url = cutvBaseUrl
                + "getcutvitems.ashx?"
                + "mandevid=" + deviceId
                + "&providersgroup=" + providersGroup
                + "&hash=" + DeviceUtils.randomInt(1000000)
                + "&limit=50"
        ;

        if (type == ProgramCategory.POPULAR) {
            url = cutvBaseUrl
                    + "getcutvitems.ashx?"
                    + "mandevid=" + deviceId
                    + "&providersgroup=" + providersGroup
                    + "&hash=" + DeviceUtils.randomInt(1000000)
                    + "&limit=50"
            ;
        } else if (type == ProgramCategory.RECOMMENDED) {
            // The stored token is preferred. The EPG manager's token is used when none is stored
            // or it is empty.
            String gnToken = Preferences.getString(SettingKey.GN_TOKEN);

            if (gnToken == null || gnToken.isEmpty())
                gnToken = epgManager.getGnAuthToken();

            // Only non-linear recommendations are requested, with up to 50 items and zero VOD and
            // linear items.
            url = recommenderDataUrl
                    + "getuserrecommendations?"
                    + "usertoken=" + gnToken
                    + "&deviceid=" + deviceId

                    + "&nettvversion=" + netTvVersion
                    + "&providersgroup=" + providersGroup
                    + "&numbervod=0"
                    + "&numbernonlinear=50"
                    + "&numberlinear=0"

                    + "&linearrangestart=-15&linearrangestop=+15"
                    + "&channelset="
                    + "&hash=" + DeviceUtils.randomInt(1000000)

                    + "&format=json";

        } else if (type == ProgramCategory.FAVORITE) {

            url = cutvBaseUrl
                    + "getcutvfavorites.ashx?"
                    + "mandevid=" + deviceId
                    + "&providersgroup=" + providersGroup
                    + "&hash=" + DeviceUtils.randomInt(1000000)
                    + "&limit=50";

        } else if (type == ProgramCategory.SERIES) {
            // A series URL is built only when a program is given. Otherwise the default list URL
            // above is kept. Only seriesId is URL-encoded.
            try {
                if (program != null) {
                    url = cutvBaseUrl
                            + "getcutvseriesitems.ashx?"
                            + "mandevid=" + deviceId
                            + "&providersgroup=" + providersGroup
                            + "&seriesid=" + URLEncoder.encode(program.seriesId, "UTF-8")
                            + "&hash=" + DeviceUtils.randomInt(1000000)
                            + "&limit=50";
                }
            } catch (UnsupportedEncodingException e) {
                new StringBuilder("UnsupportedEncodingException:").append(e.getMessage());
            }
            // NOTE: no day filter
        } else if (type == ProgramCategory.TODAY) {
            // Default url is for today.
            selectedFilterDay = day;
        } else if (type == ProgramCategory.YESTERDAY) {
            // Each earlier-day category subtracts its offset and wraps with (day + 7) % 7. On
            // Monday (1), YESTERDAY gives 0, which later becomes day=7, Sunday. On Wednesday (3),
            // FIVE_DAYBEFORE gives -3, and (-3 + 7) % 7 = 4, Thursday.
            --day;
            selectedFilterDay = ((day + 7) % 7);
        } else if (type == ProgramCategory.ONE_DAYBEFORE) {
            day -= 2;
            selectedFilterDay = ((day + 7) % 7);
        } else if (type == ProgramCategory.TWO_DAYBEFORE) {
            day -= 3;
            selectedFilterDay = ((day + 7) % 7);
        } else if (type == ProgramCategory.THREE_DAYBEFORE) {
            day -= 4;
            selectedFilterDay = ((day + 7) % 7);
        } else if (type == ProgramCategory.FOUR_DAYBEFORE) {
            day -= 5;
            selectedFilterDay = ((day + 7) % 7);
        } else if (type == ProgramCategory.FIVE_DAYBEFORE) {
            day -= 6;
            selectedFilterDay = ((day + 7) % 7);
        }

        // No broadcaster filter is added for a null broadcaster, the "-1" all-broadcasters entry,
        // or recommendations.
        if (selectedBroadcaster != null && !selectedBroadcaster.id.equals("-1")) {
            if (type != ProgramCategory.RECOMMENDED) {
                url += "&broadcasterid=" + selectedBroadcaster.id;
            }
        }

        // Filter the day.
        if (selectedFilterDay == 0) {
            url += "&day=7"; // Sunday;
        } else if (selectedFilterDay > 0) {
            url += "&day=" + selectedFilterDay;
        }

        DownloadRunnable request = new DownloadRunnable(this.requestExecutor,
                Priority.HIGH, url, HttpMethod.GET, null, null, ContentEncoding.NONE,
                requestTag, 2, null, false);
        // The callback receives the request itself, so a failed recommendation response can
        // resubmit the same object.
        request.listener = new ChannelProgramCallback(this, type, program, selectedBroadcaster, request);
        request.submit();
    }


    @Override
    public final void onCutvItem(Program program) {
        // Forwards the updated program to EventBus subscribers unchanged.
        EventBus.post(EventType.CUTV_PROGRAM_UPDATED, program);
    }

    @Override
    public final void onBroadcastersLoaded(List list) {
        // Posts and stores the list as given, even when it is null. Unlike onBroadcastersFetched,
        // no all-broadcasters entry is inserted.
        EventBus.post(EventType.BROADCASTERS_LIST_RECIEVED, list);
        this.broadcasters = list;

        if (list != null) {
            new StringBuilder().append(TAG).append("--Neek");
            new StringBuilder("onCutvBroadcasters() list size:").append(list.size());
            for (int i = 0 ; i < list.size() ; i++) {
                new StringBuilder().append(TAG).append("--Neek");
                new StringBuilder("    Item ").append(i).append(" : ").append(((Channel)list.get(i)).id).append(" :")
                        .append(((Channel)list.get(i)).name);
                new StringBuilder().append(TAG).append("--Neek");
                new StringBuilder("    ==>Url:").append(((Channel)list.get(i)).logo);
            }
        } else {
            new StringBuilder().append(TAG).append("--Neek");

        }

    }

    /**
     * Fetches the item information of the given recommended items.
     */
    public final void fetchItemInfo(List broadcasts, Channel broadcaster) {
        // An empty or null list sends no request, so the view is not updated from this path.
        if (broadcasts == null || broadcasts.size() == 0) {
            return;
        }

        initDefaults();

        String url = null;
        Map queryParams = new HashMap();

        for (Broadcast broadcast : (List<Broadcast>) broadcasts) {
            // Keys are supplierElementId values, so duplicate ids collapse into one entry. The
            // clid values stored as map values are never used in the URL.
            queryParams.put(broadcast.supplierElementId, String.valueOf(broadcast.clid));
        }

        String clIds = null;
        if (!queryParams.isEmpty()) {
            // Turns the key set's text form into a comma-separated list. For example, "[x1, x2]"
            // becomes "x1,x2". HashMap gives no fixed order, and spaces inside ids are removed
            // too.
            clIds = queryParams.keySet().toString()
                    .replace("[", "")
                    .replace("]", "")
                    .replace(" ", "")
                    .trim();
        }

        url = cutvBaseUrl
                + "cutviteminfo.ashx?"
                + "mandevid=" + deviceId
                + "&catchuptvitemids=" + clIds
                + "&hash=" + DeviceUtils.randomInt(1000000)
        ;

        DownloadRunnable request = new DownloadRunnable(this.requestExecutor,
                Priority.HIGH, url, HttpMethod.GET, null, null, ContentEncoding.NONE,
                requestTag, 2, null, false);
        // The broadcaster may be null. onRecommendedItemsFetched then stores the items under the
        // all-broadcasters flag.
        request.listener = new RecommendedCallback(this, broadcaster);
        request.submit();
    }

    @Override
    public final void onCutvPrograms(List list, String selectedBroadcasterId, String type, Program selectedProgram) {
        new StringBuilder("onCutvPrograms() bc:").append(selectedBroadcasterId).append(" ,type:").append(type)
                .append(" ,list:").append(list);
        // Assigned even when the list is null, which clears the current list.
        programList = list;
        if (list != null) {
            // The series view is used when the type label is SERIES, ignoring case, or when the
            // selected program is itself a series.
            if (type.equalsIgnoreCase(ProgramCategory.SERIES.label) || (selectedProgram != null && selectedProgram.series)) {
                listener.showSeriesPrograms(list, selectedProgram);
            } else {
                listener.showProgramList(selectedBroadcasterId, type, list);
            }
        } else {
            new StringBuilder("Error for onCutvPrograms() bc:").append(selectedBroadcasterId).append(" ,type:")
                    .append(type).append(" ,list: null");
        }
    }


    // END PUBLIC API

    /**
     * Favorite item update/remove.
     *
     * @param favorite true to add the item to the favorites, false to remove it
     * @param id       cutv item id
     * @param position position of the item in the program list
     */
    public final void updateFavorite(boolean favorite, String id, int position) {

        // The server command: "addf" adds a favorite and "remf" removes one.
        String command = favorite ? "addf" : "remf";

        initDefaults();

        String url = null;

        // The item id is concatenated as is, without URL encoding.
        url = cutvBaseUrl
                + "cutvitemupdate.ashx?"
                + "mandevid=" + deviceId
                + "&catchuptvitemid=" + id
                + "&command=" + command
                + "&hash=" + DeviceUtils.randomInt(1000000)
        ;
        // A POST with a JSON content type but a null body, so all data travels in the query
        // string.
        DownloadRunnable request = new DownloadRunnable(this.requestExecutor, Priority.HIGH, url
                , HttpMethod.POST, "application/json;charset=utf-8", null, ContentEncoding.NONE,
                requestTag, 2, null, false);
        // Carries the favorite flag and list position so the response can update the matching
        // programList entry.
        request.listener = new ScheduleCallback(this, favorite, position);
        request.submit();
    }



    /**
     * Fetches the broadcasters if the current data is expired, else loads the stored ones.
     */
    public final void loadBroadcasters() {
        boolean isBroadcastersExpired = false;
        if (cutvService != null) {
            // Reads the expiry of the first stored broadcaster row. With no rows or no cursor,
            // expiryTime stays 0 and counts as expired.
            Cursor cursor = cutvService.cutvVodDatabase.database.rawQuery("SELECT RECOM_EXPIRY_TIME FROM cutv_broadcasters_table", null);
            long expiryTime = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    expiryTime = cursor.getLong(cursor.getColumnIndex("RECOM_EXPIRY_TIME"));
                }
                cursor.close();
            }
            isBroadcastersExpired = expiryTime < System.currentTimeMillis();
        }

        // Unexpired data is loaded from the database by a queued task instead of the network.
        if(!isBroadcastersExpired){
            new StringBuilder().append(TAG).append("--Neek");
            cutvService.cutvVodDatabase.post(new BroadcastersLoadTask(cutvService, this));
        } else {
            // clear existing broadcasters list.
            cutvService.cutvVodDatabase.post(new CutvBroadcastersClearTask(cutvService));
            initDefaults();
            String url = null;

            url = cutvBaseUrl
                + "getcutvbroadcasters.ashx?"
                + "mandevid=" + deviceId
                + "&providersgroup=" + providersGroup
                + "&hash=" + DeviceUtils.randomInt(1000000)
            ;
            DownloadRunnable request = new DownloadRunnable(this.requestExecutor,
                    Priority.HIGH, url, HttpMethod.GET, null, null, ContentEncoding.NONE,
                    requestTag, 2, null, false);
            request.listener = new BroadcasterListCallback(this);
            request.submit();
        }
    }



    /**
     * Loads the programs of the given filter for the selected broadcaster.
     *
     * @param filterItem index of the program category
     */
    public final void refreshItems(int filterItem) {
        new StringBuilder().append(TAG).append("--Neek");
        EventBus.post(EventType.CUTV_ITEMS_LOADING);
        // Loads stored programs for the category through a database task that reports back to this
        // manager. selectedBroadcaster must be set.
        ProgramCategory category = ProgramCategory.values()[filterItem];
        if (cutvService != null) {
            cutvService.cutvVodDatabase.post(new CutvProgramsLoadTask(cutvService, selectedBroadcaster
                .id, category.label, selectedBroadcaster.id.equalsIgnoreCase("-1"), this));

        }
    }

    /**
     * Removes the stored programs of the given filter for the selected broadcaster.
     *
     * @param filterItem index of the program category
     */
    public final void requestRefresh(int filterItem) {
        new StringBuilder().append(TAG).append("--Neek");

        // Deletes the stored programs for the selected broadcaster and category.
        // selectedBroadcaster must be set.
        ProgramCategory category = ProgramCategory.values()[filterItem];
        if (cutvService != null) {
            cutvService.cutvVodDatabase.post(new CutvProgramsRemoveTask(cutvService, selectedBroadcaster
                    .id, category.label, selectedBroadcaster.id.equalsIgnoreCase("-1")));
        }
    }





    /**
     * Checks if the programs of the selected broadcaster for the given filter are expired.
     *
     * @param filterIndex index of the program category
     * @return true if the stored data is expired
     */
    public final boolean isDataExpired(int filterIndex) {
        // selectedBroadcaster.id is read without a null check, so it must be set before this is
        // called.
        ProgramCategory type = ProgramCategory.values()[filterIndex];
        long programsExpiryTime = 0;
        String selectedBroadcasterId = selectedBroadcaster.id;
        if (cutvService != null) {
            // Without a service the expiry stays 0, and the data counts as expired.
            programsExpiryTime = cutvService.cutvVodDatabase.getExpiryTime(selectedBroadcasterId, type, selectedBroadcaster.id.equalsIgnoreCase("-1"));
        }
        long now = System.currentTimeMillis();
        // Check if it is already expired.
        String filterExpiryTimeString = AppUtils.formatTime(programsExpiryTime, "yyyy-MM-dd HH:mm");
        new StringBuilder("isDataExpiredForFilter() called,type:").append(type).append(" ,SelectedBroadcaster:")
                .append(selectedBroadcaster).append(",filterExpiryTimeString:").append(filterExpiryTimeString);
        // Expired means the stored expiry time is earlier than the current time, so an expiry
        // equal to now still counts as valid.
        return programsExpiryTime < now;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Values of 1000 and above are this class's own message codes. Lower values are converted
        // to EventType.
        if (message.what >= 1000) {
            switch (message.what) {
                // Resubmits the DownloadRunnable queued by onProgramsFetched after a failed
                // recommendation response.
                case 1001:
                    // retry of the recommendation request
                    if (message.obj != null && message.obj instanceof DownloadRunnable) {
                        ((DownloadRunnable) message.obj).submit();
                    }
                    break;
                default:
                    break;
            }
        } else {
            EventType eventType = EventType.fromValue(message.what);
            switch (eventType) {
                case AE_TV_SELECTION_CHANGE:
                    // Starts an asynchronous reload, then posts the broadcasters currently held,
                    // which may be the previous device's list or null.
                    loadBroadcasters();
                    EventBus.post(EventType.BROADCASTERS_LIST_RECIEVED, broadcasters);
                    break;
                default:
                    new StringBuilder("Unhandled message:").append(eventType);
                    break;
            }
        }
        // Returns true for every message, so the Handler treats all of them as handled.
        return true;
    }
}
