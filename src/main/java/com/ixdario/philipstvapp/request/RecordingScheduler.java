/*
 * Drives the EPG server's remote PVR interfaces for one device. Each operation builds a URL under
 * the server config's "ipepg_ui" base and attaches the EPG manager's ipepg cookie. It then
 * enqueues a GET through the content download manager, with a response listener from this package.
 * Each listener parses its reply and reports to the caller's listener or back into this class,
 * through mergeRecordingDetails and getRecordingsEpgData. A request is skipped, and no listener is
 * called, when the server config or the cookie is null. isReady reports whether the selected
 * device's EPG source and the sign-on allow server use.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.epg.ConflictInfo;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.epg.ResultCallback;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.DownloadManager;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.services.ProgramsCallback;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ConnectionMonitor;
import com.ixdario.philipstvapp.tvdata.ConnectionObserver;
import com.ixdario.philipstvapp.tvdata.EpgMode;
import com.ixdario.philipstvapp.tvdata.ProgressListener;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.tvdata.TvDataSource;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;
import java.util.Map;

/**
 * TvDataSource for a recording scheduler backend.
 */
public class RecordingScheduler implements TvDataSource, ConnectionMonitor, ProgramsCallback {
    static final String TAG = RecordingScheduler.class.getSimpleName();

    /**
     * The device this source serves; response listeners read its TV data manager capability and
     * its stored device record.
     */
    final AppDevice appContext;
    private final DownloadManager requestSender;
    /**
     * Main manager, used by callbacks for refreshRecordings and for posting recording conflict
     * tasks to its recording database.
     */
    final CutvService scheduler;
    /**
     * May be null, in which case every request method returns without sending anything.
     */
    private final Map serverConfig;

    public RecordingScheduler(AppDevice dev) {
        appContext = dev;
        requestSender = AppEngine.getInstance().contentManager;
        scheduler = AppEngine.getInstance().mainManager;
        // server config, holding e.g. the "ipepg_ui" base url
        serverConfig = scheduler.epgDatabase.getOilUrls();
    }

    /**
     * Read afresh on each request, so a cookie set after construction is used; a null value blocks
     * every request method.
     */
    private static String getAuthToken() {
        return AppEngine.getInstance().epgManager.ipepgCookie;
    }

    @Override
    public final void requestPrograms(long startTime, int startPadding, long endTime,
                                        int endPadding, String ccid, ProgramInfo program, ProgressListener listener) {
        // Schedules one recording; the integer paddings become the strings placed in the URL, e.g.
        // startPadding 5 is sent as "&startPadding=5".
        sendScheduleRequest(ccid, String.valueOf(startPadding), String.valueOf(endPadding), startTime, endTime, listener, program);
    }

    @Override
    public final void loadChannel(Recording recording, ProgressListener listener) {
        // Unschedules the given recording, which must be non-null. The reply goes to
        // UnscheduleCallback, which reports the server status through listener.onProgress.
        new StringBuilder("unScheduleRecordings()==> ").append(recording);

        final String athToken = getAuthToken();
        if (serverConfig != null && athToken != null) {
            // The server takes the id without its "R_" prefix, so "R_42" is sent as
            // recordingId=42.
            final String url = serverConfig.get("ipepg_ui") + "interfaces/MyRemotePVRUnschedule.ashx?recordingId=" + recording.recordingId.replace("R_", "");
            requestSender.enqueueDownload(Priority.HIGH, url, HttpMethod.GET, null, ContentEncoding.NONE, athToken, 2, new UnscheduleCallback(this, listener), true);
        }
    }

    /** Fetches the recordings, past ones included. */
    @Override
    public final void registerListener(ProgressListener listener) {
        final String athToken = getAuthToken();
        if (serverConfig != null && athToken != null) {
            final String url = serverConfig.get("ipepg_ui") + "interfaces/MyRemotePVRGetRecordings.ashx?pastRecordings=true";

            // The tag that RecordingsCallback stored from the previous reply is sent with this
            // request, so each fetch passes on the last reply's tag.
            final String serverTag = Preferences.getString(SettingKey.STRING_SERVER_TAG_RECORDING);

            requestSender.enqueueDownload(Priority.HIGH, url, HttpMethod.GET, serverTag, ContentEncoding.NONE, athToken, 2, new RecordingsCallback(this, listener), true);
        }
    }

