/*
 * Keeps a TV's take-away-display state in step with the TV's media server. It listens for
 * DLNA_CONTAINER_UPDATE events, browses the now-playing, current and recordings containers, and
 * turns the chosen resource URLs into playable paths plus a shared URL prefix kept in the
 * ItemListSelection. start() must run first: it sets up the worker HandlerThread for the numbered
 * commands that reset, onListChanged and onError send, registers the event handler and creates the
 * notifier used to resolve items. Both handlers end in handleMessage, while each blocking browse
 * runs on a new thread started through a task class. Results reach listeners only as EventBus
 * posts.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.ControlPointManager;
import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPEventInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One object plays three roles: the service the device exposes, the Handler callback for both the
 * event handler and the command handler, and the channel listener whose callbacks start URL-fetch
 * threads.
 */
public class TadService implements Service2, Handler.Callback,ChannelEventListener {

    /**
     * The same array is passed to register in start() and unregister in stop(), so stop() removes
     * exactly the subscriptions that start() added.
     */
    private static final EventType[] containerUpdateEvents = new EventType[] {EventType.DLNA_CONTAINER_UPDATE };

    /**
     * Set to true by start() even when AppEngine is missing; in that case dlnaClient stays null
     * and every numbered command is skipped by its null check.
     */
    private boolean started = false;

    /**
     * Runs on workerThread's looper. It is null before start() and after stop(), and while it is
     * null sendMessage drops commands silently.
     */
    private Handler commandHandler;
    private HandlerThread workerThread;
    /**
     * Assigned only inside start() when AppEngine exists, and cleared by stop(); the numbered
     * commands in handleMessage check it before use.
     */
    private ControlPointManager dlnaClient;
    private String deviceName = "";
    static final String logTag = TadService.class.getSimpleName();
    /**
     * Bound to the looper of the thread that runs the constructor, because Handler(Callback) takes
     * the current thread's looper. It receives the EventBus container events, not the numbered
     * commands.
     */
    private final Handler handler;
    final AppDevice device;
    final ItemListSelection playback;
    /**
     * Last update id seen for TCURRENT or TNOWPLAYING pairs; both containers write the same field,
     * and it starts at -1.
     */
    private int containerUpdateId = -1;
    /**
     * Set by command 1001 and cleared by 1000 and 1002. handleContainerUpdate also clears it after
     * each pair, so it suppresses only the first pair processed after being set.
     */
    private boolean ignoreUpdates;

    /**
     * Created in start(). handleUpdateCurrentChannel checks it for null, while
     * setTadDownloadingData calls it directly, so start() must have run before channel URL
     * fetches.
     */
    IdResolver notifier;
    /**
     * Creates the take-away-display service for the selected device.
     *
     * @param selectedDevice The selected device to be used
     * @param playbackServer The selection holding the now playing and streaming items
     */
    public TadService(AppDevice selectedDevice, ItemListSelection playbackServer)
    {
        // deviceName stays empty when the device has no database record; it only feeds log
        // strings.
        if(selectedDevice.dbDevice != null)
            deviceName = selectedDevice.dbDevice.friendlyName;
        device = selectedDevice;
        playback = playbackServer;
        // Created here so the same handler object exists for both register in start() and
        // unregister in stop().
        handler = new Handler(this);
        new StringBuilder("Constructor dev:").append(deviceName).append(",ip:").append(device.getIpAddress()).append(",dmsId:").append(device.getDeviceUdn());
    }

    @Override
    public final ServiceType getType() {
        return ServiceType.TAKE_AWAY_DISPLAY;
    }

    @Override
    public final boolean isActive()
    {
        return started;
    }

    @Override
    public final void start()
    {
        new StringBuilder(" Tad Service is Started for Device :").append(deviceName);

        // The client and worker thread are set up only on a first start, or after stop(), and only
        // when AppEngine exists; a repeated start() skips this block.
        if(started != true && AppEngine.getInstance() != null) {
            dlnaClient = AppEngine.getInstance().simplyShareManager;
            // stop() nulls workerThread, so a restart after stop() creates a new thread and a new
            // commandHandler instead of reusing the quit looper.
            if(workerThread == null)
            {
                // Set up the command thread
                workerThread = new HandlerThread("Renderer Command Thread");
                workerThread.setPriority(Thread.MIN_PRIORITY);
                workerThread.start();
                commandHandler = new Handler(workerThread.getLooper(), this);
            }
        }

        // started and the event registration are set even when the block above was skipped.
        started = true;
        EventBus.register(handler, containerUpdateEvents);

        // Fetches both containers once at start, each on its own thread, so listeners get the
        // current state without waiting for a container event. The two fetches run in no fixed
        // order.
        updateCurrentChannel("0/TROOT/TNOWPLAYING");
        updateCurrentChannel("0/TROOT/TCURRENT");

        // Asks the control point to browse the device asynchronously; the result is not read here.
        if(AppEngine.getInstance() != null)
            AppEngine.getInstance().simplyShareManager.browseAsync(device.getDeviceUdn());
        // Assigned after the two fetch threads have been started; handleUpdateCurrentChannel
        // checks notifier for null before resolving ids.
        notifier = DeviceFunctionFactory.createReferredObjectFunction(device);

    }

