package com.ixdario.philipstvapp.tvdata;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.ControlPointManager;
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

public class TakeAwayDisplayService implements Handler.Callback, ChannelEventListener, Service2 {
    static final String TAG = TakeAwayDisplayService.class.getSimpleName();
    IdResolver nowPlayingTracker;
    final ItemListSelection state;
    final AppDevice device;
    private static final int MSG_START = 1000;
    private static final int MSG_STOP = MSG_START + 1;
    private static final int MSG_SURL = MSG_START + 2;
    private static final int MSG_error = MSG_START + 3;
    /** Handle to DLNA -module */
    private ControlPointManager shareService;
    private HandlerThread commandThread;
    private Handler commandHandler;
    private static final EventType[] eventTypes = { EventType.DLNA_CONTAINER_UPDATE };
    private final Handler handler;
    private boolean started = false;
    private boolean ignoreNextUpdate;

    private String deviceName = "";
    private static final String ROOT_TAD = "0/TROOT/TCURRENT";
    private static final String ROOT_PVR = "0/TROOT/WatchRecordings";
    private static final String ROOT_TAD_NOWPLAYING = "0/TROOT/TCURRENT";
    private int containerUpdateId = -1;

    public TakeAwayDisplayService(AppDevice device, ItemListSelection state) {
        if (null != device.dbDevice) {
            deviceName = device.dbDevice.deviceName;
        }

        this.device = device;
        this.state = state;
        handler = new Handler(this);

        new StringBuilder("Constructor dev:").append(deviceName).append(",ip:").append(device.getActiveIp())
                .append(",dmsId:").append(this.device.getDeviceUdn());
    }

    @Override
    public final void reset() {
        sendCommand(MSG_STOP, null);
    }

    @Override
    public final ServiceType getType() {
        return ServiceType.TAKE_AWAY_DISPLAY;
    }

    @Override
    public final boolean isActive() {
        return started;
    }

    @Override
    public final void init() {
    }

    @Override
    public final void start() {
        new StringBuilder(" Tad Service is Started for Device :").append(deviceName);
        if (!started) {
            shareService = AppEngine.getInstance().simplyShareManager;
            if (commandThread == null) {
                commandThread = new HandlerThread("Renderer Command Thread");
                commandThread.setPriority(Thread.MIN_PRIORITY);
                commandThread.start();

                commandHandler = new Handler(commandThread.getLooper(), this);
            }
        }

        started = true;
        EventBus.register(handler, eventTypes);

        updateCurrentChannel(ROOT_TAD_NOWPLAYING);
        AppEngine.getInstance().simplyShareManager.browseAsync(device.getDeviceUdn());

        nowPlayingTracker = DeviceFunctionFactory.createReferredObjectFunction(device);
    }

    @Override
    public final void stop() {
        if (commandThread != null) {
            for (PlayerCommand cmd : PlayerCommand.values()) {
                commandHandler.removeMessages(cmd.ordinal());
            }

            commandHandler.getLooper().quit();

            commandHandler = null;
            commandThread = null;
            shareService = null;
        }

        started = false;
        new StringBuilder(" Tad Service is Stopped :").append(deviceName);
        String udn = null;
        if (null != device) {
            udn = device.getDeviceUdn();
        }

        if (null != AppEngine.getInstance() && null != AppEngine.getInstance().simplyShareManager) {
            AppEngine.getInstance().simplyShareManager.refreshAsync(udn);
        }

        EventBus.unregister(handler, eventTypes);
    }

    @Override
    public final void onChannelChanged(final ChannelDbItem type, Channel2 channel) {
        if (!channel.isDownloading()) {
            channel.setDownloading(true);
            new Thread(new ChannelDownloadTask(this, type, channel), TAG).start();
        }
    }

    @Override
    public final void onError() {
        sendCommand(MSG_error, null);
    }

    @Override
    public final void onDataReady(final TvDataManager tvDataManager, final String serviceId) {
        new Thread(new TvDataStringTask(this, tvDataManager, serviceId), TAG).start();
    }

    @Override
    public final void onListChanged(String id) {
        sendCommand(MSG_SURL, id);
    }