    /** Fetches the reminders. */
    @Override
    public final void addObserver(ConnectionObserver connectionTest) {
        final String athToken = getAuthToken();
        if (serverConfig != null && athToken != null) {
            // The reply is handled by RemindersCallback, which merges it into the EPG manager's
            // reminder list and posts REMINDER_PROGRAM_SET_CHANGE.
            final String url = serverConfig.get("ipepg_ui") + "interfaces/pvrgetreminders.ashx";

            requestSender.enqueueDownload(Priority.HIGH, url, HttpMethod.GET, null, ContentEncoding.NONE, athToken, 2, new RemindersCallback(this), true);
        }
    }

    /**
     * Queries the HDD status and its free space.
     */
    @Override
    public final void onEpgLoaded(ResultCallback callback) {
        final String athToken = getAuthToken();
        if (serverConfig != null && athToken != null) {
            final String url = serverConfig.get("ipepg_ui") + "interfaces/MyRemoteGetHDDSpace.ashx";

            // The reply goes to HddSpaceCallback, which hands the status and space to
            // callback.onResult.
            requestSender.enqueueDownload(Priority.HIGH, url, HttpMethod.GET, null, ContentEncoding.NONE, athToken, 2, new HddSpaceCallback(this, callback), true);
        }
    }

    /**
     * Retrieves the EPG data of the given comma-separated recording ids
     * from the EPG server.
     */
    public final void getRecordingsEpgData(String ids, RecordingListener recordingListener) {
        final String token = getAuthToken();
        if (serverConfig != null && token != null) {
            // ids goes into the query as given, e.g. "12,13". ScheduleRecordingsCallback builds it
            // by stripping "R_" from each id and joining the ids with commas.
            final String url = serverConfig.get("ipepg_ui") + "interfaces/MyRemoteGetRecordingEPGData.ashx?recordingIds=" + ids;

            requestSender.enqueueDownload(Priority.HIGH, url, HttpMethod.GET, null, ContentEncoding.NONE, token, 2, new RecordingEpgCallback(this, recordingListener), true);
        }
    }

    /**
     * Add the requested EPG program to the schedule list.
     */
    @Override
    public final void addProgram(String title, String subtitle, String ccid, String startPadding, String endPadding,
                                 long startTime, long endTime, ProgressListener listener, ProgramInfo program, RecordingListener recordingListener, boolean isDuplicate, boolean isMassRecording) {
        // In the mass path no schedule request is sent here. ScheduleRecordingsCallback gets the
        // fetched recordings, and its onCancel, which RecordingsCallback calls on a redirect,
        // starts a RecordingConflictsTask.
        if (!isMassRecording) {
            // schedule a single recording
            sendScheduleRequest(ccid, startPadding, endPadding, startTime, endTime, listener, program);
        } else {
            // fetch the current recordings first, the callback then checks for conflicts
            registerListener(new ScheduleRecordingsCallback(this, startPadding, endPadding, title, subtitle, ccid,
                    startTime, endTime, recordingListener, program, listener));
        }
    }

    /**
     * Copies the locally known details of each scheduled item into the given recordings.
     */
    final void mergeRecordingDetails(List details) {
        // A null list is ignored. Recordings with no matching scheduled item keep the parsed
        // values; matched ones get seven fields overwritten from the local copy.
        if (details != null) {
            final TvDataManager tvManager = (TvDataManager) appContext.getCapability(ServiceType.TV_DATA_MANAGER);
            if (tvManager != null) {
                for (Recording recording : (List<Recording>) details) {
                    final Recording scheduledItem = tvManager.getScheduledItemById(recording.recordingId);
                    if (scheduledItem != null) {
                        recording.title = scheduledItem.title;
                        recording.channelId = scheduledItem.channelId;
                        recording.channelName = scheduledItem.channelName;
                        recording.startTime = scheduledItem.startTime;
                        recording.endTime = scheduledItem.endTime;
                        recording.program = scheduledItem.program;
                        recording.duration = scheduledItem.duration;
                    }
                }
            }
        }
    }

