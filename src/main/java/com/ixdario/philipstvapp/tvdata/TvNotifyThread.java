/*
 * Keeps a repeating notify exchange with the TV: run loops until stopRequested, each round posting
 * the client's view of TV state to /5/notifychange and applying the TV's JSON reply back into
 * shared controller state. sendNotify assembles the request from controller.settings,
 * controller.state and controller.events through the put* helpers. Because this object is the
 * request's HttpCallback, the reply reaches onResponse, which runs the handle* methods; these
 * mirror those helpers key by key, update settings and fire controller.device change callbacks.
 * The int returned by the download picks the pause before the next round, and paused blocks the
 * loop on this object's monitor.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.request.BaseRequest;
import com.ixdario.philipstvapp.request.ChannelDbRequest;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.utils.ApiRequest;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Downloader;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.HttpResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TvNotifyThread extends Thread
        implements HttpCallback {

    /**
     * Shared holder this thread reads to build each post and writes as replies arrive; settings,
     * state, events and device are all reached through it.
     */
    final JsonNotificationService2 controller;

    /**
     * Ends the loop; it is checked at the top of each round, right after each post returns, and
     * when a wait while paused is interrupted.
     */
    boolean stopRequested = false;
    /**
     * While true, run blocks in wait() on this thread object before sending. Resuming needs the
     * flag cleared plus a notify on this object, since an interrupt alone only loops back into
     * wait() unless stopRequested is set.
     */
    boolean paused = false;
    /**
     * The open connection of the request in progress, set by onConnection and reset to null by
     * onComplete.
     */
    HttpURLConnection connection = null;

    TvNotifyThread(JsonNotificationService2 controller, String name) {
        super();
        this.controller = controller;
        this.setName(name);
    }

    /**
     * Builds the full notification and posts it, returning what Downloader.download returns, or -1
     * when building the JSON or the URL throws before anything is sent.
     */
    private int sendNotify(String ip, String port) {
        final String url;
        int result = -1;

        JSONObject data = new JSONObject();
        try {

            //Prepare JSON
            JSONObject notification = new JSONObject();
            // Each put helper catches its own JSONException, so one bad section is logged and left
            // out while the rest of the notification is still sent.
            putContext(notification);
            try {
                // Echoes back the devices array that handleWowlanState last stored from a reply.
                notification.put("network/devices", controller.events);
            } catch (JSONException e) {
                Logger.d(JsonNotificationService.TAG, "getTVWOWLANSupport:" + e.getMessage());
            }
            putTextEntry(notification);
            putEpgSource(notification);
            putTvActivity(notification);
            putChannelList(notification);
            putNetTvVersion(notification);

            // put power state
            try {
                JSONObject powerState = new JSONObject();
                // A null power state is sent as an empty label rather than leaving the key out.
                if (controller.settings.powerState != null) {
                    powerState.put("powerstate", controller.settings.powerState.label);
                } else {
                    powerState.put("powerstate", "");
                }

                notification.put("powerstate", powerState);
            } catch (JSONException e) {
                Logger.d(JsonNotificationService.TAG, "error while preparing powerstate Json:" + e.getMessage());
            }

            putApplicationVersion(notification);
            putCurrentActivity(notification);
            putInputPointer(notification);

            data.put("notification", notification);

            final boolean device6Plus;
            // A device whose protocol is exactly "http" is reached on fixed port 1925 with no
            // certificate and no authentication; any other value, including null, uses the given
            // port, the device certificate and its authentication. device6Plus only records which
            // branch ran, so the authentication step below can follow it.
            if (controller.device.dbDevice.protocol != null && controller.device.dbDevice.protocol.equals("http")) {
                int port2 = 1925;
                device6Plus = true;
                url = BaseRequest.buildUrl(ip, Integer.toString(port2),
                        "/5/notifychange", null);
            } else {
                device6Plus = false;
                url = BaseRequest.buildUrl(ip, port, "/5/notifychange",
                        controller.device.dbDevice.certificate);
            }
            String body = data.toString();
            Logger.d(JsonNotificationService.TAG, "url:" + url + " data:" + body);

            ApiRequest request = new ApiRequest(url,
                    HttpMethod.POST, body, this);
            request.contentType = "application/json;charset=utf-8";
            request.retryCount = 10000;
            request.timeout = 150000;
            request.cacheEnabled = true;
            if (!device6Plus) {
                request.authentication = controller.device.dbDevice.authentication;
            }
            // Certificate and hostname are attached in both branches, even the plain http one.
            request.tag = controller.device.dbDevice.certificate;
            request.referer = controller.device.dbDevice.hostname;


            // Because this object was passed as the callback, the reply body is applied through
            // onResponse; run treats the returned int as an HTTP status, with -100 as a separate
            // case.
            result = Downloader.download(request);

        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "JSONException:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            // Also catches NumberFormatException, which extends IllegalArgumentException, such as
            // a non-numeric channel ccid in putTvActivity; the post is then skipped and -1
            // returned.
            Logger.d(JsonNotificationService.TAG, "IllegalArgumentException:" + e.getMessage());
        }
        // In run, -1 falls below 200, so a failed build is retried after 10 seconds.
        return result;
    }

    /**
     * Reports connected as "requested" or "not requested" and always sends initialstring, empty
     * when unset; handleTextEntry reads the same two keys back.
     */
    private JSONObject putTextEntry(JSONObject notification) {
        // put text entry
        try {
            JSONObject textentry = new JSONObject();
            if (controller.settings.connected) {
                textentry.put("textentry", "requested");
            } else {
                textentry.put("textentry", "not requested");
            }

            if (controller.settings.initialText != null) {
                textentry.put("initialstring",
                        controller.settings.initialText);
            } else {
                textentry.put("initialstring", "");
            }
            notification.put("input/textentry", textentry);
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "Error while preparing textentry Json:"
                    + e.getMessage());
        }
        return notification;
    }

    /**
     * Always sends all four keys, which handleContext requires when parsing a reply. When level1
     * is null every value is sent empty, even if level2, level3 or data are set; otherwise each
     * missing one becomes an empty string.
     */
    private JSONObject putContext(JSONObject notification) {
        // put context parameters
        try {
            JSONObject context = new JSONObject();
            if (controller.settings.level1 != null) {
                context.put("level1", controller.settings.level1);
                if (controller.settings.level2 != null) {
                    context.put("level2", controller.settings.level2);
                } else {
                    context.put("level2", "");
                }
                if (controller.settings.level3 != null) {
                    context.put("level3", controller.settings.level3);
                } else {
                    context.put("level3", "");
                }
                if (controller.settings.data != null) {
                    context.put("data", controller.settings.data);
                } else {
                    context.put("data", "");
                }
            } else {
                context.put("level1", "");
                context.put("level2", "");
                context.put("level3", "");
                context.put("data", "");
            }
            notification.put("context", context);
        } catch (JSONException ex) {
            Logger.d(JsonNotificationService.TAG, "Error creating Context Json:"
                    + ex.getMessage());
        }
        return notification;
    }

    /**
     * Serialises the channel database through controller.state, using the current settings.
     */
    private JSONObject putChannelList(JSONObject notification) {
        try {
            notification.put("channeldb/tv",
                    controller.state.toJson(controller.settings));
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "Error while creating channel List:" + e.getMessage());
        }
        return notification;
    }

    /**
     * channelList is included only when authToken is set, carrying authToken as id and macAddress
     * as version, the same mapping handleTvActivity applies in reverse. Without credentials an
     * empty channel object is sent.
     */
    private JSONObject putTvActivity(JSONObject notification) {
        try {
            JSONObject activities = new JSONObject();

            if (controller.settings.authToken != null) {
                JSONObject channelList = new JSONObject();
                channelList.put("id", controller.settings.authToken);
                channelList.put("version", controller.settings.macAddress);
                activities.put("channelList", channelList);
            }

            if (controller.settings.credentials != null) {
                JSONObject channel = new JSONObject();
                channel.put("name", controller.settings.credentials.getName());
                channel.put("preset", controller.settings.credentials.getPreset());
                // ccid is held as a String and sent as a number; a null or non-numeric value
                // throws NumberFormatException, which this catch does not take, so it ends the
                // whole sendNotify with -1.
                channel.put("ccid", Integer.parseInt(controller.settings.credentials.getCcid()));
                activities.put("channel", channel);
            } else {
                activities.put("channel", new JSONObject());
            }

            notification.put("activities/tv", activities);


        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "Error creating tv activity:" + e.getMessage());
        }

        return notification;
    }

    /**
     * The component is sent only when a pairing session is known; otherwise activities/current
     * goes out as an empty object.
     */
    private JSONObject putCurrentActivity(JSONObject notification) {
        try {
            JSONObject currentActivity = new JSONObject();

            TvApplication application = controller.settings.pairingSession;
            if (application != null) {
                JSONObject component = new JSONObject();
                component.put("packageName", application.packageName);
                component.put("className", application.className);
                currentActivity.put("component", component);
            }

            notification.put("activities/current", currentActivity);
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "Error creating tv application:" + e.getMessage());
        }

        return notification;
    }

    private JSONObject putApplicationVersion(JSONObject notification) {
        try {
            String version = controller.settings.lastCommand;
            Logger.d(JsonNotificationService.TAG, "putApplicationVersion");
            // JSONObject.NULL keeps the key present with a JSON null, since putting a plain null
            // would remove the key; handleApplicationVersion maps it back to null.
            notification.put("applications/version",
                    version == null ? JSONObject.NULL : version);
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "Error creating tv application version:" + e.getMessage());
        }


        return notification;
    }

    /**
     * Sends the software version as a plain string value, not a nested object, or an empty string
     * when unset.
     */
    private JSONObject putNetTvVersion(JSONObject notification) {
        // put system tag for fetching NETTVVERSION
        try {
            if (controller.settings.swVersion != null) {
                notification.put("system/nettvversion", controller.settings.swVersion);
            } else {
                notification.put("system/nettvversion", "");
            }
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "error while preparing textentry Json");
        }

        return notification;
    }

    /**
     * epgsource is added only when serialNumber is set, so the system object may go out empty.
     */
    private JSONObject putEpgSource(JSONObject notification) {
        // put system tag for fetching EPGSOURCE
        try {
            JSONObject system = new JSONObject();
            if (controller.settings.serialNumber != null) {
                system.put("epgsource",
                        controller.settings.serialNumber);
            }
            notification.put("system/epgsource", system);
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "Error while preparing textentry Json:"
                    + e.getMessage());
        }
        return notification;
    }

    /**
     * Maps the pointer mode to a lowercase status; enum values other than the three listed are
     * sent as an empty status.
     */
    private JSONObject putInputPointer(JSONObject notification) {
        try {
            JSONObject input = new JSONObject();
            switch (controller.settings.mode) {
                case DISABLED:
                    input.put("status", "disabled");
                    break;

                case ENABLED:
                    input.put("status", "enabled");
                    break;

                case VISIBLE:
                    input.put("status", "visible");
                    break;

                default:
                    input.put("status", "");
                    break;
            }
            notification.put("input/pointer", input);
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "Error while preparing input/pointer Json:"
                    + e.getMessage());
        }
        return notification;
    }

    /**
     * connected is set only for the exact value "requested"; anything else clears it.
     * initialstring overwrites the stored text only when present. A missing input/textentry
     * section or textentry key raises JSONException, so nothing changes and false is returned; the
     * keyboard callback fires only after a successful update.
     */
    private boolean handleTextEntry(JSONObject response) {

        boolean handled;
        try {
            if (response == null) {
                handled = false;
            } else {
                JSONObject input = (JSONObject) response
                        .get("input/textentry");
                if (input != null) {
                    String tEntry = input.getString("textentry");
                    if (tEntry
                            .equals("requested")) {
                        controller.settings.connected = true;
                    } else {
                        controller.settings.connected = false;
                    }

                    if (input.has("initialstring")) {
                        controller.settings.initialText = input.getString(
                                "initialstring");
                    }

                    handled = true;

                    controller.device.notifyKeyboardChanged();
                } else {
                    handled = false;
                }
            }
        } catch (JSONException e) {
            handled = false;
            Logger.d(JsonNotificationService.TAG, "No response for input/textentry: "
                    + e.getMessage());
        }
        return handled;
    }

    /**
     * Status is matched ignoring case. An empty status changes nothing and sends no callback, yet
     * still returns true. An unrecognised non-empty status leaves the mode as it was but still
     * fires notifyMousePointerChanged. A missing section or status key returns false.
     */
    private boolean handleInputPointer(JSONObject response) {
        try {
            if (response != null) {
                JSONObject input = (JSONObject) response.get("input/pointer");
                String status = input.getString("status");
                if (!TextUtils.isEmpty(status)) {
                    if (status.equalsIgnoreCase("disabled")) {
                        controller.settings.mode = ViewState.DISABLED;
                    } else if (status.equalsIgnoreCase("enabled")) {
                        controller.settings.mode = ViewState.ENABLED;
                    } else if (status.equalsIgnoreCase("visible")) {
                        controller.settings.mode = ViewState.VISIBLE;
                    }
                    controller.device.notifyMousePointerChanged();
                }
                return true;
            }
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "No response for InputPointer "
                    + e.getMessage());
        }
        return false;
    }

    /**
     * A JSON null in the reply becomes a null lastCommand, matching how putApplicationVersion
     * sends it; a missing key raises JSONException and returns false with the value unchanged.
     */
    private boolean handleApplicationVersion(JSONObject response) {
        boolean handled;
        try {
            if (response == null) {
                handled = false;
            } else {
                Object value = response.get("applications/version");
                String version = value == JSONObject.NULL ? null : (String) value;
                controller.settings.lastCommand = version;

                if (controller.settings != null) {
                    handled = true;

                    controller.device.notifyAppVersionChanged();
                } else {
                    handled = false;
                }
            }
        } catch (JSONException e) {
            handled = false;
            Logger.d(JsonNotificationService.TAG, "No response for APPLICATION_VERSION: "
                    + e.getMessage());
        }
        return handled;
    }

    /**
     * Expects a non-null response, which onResponse ensures. The label is turned into a PowerState
     * by PowerState.fromLabel and stored via setPowerState before notifyPowerChanged fires; a
     * missing powerstate object or label returns false with no change.
     */
    private boolean handlePowerState(JSONObject response) {
        Logger.d(JsonNotificationService.TAG, "Parsing handlePowerState ");

        boolean handled;
        try {
            JSONObject data = (JSONObject) response.get("powerstate");
            if (data != null) {
                Logger.d(JsonNotificationService.TAG, "Parsing POWERSTATUS from Notification ");

                String strPowerState = data.getString("powerstate");
                PowerState state = PowerState.fromLabel(strPowerState);

                controller.settings.setPowerState(state);
                handled = true;
                Logger.d(JsonNotificationService.TAG, "POwer state is : "
                        + controller.settings.powerState);

                controller.device.notifyPowerChanged();
            } else {
                handled = false;
            }
        } catch (JSONException e) {
            handled = false;
            Logger.d(JsonNotificationService.TAG, "powerstate not present: " + e.getMessage());
        }
        return handled;
    }

    /**
     * Does nothing unless the reply holds network/devices as an array. It then picks the first
     * entry whose wake-on-lan is exactly "Enabled" with a non-empty ip and a non-blank mac,
     * storing (mac, ip) as settings.config, or null when no entry qualifies. The array is kept in
     * controller.events so the next post echoes it, and setDefaultIp runs each time an array
     * arrives.
     */
    private void handleWowlanState(JSONObject json) {
        JSONArray events = json.optJSONArray("network/devices");

        if (events != null) {
            int nbEvents = events.length();
            JSONObject currentEvent;
            KeyValuePair wowlanConfig = null;

            for (int i = 0; i < nbEvents; i++) {
                try {
                    currentEvent = (JSONObject) events.get(i);
                } catch (JSONException e) {
                    Logger.d(JsonNotificationService.TAG, "handleWowlanStateResponse:" + e.getMessage());
                    currentEvent = null;
                }

                if (currentEvent != null) {
                    String wowlanEnabled = currentEvent.optString("wake-on-lan");
                    String ipAddress = currentEvent.optString("ip");

                    // optString returns "" for absent keys, so a missing ip fails the length test.
                    // Example: entries [Enabled, ip "", mac A], [Enabled, ip X, mac " "],
                    // [Enabled, ip Y, mac B] give the pair B and Y. The first entry fails on ip,
                    // and the second is skipped by continue on the blank mac.
                    if (wowlanEnabled != null && wowlanEnabled.equals("Enabled")
                            && ipAddress != null && ipAddress.length() > 0) {

                        String macAddress = currentEvent.optString("mac");

                        if (macAddress == null || macAddress.trim().length() <= 0) {
                            continue;

                        } else {
                            wowlanConfig = new KeyValuePair(macAddress, ipAddress);
                            break;
                        }
                    }
                }

            }

            // Overwritten on every array, so a reply with no qualifying entry clears a previous
            // config.
            controller.settings.config = wowlanConfig;

            controller.events = events;

            controller.device.setDefaultIp();
            if (wowlanConfig != null) {
                Logger.d(JsonNotificationService.TAG, "Current MAC " + wowlanConfig.key);
            } else {
                Logger.d(JsonNotificationService.TAG, "Current MAC null ");
            }

        }
    }

    /**
     * All four context keys must be present; any missing one raises JSONException before settings
     * are touched and returns false. Otherwise the levels are stored, and the screen id and
     * current app are resolved from them. The status is updated, with notifyContextChanged, only
     * when it differs.
     */
    private boolean handleContext(JSONObject response) {
        boolean handled;

        try {
            JSONObject context = (JSONObject) response.get("context");
            if (context != null) {

                Logger.d(JsonNotificationService.TAG, "Parsing CONTEXT from Notification ");

                String state1 = context.getString("level1");
                String state2 = context.getString("level2");
                String state3 = context.getString("level3");
                String deviceId = context.getString("data");

                Logger.d(JsonNotificationService.TAG, "States " + state1 + " " + state2 + " " + state3 + " " + deviceId);

                controller.settings.level1 = state1;
                controller.settings.level2 = state2;
                controller.settings.level3 = state3;
                controller.settings.data = deviceId;

                ScreenId sId = JsonNotificationService2.resolveScreenId(state1,
                        state2, state3, deviceId);

                // The pairingSession set here can be replaced later in the same reply, because
                // onResponse runs handleCurrentActivity after this method.
                TvApplication pairingSession =JsonNotificationService2.findCurrentNetTvApp(controller, state1, state2,
                        state3);
                controller.settings.pairingSession = pairingSession;


                // Returns false when the resolved screen id equals the stored status. The two
                // BROWSEDLNA_PLAYSTATE ids count as handled but never replace the status or fire
                // the callback.
                if (controller.settings == null || !controller.settings.status.equals(sId)) {

                    if (sId == ScreenId.BROWSEDLNA_PLAYSTATE_DMR_LOADING || sId == ScreenId.BROWSEDLNA_PLAYSTATE_DMP) {

                        Logger.d(JsonNotificationService.TAG,
                                "ignoring : " + sId);
                    } else if (controller.settings.status != sId) {
                        controller.settings.status = sId;

                        controller.device.notifyContextChanged();

                    }
                    handled = true;
                } else {
                    handled = false;
                }
            } else {
                handled = false;
                Logger.d(JsonNotificationService.TAG, "Context is null ");
            }
        } catch (JSONException e) {
            handled = false;
            Logger.d(JsonNotificationService.TAG, "CONTEXT not present: " + e.getMessage());
        }
        return handled;
    }

    /**
     * Requires the system/epgsource object and its epgsource key; if either is missing,
     * JSONException is raised and false returned. The value is stored as serialNumber before
     * updateEpgSource runs.
     */
    private boolean handleEpgSource(JSONObject response) {
        boolean handled;
        try {
            JSONObject system = (JSONObject) response
                    .get("system/epgsource");
            if (system != null) {

                Logger.d(JsonNotificationService.TAG, "Parsing EPGSOURCE from Notification ");

                String serialNumber = system.getString("epgsource");

                controller.settings.serialNumber = serialNumber;

                controller.device.updateEpgSource();


                handled = true;
            } else {
                handled = false;
            }
        } catch (JSONException e) {
            handled = false;
            Logger.d(JsonNotificationService.TAG, "EPGSOURCE not present: " + e.getMessage());
        }
        return handled;
    }

    /**
     * A missing system/nettvversion key raises JSONException and returns false; otherwise the
     * string becomes swVersion and updateNettvVersion runs.
     */
    private boolean handleNetTvVersion(JSONObject response) {
        boolean handled;
        try {
            String nettvVersion = response.getString("system/nettvversion");
            if (nettvVersion != null) {
                Logger.d(JsonNotificationService.TAG, "Parsing NETTVVERSION from Notification ");

                controller.settings.swVersion = nettvVersion;

                controller.device.updateNettvVersion();

                handled = true;
            } else {
                handled = false;
            }
        } catch (JSONException e) {
            handled = false;
            Logger.d(JsonNotificationService.TAG, "NETTVVERSION not present: " + e.getMessage());
        }
        return handled;
    }

    /**
     * Parses into a fresh list and replaces the stored channel list only when parseChannelDb
     * returns 0, so a failed parse keeps the previous list.
     */
    private boolean handleChannelList(JSONObject response) {
        boolean handled;
        List<Channel> channels = new ArrayList<Channel>();
        try {
            JSONObject jsonObj = response.getJSONObject("channeldb/tv");
            if (ChannelDbRequest.parseChannelDb(jsonObj, channels) == 0) {
                controller.state.setChannelList(channels);

                handled = true;
            } else {
                handled = false;
            }
        } catch (JSONException e) {
            handled = false;
            Logger.d(JsonNotificationService.TAG, "handleChannelList JSONException : " + e.getMessage());
        }
        return handled;
    }

    /**
     * Returns true as soon as activities/tv exists, even if the channel or channelList parts fail.
     * The two parts are parsed in separate try blocks, so a bad channel still lets channelList
     * update.
     */
    private boolean handleTvActivity(JSONObject response) {
        boolean handled = false;
        JSONObject tvActivity = null;
        try {

            // parse channel name
            tvActivity = response.getJSONObject("activities/tv");
            handled = true;
            JSONObject channel = tvActivity.getJSONObject("channel");

            // ccid and preset are read as numbers and stored as strings, the reverse of
            // putTvActivity.
            Channel currentChannel = new Channel(Integer.toString(channel.getInt("ccid")),
                    String.valueOf(channel.getInt("preset")),
                    channel.getString("name"));

            controller.settings.credentials = currentChannel;
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG, "While parsing channel " + e.getMessage());
        }

        // parse channel list
        if (tvActivity != null) {

            try {
                JSONObject channelList = tvActivity.getJSONObject("channelList");

                controller.settings.authToken = channelList.getString("id");
                controller.settings.macAddress = channelList.getString("version");

                // Fires only after channelList parses, so a new channel with no channelList
                // updates credentials without a callback.
                controller.device.notifyChannelChanged();

            } catch (JSONException e) {
                Logger.d(JsonNotificationService.TAG, "While parsing channelList " + e.getMessage());
            }
        }
        return handled;
    }

    /**
     * Returns true once activities/current exists, even without a component. The reported package
     * and class are compared with the current pairingSession, which by then holds what
     * handleContext resolved from the same reply. On any difference the app is looked up in
     * controller.state.applications by exact package and class match.
     */
    private boolean handleCurrentActivity(JSONObject response) {
        boolean handled = false;

        try {
            JSONObject currentActivity = response.getJSONObject("activities/current");
            handled = true;

            final JSONObject component = currentActivity.optJSONObject("component");
            if (component != null) {

                // optString yields "" for a missing name, and TextUtils.equals treats "" and null
                // as different, so a stored null name always counts as a change.
                final String packageName = component.optString("packageName");
                final String className = component.optString("className");

                TvApplication previousApp = controller.settings.pairingSession;

                boolean appChanged = false;
                if (previousApp != null) {
                    final boolean pkgNameEqual = TextUtils.equals(previousApp.packageName, packageName);
                    final boolean classNameEqual = TextUtils.equals(previousApp.className, className);

                    if (!pkgNameEqual || !classNameEqual) {
                        appChanged = true;
                    }
                } else {
                    appChanged = true;
                }

                if (appChanged) {
                    TvApplication tvApplication = null;

                    List<TvApplication> apps = controller.state.applications;
                    if (apps != null) {
                        for (TvApplication app : apps) {
                            final String pkg = app.packageName;
                            final String cls = app.className;

                            if (pkg != null && pkg.equals(packageName)) {
                                if (cls != null && cls.equals(className)) {
                                    tvApplication = app;
                                    break;
                                }
                            }
                        }

                    }

                    if (tvApplication == null) {
                        // not in the known application list: create a placeholder entry
                        tvApplication = new TvApplication(null, packageName, className,null,-1,null,"unknown");
                        controller.settings.pairingSession = tvApplication;
                    } else {
                        controller.settings.pairingSession = tvApplication;
                    }
                } else {
                    controller.settings.pairingSession = previousApp;
                }

                // Fires whenever a component is present, whether or not the app changed.
                controller.device.notifyApplicationChanged();
            } else {
                Logger.d(JsonNotificationService.TAG, "Component is null");
            }
        } catch (JSONException e) {
            Logger.d(JsonNotificationService.TAG,"While parsing application "+e.getMessage());
        }
        return handled;
    }

    /**
     * Returns a fresh task on each call, since an AsyncTask instance can run only once; executing
     * it with a connection disconnects that connection off the caller's thread.
     */
    final AsyncTask createTask() {
        return new DisconnectTask2(this);
    }

    @Override
    public final void onHeaders(String url, Map headers) {
    }

    @Override
    public final void onConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Only 403 is acted on, and only for devices using manual auth: they switch to digest auth and
     * a pairing-required event is posted. Other codes do nothing here.
     */
    @Override
    public final void onHttpError(int responseCode, String responseMsg) {
        if (responseCode == 403) {
            if (controller.device != null && controller.device.usesManualAuth()) {
                controller.device.setDigestAuth();

                EventBus.post(EventType.TV_PAIRING_REQUIRED, controller.device);

            }
        }
    }


    /**
     * When readJson gives null, nothing is applied. Each handler catches its own JSONException, so
     * a section missing from the reply is logged and the later handlers still run. The order
     * matters where two handlers write the same field: handleContext and handleCurrentActivity
     * both set pairingSession.
     */
    @Override
    public final void onResponse(InputStream responseBody, HttpResponse response) {

        JSONObject notifyResponse = AppUtils.readJson(responseBody);

        if (notifyResponse != null) {

            Logger.d(JsonNotificationService.TAG, "response: " + notifyResponse.toString());

            handleTextEntry(notifyResponse);
            handlePowerState(notifyResponse);
            handleTvActivity(notifyResponse);
            handleWowlanState(notifyResponse);
            handleContext(notifyResponse);
            handleEpgSource(notifyResponse);
            handleNetTvVersion(notifyResponse);
            handleChannelList(notifyResponse);
            handleApplicationVersion(notifyResponse);
            handleCurrentActivity(notifyResponse);
            handleInputPointer(notifyResponse);
        }
    }

    @Override
    public final void onComplete() {
        connection = null;
    }

    /**
     * Each round reads ip and port, waits while paused, posts unless ip is null, then sleeps
     * according to the outcome; a 2xx reply restarts the loop at once, so the next post follows
     * immediately.
     */
    @Override
    public final void run() {
        while (!stopRequested) {
            // Ten minutes in milliseconds, kept only when ip is null.
            int wait = 600000;
            String ip = controller.device.getActiveIp();
            String port = controller.device.getPort();

            // ip and port were read before this block, so the first post after a pause uses the
            // values from before it.
            synchronized (this) {
                while (paused) {
                    try {
                        Logger.d(JsonNotificationService.TAG, "sleeping in Thread:" + this.getName());
                        this.wait();
                    } catch (InterruptedException e) {
                        Logger.d(JsonNotificationService.TAG, "Thread:" + this.getName() + " wokenup:" + e.getMessage());
                        if (stopRequested) {
                            return;
                        }
                    }
                }
            }
            if (ip != null) {
                // Runs before every post, ahead of sendNotify reading controller.state.
                controller.state.fillChannelNames(controller.settings);
                Logger.d(JsonNotificationService.TAG, "listening for TV event/notify for ip:" + ip + ":" + port);


                final int response = sendNotify(ip, port);
                Logger.d(JsonNotificationService.TAG, "notify request done");
                // Leaves without sleeping when a stop was requested during the post.
                if (stopRequested) {
                    Logger.d(JsonNotificationService.TAG, "exiting from Thread:" + this.getName());
                    break;
                }

                // Delays in milliseconds: -100 posts JN_TV_NOT_REACHABLE and waits 10 s; other
                // values below 200, including sendNotify's -1, wait 10 s; 2xx skips the sleep; 3xx
                // waits 60 s; 4xx waits 10 min; 500 and above wait 10 s. Example: 404 passes the
                // 200 and 300 tests, fails the 400 test and sets wait to 600000.
                if (response == -100) {
                    Logger.d(JsonNotificationService.TAG, "service not started");
                    EventBus.post(EventType.JN_TV_NOT_REACHABLE, controller.device);
                    wait = 10 * 1000;

                } else if (response < HttpURLConnection.HTTP_OK /* 200 */) {
                    Logger.d(JsonNotificationService.TAG, "ONE RETRY TO BE DONE");
                    wait = 10 * 1000;
                } else if (response < HttpURLConnection.HTTP_MULT_CHOICE /* 300 */) {
                    continue;
                } else if (response < HttpURLConnection.HTTP_BAD_REQUEST /* 400 */) {
                    Logger.d(JsonNotificationService.TAG, "BACK OFF RETRY");
                    wait = 60 * 1000;
                } else if (response < 500) {
                    Logger.d(JsonNotificationService.TAG, "BACK OFF RETRY");
                    wait = 10 * 60 * 1000;
                } else {
                    Logger.d(JsonNotificationService.TAG, "ONE RETRY");
                    wait = 10 * 1000;
                }
            } else {
                Logger.d(JsonNotificationService.TAG, "back off due to ip is null");
            }

            // An interrupt only cuts the sleep short; the loop then re-checks stopRequested and,
            // unless paused, posts again at once.
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Logger.d(JsonNotificationService.TAG, "thread interrupted");
            }
        }
        Logger.d(JsonNotificationService.TAG, "exiting from Thread");
    }

}