    private void sendCommand(int command, Object extra) {
        if (commandHandler != null) {
            Message msg = Message.obtain(commandHandler, command, -1, -1, extra);
            commandHandler.sendMessage(msg);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what >= MSG_START) {
            ControlPointManager shareService = this.shareService;
            if (shareService == null) {
                return true;
            }
            switch (msg.what) {
            case MSG_SURL:
                String objectID = (String) msg.obj;
                ignoreNextUpdate = false;
                if (null != device) {
                    shareService.timeSeek(device.getDeviceUdn(), objectID);
                }
                break;

            case MSG_START:
                ignoreNextUpdate = false;

                if (null != device) {
                    shareService.play(device.getDeviceUdn());
                }
                break;

            case MSG_STOP:
                ignoreNextUpdate = true;
                if (null != device) {
                    int errorCode = shareService.tadPause(device.getDeviceUdn());
                    if (0 == errorCode) {
                        new StringBuilder("tadPause() success for ").append(device.getDeviceUdn());
                    } else {
                        new StringBuilder("tadPause() fail for ").append(device.getDeviceUdn()).append(" ,Error code:")
                                .append(errorCode);
                    }
                }
                break;

            case MSG_error:
                if (null != device) {
                    String position = shareService.getPlaybackPosition();
                    if (null != position && position.trim().length() > 0) {
                        int playBackPosition = Integer.parseInt(position.trim());
                        EventBus.post(EventType.TAD_PLAY_POSITION_CHANGED, playBackPosition);
                    } else {
                        new StringBuilder("tadGetPosition fail for ").append(device.getDeviceUdn());
                    }
                }
                break;

            default:
                break;
            }
        } else {
            EventType event = EventType.fromValue(msg.what);
            switch (event) {
                case DLNA_CONTAINER_UPDATE: {
                    UPnPEventInfo info = (UPnPEventInfo) msg.obj;
                    String deviceId = info.getStringValue(2);
                    if (deviceId.equals(device.getDeviceUdn())) {
                        handleContainerUpdate(info);
                    }
                    break;
                }
            default:
                break;
            }
        }
        return true;
    }

    private void handleContainerUpdate(UPnPEventInfo info) {
        // comma separated pairs of object id and container update id
        String idList = info.getStringValue(21);
        if (null == idList) {
            return;
        }
        String split[] = idList.split(",");
        for (int i = 0; i + 1 < split.length; i += 2) {
            String objectID = split[i];
            String containerUpdate = split[i + 1];
            if (false == ignoreNextUpdate) {
                new StringBuilder("handleContainerUpdate() objectID:").append(objectID).append(" ,containerUpdate:")
                        .append(containerUpdate);

                int nextContainerUpdateId;
                try {
                    nextContainerUpdateId = Integer.parseInt(containerUpdate.trim());
                } catch (NumberFormatException e) {
                    new StringBuilder("handleContainerUpdate() invalid containerUpdate:").append(containerUpdate);
                    ignoreNextUpdate = false;
                    continue;
                }
                if (objectID.equalsIgnoreCase(ROOT_TAD_NOWPLAYING)) {
                    if (containerUpdateId != nextContainerUpdateId) {
                        containerUpdateId = nextContainerUpdateId;
                    }

                    EventBus.post(EventType.TAD_STREAMING_ITEM_CHANGED);
                    EventBus.post(EventType.TAD_NOWPLAYING_ITEM_CHANGED);

                    updateCurrentChannel(objectID);
                } else if (objectID.equalsIgnoreCase(ROOT_PVR)) {

                    if (null != device.dbDevice) {
                        EpgMode epgMode = device.dbDevice.epgSource;
                        boolean isSDDTV = EpgMode.isIp(epgMode) || EpgMode.isOne(epgMode);

                        if (false == isSDDTV) {
                            int currentRecordingID = Preferences.getInt(SettingKey.INT_CONTAINER_UPDATE_ID);
                            if ((null != containerUpdate) && containerUpdate.trim().length() > 0
                                    && nextContainerUpdateId == currentRecordingID) {
                                new StringBuilder("Skip handleContainerUpdate recording OLD = ").append(currentRecordingID)
                                        .append(" NEW ").append(nextContainerUpdateId);
                            } else {
                                String deviceId = info.getStringValue(2);
                                if (deviceId.equals(device.getDeviceUdn())) {
                                    onDataReady((TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER), deviceId);
                                }
                            }
                        }
                    }
                }
            } // End of if (false == ignoreNextUpdate)
            ignoreNextUpdate = false;
        }
    }

