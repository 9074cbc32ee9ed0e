/*
 * Tracks a TV's notification stream by owning at most one TvNotifyThread, and turns the activity,
 * class, details and player-state strings the TV reports into a ScreenId. start creates and starts
 * the thread, init pauses it, release resumes it and stop ends it. All four work through the
 * thread's stopRequested, paused and connection fields, and pause and resume both lock the
 * thread's own monitor. isActive stays true while a thread reference is held, paused or not. The
 * static helpers only compute lookups; the application search also reads the installed application
 * list from the shared TvDataManager.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.utils.Checks;
import com.ixdario.philipstvapp.request.TvApplication;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;

public class JsonNotificationService2 extends AbstractDeviceBase {
    // Tag passed to the argument checks
    static final String TAG = JsonNotificationService2.class.getSimpleName();

    /**
     * Non-null from start until stop; a paused thread keeps it set, so isActive still reports
     * true.
     */
    private TvNotifyThread notifyThread = null;
    JSONArray events = new JSONArray();
    final AppDevice device;
    final TvDataManager state;
    final DeviceInfo settings;

    /**
     * Device and manager are null-checked but configuration is not, and its fields are used at
     * once. Level and data fields are cleared and the device is told its context changed, so no
     * screen state from an earlier session remains.
     */
    public JsonNotificationService2(AppDevice device2, TvDataManager guiMgr,
            DeviceInfo configuration) {
        Checks.checkNotNull(TAG, device2);
        Checks.checkNotNull(TAG, guiMgr);
        this.device = device2;
        this.state = guiMgr;
        this.settings = configuration;
        this.settings.status = (this.settings.status != null) ? this.settings.status : null;
        this.settings.level1 = null;
        this.settings.level2 = null;
        this.settings.level3 = null;
        this.settings.data = null;
        this.device.notifyContextChanged();
    }

    @Override
    public final ServiceType getType() {
        return ServiceType.JSON_NOTIFICATION;
    }

    @Override
    public final boolean isActive() {
        return this.notifyThread != null;
    }

    @Override
    public final void start() {
        String ip = this.device.getActiveIp();
        // Repeated start calls reuse the running thread; only after stop clears the reference can
        // a new one, named with the current IP, be created.
        if (this.notifyThread == null) {
            this.notifyThread = new TvNotifyThread(this, "notifyThread_" + ip);
            this.notifyThread.start();
        }
    }

    @Override
    public final void stop() {
        new StringBuilder("JsonNotification Service stopping for ").append(
                this.device.getActiveIp());
        // Connection and keyboard fields are reset and the keyboard change announced before any
        // thread teardown, even when no thread is running.
        this.settings.connected = false;
        this.settings.initialText = "";
        this.settings.deviceType = null;
        this.device.notifyKeyboardChanged();
        if (this.notifyThread != null) {
            TvNotifyThread thread = this.notifyThread;
            // The flag is set before closing and interrupting, and release checks it, so a stopped
            // thread is never resumed.
            thread.stopRequested = true;
            if (thread.connection != null) {
                // Close the open notification connection off the calling thread
                thread.createTask().execute(new HttpURLConnection[]{thread.connection});
            }
            thread.interrupt();
            // Dropping the reference makes isActive false at once and lets a later start create a
            // fresh thread.
            this.notifyThread = null;
        }
    }

    @Override
    public final void init() {
        if (this.notifyThread != null) {
            TvNotifyThread thread = this.notifyThread;
            // Pausing locks the thread's monitor, the same lock release uses, so a pause and a
            // resume cannot interleave; calling init while already paused does nothing.
            synchronized (thread) {
                if (!thread.paused) {
                    thread.paused = true;
                    if (thread.connection != null) {
                        thread.createTask().execute(new HttpURLConnection[]{thread.connection});
                    }
                    thread.interrupt();
                }
            }
        }
    }

    @Override
    public final void release() {
        if (this.notifyThread != null && !this.notifyThread.stopRequested) {
            synchronized (this.notifyThread) {
                // notifyAll wakes the thread if it is waiting on its own monitor; a thread that is
                // not paused is left alone.
                if (this.notifyThread.paused) {
                    this.notifyThread.paused = false;
                    this.notifyThread.notifyAll();
                }
            }
        }
    }

    /**
     * Shared by WatchTv and WatchSatellite. Any class other than Playstate or options yields
     * WATCH_BC. contextDetails must be non-null when the class is Playstate, since it is compared
     * directly, e.g. ("playstate", "Recording_Foreground") gives WATCH_BC_RECORDINGSTATE.
     */
    static ScreenId resolveContext(String className, String contextDetails) {
        ScreenId context = ScreenId.WATCH_BC;
        if ("Playstate".equalsIgnoreCase(className)) {
            context = ScreenId.WATCH_BC_PLAYSTATE;
            if (contextDetails.equalsIgnoreCase("recording_foreground")) {
                context = ScreenId.WATCH_BC_RECORDINGSTATE;
            }
        } else if ("options".equalsIgnoreCase(className)) {
            context = ScreenId.WATCH_BC_OPTIONS;
        }
        return context;
    }

    // Maps the activity, level, details and player state reported by the TV to a screen
    static ScreenId resolveScreenId(String activity, String className, String contextDetails,
            String playerState) {
        ScreenId context;
        // An empty or NA activity sends the choice to the final else branch, where class and
        // details decide the screen; a null activity passes this test and ends at NA_NA.
        if (!"".equals(activity) && !"NA".equalsIgnoreCase(activity)) {
            if ("WatchTv".equalsIgnoreCase(activity)) {
                context = resolveContext(className, contextDetails);
            } else if ("WatchSatellite".equalsIgnoreCase(activity)) {
                context = resolveContext(className, contextDetails);
            } else if ("WatchExtension".equalsIgnoreCase(activity)) {
                context = ScreenId.WATCHEXT;
                if ("Playstate".equalsIgnoreCase(className)) {
                    context = ScreenId.WATCHEXT_PLAYSTATE;
                } else if ("options".equalsIgnoreCase(className)) {
                    context = ScreenId.WATCHEXT_OPTIONS;
                }
            } else if ("Epg".equalsIgnoreCase(activity)) {
                context = ScreenId.EPG;
            } else if ("NetTv".equalsIgnoreCase(activity)) {
                context = ScreenId.NETTV_BROWSESTATE;
                if ("Playstate".equalsIgnoreCase(className)) {
                    context = ScreenId.NETTV;
                } else if ("browsestate".equalsIgnoreCase(className)) {
                    if ("vod".equalsIgnoreCase(contextDetails)) {
                        context = ScreenId.NETTV_VOD;
                    } else if ("CUTV".equalsIgnoreCase(contextDetails)
                            || "tod".equalsIgnoreCase(contextDetails)) {
                        context = ScreenId.NETTV_ONLINETV;
                    }
                }
            } else if ("Netflix".equalsIgnoreCase(activity)) {
                context = ScreenId.NETTV;
                if ("Playstate".equalsIgnoreCase(className)) {
                    context = ScreenId.NETFLIX_PLAYSTATE;
                } else if ("browsestate".equalsIgnoreCase(className)) {
                    context = ScreenId.NETFLIX_BROWSESTATE;
                }
            } else if ("Skype".equalsIgnoreCase(activity)) {
                context = ScreenId.SKYPE;
            } else if ("BrowseUsb".equalsIgnoreCase(activity)) {
                context = ScreenId.BROWSEUSB_BROWSESTATE;
                if ("Playstate".equalsIgnoreCase(className)) {
                    context = ScreenId.BROWSEUSB_PLAYSTATE;
                } else if ("browsestate".equalsIgnoreCase(className)) {
                    context = ScreenId.BROWSEUSB_BROWSESTATE;
                }
            } else if ("BrowseDlna".equalsIgnoreCase(activity)) {
                context = ScreenId.BROWSEDLNA_BROWSESTATE;
                if ("Playstate".equalsIgnoreCase(className)) {
                    // playerState must be non-null here; any state other than DMP or DMR Loading
                    // falls back to the generic play state.
                    if (playerState.equalsIgnoreCase("DMP")) {
                        context = ScreenId.BROWSEDLNA_PLAYSTATE_DMP;
                    } else if (playerState.equalsIgnoreCase("DMR Loading")) {
                        context = ScreenId.BROWSEDLNA_PLAYSTATE_DMR_LOADING;
                    } else {
                        context = ScreenId.BROWSEDLNA_PLAYSTATE;
                    }
                } else if ("browsestate".equalsIgnoreCase(className)) {
                    context = ScreenId.BROWSEDLNA_BROWSESTATE;
                }
            } else if ("Teletext".equalsIgnoreCase(activity)) {
                context = ScreenId.TELETEXT;
            } else if ("PVR".equalsIgnoreCase(activity)) {
                context = ScreenId.TAD_PVR;
                if ("Playstate".equalsIgnoreCase(className)) {
                    context = ScreenId.TAD_PVR;
                }
            } else {
                // Unrecognised activity names map to NA_NA.
                context = ScreenId.NA_NA;
            }
        } else {
            context = ScreenId.NA_NA;
            if ("Home".equalsIgnoreCase(className)) {
                if ("apps_section".equalsIgnoreCase(contextDetails)) {
                    context = ScreenId.APP;
                } else {
                    context = ScreenId.DASHBOARD;
                }
            } else if (!"Setup Menu".equalsIgnoreCase(className)
                    && !"Setup_Menu".equalsIgnoreCase(className)) {
                if ("NA".equalsIgnoreCase(className)) {
                    context = ScreenId.NA_NA;
                }
            } else if (!"channel_installation".equalsIgnoreCase(contextDetails)
                    && !"satellite_installation".equalsIgnoreCase(contextDetails)
                    && !contextDetails.contains("channel_installation")
                    && !contextDetails.contains("satellite_installation")) {
                // Setup Menu screens become INSTALLATION when details equal or contain
                // channel_installation or satellite_installation. For example,
                // 'dvb_channel_installation' matches by contains. Any other details give SETTINGS,
                // and contextDetails must be non-null on this path.
                context = ScreenId.SETTINGS;
            } else {
                context = ScreenId.INSTALLATION;
            }
        }
        new StringBuilder("TVCONTEXT ").append(context.name());
        return context;
    }

    // Finds the known Net TV application whose name contains the reported details
    static TvApplication findCurrentNetTvApp(JsonNotificationService2 service, String activity,
            String className, String contextDetails) {
        TvApplication netTvApp;
        // Only a Net TV browse screen can name an application; any other activity or class returns
        // null without reading the list.
        if ("NetTv".equalsIgnoreCase(activity) && "browsestate".equalsIgnoreCase(className)) {
            List apps = service.state.applications;
            netTvApp = null;
            if (apps != null) {
                Iterator iterator = apps.iterator();
                while (iterator.hasNext()) {
                    TvApplication candidate = (TvApplication) iterator.next();
                    String name = candidate.label;
                    // The first application in list order whose label contains the details wins,
                    // e.g. details 'Store' matches label 'Video Store'; null details or no match
                    // leaves the result null.
                    if (contextDetails != null && name != null && name.contains(contextDetails)) {
                        netTvApp = candidate;
                        break;
                    }
                }
            }
            new StringBuilder("getCurrentNetTVApplication: netTvApp:").append(netTvApp);
        } else {
            netTvApp = null;
        }
        return netTvApp;
    }

}