    @Override
    public final void stop()
    {
        String udn = null;
        // Teardown only happens when a worker thread exists; a service that never passed the setup
        // in start() skips it.
        if(workerThread != null) {
            if(commandHandler != null) {
                // Removes queued messages whose what equals each PlayerCommand ordinal before the
                // looper is quit.
                for(PlayerCommand command : PlayerCommand.values()) {
                    commandHandler.removeMessages(command.ordinal());
                }
                // Quitting the looper ends the HandlerThread's loop. Nulling the handler makes
                // later sendMessage calls no-ops until start() runs again.
                commandHandler.getLooper().quit();
                commandHandler = null;
            }
            workerThread = null;
            dlnaClient = null;
        }
        started = false;
        new StringBuilder(" Tad Service is Stopped :").append(deviceName);

        // When device is null, udn stays null and refreshAsync receives null.
        if(device != null)
            udn = device.getDeviceUdn();
        if(AppEngine.getInstance() != null) {
            ControlPointManager dlna = AppEngine.getInstance().simplyShareManager;
            if(dlna != null)
                dlna.refreshAsync(udn);
        }

        EventBus.unregister(handler, containerUpdateEvents);

    }

    @Override
    public final void init() {
    }

    @Override
    public final void release() {
    }

    @Override
    public boolean handleMessage(Message message)
    {
        // Codes of 1000 and above are commands posted through sendMessage to commandHandler. Lower
        // codes are EventBus event values delivered to handler and mapped back with
        // EventType.fromValue.
        if(message.what >= 1000)//internal commands, not from events
        {
            switch(message.what) {
                case 1000: // play
                    //Clear the flag to allow container updates again.
                    ignoreUpdates = false;
                    if(device != null && dlnaClient != null)
                    {
                        dlnaClient.play(device.getDeviceUdn());
                    }
                    break;

                case 1001: // pause
                    //Set the flag to ignore container updates while paused.
                    ignoreUpdates = true;
                    if(device != null && dlnaClient != null)
                    {
                        // tadPause returns 0 on success; any other value is treated as an error
                        // code and only logged.
                        int error = dlnaClient.tadPause(device.getDeviceUdn());
                        if(error == 0)
                            new StringBuilder("tadPause() success for ").append(device.getDeviceUdn());
                        else
                        {
                            new StringBuilder("tadPause() fail for ").append(device.getDeviceUdn())
                                    .append(" ,Error code:").append(error);

                        }
                    }
                    break;

                case 1002: // seek
                    // The position string comes from onListChanged's startFrom argument and is
                    // passed to timeSeek unchanged.
                    String position = (String)message.obj;
                    ignoreUpdates = false;
                    if(device != null && dlnaClient != null)
                    {
                        dlnaClient.timeSeek(device.getDeviceUdn(), position);
                    }
                    break;

                case 1003: // get play position
                    if(device != null && dlnaClient != null)
                    {
                        device.getDeviceUdn();
                        // The returned string is trimmed and parsed as an int. A blank result only
                        // logs; a non-numeric one makes parseInt throw on the worker thread.
                        String position3 = dlnaClient.getPlaybackPosition();
                        if(position3 != null && position3.trim().length() > 0)
                        {
                            int posMillis = Integer.parseInt(position3.trim());
                            // Listeners receive the parsed number boxed as an Integer.
                            EventBus.post(EventType.TAD_PLAY_POSITION_CHANGED, Integer.valueOf(posMillis));
                        }
                        else
                            new StringBuilder("tadGetPosition fail for ").append(device.getDeviceUdn());
                    }
                    break;

                default:
            }
        }
        else
            switch (EventType.fromValue(message.what))
            {
                case DLNA_CONTAINER_UPDATE:
                    // The event's value at key 2 must equal this device's UDN, so updates from
                    // other renderers on the same bus are ignored.
                    UPnPEventInfo info = (UPnPEventInfo) message.obj;
                    //Only events of this device are handled.
                    if(info.getStringValue(2).equals(device.getDeviceUdn()))
                    {
                        new StringBuilder(logTag).append("--Kip");
                        handleContainerUpdate(info);
                    }
                    break;

                default:
                    break;
            }
        return true;
    }