    private static Recording createRecordingItem(UPnPAVObject recordObject) {
        Recording rec = null;
        if (recordObject != null) {
            rec = new Recording();
            String value = recordObject.getStringValue(0);
            if (value != null) {
                rec.recordingId = value;
            }

            value = recordObject.getStringValue(7);
            if (value != null) {
                rec.name = value.replace("R_", "");
            }

            rec.type = "2";

            value = recordObject.getStringValue(23);
            if (value != null) {
                long startTime = Long.valueOf(value);
                rec.startTime = startTime;
            }

            value = recordObject.getStringValue(24);
            if (value != null) {

                long endTime = Long.valueOf(value);
                rec.endTime = endTime;

            }
            long duration = -1;
            if (null != recordObject.getRessourcesList()) {
                String url = null;
                String urlHD = null;
                String resValue = null;
                for (int i = 0; i < recordObject.getRessourcesList().size(); i++) {
                    // 36: protocol info of the resource, 35: its URI
                    resValue = recordObject.getResourceValue(36, i);
                    duration = recordObject.getResourceDuration(i);
                    
                    if (duration > 0) {
                        rec.duration = duration;
                    }
                    
                    if (resValue.contains("DTCP")) {
                        continue;
                    }
                    url = recordObject.getResourceValue(35, i);
                    if (!DebugFlags.isForceTadToSd()) {
                        if (resValue.contains("PN=AVC_TS_MP_HD_AAC_MULT5_ISO")) {
                            urlHD = url;
                            break;
                        }
                    } else {
                        break;
                    }
                }

                if (null == urlHD) {
                    new StringBuilder("HD URL not found, taking other URL for object:")
                            .append(recordObject.toString());
                } else {
                    url = urlHD;
                }

                if (null != url) {
                    try {
                        URL playURL = new URL(url);
                        rec.playableUrl = playURL.getFile();
                        new StringBuilder("getRecordItem()  Ch").append(rec.toString()).append("TAD Playable URL:")
                                .append(playURL.getFile());
                    } catch (MalformedURLException e) {
                        new StringBuilder("updateChannelPlayableURL:MalformedURLException:").append(e.getMessage());
                    }
                } else {
                    new StringBuilder("updateChannelPlayableURL:Cound not find supported URL for object:").append(
                            recordObject.toString()).toString();
                }
            } // ressource not null
        }

        return rec;
    }

    static void browseDLNARecordings(TvDataManager tvDataManager, String deviceId) {
        Preferences.putString(SettingKey.STRING_SERVER_TAG_RECORDING, null);
        int oldUpdateId = Preferences.getInt(SettingKey.INT_CONTAINER_UPDATE_ID);
        // metadata browse of the recordings container carries its update id
        UPnPAVObject[] meta = AppEngine.getInstance().simplyShareManager.browseDirectory(deviceId, ROOT_PVR, 0,
                "*", "");
        int newUpdateId;
        if (meta != null && meta.length > 0) {
            new StringBuilder("BrowseDLNA meta rec returned success for ").append(deviceId).append(" ")
                    .append(meta.length);
            newUpdateId = meta[0].getIntegerValue(48);
            if (oldUpdateId != -1 && oldUpdateId == newUpdateId) {
                new StringBuilder("Skip browse recording OLD = ").append(oldUpdateId).append(" NEW ")
                        .append(newUpdateId);
                return;
            }
        } else {
            newUpdateId = oldUpdateId;
        }

        List<Recording> recordings = new ArrayList<>();
        UPnPAVObject[] result = AppEngine.getInstance().simplyShareManager.browseDirectory(deviceId, ROOT_PVR, 1,
                "*", "");
        if (result != null) {
            new StringBuilder("BrowseDLNA rec returned success for ").append(deviceId).append(" ")
                    .append(result.length);
            new StringBuilder("Browsed Recordingd : Length ::").append(result.length);
            for (int i = 0; i < result.length; i++) {
                UPnPAVObject recordObject = result[i];
                if (recordObject != null) {
                    recordings.add(createRecordingItem(recordObject));
                }
            }
        }

        if (tvDataManager != null) {
            new StringBuilder("browseDLNARecordings ").append(recordings.size());
            tvDataManager.updateScheduleList(recordings);
        }
        Preferences.putInt(SettingKey.INT_CONTAINER_UPDATE_ID, newUpdateId);
    }

    private void updateCurrentChannel(String objectID) {
        new StringBuilder("updateCurrentChannel() Fetching Current Channel for device :").append(deviceName)
                .append(" from Container ").append(objectID);
        Runnable task2 = new DisplayServiceUpdateTask(this, objectID);
        new Thread(task2, TAG).start();
    }

