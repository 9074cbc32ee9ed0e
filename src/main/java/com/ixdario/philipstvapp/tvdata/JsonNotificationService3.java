/*
 * Runs the TV's JSON notification service on one NotifyThread2 per device, and maps the activity
 * and state the TV reports to ScreenId values. The constructor resets the DeviceInfo it shares
 * with the AppDevice: it keeps only the screen id, downgrades TAD_PVR to PVR when the TV lacks
 * DMS_TAD, clears the deeper levels and data, and notifies listeners. start creates the thread
 * once and stop tears it down. init pauses the thread and release resumes it, using the thread's
 * stopped and paused flags, its monitor, and a disconnect of its open connection on a
 * DisconnectTask3. The static mapping methods keep no state.
 */
package com.ixdario.philipstvapp.tvdata;

import java.net.HttpURLConnection;

import com.ixdario.philipstvapp.model.DeviceType;
import com.ixdario.philipstvapp.model.TvFeatures;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonNotificationService3 extends AbstractDeviceBase {

    /**
     * The <code>TAG</code> for logging messages.
     */
    static final String TAG = JsonNotificationService3.class.getSimpleName();

    /**
     * The {@link AppDevice} for which the {@link NotifyThread2} operates.
     */
    final AppDevice tvConnection;

    /** Used to signal state. */
    final DeviceInfo notificationState;

    /**
     * The {@link TvDataManager} associated with the current
     * {@link NotifyThread2}.
     */
    final TvDataManager callbackHolder;

    /**
     * The notification thread used for the Json notification service.
     */
    private NotifyThread2 notifyThread = null;

    JSONArray pendingJsonArray = new JSONArray();
    JSONObject lastJson = null;

    /**
     * Constructs a {@link JsonNotificationService3} instance.
     *
     * @param appDevice The {@link AppDevice}.
     * @param tvDataHolder The {@link TvDataManager}.
     * @param deviceInfo The {@link DeviceInfo}.
     */
    public JsonNotificationService3(AppDevice appDevice,
                                    TvDataManager tvDataHolder,
                                    DeviceInfo deviceInfo) {

        // deviceInfo is not checked here, but it is dereferenced below, so it must also be
        // non-null.
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(TAG, appDevice);
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(TAG, tvDataHolder);

        this.tvConnection = appDevice;
        this.callbackHolder = tvDataHolder;

        this.notificationState = deviceInfo;

        ScreenId entryPoint =
                (this.notificationState.status != null) ?
                this.notificationState.status : null;

        /* Fall back to plain PVR when the TV lacks the DMS_TAD feature. */
        if (ScreenId.TAD_PVR == entryPoint) {
            // A null feature set keeps TAD_PVR; the downgrade happens only when the features are
            // known and lack DMS_TAD.
            TvFeatures features = this.tvConnection.getAuthSettings();
            if (features != null && !features.hasDeviceType(
                    DeviceType.DMS_TAD)) {
                entryPoint = ScreenId.PVR;
            }
        }

        this.notificationState.status = entryPoint;
        // Only the screen id is kept; the lower levels and data are reset, so the listeners
        // notified below see a fresh context.
        this.notificationState.level1 = null;
        this.notificationState.level2 = null;
        this.notificationState.level3 = null;
        this.notificationState.data = null;
        this.tvConnection.notifyContextChanged();
    }


    /**
     * Maps the playback state text to Entry point.
     *
     * @param stateTag the tag name from the playstate node of the JSON, this
     * can be "playstate" or "options".
     * @param state the state parameter of the update.
     * @return the equivalent tag name from Entry point.
     */
    static ScreenId mapPlaystate(String stateTag, String state) {
        // Starts from WATCH_BC, so any tag other than playstate or options (compared
        // case-insensitively) gives plain WATCH_BC; state is read only for the playstate tag and
        // must then be non-null.
        ScreenId entryPoint = ScreenId.WATCH_BC;
        if ("Playstate".equalsIgnoreCase(stateTag)) {
            entryPoint = ScreenId.WATCH_BC_PLAYSTATE;
            /* This is special case for recording foreground. */
            if (state.equalsIgnoreCase("recording_foreground")) {
                entryPoint = ScreenId.WATCH_BC_RECORDINGSTATE;
            }
        } else if ("options".equalsIgnoreCase(stateTag)) {
            entryPoint = ScreenId.WATCH_BC_OPTIONS;
        }

        return entryPoint;
    }


    /**
     * Maps the TV context reported by the TV to an Entry point.
     *
     * @param activity the activity running on the TV.
     * @param stateTag the tag of the activity's state.
     * @param state the state parameter of the update.
     * @param contentType the type of the content being played.
     * @return the equivalent Entry point.
     */
    static ScreenId mapTvContext(String activity, String stateTag, String state, String contentType) {
        ScreenId entryPoint;
        // A null activity also enters this branch, because neither comparison matches null, and it
        // ends as NA_NA; only an empty string or "NA" reaches the Home and setup handling below.
        if (!"".equals(activity) && !"NA".equalsIgnoreCase(activity)) {
            // WatchTv, WatchSatellite and WatchVirtualSource share the broadcast mapping; for
            // example ("WatchTv", "options", ...) gives WATCH_BC_OPTIONS.
            if ("WatchTv".equalsIgnoreCase(activity)) {
                entryPoint = mapPlaystate(stateTag, state);
            } else if ("WatchSatellite".equalsIgnoreCase(activity)) {
                entryPoint = mapPlaystate(stateTag, state);
            } else if ("WatchExtension".equalsIgnoreCase(activity)) {
                entryPoint = ScreenId.WATCHEXT;
                if ("Playstate".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.WATCHEXT_PLAYSTATE;
                } else if ("options".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.WATCHEXT_OPTIONS;
                }
            } else if ("Epg".equalsIgnoreCase(activity)) {
                entryPoint = ScreenId.EPG;
            } else if ("NetTv".equalsIgnoreCase(activity)) {
                // NetTv defaults to the browse state: ("NetTv", "browsestate", "tod") gives
                // NETTV_ONLINETV, while an unknown browse state such as "apps" stays
                // NETTV_BROWSESTATE.
                entryPoint = ScreenId.NETTV_BROWSESTATE;
                if ("Playstate".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.NETTV;
                } else if ("browsestate".equalsIgnoreCase(stateTag)) {
                    if ("vod".equalsIgnoreCase(state)) {
                        entryPoint = ScreenId.NETTV_VOD;
                    } else if ("CUTV".equalsIgnoreCase(state) || "tod".equalsIgnoreCase(state)) {
                        entryPoint = ScreenId.NETTV_ONLINETV;
                    }
                }
            } else if ("Netflix".equalsIgnoreCase(activity)) {
                // Netflix with an unrecognised tag falls back to the generic NETTV screen.
                entryPoint = ScreenId.NETTV;
                if ("Playstate".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.NETFLIX_PLAYSTATE;
                } else if ("browsestate".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.NETFLIX_BROWSESTATE;
                }
            } else if ("Skype".equalsIgnoreCase(activity)) {
                entryPoint = ScreenId.SKYPE;
            } else if ("BrowseUsb".equalsIgnoreCase(activity)) {
                entryPoint = ScreenId.BROWSEUSB_BROWSESTATE;
                if ("Playstate".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.BROWSEUSB_PLAYSTATE;
                } else if ("browsestate".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.BROWSEUSB_BROWSESTATE;
                }
            } else if ("BrowseDlna".equalsIgnoreCase(activity)) {
                entryPoint = ScreenId.BROWSEDLNA_BROWSESTATE;
                if ("Playstate".equalsIgnoreCase(stateTag)) {
                    // contentType is read only for a DLNA play state and must be non-null there;
                    // any value other than DMP or DMR Loading gives the generic play state.
                    if (contentType.equalsIgnoreCase("DMP")) {
                        entryPoint = ScreenId.BROWSEDLNA_PLAYSTATE_DMP;
                    } else if (contentType.equalsIgnoreCase("DMR Loading")) {
                        entryPoint = ScreenId.BROWSEDLNA_PLAYSTATE_DMR_LOADING;
                    } else {
                        entryPoint = ScreenId.BROWSEDLNA_PLAYSTATE;
                    }
                } else if ("browsestate".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.BROWSEDLNA_BROWSESTATE;
                }
            } else if ("Teletext".equalsIgnoreCase(activity)) {
                entryPoint = ScreenId.TELETEXT;
            } else if ("PVR".equalsIgnoreCase(activity)) {
                // PVR always maps to TAD_PVR whatever the tag; the constructor's downgrade to PVR
                // applies only to the status present at construction.
                entryPoint = ScreenId.TAD_PVR;
                if ("Playstate".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.TAD_PVR;
                }
            } else if ("WatchVirtualSource".equalsIgnoreCase(activity)) {
                entryPoint = mapPlaystate(stateTag, state);
            } else {
                entryPoint = ScreenId.NA_NA;
            }
        } else {
            entryPoint = ScreenId.NA_NA;
            // With no activity, the tag decides: Home gives APP for the apps section and DASHBOARD
            // otherwise, a setup menu tag gives SETTINGS or INSTALLATION, and anything else stays
            // NA_NA.
            if ("Home".equalsIgnoreCase(stateTag)) {
                if ("apps_section".equalsIgnoreCase(state)) {
                    entryPoint = ScreenId.APP;
                } else {
                    entryPoint = ScreenId.DASHBOARD;
                }
            } else if (!"Setup Menu".equalsIgnoreCase(stateTag) && !"Setup_Menu".equalsIgnoreCase(stateTag)) {
                if ("NA".equalsIgnoreCase(stateTag)) {
                    entryPoint = ScreenId.NA_NA;
                }
            } else if (!"channel_installation".equalsIgnoreCase(state) && !"satellite_installation".equalsIgnoreCase(state)
                    && !state.contains("channel_installation") && !state.contains("satellite_installation")) {
                entryPoint = ScreenId.SETTINGS;
            } else {
                entryPoint = ScreenId.INSTALLATION;
            }
        }
        new StringBuilder("    ----TVCONTEXT ").append(entryPoint.name());
        return entryPoint;
    }


    /** {@inheritDoc} */
    @Override
    public final ServiceType getType() {
        return ServiceType.JSON_NOTIFICATION;
    }


    /** {@inheritDoc} */
    @Override
    public final boolean isActive() {
        // Active while a thread exists, including while it is paused, because pausing keeps the
        // reference.
        return (this.notifyThread != null);
    }


    /** {@inheritDoc} */
    @Override
    public final void start() {

        this.lastJson = null;

        final String ipAddress = this.tvConnection.getActiveIp();

        /* Only if the notify thread is NULL. */
        if (this.notifyThread == null) {
            // A second start while a thread exists only resets lastJson; the thread's name carries
            // the device IP, so each device's thread can be told apart.
            this.notifyThread =
                    /* Start for a specific device. */
                    new NotifyThread2(this, "notifyThread_" + ipAddress);
            this.notifyThread.start();

        }
    }

    /** {@inheritDoc} */
    @Override
    public final void stop() {
        new StringBuilder("JsonNotification Service stopping for ").append(this.tvConnection.getActiveIp());

        // Connection and keyboard state are cleared and listeners told first, so this happens even
        // when no thread is running.
        this.notificationState.connected = false;
        this.notificationState.initialText = "";
        this.notificationState.deviceType = null;
        this.tvConnection.notifyKeyboardChanged();
        if (this.notifyThread != null) {
            NotifyThread2 thread = this.notifyThread;
            // The stopped flag is set before the interrupt, so the thread can see it when it
            // wakes.
            thread.stopped = true;
            if (thread.connection != null) {
                // The connection is closed on a DisconnectTask3, so the disconnect is not done on
                // the calling thread.
                thread.newTask().execute(new HttpURLConnection[]{thread.connection});
            }
            thread.interrupt();
            // Dropping the reference lets a later start create a new thread.
            this.notifyThread = null;
        }
    }


    /** Pauses the notification thread. */
    @Override
    public final void init() {
        if (this.notifyThread != null) {
            NotifyThread2 thread = this.notifyThread;
            // The paused flag changes under the thread's monitor, the same lock release uses, so a
            // pause and a resume cannot interleave; pausing a thread that is already paused does
            // nothing.
            synchronized (thread) {
                if (!thread.paused) {
                    thread.paused = true;
                    if (thread.connection != null) {
                        thread.newTask().execute(new HttpURLConnection[]{thread.connection});
                    }
                    // After the disconnect, the interrupt wakes the thread from a sleep or wait so
                    // that it can notice the pause.
                    thread.interrupt();
                }
            }
        }
    }


    /** Resumes the paused notification thread. */
    @Override
    public final void release() {
        if (this.notifyThread != null) {
            NotifyThread2 thread = this.notifyThread;
            new StringBuilder("resumeThread()==> ").append(thread.getName());
            // A stopped thread is never resumed; notifyAll wakes the thread if it is waiting on
            // its own monitor while paused.
            if (!thread.stopped) {
                synchronized (thread) {
                    if (thread.paused) {
                        thread.paused = false;
                        thread.notifyAll();
                    }
                }
            }
        }
    }

}