    @Override
    public final void loadPrograms(List details, ProgressListener listener) {
    }

    @Override
    public final String describeChannel(Recording channel) {
        // Returns null for a null recording; otherwise the EPG manager builds a thumbnail URL from
        // the recording's programId.
        return channel != null ? AppEngine.getInstance().epgManager.getThumbnailUrl(channel.programId) : null;
    }

    @Override
    public final void removeChannel(Recording remove, ProgressListener listener) {
        new StringBuilder("updateRecording()==> ").append(remove);
        // Removal uses the same server call as loadChannel, so its reply also ends in
        // UnscheduleCallback.
        loadChannel(remove, listener);
    }

    @Override
    public final void requestProgramList(List recording, String epgServerUrl, String ccid,
                                      long startTime, int startPadding, long endTime, int endPadding, String nti, RecordingListener selectedRecData, ProgramInfo scheduledItem) {
        // Makes no server call. It packs the conflicting recordings and the requested slot into a
        // ConflictInfo and posts RECORDINGS_CONFLICTED; recording must be non-null, since its size
        // is read.
        new StringBuilder("conflicts occured ").append(nti).append("count ").append(recording.size());
        final ConflictInfo conflict = new ConflictInfo(nti, epgServerUrl, ccid, scheduledItem, selectedRecData, startTime, endTime, startPadding, endPadding, recording);
        EventBus.post(EventType.RECORDINGS_CONFLICTED, conflict);
    }

    private void sendScheduleRequest(final String ccid, String startPadding, String endPadding, final long startTime, final long endTime,
                                     final ProgressListener listener, ProgramInfo program) {
        final String athToken = getAuthToken();
        if (serverConfig != null && athToken != null) {
            final String uri;
            // With a program, the URL also carries programid, e.g.
            // "...&startTime=1000&endTime=2000&programid=77"; without one, the server gets only
            // the channel, paddings and time window.
            if (program != null) {
                uri = serverConfig.get("ipepg_ui") + "interfaces/MyRemotePVRSchedule.ashx?ccid=" + ccid + "&startPadding=" + startPadding + "&endPadding=" + endPadding + "&startTime=" + startTime + "&endTime=" + endTime + "&programid=" + program.programId;
            } else {
                uri = serverConfig.get("ipepg_ui") + "interfaces/MyRemotePVRSchedule.ashx?ccid=" + ccid + "&startPadding=" + startPadding + "&endPadding=" + endPadding + "&startTime=" + startTime + "&endTime=" + endTime;
            }

            // The reply goes to ScheduleResponseCallback, which passes the parsed status to
            // listener.onItemsAt.
            requestSender.enqueueDownload(Priority.HIGH, uri, HttpMethod.GET, null, ContentEncoding.NONE, athToken, 2, new ScheduleResponseCallback(this, listener), true);
        }
    }

    @Override
    public final boolean isReady() {
        // Checks the globally selected device, not appContext, and returns false when none is
        // selected.
        final AppDevice selected = AppEngine.getInstance().selectedDevice;
        boolean isReady = false;
        if (null != selected) {
            final TvDevice device = selected.dbDevice;

            final EpgManager epg = AppEngine.getInstance().epgManager;

            // Only the IP and One EPG modes are served by these interfaces; dbDevice must be
            // non-null here.
            final boolean isSupportEPGsource = EpgMode.isIp(device.epgSource) || EpgMode.isOne(device.epgSource);
            final boolean isSignOnCompleted = epg != null && epg.isSignOnCompleted();
            if (!isSupportEPGsource) {
                new StringBuilder("isServerAPIReady()==> ---No SupportEPGsource ").append(device.epgSource);
            }
            if (!isSignOnCompleted) {
                new StringBuilder("isServerAPIReady()==> ----No SignOnCompleted ").append(epg);
            }
            // Ready only when both hold; a null EPG manager counts as not signed on.
            isReady = isSupportEPGsource && isSignOnCompleted;
        }
        return isReady;
    }

    @Override
    public final com.android.volley.toolbox.ImageLoader getRequestQueue() {
        // Hands out the remote manager's certImageLoader instead of a loader of its own.
        return AppEngine.getInstance().remoteManager.certImageLoader;
    }
}