    void handleUpdateCurrentChannel(String objectID) {
        new StringBuilder().append(TAG).append("--Jorin");
        new StringBuilder("handleUpdateCurrentChannel()==> DMS ID: ").append(device.getDeviceUdn());
        UPnPAVObject[] result = AppEngine.getInstance().simplyShareManager.browseDirectory(device.getDeviceUdn(),
                objectID, 1, "*", "");
        new StringBuilder().append(TAG).append("--Jorin");
        new StringBuilder("handleUpdateCurrentChannel()==> browse return: ").append(result);
        if (result == null || result.length == 0) {
            if (objectID.equalsIgnoreCase(ROOT_TAD)) {
                EventBus.post(EventType.TAD_NO_STREAMING_ITEM);
            } else {
                EventBus.post(EventType.TAD_NO_NOWPLAYING_ITEM);
            }
        } else {
            UPnPAVObject currentObject = result[0];
            if (currentObject != null) {
                String itemValue = currentObject.getMultiValueValue(27, 0);
                String typeValue = currentObject.getMultiValueValue(26, 0);
                if (itemValue != null) {
                    if (objectID.equalsIgnoreCase(ROOT_TAD)) {
                        if (nowPlayingTracker != null) {
                            nowPlayingTracker.resolveId(device, typeValue, itemValue, state.channelListItem);
                        }
                        new StringBuilder("handleUpdateCurrentChannel()==> NowPlaying: ItemType:")
                                .append(state.channelListItem.listId).append(", ID:").append(state.channelListItem.itemId)
                                .append(", ItemListType:").append(state.channelListItem.type);
                        if (nowPlayingTracker != null) {
                            nowPlayingTracker.resolveId(device, typeValue, itemValue, state.favoriteListItem);
                        }
                        new StringBuilder("handleUpdateCurrentChannel() Streaming: ItemType:")
                                .append(state.favoriteListItem.listId).append(", ID:").append(state.favoriteListItem.itemId)
                                .append(", ItemListType:").append(state.favoriteListItem.type);
                    }

                    if (null != currentObject.getRessourcesList()) {
                        String url = null;
                        String urlHD = null;
                        for (int i = 0; i < currentObject.getRessourcesList().size(); i++) {
                            // 36: protocol info of the resource, 35: its URI
                            String resValue = currentObject.getResourceValue(36, i);
                            if (resValue.contains("DTCP")) {
                                continue;
                            }
                            url = currentObject.getResourceValue(35, i);
                            if (resValue.contains("PN=AVC_TS_MP_HD_AAC_MULT5_ISO")) {
                                urlHD = url;
                                break;
                            }
                        }

                        if (null == urlHD) {
                            new StringBuilder("HD URL not found, taking other URL for object:").append(currentObject);
                        } else {
                            url = urlHD;
                        }

                        if (null != url) {
                            try {
                                URL playURL = new URL(url);
                                if (objectID.equalsIgnoreCase(ROOT_TAD)) {
                                    state.setChannelListId(playURL.getFile());
                                    new StringBuilder("handleUpdateCurrentChannel()==>NowPlaying URL: ")
                                            .append(state.channelListItem.name);
                                    state.setFavoriteListId(playURL.getFile());
                                    new StringBuilder("handleUpdateCurrentChannel()==>StreamingURL: ")
                                            .append(state.favoriteListItem.name);
                                }

                                String id = playURL.getProtocol() + "://" + playURL.getAuthority();
                                state.selectedListId = id;
                                EventBus.post(EventType.TS_PLAY_URL_PREFIX_UPDATED);
                            } catch (MalformedURLException e) {
                                new StringBuilder("MalformedURLException:").append(e.getMessage());
                            }
                        } else {
                            new StringBuilder("Couldn't not find supported URL for object:").append(currentObject);
                        }
                    } else {
                        new StringBuilder("handleUpdateCurrentChannel() Resource List empty for object:")
                                .append(currentObject);
                    }

                    if (objectID.equalsIgnoreCase(ROOT_TAD)) {
                        EventBus.post(EventType.TAD_NOWPLAYING_ITEM_UPDATED);
                        EventBus.post(EventType.TAD_STREAMING_ITEM_UPDATED);
                    }
                }
            }
        }
    }

    @Override
    public final void onUpdate(final Recording rec) {
        if (!rec.busy) {
            rec.busy = true;
            new Thread(new PvrUrlUpdateTask(this, rec), TAG).start();
        }
    }

    @Override
    public final void release() {

    }

}