    private void handleContainerUpdate(UPnPEventInfo info)
    {
        new StringBuilder(logTag).append("--Kip");
        // The value is a flat comma list of id/update-id pairs and needs an even count of tokens.
        // For example, "0/TROOT/TCURRENT,7,0/TROOT/WatchRecordings,12" yields two pairs.
        String str11 = info.getStringValue(21);
        // Pairs of object id and container update id
        String[] parts = str11.split(",");
        for (int i = 0; i < parts.length; i+=2)
        {
            String objectID = parts[i];
            String containerUpdate = parts[i+1];

            // While the flag is set, the pair is skipped entirely, including its parseInt.
            if (!ignoreUpdates) {
                new StringBuilder(logTag).append("--Kip");
                new StringBuilder("handleContainerUpdate() objectID:").append(objectID).append(" ,containerUpdate:").append(containerUpdate);
                // The update id must be an integer string, otherwise NumberFormatException ends
                // the whole loop.
                int updateId = Integer.parseInt(containerUpdate);
                // A change to the current (streaming) container posts TAD_STREAMING_ITEM_CHANGED
                // first and then refetches the item on a new thread, which later posts the UPDATED
                // or NO_ item event.
                if(objectID.equalsIgnoreCase("0/TROOT/TCURRENT") )
                {
                    if (containerUpdateId != updateId) {
                        containerUpdateId = updateId;
                    }
                    new StringBuilder(logTag).append("--Kip");
                    EventBus.post(EventType.TAD_STREAMING_ITEM_CHANGED);
                    updateCurrentChannel(objectID);
                }
                else if(objectID.equalsIgnoreCase("0/TROOT/TNOWPLAYING") )
                {
                    if (containerUpdateId != updateId) {
                        containerUpdateId = updateId;
                    }
                    new StringBuilder(logTag).append("--Kip");
                    EventBus.post(EventType.TAD_NOWPLAYING_ITEM_CHANGED);
                    updateCurrentChannel(objectID);
                }
                else if(objectID.equalsIgnoreCase("0/TROOT/WatchRecordings"))
                {
                    TvDevice dev = device.dbDevice;
                    if(dev != null) {
                        EpgMode platform = dev.epgSource;
                        // Recording changes are handled only for devices whose epgSource is
                        // neither IP nor One.
                        if(!EpgMode.isIp(platform) && !EpgMode.isOne(platform))
                        {
                            // Compares against the id that browseDLNARecordings stored last. For
                            // example, a stored 12 and an event carrying 12 skip the browse, while
                            // 13 goes on to onDataReady.
                            int oldSystemUpdateId = Preferences.getInt(SettingKey.INT_CONTAINER_UPDATE_ID);
                            int newSystemUpdateId;
                            if (containerUpdate != null && containerUpdate.trim().length() > 0
                                    && (newSystemUpdateId = Integer.parseInt(containerUpdate)) == oldSystemUpdateId) {
                                //Duplicated event, skip browsing
                                new StringBuilder("Skip handleContainerUpdate recording OLD = ")
                                        .append(oldSystemUpdateId)
                                        .append(" NEW ")
                                        .append(newSystemUpdateId);
                            } else {
                                // Repeats the UDN check already made in handleMessage before the
                                // TvDataManager is fetched.
                                String udn = info.getStringValue(2);
                                if(udn.equals(device.getDeviceUdn())) {
                                    TvDataManager dataMgr = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);
                                    // Passes the UDN as the viewableItems argument, which
                                    // onDataReady hands to a TadStringTask thread.
                                    onDataReady(dataMgr, udn);
                                }
                            }
                        }
                    }
                }

            }
            // Runs after every pair, whether or not it was skipped, so one pause flag covers one
            // pair only.
            ignoreUpdates = false;
        }
    }

    @Override
    public final void reset()
    {
        // Queues command 1001, the branch that sets ignoreUpdates and calls tadPause.
        sendMessage(1001, null);
    }

    @Override
    public final void onListChanged(String startFrom)
    {
        // Queues command 1002 with startFrom as the seek position string.
        sendMessage(1002, startFrom);
    }

    @Override
    public final void onError()
    {
        // Queues command 1003, which reads the playback position and posts it.
        sendMessage(1003, null);
    }

    private void sendMessage(int messageId, Object obj) {
        if(commandHandler != null) {
            // arg1 and arg2 are unused by handleMessage and are set to -1; the target is
            // commandHandler, so the command runs on the worker thread.
            Message msg = Message.obtain(commandHandler, messageId, -1, -1, obj);
            commandHandler.sendMessage(msg);
        }
    }

    private void updateCurrentChannel(final String objectID)
    {
        new StringBuilder("updateCurrentChannel() Fetching Current Channel for device :")
                .append(deviceName).append(" from Container ").append(objectID);

        // Each call starts a new thread named after the class. There is no pool or queue, so
        // overlapping calls browse concurrently and their EventBus posts may interleave.
        final Runnable executorRunnable = new TadUpdateTask(this, objectID);
        new Thread(executorRunnable, logTag).start();
    }

    @Override
    public final void onDataReady(TvDataManager tvDataMgr, String viewableItems)
    {
        // The blocking work runs on a new TadStringTask thread, so callers such as
        // handleContainerUpdate return at once.
        final Runnable executorRunnable = new TadStringTask(this, tvDataMgr, viewableItems);
        new Thread(executorRunnable, logTag).start();
    }

    private static Recording toRecordItem(UPnPAVObject item)
    {

        // Returns null only for a null item. An item without a resource id value gets a Recording
        // with just the title.
        Recording recordItem = null;
        String rrscBaseUrl = null;
        String rresUrl = null;
        String rprotocol = null;
        if (item != null)
        {
            recordItem = new Recording();

            // Title of the recording
            String title = item.getStringValue(0);
            if (title != null) {
                recordItem.title = title;
            }
            String resourceIds = item.getMultiValueValue(26, 0);
            if(resourceIds != null) {
                // Splits at the first underscore. For example, "SAT_R_12" gives idPrefix "SAT" and
                // "R_12", which becomes recordingId "12". An id without an underscore makes
                // substring(0, -1) throw.
                String tunerIndex = resourceIds.substring(resourceIds.indexOf("_") + 1);
                String sat = resourceIds.substring(0, resourceIds.indexOf("_"));
                if (sat != null) {
                    recordItem.idPrefix = sat;
                }
                if (tunerIndex != null) {
                    recordItem.recordingId = tunerIndex.replace("R_", "");
                }
                // Every recording built here gets the fixed type "2".
                recordItem.type = "2";
                String startTime = item.getStringValue(23);
                // Start and stop values are parsed as decimal longs; a non-numeric value throws
                // NumberFormatException.
                if (startTime != null)
                    recordItem.startTime = Long.valueOf(startTime);
                String stopTime = item.getStringValue(24);
                if (stopTime != null)
                    recordItem.endTime = Long.valueOf(stopTime);
                if (item.getRessourcesList() != null)
                {
                    // Picks one resource. DTCP resources are skipped, each other resource becomes
                    // the latest candidate, and the loop stops at the first one whose protocol
                    // names the AVC_TS_MP_HD_AAC_MULT5_ISO profile.
                    for (int ressIndex = 0; ressIndex < item.getRessourcesList().size(); ressIndex++)
                    {
                        rprotocol = item.getResourceValue(36, ressIndex);
                        // Duration is read before the DTCP check, so a DTCP resource's duration
                        // can also be stored. The last positive value before the loop ends wins.
                        long duration = item.getResourceDuration(ressIndex);
                        if (duration > 0)
                        {
                            recordItem.duration = duration;
                        }
                        if (rprotocol.contains("DTCP"))
                        {
                            //Skipping DTCP
                            continue;
                        }

                        rresUrl = item.getResourceValue(35, ressIndex);
                        // With the debug flag set, the first non-DTCP resource is taken and the HD
                        // profile check is skipped.
                        if (DebugFlags.isForceTadToSd())
                        {
                            //Any URL.
                            break;
                        }
                        if (rprotocol.contains("PN=AVC_TS_MP_HD_AAC_MULT5_ISO")) {
                            //HD URL
                            rrscBaseUrl = rresUrl;
                            break;
                        }
                    }
                    // Without an HD match, the last non-DTCP URL seen is used, or the one where
                    // the debug break happened.
                    if(rrscBaseUrl == null)
                    {
                        new StringBuilder("HD URL not found, taking other URL for object:")
                                .append(item);
                        rrscBaseUrl = rresUrl;//could be null
                    }
                    if (rrscBaseUrl != null)
                    {
                        URL tada_url;
                        try {
                            tada_url = new URL(rrscBaseUrl);
                            recordItem.playableUrl = tada_url.getFile();

                            new StringBuilder("getRecordItem()  Ch")
                                    .append(recordItem)
                                    .append("TAD Playable URL:")
                                    .append(tada_url.getFile());
                        }
                        catch (MalformedURLException e)
                        {
                            new StringBuilder("updateChannelPlayableURL:MalformedURLException:").append(e.getMessage());
                        }
                    }
                    else
                    {
                        new StringBuilder("updateChannelPlayableURL:Cound not find supported URL for object:").append(item);
                    }

                }
            }
        }
        return recordItem;
    }

    /**
     * Browses a single recording by id and stores its playable path. It also updates the shared
     * URL prefix and posts TS_PLAY_URL_UPDATED, then clears the pending flag that onUpdate set.
     */
    void updatePVRPlayableURL(Recording recordEntry)
    {
        if (device != null)
        {
            String objectId = recordEntry.recordingId;
            // Restores the "R_" prefix that toRecordItem strips: "12" becomes "R_12", while "R_12"
            // is kept as is.
            if (!objectId.startsWith("R_")) {
                objectId = "R_" + recordEntry.recordingId;
            }
            new StringBuilder("updatePVRPlayableURL() DMS ID :").append(device.getDeviceUdn()).append(",ch:").append(recordEntry)
                    .append(" objectId:").append(objectId);
            // A blocking browse on the calling thread; this method is meant to run off the UI
            // thread, as onUpdate does with a task thread.
            UPnPAVObject[] items = AppEngine.getInstance().simplyShareManager.browseDirectory(device.getDeviceUdn(), objectId, 0, "*", "");
            if (items != null)
            {
                // Only the first returned object is used.
                UPnPAVObject item = items[0];
                if (item.getRessourcesList() != null)
                {
                    String rresUrl = null;
                    String rrscBaseUrl = null;
                    int ressIndex;
                    for (ressIndex = 0; ressIndex < item.getRessourcesList().size(); ressIndex++)
                    {
                        String rprotocol = item.getResourceValue(36, ressIndex);
                        if (rprotocol.contains("DTCP"))
                        {
                            //Skipping DTCP
                            continue;
                        }
                        long duration = item.getResourceDuration(ressIndex);
                        if (duration > 0)
                        {
                            recordEntry.duration = duration;
                        }
                        rresUrl = item.getResourceValue(35, ressIndex);
                        if (DebugFlags.isForceTadToSd())
                        {
                            //Any URL.
                            break;
                        }
                        if (rprotocol.contains("PN=AVC_TS_MP_HD_AAC_MULT5_ISO")) {
                            //HD URL
                            rrscBaseUrl = rresUrl;
                            break;
                        }
                    }
                    if(rrscBaseUrl == null)
                    {
                        new StringBuilder("HDURL not found, taking other URL for object:").append(item);
                        rrscBaseUrl = rresUrl;//could be null
                    }
                    if (rrscBaseUrl != null)
                    {
                        URL tada_url;
                        try {
                            tada_url = new URL(rrscBaseUrl);
                            recordEntry.playableUrl = tada_url.getFile();
                            new StringBuilder("Ch").append(recordEntry).append("TAD Playable URL:").append(tada_url.getFile());
                            String urlPrefix = tada_url.getProtocol() + "://" + tada_url.getAuthority();
                            // selectedListId is shared by every URL fetch in this class, so the
                            // most recent successful fetch sets the prefix.
                            playback.selectedListId = urlPrefix;
                            EventBus.post(EventType.TS_PLAY_URL_PREFIX_UPDATED);
                        }
                        catch (MalformedURLException e)
                        {
                            new StringBuilder("updateChannelPlayableURL:MalformedURLException:").append(e.getMessage());
                        }
                    }
                    else
                    {
                        new StringBuilder("updateChannelPlayableURL:Cound not find supported URL for object:")
                                .append(item);
                    }
                    new StringBuilder("Play URL fetched:").append(recordEntry).append(":").append(recordEntry.playableUrl);
                    item.getResourceValue(63, ressIndex);
                    // Posted even when no URL was found, in which case playableUrl keeps its
                    // previous value.
                    EventBus.post(EventType.TS_PLAY_URL_UPDATED, recordEntry);
                }
                else
                {
                    new StringBuilder("DLNA stack bug: getRessourcesList for DMS ID:").append(device.getDeviceUdn())
                            .append(", objectId:").append(objectId).append(" resource null for index 0");
                }
            }
            else
            {
                new StringBuilder("DLNA stack bug: getRessourcesList for DMS ID :").append(device.getDeviceUdn())
                        .append(", and objectId:").append(objectId).append(" is null");
            }
            // Cleared on every path once device is non-null, so onUpdate can start a new fetch for
            // this recording.
            recordEntry.urlRequestPending = false;
        }
    }

    /**
     * Same resource selection as updatePVRPlayableURL, but for a live channel. It resolves the
     * object id through notifier, marks scrambled channels and clears the fetch flag that
     * onChannelChanged set.
     */
    void setTadDownloadingData(ChannelDbItem chDbItem, Channel2 channel)
    {
        // Runs before the device check and needs notifier from start().
        String objectId = notifier.resolveUrl(chDbItem, channel);
        if (device != null)
        {
            new StringBuilder("setTadDownloadingData()==>\n    channelDbItem:").append(chDbItem).append(" ,\n     Channel: ")
                    .append(channel).append(" ,\n     DMS ID : ").append(device.getDeviceUdn()).append(" ,\n    objectId: ").append(objectId);
            UPnPAVObject[] items = AppEngine.getInstance().simplyShareManager.browseDirectory(device.getDeviceUdn(), objectId, 0, "*", "");
            if (items != null)
            {
                UPnPAVObject item = items[0];
                new StringBuilder("setTadDownloadingData()==> arr: ").append(items.length);
                new StringBuilder("setTadDownloadingData()==> obj: ").append(item);
                if (item.getRessourcesList() != null)
                {
                    String rresUrl = null;
                    String rrscBaseUrl = null;
                    int ressIndex;
                    // Index of the last non-DTCP resource considered, kept so the scrambling value
                    // is read from the same resource as the chosen URL. It stays -1 when every
                    // resource is DTCP.
                    int urlIndex = -1;
                    for (ressIndex = 0; ressIndex < item.getRessourcesList().size(); ressIndex++)
                    {
                        String rprotocol = item.getResourceValue(36, ressIndex);
                        if (rprotocol.contains("DTCP"))
                        {
                            //Skipping DTCP
                            continue;
                        }
                        rresUrl = item.getResourceValue(35, ressIndex);
                        urlIndex = ressIndex;
                        if (DebugFlags.isForceTadToSd())
                        {
                            //Any URL.
                            break;
                        }
                        if (rprotocol.contains("PN=AVC_TS_MP_HD_AAC_MULT5_ISO")) {
                            //HD URL
                            rrscBaseUrl = rresUrl;
                            break;
                        }
                    }
                    if(rrscBaseUrl == null)
                    {
                        new StringBuilder("HD URL not found, taking other URL for object:").append(item);
                        rrscBaseUrl = rresUrl;//could be null
                    }
                    if (rrscBaseUrl != null)
                    {
                        URL tada_url;
                        try {
                            tada_url = new URL(rrscBaseUrl);
                            channel.setPlayableUrl(tada_url.getFile());
                            new StringBuilder("Ch").append(channel).append("\nTAD Playable URL:").append(tada_url.getFile());
                            String urlPrefix = tada_url.getProtocol() + "://" + tada_url.getAuthority();
                            playback.selectedListId = urlPrefix;
                            EventBus.post(EventType.TS_PLAY_URL_PREFIX_UPDATED);
                        }
                        catch (MalformedURLException e)
                        {
                            new StringBuilder("updateChannelPlayableURL:MalformedURLException:").append(e.getMessage());
                        }
                    }
                    else
                    {
                        new StringBuilder("updateChannelPlayableURL:Cound not find supported URL for object:")
                                .append(item);
                    }
                    new StringBuilder("Play URL fetched:").append(channel).append(":").append(channel.getPlayableUrl());
                    // Only a value equal to "scrambled", in any letter case, marks the channel. A
                    // missing value or an index of -1 leaves it unchanged.
                    String scrambling = urlIndex < 0 ? null : item.getResourceValue(63, urlIndex);
                    if (scrambling != null && scrambling.equalsIgnoreCase("scrambled")) {
                        channel.setScrambled();
                    }
                    EventBus.post(EventType.TS_PLAY_URL_UPDATED, channel);
                }
                else
                {
                    new StringBuilder("DLNA stack bug: getRessourcesList for DMS ID:").append(device.getDeviceUdn())
                            .append(", objectId:").append(objectId).append(" resource null for index 0");
                }
            }
            else
            {
                new StringBuilder("DLNA stack bug: getRessourcesList for DMS ID :").append(device.getDeviceUdn())
                        .append(", and objectId:").append(objectId).append(" is null");
            }
            // Cleared on every path once device is non-null, which lets onChannelChanged start a
            // new fetch.
            channel.setUrlFetchPending(false);
        }
    }

    /**
     * Browses either the now-playing or the current container, resolves the item into the matching
     * playback slot and stores its playable path. It ends by posting an UPDATED event, or a NO_
     * item event when the browse finds nothing.
     */
    void handleUpdateCurrentChannel(String containerId)
    {
        new StringBuilder(logTag).append("--Kip");
        new StringBuilder("handleUpdateCurrentChannel(").append(containerId).append(") ");
        // Passes 1 where the other browses pass 0, and reads only the first returned object.
        UPnPAVObject[] items = AppEngine.getInstance().simplyShareManager.browseDirectory(device.getDeviceUdn(), containerId, 1, "*", "");
        // Any container id other than TCURRENT counts as now-playing here, so an empty result
        // posts TAD_NO_NOWPLAYING_ITEM.
        if (items == null || items.length == 0)
        {
            if (containerId.equalsIgnoreCase("0/TROOT/TCURRENT")) {
                EventBus.post(EventType.TAD_NO_STREAMING_ITEM);
            } else {
                EventBus.post(EventType.TAD_NO_NOWPLAYING_ITEM);
            }
        }
        else
        {
            new StringBuilder(logTag).append("--Kip");
            new StringBuilder("handleUpdateCurrentChannel(").append(containerId).append(") ==> arr: ").append(items.length);
            UPnPAVObject item = items[0];
            new StringBuilder(logTag).append("--Kip");
            new StringBuilder("handleUpdateCurrentChannel(").append(containerId).append(") ==> obj: ").append(item);
            if (item != null)
            {
                String itemType = item.getMultiValueValue(27, 0);
                String itemId = item.getMultiValueValue(26, 0);
                new StringBuilder(logTag).append("--Kip");
                new StringBuilder("handleUpdateCurrentChannel(").append(containerId).append(") for container :").append(containerId)
                        .append(",itemType:").append(itemType).append(" ,itemId:").append(itemId);
                // A missing item type skips URL handling and both UPDATED events, so listeners
                // hear nothing for that fetch.
                if (itemType != null)
                {
                    if (containerId.equalsIgnoreCase("0/TROOT/TNOWPLAYING"))
                    {
                        if (notifier != null) {
                            // The now-playing container fills playback.channelListItem, and any
                            // other container fills favoriteListItem.
                            notifier.resolveId(device, itemId, itemType, playback.channelListItem);
                        }
                        new StringBuilder(logTag).append("--Kip");
                        new StringBuilder("handleUpdateCurrentChannel() Notifying UI,TAD NowPlaying item Type:")
                                .append(playback.channelListItem.listId).append(", Item ID:").append(playback.channelListItem.itemId)
                                .append(",ItemListType:").append(playback.channelListItem.type);
                    }
                    else
                    {
                        if (notifier != null) {
                            notifier.resolveId(device, itemId, itemType, playback.favoriteListItem);
                        }
                        new StringBuilder("handleUpdateCurrentChannel() Notifying UI Streaming item Type:")
                                .append(playback.favoriteListItem.listId).append(",Item ID:").append(playback.favoriteListItem.itemId)
                                .append(",ItemListType:").append(playback.favoriteListItem.type);
                    }
                    if (item.getRessourcesList() != null)
                    {
                        String rresUrl = null;
                        String rrscBaseUrl = null;
                        // Unlike the other resource loops, this one ignores the debug flag and
                        // always looks for the HD profile first.
                        for (int ressIndex = 0; ressIndex < item.getRessourcesList().size(); ressIndex++)
                        {
                            String rprotocol = item.getResourceValue(36, ressIndex);
                            if (rprotocol.contains("DTCP"))
                            {
                                //Skipping DTCP
                                continue;
                            }
                            rresUrl = item.getResourceValue(35, ressIndex);
                            if (rprotocol.contains("PN=AVC_TS_MP_HD_AAC_MULT5_ISO")) {
                                //HD URL
                                rrscBaseUrl = rresUrl;
                                break;
                            }
                        }
                        if (rrscBaseUrl == null)
                        {
                            new StringBuilder("HD URL not found, taking other URL for object:").append(item);
                            rrscBaseUrl = rresUrl;//could be null
                        }
                        new StringBuilder(logTag).append("--Kip");
                        new StringBuilder("handleUpdateCurrentChannel(").append(containerId).append(") ==> URL :").append(rrscBaseUrl);
                        if (rrscBaseUrl != null)
                        {
                            URL tada_url;
                            try {
                                tada_url = new URL(rrscBaseUrl);
                                if (containerId.equalsIgnoreCase("0/TROOT/TNOWPLAYING"))
                                {
                                    new StringBuilder(logTag).append("--Kip");
                                    new StringBuilder("handleUpdateCurrentChannel(").append(containerId)
                                            .append(") ==> set NowPlaying PlayableURL");
                                    // The now-playing path goes to the channel list slot and the
                                    // current-container path to the favorite slot; both share the
                                    // prefix set below.
                                    playback.setChannelListId(tada_url.getFile());
                                    new StringBuilder("handleUpdateCurrentChannel() Notifying UI,TAD NowPlaying item Playable URL:")
                                            .append(playback.channelListItem.name);
                                }
                                else
                                {
                                    new StringBuilder(logTag).append("--Kip");
                                    new StringBuilder("handleUpdateCurrentChannel(").append(containerId)
                                            .append(") ==> set Streaming PlayableURL");
                                    playback.setFavoriteListId(tada_url.getFile());
                                    new StringBuilder("handleUpdateCurrentChannel() Notifying UI,TAD Streaming item Playable URL:")
                                            .append(playback.favoriteListItem.name);
                                    new StringBuilder("     ==> URL: ").append(playback.favoriteListItem.name);
                                }
                                String urlPrefix = tada_url.getProtocol() + "://" + tada_url.getAuthority();
                                playback.selectedListId = urlPrefix;
                                EventBus.post(EventType.TS_PLAY_URL_PREFIX_UPDATED);
                            }
                            catch (MalformedURLException e)
                            {
                                new StringBuilder("MalformedURLException:").append(e.getMessage());
                            }
                        }
                        else
                        {
                            new StringBuilder("Couldn't not find supported URL for object:").append(item);
                        }
                    }
                    else
                    {
                        new StringBuilder("handleUpdateCurrentChannel() Resource List empty for object:").append(item);
                    }
                    // Posted whether or not a URL was found, as long as itemType was present.
                    if (containerId.equalsIgnoreCase("0/TROOT/TNOWPLAYING"))
                    {
                        new StringBuilder("handleUpdateCurrentChannel() sending TAD_NOWPLAYING_ITEM_UPDATED ")
                                .append(EventType.TAD_NOWPLAYING_ITEM_UPDATED.ordinal());
                        EventBus.post(EventType.TAD_NOWPLAYING_ITEM_UPDATED);
                    }
                    else
                    {
                        new StringBuilder("handleUpdateCurrentChannel() sending TAD_STREAMING_ITEM_UPDATED ")
                                .append(EventType.TAD_STREAMING_ITEM_UPDATED.ordinal());
                        EventBus.post(EventType.TAD_STREAMING_ITEM_UPDATED);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the recordings list only when the container's update id has changed. It keeps that
     * id in preferences, where handleContainerUpdate compares against it to drop duplicate events.
     */
    static void browseDLNARecordings(TvDataManager tvDataMgr, String udn)
    {
        // Clears the stored recording tag before any browse, including when the method later
        // returns early.
        Preferences.put(SettingKey.STRING_SERVER_TAG_RECORDING, null);
        int oldSystemUpdateId = Preferences.getInt(SettingKey.INT_CONTAINER_UPDATE_ID);
        UPnPAVObject[] metaItems = AppEngine.getInstance().simplyShareManager.browseDirectory(udn, "0/TROOT/WatchRecordings", 0, "*", "");
        int newSystemUpdateId;
        if (metaItems != null && metaItems.length > 0)
        {
            new StringBuilder("BrowseDLNA meta rec returned success for ").append(udn).append(" ").append(metaItems.length);
            // The container's current update id is read from the first metadata object.
            newSystemUpdateId = metaItems[0].getIntegerValue(48);
            // A stored -1 never skips. For example, stored 5 and returned 5 returns early with no
            // browse, while stored 5 and returned 6 browses and stores 6.
            if (oldSystemUpdateId != -1 && oldSystemUpdateId == newSystemUpdateId)
            {
                //Recordings container unchanged
                new StringBuilder("Skip browse recording OLD = ").append(oldSystemUpdateId).append(" NEW ").append(newSystemUpdateId);
                return;
            }
        }
        else
        {
            // When the metadata browse fails, the old id is kept, so the preference is written
            // back unchanged after the list browse.
            newSystemUpdateId = oldSystemUpdateId;
        }
        List<Recording> recordings = new ArrayList<>();
        // Lists the container's children; a null result leaves the list empty, and the empty list
        // is still passed on.
        UPnPAVObject[] items = AppEngine.getInstance().simplyShareManager.browseDirectory(udn, "0/TROOT/WatchRecordings", 1, "*", "");
        if (items != null)
        {
            new StringBuilder("BrowseDLNA rec returned success for ").append(udn).append(" ").append(items.length);
            new StringBuilder("Browsed Recordingd : Length ::").append(items.length);
            for (int index = 0; index < items.length; index++)
            {
                UPnPAVObject item = items[index];
                if (item != null) {
                    // Null entries are skipped, so toRecordItem never returns null here.
                    recordings.add(toRecordItem(item));
                }
            }
        }
        if (tvDataMgr != null)
        {
            new StringBuilder("browseDLNARecordings ").append(recordings.size());
            // The manager receives the full list, replacing the schedule list with whatever this
            // browse found.
            tvDataMgr.updateScheduleList(recordings);
        }
        // Saved only after the list was handed over; the early return above leaves the stored id
        // untouched.
        Preferences.put(SettingKey.INT_CONTAINER_UPDATE_ID, newSystemUpdateId);
    }

    @Override
    public final void onChannelChanged(ChannelDbItem chDbItem, Channel2 channel) {
        // The pending flag keeps a second fetch from starting for the same channel while one is
        // running. setTadDownloadingData clears it at its end.
        if(channel != null && channel.isUrlFetchPending() == false )
        {
            channel.setUrlFetchPending(true);
            final Runnable executor = new ChannelRefreshTask(this, chDbItem, channel);
            new Thread(executor, logTag).start();
        }
    }

    @Override
    public final void onUpdate(Recording recordEntry) {
        if(recordEntry != null && recordEntry.urlRequestPending == false )
        {
            // Marked before the thread starts, so a repeated call in between is ignored.
            // updatePVRPlayableURL clears the flag.
            recordEntry.urlRequestPending = true;
            final Runnable executor = new MenuNodeTask(this, recordEntry);
            new Thread(executor, logTag).start();
        }
    }

}
