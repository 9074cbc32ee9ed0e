/*
 * Connects the app to a bound UPnP control point and media server stack. Playback, volume, browse,
 * search, playlist and subscription calls go through controlPointWrapper, and most of them return
 * a fallback value (-1, false, null, "0" or "") when the wrapper is not bound or the remote call
 * throws RemoteException. start() launches a dedicated looper thread. On that thread run()
 * registers a Handler with EventBus, binds the wrapper, builds the browse executor and then tells
 * AppEngine the service has started. Stack callbacks for device arrival and loss, transport,
 * rendering, content directory and folder scans become EventBus posts, and they also change the
 * RendererController found through rendererUdn. An insertion-ordered map of AV objects and a list
 * of active scan IDs are kept here as state shared with other components.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.base.PermissionHelperFragmentActivity;
import com.ixdario.philipstvapp.epg.EpgUtils;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ControlPointService;
import com.ixdario.philipstvapp.services.ServiceType;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ContentProviderService;
import com.ixdario.philipstvapp.tvdata.DisplayAdjustment;
import com.ixdario.philipstvapp.tvdata.PlaybackState;
import com.ixdario.philipstvapp.tvdata.PlayerCommand;
import com.ixdario.philipstvapp.tvdata.RendererController;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPDeviceInfo;
import com.ixdario.upnp.UPnPEventInfo;
import com.ixdario.upnp.UPnPPlaylist;
import com.ixdario.upnp.UPnPTransformSetting;
import com.ixdario.upnp.service.IUPnPControlPointCallbacks;
import com.ixdario.upnp.service.IUPnPMediaServerCallbacks;
import com.ixdario.upnp.service.UPnPCPMSBinder;
import com.ixdario.upnp.service.UPnPCPMSBinder.FileSharingState;
import com.ixdario.upnp.service.UPnPCPMSBinder.SearchCondition;
import com.ixdario.upnp.service.UPnPCPMSWrapper;

import com.ixdario.philipstvapp.utils.Checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The class is the worker thread's body (Runnable) and the callback of that thread's Handler
 * (Handler.Callback). It also receives both stack callback interfaces, because the wrapper is
 * constructed with this for each of them. The expected order is: construct, start(), then
 * forwarding calls. Those calls only reach the stack once run() has bound the wrapper, and stop()
 * later ends the loop.
 */
public class ControlPointManager
        implements Handler.Callback, ControlPointService, IUPnPControlPointCallbacks, IUPnPMediaServerCallbacks, Runnable {
    /**
     * Holds the simple class name. It is also used as the name of the worker thread and of the
     * threads started by browseAsync and refreshAsync.
     */
    public static final String TAG;

    static {
        TAG = ControlPointManager.class.getSimpleName();
    }

    /**
     * Lists the event types the worker Handler registers for with EventBus in run() and
     * unregisters from after the loop ends. DLNA_SUBSCRIBE, DLNA_UNSUBSCRIBE and
     * CHECK_AND_REMOVE_DEVICE are handled in handleMessage but are not in this list. subscribe and
     * unSubscribe send the first two straight to the handler.
     */
    private static final EventType[] MESSAGE_TYPES;
    /**
     * This flag is static, so every instance in the process shares it. Once it is true, release()
     * returns without doing anything, and nothing here sets it back to false.
     */
    public static boolean shutDown;
    /**
     * Its getCount(device) result decides the extra boolean passed to the stack's setVolume and
     * getVolume calls. See setVolume for the mapping.
     */
    private static final CountProvider stateResolver;
    private final AppEngine engine;
    /**
     * Holds the thread pool created in run() and the pendingKeys that release() clears. The
     * executor stays null until run() has executed.
     */
    public final BrowseResultHandler executorHolder;
    /**
     * Because this is passed for both callback arguments, stack events arrive at the
     * IUPnPControlPointCallbacks and IUPnPMediaServerCallbacks methods of this class.
     */
    public final UPnPCPMSWrapper controlPointWrapper;
    /**
     * Keyed by URL. LinkedHashMap keeps insertion order, so getAvObjects iterates values in the
     * order their keys were first added. Putting an existing key again replaces the value but
     * keeps its position.
     */
    private final Map avObjects;
    /**
     * Created on the worker thread in run() and set to null when the stop message is processed.
     * While it is null (before run() and after that stop message), subscribe and unSubscribe
     * silently drop their requests.
     */
    private Handler handler;
    /**
     * Holds the last ID passed to internalSystemUpdateID. It starts at 0, so a first update ID of
     * 0 posts nothing.
     */
    private long lastSystemUpdateId;
    public final PlaylistManager mediaSession;
    /**
     * Holds the IDs of folder scans that have been reported started but not yet completed, stored
     * as Integer objects.
     */
    public final List scanIds;
    /**
     * UDN of the renderer whose RendererController gets state changes from avtDeviceUpdate and
     * refresh commands from rcsDeviceUpdate. While it is null, both callbacks leave every
     * controller untouched.
     */
    public String rendererUdn;
    /**
     * Holds the path from the most recent folderScanStarted or folderScanCompleted callback,
     * whichever came last.
     */
    public String scanningFolder;
    /**
     * Non-null from start() until stop(). isRunning tests only this reference, not whether the
     * thread is still alive.
     */
    private Thread thread;

    static {
        EventType[] messageTypes = new EventType[9];
        messageTypes[0] = EventType.DLNA_LOCAL_SERVER_NAME_CHANGE;
        messageTypes[1] = EventType.FILE_SHARING_STATUS_CHANGED;
        messageTypes[2] = EventType.NM_WIFI_DISABLED;
        messageTypes[3] = EventType.NM_WIFI_ENABLED;
        messageTypes[4] = EventType.SAVE_PLAYLIST;
        messageTypes[5] = EventType.GET_PLAYLIST_ITEMS;
        messageTypes[6] = EventType.DELETE_PLAYLIST;
        messageTypes[7] = EventType.RENAME_PLAYLIST;
        messageTypes[8] = EventType.GET_PLAYLIST_NAMES;
        MESSAGE_TYPES = messageTypes;
        shutDown = false;
        stateResolver = new ItemCountProvider();
    }

    public ControlPointManager(AppEngine engine) {
        super();
        // The handler is given this manager. Its executor is created later, in run(), not here.
        this.executorHolder = new BrowseResultHandler(this);
        this.scanIds = new ArrayList();
        this.controlPointWrapper = new UPnPCPMSWrapper(this, this);
        this.avObjects = new LinkedHashMap();
        this.thread = null;
        this.handler = null;
        this.lastSystemUpdateId = 0;
        this.rendererUdn = null;
        this.scanningFolder = null;
        this.engine = engine;
        // PlaylistManager receives the engine itself, not this manager.
        this.mediaSession = new PlaylistManager(this.engine);
    }

    /**
     * Finds the device with findDeviceByDmrId, unlike isMediaRenderer, which uses findDeviceByUdn.
     * It then casts that device's PLAYBACK_CONTROLLER capability. Returns null when no device
     * matches, and callers skip their updates in that case.
     */
    private RendererController getPlaybackController(String udn) {
        AppDevice device = this.engine.activityManager.findDeviceByDmrId(udn);
        if(device != null) {
            return (RendererController) device.getCapability(com.ixdario.philipstvapp.tvdata.ServiceType.PLAYBACK_CONTROLLER);
        }
        return null;
    }

    /**
     * Returns true only when a device with this UDN exists and reports the PLAYBACK_CONTROLLER
     * capability. An unknown UDN gives false.
     */
    public final boolean isMediaRenderer(String udn) {
        AppDevice device = this.engine.activityManager.findDeviceByUdn(udn);
        return (device != null) && device.hasCapability(com.ixdario.philipstvapp.tvdata.ServiceType.PLAYBACK_CONTROLLER);
    }

    /**
     * Most forwarding methods below share this shape. A result of -1 means the wrapper was not
     * bound or the remote call threw RemoteException; otherwise the stack's own return value is
     * passed back unchanged.
     */
    public final int selectTrack(String udn, int track) {
        int selectTrackResponse = -1;
        try {
            if(this.controlPointWrapper.isBinded()) {
                selectTrackResponse = this.controlPointWrapper.getControlPoint().selectTrack(udn, track);
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("DLNA: Remote exception in select track ");
            sb.append(e.getMessage());
        }
        return selectTrackResponse;
    }

    public final int setMediaUrl(String udn, UPnPAVObject url) {
        int setMediaUrlResponse = -1;
        try {
            if(this.controlPointWrapper.isBinded()) {
                setMediaUrlResponse = this.controlPointWrapper.getControlPoint().setUrl(udn, url);
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("DLNA:Remote exception in setUrl = ");
            sb.append(e.getMessage());
        }
        return setMediaUrlResponse;
    }

    /**
     * Arguments go to setLastPlaybackPosition in the order objectId, udn, positionInfo. There is
     * no try block here, so the -1 default covers only the unbound case.
     */
    public final int setPlaybackPosition(String objectId, String udn, String positionInfo) {
        int setPositionResponse = -1;
        if(this.controlPointWrapper.isBinded()) {
            StringBuilder sb = new StringBuilder();
            sb.append("set playback position to : ");
            sb.append(objectId);
            sb.append(" objectid: ");
            sb.append(udn);
            sb.append(" position: ");
            sb.append(positionInfo);
            setPositionResponse = this.controlPointWrapper.getControlPoint().setLastPlaybackPosition(objectId, udn, positionInfo);
        }
        return setPositionResponse;
    }

    public final int setMute(String udn, boolean mute) {
        int setMuteResponse = -1;
        try {
            if(this.controlPointWrapper.isBinded()) {
                StringBuilder sb = new StringBuilder();
                sb.append("sending mute to: ");
                sb.append(udn);
                sb.append(" value: ");
                sb.append(mute);
                setMuteResponse = this.controlPointWrapper.getControlPoint().setMute(udn, mute);
            }
        } catch (RemoteException e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("DLNA: Remote exception in mute ");
            sb2.append(e.getMessage());
        }
        return setMuteResponse;
    }

    /**
     * objects.length is read before the remote call, so a null array cannot be passed when the
     * wrapper is bound. The RemoteException catch covers only the remote call's failure.
     */
    public final int savePlaylist(String udn, UPnPAVObject[] objects) {
        int savePlaylistResponse = -1;
        try {
            if(this.controlPointWrapper.isBinded()) {
                StringBuilder sb = new StringBuilder();
                sb.append("save playlist sent to: ");
                sb.append(udn);
                sb.append(" no of items: ");
                sb.append(objects.length);
                savePlaylistResponse = this.controlPointWrapper.getControlPoint().savePlaylist(udn, objects);
            }
        } catch (RemoteException e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("DLNA: Remote exception in save playlist ");
            sb2.append(e.getMessage());
        }
        return savePlaylistResponse;
    }

    /** Saves a playlist on the control point's thread, as the other playlist requests (SAVE_PLAYLIST). */
    public final void requestSavePlaylist(String name, UPnPAVObject[] objects) {
        // SAVE_PLAYLIST is one of MESSAGE_TYPES, which the handler registers for in run().
        // handleMessage then passes the request's name and objects on to savePlaylist.
        PlaylistRequest request = new PlaylistRequest();
        request.name = name;
        request.setObjects(objects);
        EventBus.post(EventType.SAVE_PLAYLIST, request);
    }

    public final int setStreamingPlaylist(String udn, UPnPAVObject[] objects, int chunkSize, int totalLength) {
        // objects.length is read here, before the udn and binding checks, so a non-null array is
        // required in every case. A null udn still returns -1 without contacting the stack.
        StringBuilder sb = new StringBuilder();
        sb.append("setplaylist method called with parameters:udn: ");
        sb.append(udn);
        sb.append(" chunksize: ");
        sb.append(chunkSize);
        sb.append(" totalLength: ");
        sb.append(totalLength);
        sb.append(" playlistSize: ");
        sb.append(objects.length);
        int setPlaylistResponse = -1;
        if((udn != null) && (this.controlPointWrapper.isBinded())) {
            try {
                setPlaylistResponse = this.controlPointWrapper.getControlPoint().setStreamingPlaylist(udn, objects, chunkSize, totalLength);
            } catch (RemoteException e) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Exception thrown while trying to set Playlist information!!:");
                sb2.append(e.getMessage());
            }
        }
        return setPlaylistResponse;
    }

    public final int setTransforms(String udn, UPnPTransformSetting[] settings) {
        // Returns -1 when the wrapper is unbound or setTransform throws RemoteException. Otherwise
        // it returns the stack's result.
        int setTransformResponse = -1;
        if(this.controlPointWrapper.isBinded()) {
            try {
                setTransformResponse = this.controlPointWrapper.getControlPoint().setTransform(udn, settings);
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("RemoteException:while setting transforms");
                sb.append(e.getMessage());
            }
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append(TAG);
        sb3.append("--Kit");
        return setTransformResponse;
    }

    public final UPnPAVObject getAVObject(String udn) {
        // Returns null when unbound or on RemoteException; otherwise it returns the object the
        // stack returned for this UDN.
        UPnPAVObject avObject = null;
        try {
            if(this.controlPointWrapper.isBinded()) {
                avObject = this.controlPointWrapper.getControlPoint().getAVObject(udn);
                StringBuilder sb = new StringBuilder();
                sb.append("result ");
                sb.append(avObject);
            }
        } catch (RemoteException e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("DLNA: Remote exception in getAVObject ");
            sb2.append(e.getMessage());
        }
        return avObject;
    }

    public final void release() {
        // shutDown guards this method: after the first full pass (or after run() sets the flag),
        // later calls do nothing. The wrapper is unbound only while an AppEngine instance still
        // exists. The executor is stopped with shutdownNow, which interrupts running tasks and
        // drops queued ones. It is then set to null so that a later run() would build a new pool.
        if(!ControlPointManager.shutDown) {
            if(AppEngine.getInstance() != null) {
                this.controlPointWrapper.unbind(this.engine);
            }

            if(this.executorHolder.executor != null) {
                BrowseResultHandler holder = this.executorHolder;
                Checks.checkNotNull(BrowseResultHandler.TAG, holder.executor);
                if(holder.executor != null) {
                    holder.executor.shutdownNow();
                    holder.executor = null;
                    holder.pendingKeys.clear();
                }
            }

            ControlPointManager.shutDown = true;
        }
    }

    public final UPnPAVObject[] search(String udn, String searchText) {
        // Returns null for a null udn, an unbound wrapper or a RemoteException. Otherwise it
        // searches with the AnyOfTheWord condition and the "*" filter for the given text.
        if((udn != null) && (this.controlPointWrapper.isBinded())) {
            try {
                return this.controlPointWrapper.getControlPoint().search(udn, "", searchText,
                        SearchCondition.AnyOfTheWord, "*", 0, 100);
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception on sending search..:");
                sb.append(e.getMessage());
            }
        }
        return null;
    }

    public final UPnPAVObject[] browse(String udn, String objectId, int startIndex, int requestedCount, int browseFlag) {
        try {
            // Checks getControlPoint() for null as well as the binding. A null result therefore
            // covers three cases: unbound wrapper, missing control point, or RemoteException.
            if(this.controlPointWrapper.isBinded() && this.controlPointWrapper.getControlPoint() != null) {
                return this.controlPointWrapper.getControlPoint()
                        .browse(udn, objectId, browseFlag, "*", startIndex, requestedCount, "");
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("DLNA: Remote exception while Browsing ");
            sb.append(e.getMessage());
        }
        return null;
    }

    public final UPnPAVObject[] browseDirectory(String udn, String objectId, int browseFlag, String filter,
                                                String sortCriteria) {
        try {
            if(this.controlPointWrapper.isBinded() && this.controlPointWrapper.getControlPoint() != null) {
                // Passes 0 and 0 where browse passes startIndex and requestedCount. The caller
                // also chooses the filter and sort criteria, instead of the fixed "*" and "".
                return this.controlPointWrapper.getControlPoint().browse(udn, objectId, browseFlag, filter, 0, 0,
                        sortCriteria);
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("DLNA: Remote exception in browse ");
            sb.append(e.getMessage());
        }
        return null;
    }

    @Override
    public void avtDeviceUpdate(UPnPEventInfo eventInfo) {
        if(eventInfo != null) {
            UPnPAVObject rendererInfo = eventInfo.getAVObject();
            int rendererIndex = eventInfo.getIntegerValue(12);
            int playListIndex = eventInfo.getIntegerValue(11);
            String currentState = eventInfo.getStringValue(17);
            // The event is ignored unless rendererIndex is non-zero, the event carries an AV
            // object and rendererUdn is set. Even then it is dropped when no RendererController is
            // found for rendererUdn.
            if((rendererIndex != 0) && (rendererInfo != null) && (this.rendererUdn != null)) {
                RendererController rendererController = this.getPlaybackController(this.rendererUdn);
                if(rendererController != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("avtDeviceUpdate()==>deviceUpdate ");
                    sb.append(currentState);
                    sb.append(" ");
                    sb.append(rendererIndex);
                    sb.append("/");
                    sb.append(playListIndex);
                    sb.append(" ");
                    sb.append(rendererInfo.getTitle());
                    String stateIdentifier = eventInfo.getStringValue(17);
                    UPnPAVObject renderer = eventInfo.getAVObject();
                    String title;
                    if(renderer == null) {
                        title = "NULL";
                    } else {
                        title = renderer.getStringValue(7);
                    }

                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("deviceUpdate()==> State: ");
                    sb2.append(stateIdentifier);
                    sb2.append(" ,Title:");
                    sb2.append(title);
                    sb2.append(" ");
                    sb2.append(renderer.getTitle());
                    // State names are matched case-insensitively in this order. For example,
                    // "PAUSED_PLAYBACK" takes the PAUSED branch, and "NO_MEDIA_PRESENT" matches
                    // only the last branch, through contains("no_media"). Any string matched by
                    // none of them leaves rendererState as it was.
                    if(stateIdentifier.equalsIgnoreCase("playing")) {
                        rendererController.rendererState = PlaybackState.PLAYING;
                        // Queued POSITION_POLLING messages are removed before onPositionChanged
                        // runs, so polls scheduled earlier for the old state are dropped.
                        if(rendererController.handler != null) {
                            rendererController.handler.removeMessages(PlayerCommand.POSITION_POLLING.ordinal());
                        }

                        rendererController.onPositionChanged();
                        EventBus.post(EventType.DLNA_PLAY_NEXT, eventInfo);
                        rendererController.currentObject = eventInfo.getAVObject();
                        // CURRENT_AV_OBJECT is posted before the fallback below. Listeners
                        // therefore get the event's object as it is, even when null; only the
                        // controller's own field is then filled from getCurrentObject.
                        EventBus.post(EventType.CURRENT_AV_OBJECT, rendererController.currentObject);
                        if(rendererController.currentObject == null) {
                            rendererController.currentObject = rendererController.getCurrentObject();
                        }
                    } else if(stateIdentifier.equalsIgnoreCase("paused_playback")) {
                        rendererController.rendererState = PlaybackState.PAUSED;
                        rendererController.saveLastPlaybackPosition();
                    } else if(stateIdentifier.equalsIgnoreCase("stopped")) {
                        rendererController.rendererState = PlaybackState.STOPPED;
                        // The current object is cleared and lastPosition reset to -1 only when
                        // playMode is false; in play mode both are kept. Position polling is
                        // cancelled in either case.
                        if(!rendererController.playMode) {
                            rendererController.currentObject = null;
                            rendererController.lastPosition = -1;
                        }

                        if(rendererController.handler != null) {
                            rendererController.handler.removeMessages(PlayerCommand.POSITION_POLLING.ordinal());
                        }

                    } else if(stateIdentifier.toLowerCase(Locale.ENGLISH).contains("no_media")) {
                        rendererController.rendererState = PlaybackState.NO_MEDIA_PRESENT;
                    }

                    if(rendererController.rendererState != PlaybackState.PLAYING) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("Update Renderer state to ");
                        sb3.append(rendererController.rendererState.name());
                    } else {
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("Update Renderer state to ");
                        sb4.append(rendererController.rendererState.name());
                    }

                    // Posted whenever a controller was found, including for state strings that
                    // matched no branch above.
                    EventBus.post(EventType.DLNA_DEVICE_UPDATE, eventInfo);
                }
            }
        }
    }

    /**
     * Returns -1 when unbound or on RemoteException; otherwise it returns the stack's play result.
     */
    public final int play(String udn) {
        int playResponse = -1;
        try {
            if(this.controlPointWrapper.isBinded()) {
                playResponse = this.controlPointWrapper.getControlPoint().play(udn);
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("DLNA: Remote exception in play ");
            sb.append(e.getMessage());
        }
        return playResponse;
    }

    public final int timeSeek(String udn, String seekRequest) {
        // There is no try block, so -1 is returned only when unbound. seekRequest is passed to
        // tadTimeSeek as given.
        int tadTimeSeekResponse = this.controlPointWrapper.isBinded() ?
                                        this.controlPointWrapper.getControlPoint()
                                                      .tadTimeSeek(udn, seekRequest) : -1;

        return tadTimeSeekResponse;
    }

    public final String getThumbnailPath(String path, int type) {
        String response = null;
        // Requires the binding even though the path comes from a static UPnPCPMSBinder method. The
        // result is null when unbound.
        if(this.controlPointWrapper.isBinded()) {
            StringBuilder sb = new StringBuilder();
            sb.append("----path: ");
            sb.append(path);
            sb.append(" , type: ");
            sb.append(type);
            response = UPnPCPMSBinder.getThumbnailfilePath(path, type);
        }

        return response;
    }

    public final void clearAvObjects() {
        this.avObjects.clear();
    }

    public final void putAvObject(String url, UPnPAVObject avObject) {
        // Replacing the object for an existing URL keeps that URL's original place in iteration
        // order.
        this.avObjects.put(url, avObject);
    }

    public final int avObjectCount() {
        return this.avObjects.size();
    }

    public final int pause(String udn) {
        // Returns -1 when unbound or on RemoteException; otherwise it returns the stack's pause
        // result.
        int pauseResponse = -1;
        try {
            if(this.controlPointWrapper.isBinded()) {
                pauseResponse = this.controlPointWrapper.getControlPoint().pause(udn);
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("DLNA: RemoteException in pause ");
            sb.append(e.getMessage());
        }
        return pauseResponse;
    }

    public final int setVolume(String udn, int volume) {
        // volumeParam is chosen from stateResolver.getCount for the selected device. Count 1 gives
        // false. Count 6 gives true unless features exist with lightEnabled set. Any other count
        // gives true, and so does having no selected device. For example, count 6 with
        // lightEnabled true sends false. Without an AppEngine instance nothing is sent and -1 is
        // returned.
        boolean volumeParam = false;
        int settingVolume = -1;
        if(AppEngine.getInstance() != null) {
            AppDevice selectedDevice = AppEngine.getInstance().selectedDevice;
            if(selectedDevice != null) {
                switch(ControlPointManager.stateResolver.getCount(selectedDevice)) {
                    case 1: {
                        break;
                    }
                    case 6: {
                        TvFeatures tvFeatures = selectedDevice.dbDevice.features;
                        if((tvFeatures == null) || (!tvFeatures.lightEnabled)) {
                            volumeParam = true;
                        }
                        break;
                    }
                    default: {
                        volumeParam = true;
                        break;
                    }
                }
            } else {
                volumeParam = true;
            }

            try {
                if(this.controlPointWrapper.isBinded()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("setting volume : :");
                    sb.append(volume);
                    sb.append("to udn: ");
                    sb.append(udn);
                    settingVolume = this.controlPointWrapper.getControlPoint().setVolume(udn, volume, volumeParam);
                }
            } catch (RemoteException e) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("DLNA:Remote exception in setVolume = ");
                sb3.append(e.getMessage());
            }
        }

        return settingVolume;
    }

    @Override
    public void cdsContainerUpdate(UPnPEventInfo updateData) {
        StringBuilder sb = new StringBuilder();
        sb.append(ControlPointManager.TAG);
        sb.append("--Kit");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("DLNA: cdsContainerUpdate for = ");
        sb2.append(updateData.getStringValue(21));
        // Forwards the event unchanged to DLNA_CONTAINER_UPDATE listeners. updateData must be
        // non-null, because a value is read from it before the post.
        EventBus.post(EventType.DLNA_CONTAINER_UPDATE, updateData);
    }

    @Override
    public void cdsSystemUpdate(UPnPEventInfo updateData) {
        // Unlike cdsContainerUpdate, this callback posts no event and changes no state.
        StringBuilder sb2 = new StringBuilder();
        sb2.append("DLNA: cdsSystemUpdate for UDN = ");
        sb2.append(updateData.getStringValue(2));
    }

    /**
     * Returns -1 when unbound or on RemoteException; otherwise it returns the stack's stop result.
     */
    public final int stopPlayback(String udn) {
        int stopResponse = -1;
        try {
            if(this.controlPointWrapper.isBinded()) {
                stopResponse = this.controlPointWrapper.getControlPoint().stop(udn);
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("DLNA: Remote exception in stop = ");
            sb.append(e.getMessage());
        }
        return stopResponse;
    }

    public final int seekByTime(String udn, int position) {
        int seekByTime = -1;
        // A null udn returns -1 without contacting the stack. Otherwise the same unbound or
        // RemoteException rule applies.
        if(udn != null) {
            try {
                if(this.controlPointWrapper.isBinded()) {
                    seekByTime = this.controlPointWrapper.getControlPoint().seekByTime(udn, position);
                }
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("DLNA: RemoteException in setCurrentPosition");
                sb.append(e.getMessage());
            }
        }

        return seekByTime;
    }

    public final Collection getAvObjects() {
        // Returns the map's live values view. Later puts and removes show through it, and it
        // iterates in insertion order.
        return this.avObjects.values();
    }

    @Override
    public void deviceArriving(UPnPDeviceInfo param) {
    }

    @Override
    public void deviceLeaving(UPnPDeviceInfo param) {
    }

    @Override
    public void deviceListingOver() {
    }

    @Override
    public final ServiceType getServiceType() {
        return ServiceType.CONTROL_POINT_MANAGER;
    }

    public final boolean isLocalServer(String udn) {
        // Returns false when unbound or on RemoteException, so an unbound wrapper makes every
        // device look non-local. This matters to internalContainerUpdateID.
        boolean localServer = false;
        try {
            if(this.controlPointWrapper.isBinded()) {
                localServer = this.controlPointWrapper.getControlPoint().isLocalDMS(udn);
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("DLNA:Remote exception in checking local server = ");
            sb.append(e.getMessage());
        }
        return localServer;
    }

    public final String toFilename(String uri) {
        // Returns null when unbound or on RemoteException; otherwise it returns the file name the
        // stack maps from the URI.
        String filename = null;
        try {
            if(this.controlPointWrapper.isBinded()) {
                filename = this.controlPointWrapper.getControlPoint().uriToFilename(uri);
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Remote exception in uriToFilename = ");
            sb.append(e.getMessage());
        }
        return filename;
    }

    @Override
    public final boolean isRunning() {
        // Only the thread reference is checked. After stop() this returns false straight away,
        // even while the looper is still quitting.
        if(this.thread == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG);
            sb.append("--Kit");
        }

        return this.thread != null;
    }

    @Override
    public void folderScanCompleted(String path, int id) {
        // The path is recorded before the ID bookkeeping, for every completion, including one for
        // an unknown ID.
        this.scanningFolder = path;
        if(!this.scanIds.isEmpty() && this.scanIds.contains(id)) {
            // Integer.valueOf makes List.remove match by value; a plain int would remove by index.
            // Example: with scanIds [3, 7], completing 7 removes the element 7 and not index 7.
            // Completing 3 then empties the list and posts FOLDER_SCAN_COMPLETED.
            this.scanIds.remove(Integer.valueOf(id));
        }

        // The event also fires when a completion arrives while no scans are tracked, since the
        // list is already empty.
        if(this.scanIds.isEmpty()) {
            EventBus.post(EventType.FOLDER_SCAN_COMPLETED);
        }
    }

    @Override
    public void folderScanStarted(String path, int id) {
        this.scanningFolder = path;
        // Duplicate IDs are not added, so a scan reported started twice needs only one completion.
        if(!this.scanIds.contains(id)) {
            this.scanIds.add(Integer.valueOf(id));
        }
    }

    @Override
    public final boolean supportsRestart() {
        return false;
    }

    public final boolean getMute(String udn) {
        // Returns false both for an unmuted renderer and for an unbound or failing call. Callers
        // cannot tell these cases apart.
        boolean muteResponse = false;
        try {
            if(this.controlPointWrapper.isBinded()) {
                muteResponse = this.controlPointWrapper.getControlPoint().getMute(udn);
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Remote exception in getMute = ");
            sb.append(e.getMessage());
        }
        return muteResponse;
    }

    public final int getVolume(String udn) {
        // Chooses volumeParam exactly as setVolume does. Returns -1 when there is no AppEngine
        // instance, when unbound, or on RemoteException.
        boolean volumeParam = false;
        int volumeResponse = -1;
        if(AppEngine.getInstance() != null) {
            AppDevice selectedDevice = AppEngine.getInstance().selectedDevice;
            if(selectedDevice != null) {
                switch(ControlPointManager.stateResolver.getCount(selectedDevice)) {
                    case 1: {
                        break;
                    }
                    case 6: {
                        TvFeatures tvFeatures = selectedDevice.dbDevice.features;
                        if((tvFeatures == null) || (!tvFeatures.lightEnabled)) {
                            volumeParam = true;
                        }
                        break;
                    }
                    default: {
                        volumeParam = true;
                        break;
                    }
                }
            } else {
                volumeParam = true;
            }

            try {
                if(this.controlPointWrapper.isBinded()) {
                    volumeResponse = this.controlPointWrapper.getControlPoint().getVolume(udn, volumeParam);
                }
            } catch (RemoteException e) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Remote exception in getvolume = ");
                sb2.append(e.getMessage());
            }
        }

        return volumeResponse;
    }

    @Override
    public final void start() {
        // A new thread is created only when none is recorded, so repeated start() calls do not
        // make a second looper. The handler exists only after run() has executed on that thread,
        // so a subscribe call made right after start() may find it null and be dropped.
        if(!this.isRunning()) {
            this.thread = new Thread(this, ControlPointManager.TAG);
            this.thread.start();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for the internal 1000 messages. Every EventType message ends with
        // false, so the Handler's own handleMessage also runs for those, following the
        // Handler.Callback contract.
        boolean handledMessage = true;
        // Internal lifecycle message: arg1 4 = service started, 5 = stop requested
        if(msg.what == 1000) {
            if(msg.arg1 == 4) {
                this.engine.onServiceStarted(this);
            } else if(msg.arg1 == 5) {
                // quit() ends Looper.loop() in run(), which then does its cleanup. The handler is
                // set to null before onServiceStopped, so subscribe and unSubscribe stop queueing
                // from this point.
                this.handler.getLooper().quit();
                this.handler = null;
                this.engine.onServiceStopped(this);
            }
        } else {
            // subscribe and unSubscribe put EventType ordinals into what. Lifecycle messages were
            // separated out above by the what value 1000.
            switch (EventType.fromValue(msg.what)) {
                case DLNA_LOCAL_SERVER_NAME_CHANGE: {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Server name change message recieved : ");
                    sb.append(((String) msg.obj));
                    String sourceName = (String) msg.obj;
                    // The new name is sent only when bound; otherwise the change is dropped, not
                    // queued.
                    if(this.controlPointWrapper.isBinded()) {
                        this.controlPointWrapper.getControlPoint().setName(sourceName);
                    }

                    break;
                }
                case FILE_SHARING_STATUS_CHANGED: {
                    FileSharingState sharingState = (FileSharingState) msg.obj;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("File sharing status has changed to: ");
                    sb2.append(sharingState);
                    // The sharing state object from the event is passed to the stack unchanged.
                    if(this.controlPointWrapper.isBinded()) {
                        this.controlPointWrapper.getControlPoint().onFileSharingStatusChanged(sharingState);
                    }

                    break;
                }
                case DLNA_SUBSCRIBE: {
                    String sourceUdn = (String) msg.obj;
                    // Subscribes only when the renderer is not already subscribed.
                    // SUBSCRIBED_TO_RENDERER is posted only for a new subscription, so a repeat
                    // request posts nothing.
                    if((sourceUdn != null) && (this.controlPointWrapper.isBinded())
                            && !this.controlPointWrapper.getControlPoint().isSubscribed(sourceUdn)) {
                        this.controlPointWrapper.getControlPoint().subscribe(sourceUdn);
                        EventBus.post(EventType.SUBSCRIBED_TO_RENDERER, sourceUdn);
                    }

                    break;
                }
                case DLNA_UNSUBSCRIBE: {
                    String sourceUdn = (String) msg.obj;
                    // Unsubscribes only when the stack reports an active subscription; otherwise
                    // the request has no effect.
                    if((sourceUdn != null) && (this.controlPointWrapper.isBinded())
                            && this.controlPointWrapper.getControlPoint().isSubscribed(sourceUdn)) {
                        this.controlPointWrapper.getControlPoint().unSubscribe(sourceUdn);
                    }

                    break;
                }
                // The two Wi-Fi events map to networkChangeNotification(false) and
                // networkChangeNotification(true) respectively.
                case NM_WIFI_DISABLED: {
                    if(this.controlPointWrapper.isBinded()) {
                        this.controlPointWrapper.getControlPoint().networkChangeNotification(false);
                    }

                    break;
                }
                case NM_WIFI_ENABLED: {
                    if(this.controlPointWrapper.isBinded()) {
                        this.controlPointWrapper.getControlPoint().networkChangeNotification(true);
                    }

                    break;
                }
                case SAVE_PLAYLIST: {
                    PlaylistRequest saveRequest = (PlaylistRequest) msg.obj;
                    // A null request is skipped. Otherwise name and objects go to savePlaylist,
                    // which sends them only while bound.
                    if(saveRequest != null) {
                        this.savePlaylist(saveRequest.name, saveRequest.getObjects());
                    }

                    break;
                }
                case DELETE_PLAYLIST: {
                    // msg.obj must be a non-null PlaylistRequest, because its name is read before
                    // the binding check.
                    String sourceName = ((PlaylistRequest) msg.obj).name;
                    if(this.controlPointWrapper.isBinded()) {
                        this.controlPointWrapper.getControlPoint().deletePlaylist(sourceName);
                    }

                    break;
                }
                case RENAME_PLAYLIST: {
                    PlaylistRequest renameRequest = (PlaylistRequest) msg.obj;
                    // name holds the new title and oldName the current one. renamePlaylist takes
                    // the old name first, then the new one.
                    if(renameRequest != null) {
                        String sourceName2 = renameRequest.name;
                        String sourceOldName = renameRequest.oldName;
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("renaming : ");
                        sb3.append(sourceOldName);
                        sb3.append(" to: ");
                        sb3.append(sourceName2);
                        if(this.controlPointWrapper.isBinded()) {
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("rename playlist sent for: ");
                            sb4.append(sourceOldName);
                            sb4.append(" with name: ");
                            sb4.append(sourceName2);
                            this.controlPointWrapper.getControlPoint().renamePlaylist(sourceOldName, sourceName2);
                        }
                    }

                    break;
                }
                case GET_PLAYLIST_ITEMS: {
                    // msg.obj must be a non-null PlaylistRequest. depth comes from msg.arg1 and is
                    // handed back unchanged to onObjectsLoaded. When unbound, the listener is not
                    // called, so the requester gets no reply.
                    PlaylistRequest itemsRequest = (PlaylistRequest) msg.obj;
                    int depth = msg.arg1;
                    String title = itemsRequest.name;
                    PlaylistLoadListener playListener = itemsRequest.callback;
                    if(this.controlPointWrapper.isBinded()) {
                        UPnPAVObject[] playlistObjects = this.controlPointWrapper.getControlPoint().getSavedPlaylist(title);
                        if(playListener != null) {
                            playListener.onObjectsLoaded(playlistObjects, title, depth);
                        }
                    }

                    break;
                }
                case GET_PLAYLIST_NAMES: {
                    // msg.obj must be a non-null PlaylistRequest. As with GET_PLAYLIST_ITEMS,
                    // onNamesLoaded is called only while bound.
                    PlaylistLoadListener listener = ((PlaylistRequest) msg.obj).callback;
                    if(this.controlPointWrapper.isBinded()) {
                        String[] savedPlaylistNames = this.controlPointWrapper.getControlPoint().getSavedPlaylistNames();
                        if(listener != null) {
                            listener.onNamesLoaded(savedPlaylistNames);
                        }

                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("getSavedPlaylistNames returned: ");
                        sb5.append(savedPlaylistNames.length);
                    }

                    break;
                }
                case CHECK_AND_REMOVE_DEVICE: {
                    String sourceUdn = (String) msg.obj;
                    // Asks the stack to search for this UDN, but only while the service is running
                    // and bound; a RemoteException is swallowed.
                    if(this.isRunning()) {
                        try {
                            if(this.controlPointWrapper.isBinded()) {
                                this.controlPointWrapper.getControlPoint().searchDevice(sourceUdn);
                            }
                        } catch (RemoteException e) {
                            StringBuilder sb6 = new StringBuilder();
                            sb6.append("ERROR:");
                            sb6.append(e.getMessage());
                        }
                    }

                    break;
                }
                default: {
                    break;
                }
            }
            // Set for every EventType message, whether or not a case above acted on it.
            handledMessage = false;
        }

        return handledMessage;
    }

    @Override
    public final void stop() {
        // Removing queued 1000 messages first discards a start report not yet delivered, so the
        // stop message is the only lifecycle message left. The unbind happens here on the caller's
        // thread, while the quit happens later on the worker thread. thread is cleared whether or
        // not a handler exists.
        StringBuilder sb = new StringBuilder();
        sb.append("Stopping Control Point Manager Service isRunning():");
        sb.append(this.isRunning());
        sb.append(",mMessageHandler:");
        sb.append(this.handler);
        if(this.isRunning()) {
            if(this.handler != null) {
                this.handler.removeMessages(1000);
                this.handler.sendMessage(this.handler.obtainMessage(1000, 5, 0));
                if(this.controlPointWrapper.isBinded()) {
                    this.controlPointWrapper.unbind(this.engine);
                }
            }

            this.thread = null;
        }
    }

    public final String[] getPositionInfo(String udn) {
        String[] position = null;
        // Returns null for a null udn, an unbound wrapper or a RemoteException. Otherwise it
        // returns the stack's position array as is.
        if(udn != null) {
            try {
                if(this.controlPointWrapper.isBinded()) {
                    position = this.controlPointWrapper.getControlPoint().getPositionInfo(udn);
                }
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("DLNA: RemoteException in getcurrentpositioninfo ");
                sb.append(e.getMessage());
            }
        }

        return position;
    }

    @Override
    public void internalContainerUpdateID(String udn, String containerName, long updateID) {
        StringBuilder sb = new StringBuilder();
        sb.append("internalContainer Update recieved: UDN:");
        sb.append(udn);
        sb.append(" containerName: ");
        sb.append(containerName);
        sb.append(" id: ");
        sb.append(updateID);
        // For each CONTENT_PROVIDER device the stack reports as a local server, this takes the
        // root object's tag. When that tag has at least 4 children, it re-browses the child at
        // index 3 and posts DLNA_BROWSE_DATA_UPDATED for it. A root with 3 or fewer children is
        // skipped.
        if(AppEngine.getInstance() != null) {
            List allDevices = AppEngine.getInstance().activityManager.getDevicesWithCapability(com.ixdario.philipstvapp.tvdata.ServiceType.CONTENT_PROVIDER);
            int deviceCount = allDevices.size();
            for(int i = 0; i < deviceCount; ++i) {
                AppDevice tempDevice = (AppDevice) allDevices.get(i);
                // Each device costs one remote isLocalDMS call. When unbound, every device counts
                // as non-local and nothing is refreshed.
                if(this.isLocalServer(tempDevice.getDeviceUdn())) {
                    ContentProviderService contentProvider = (ContentProviderService) tempDevice
                                                                     .getCapability(com.ixdario.philipstvapp.tvdata.ServiceType.CONTENT_PROVIDER);
                    if(contentProvider != null) {
                        UPnPAVInfo localServer = (UPnPAVInfo) contentProvider.rootObject.getTag();
                        if(localServer != null) {
                            UPnPAVObject[] children = localServer.getChildList();
                            if((children != null) && (children.length >= 4)) {
                                UPnPAVObject doc = localServer.getChild(3);
                                UPnPAVInfo browseInfo = (UPnPAVInfo) doc.getTag();
                                if(browseInfo != null) {
                                    // Cached browse data is reset only when the node already holds
                                    // 2 or more children, before browseItems is asked to fill it
                                    // again.
                                    if(browseInfo.getChildCount() >= 2) {
                                        browseInfo.reset();
                                    }

                                    contentProvider.browseItems(doc, 1);
                                    EventBus.post(EventType.DLNA_BROWSE_DATA_UPDATED, doc);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void internalSystemUpdateID(String udn, long updateID) {
        // Posts only when the ID changes. Example: IDs 5, 5, 6 post twice, for 5 and for 6. An
        // initial 0 posts nothing because the field starts at 0.
        if(this.lastSystemUpdateId != updateID) {
            EventBus.post(EventType.DLNA_INTERNAL_SYSTEM_UPDATE, udn);
        }

        this.lastSystemUpdateId = updateID;
    }

    public final int getRendererState(String udn) {
        int state = -1;
        // Parses the first element of the transport info as an integer. Example: {"2", ...} gives
        // 2, while a null or empty first element leaves -1. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException, which the RemoteException catch does not
        // cover.
        if(udn != null) {
            try {
                if(this.controlPointWrapper.isBinded()) {
                    String[] transportInfo = this.controlPointWrapper.getControlPoint().getTransportInfo(udn, 0);
                    if((transportInfo != null) && (transportInfo[0] != null) && !transportInfo[0].isEmpty()) {
                        state = Integer.valueOf(transportInfo[0]);
                    }
                }
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("DLNA: Exception in   getRendererState");
                sb.append(e.getMessage());
            }
        }

        return state;
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
        // Rescans only while running and bound, and only when prepareToRemoveAndScan returns 0.
        // Any other return value skips searchAllDevices.
        if(this.isRunning()) {
            try {
                if(this.controlPointWrapper.isBinded() && (this.controlPointWrapper.getControlPoint()
                                                                   .prepareToRemoveAndScan() == 0)) {
                    this.controlPointWrapper.getControlPoint().searchAllDevices();
                }
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("remote Exception on Resume:");
                sb.append(e.getMessage());
            }
        }
    }

    public final void browseAsync(String udn) {
        // Starts a new thread named TAG for each call, separate from both the looper thread and
        // the browse executor.
        new Thread(new SubscribeTask(this, udn), ControlPointManager.TAG).start();
    }

    @Override
    public final void rescan() {
        // Unlike onResume, calls searchAllDevices directly, without the prepareToRemoveAndScan
        // step.
        if(this.isRunning()) {
            try {
                if(this.controlPointWrapper.isBinded()) {
                    this.controlPointWrapper.getControlPoint().searchAllDevices();
                }
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("remote Exception on Force Rescan:");
                sb.append(e.getMessage());
            }
        }
    }

    public final void refreshAsync(String udn) {
        // Like browseAsync, starts one new thread for each call, here running an UnsubscribeTask.
        new Thread(new UnsubscribeTask(this, udn), ControlPointManager.TAG).start();
    }

    public final String getPlaybackPosition() {
        // Uses the selected device's UDN rather than a parameter. Returns "0" when there is no
        // engine, no selected device or no binding.
        String playbackPosition = "0";
        if(AppEngine.getInstance() != null) {
            AppDevice selectedDevice = AppEngine.getInstance().selectedDevice;
            if(selectedDevice != null && this.controlPointWrapper.isBinded()) {
                playbackPosition = this.controlPointWrapper.getControlPoint()
                                                           .tadGetPlaybackPosition(selectedDevice.getDeviceUdn());
            }
        }

        return playbackPosition;
    }

    public final boolean isSubscribed(String udn) {
        // Returns true only when udn is non-null, the wrapper is bound and the stack reports the
        // subscription.
        return (udn != null) && (this.controlPointWrapper.isBinded())
                && this.controlPointWrapper.getControlPoint().isSubscribed(udn);
    }

    @Override
    public void mediaRendererDeviceArriving(UPnPDeviceInfo deviceInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("TRACKDETECTION Sending Message DLNA Device Discovered Renderer: ");
        sb.append(deviceInfo.getFriendlyName());
        // The device info is posted as is; listeners decide what to do with the new renderer.
        EventBus.post(EventType.DLNA_DEVICE_DISCOVERED_RENDERER, deviceInfo);
    }

    @Override
    public void mediaRendererDeviceLeaving(UPnPDeviceInfo deviceInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(ControlPointManager.TAG);
        sb.append("--Kit");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("TRACKDETECTION Sending Message DLNA Device Lost Renderer: ");
        sb2.append(deviceInfo.getFriendlyName());
        // deviceInfo must be non-null, because its friendly name is read before the post.
        EventBus.post(EventType.DLNA_DEVICE_LOST_RENDERER, deviceInfo);
    }

    @Override
    public void mediaServerDeviceArriving(UPnPDeviceInfo deviceInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("TRACKDETECTION Sending Message DLNA Device Discovered Server: ");
        sb.append(deviceInfo.getFriendlyName());
        StringBuilder sb2 = new StringBuilder();
        sb2.append("               ==> last playback support: ");
        sb2.append(deviceInfo.getPlaybackPositionSupport());
        StringBuilder sb3 = new StringBuilder();
        sb3.append("               ==> model name: ");
        sb3.append(deviceInfo.getModelName());
        StringBuilder sb4 = new StringBuilder();
        sb4.append("               ==> UDN: ");
        sb4.append(deviceInfo.getUdn());
        new StringBuilder("               ==> IP address: ").append(deviceInfo.getIpaddress());
        StringBuilder sb6 = new StringBuilder();
        sb6.append("               ==> RefOjbect: ");
        sb6.append(deviceInfo.getValueOfTVDMSReferredObjects());
        // deviceInfo must be non-null, because several of its fields are read before it is posted
        // to DLNA_DEVICE_DISCOVERED_SERVER.
        EventBus.post(EventType.DLNA_DEVICE_DISCOVERED_SERVER, deviceInfo);
    }

    @Override
    public void mediaServerDeviceLeaving(UPnPDeviceInfo deviceInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(ControlPointManager.TAG);
        sb.append("--Kit");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("TRACKDETECTION Sending Message DLNA Device Lost Server:");
        sb2.append(deviceInfo.getFriendlyName());
        // deviceInfo must be non-null, because its friendly name is read before the post.
        EventBus.post(EventType.DLNA_DEVICE_LOST_SERVER, deviceInfo);
    }

    public final void subscribe(String udn) {
        // Queued to the worker looper instead of calling the stack here, so subscribe and
        // unsubscribe requests run one at a time on that thread. The request is dropped when udn
        // is null or the handler does not exist.
        if((udn != null) && (this.handler != null)) {
            Message m = new Message();
            m.what = EventType.DLNA_SUBSCRIBE.ordinal();
            m.obj = udn;
            this.handler.sendMessage(m);
        }
    }

    public final UPnPPlaylist getPlaylistInfo(String udn) {
        UPnPPlaylist playlist = null;

        // Returns null for a null udn, an unbound wrapper or a RemoteException. Otherwise it
        // returns the stack's playlist object.
        if((udn != null) && (this.controlPointWrapper.isBinded())) {
            try {
                playlist = this.controlPointWrapper.getControlPoint().getPlaylistInfo(udn);
                StringBuilder sb = new StringBuilder();
                sb.append("playlist Object returned: ");
                sb.append(playlist);
            } catch (RemoteException e) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Exception thrown while trying to get Playlist information!!:");
                sb2.append(e.getMessage());
            }
        }

        return playlist;
    }

    public final int next(String udn) {
        int nextResponse = -1;
        // A null udn returns -1 without contacting the stack, as in previous().
        if((udn != null) && (this.controlPointWrapper.isBinded())) {
            try {
                nextResponse = this.controlPointWrapper.getControlPoint().next(udn);
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception on sending NEXT..:");
                sb.append(e.getMessage());
            }
        }
        return nextResponse;
    }

    public final int previous(String udn) {
        int previousResponse = -1;
        // A null udn returns -1 without contacting the stack. Otherwise the unbound and
        // RemoteException cases also give -1.
        if((udn != null) && (this.controlPointWrapper.isBinded())) {
            try {
                previousResponse = this.controlPointWrapper.getControlPoint().previous(udn);
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception on sending PREVIOUS..:");
                sb.append(e.getMessage());
            }
        }
        return previousResponse;
    }

    public final void unSubscribe(String udn) {
        if(this.handler != null) {
            // Unlike subscribe, the null check and send happen while holding the Handler object's
            // monitor.
            synchronized(this.handler) {
                if(udn != null) {
                    Message m = new Message();
                    m.what = EventType.DLNA_UNSUBSCRIBE.ordinal();
                    m.obj = udn;
                    this.handler.sendMessage(m);
                }
            }
        }
    }

    @Override
    public void rcsDeviceUpdate(UPnPEventInfo deviceInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("Rcs device update recieved for device : ");
        sb.append(deviceInfo);
        // Before the transforms are examined, the controller for rendererUdn is asked to refresh
        // its volume and mute values.
        if(this.rendererUdn != null) {
            RendererController rendererController = this.getPlaybackController(this.rendererUdn);
            if(rendererController != null) {
                rendererController.postCommand(PlayerCommand.GET_VOLUME_LEVEL);
                rendererController.postCommand(PlayerCommand.GET_MUTE);
            }
        }

        if(deviceInfo != null) {
            UPnPTransformSetting[] allowedTransform = deviceInfo.getAllowedTransformObject();
            if(allowedTransform != null) {
                // For each allowed transform labelled SUB_TITLES, RCS_SUBTITLE_INFO_RECIEVED is
                // posted first. Then every current transform with that label is posted as
                // CURRENT_SUBTITLE_INFO. With two allowed subtitle entries, the current subtitle
                // settings are posted twice.
                for(UPnPTransformSetting allowedSetting : allowedTransform) {
                    String identifier = allowedSetting.getStringValue(0);
                    String valueSub = allowedSetting.getStringValue(1);
                    if((identifier != null) && (identifier.equals(DisplayAdjustment.SUB_TITLES.label))) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("sending rcs update for : ");
                        sb2.append(identifier);
                        sb2.append(" value: ");
                        sb2.append(valueSub);
                        EventBus.post(EventType.RCS_SUBTITLE_INFO_RECIEVED, allowedSetting);
                        UPnPTransformSetting[] currentTransform = deviceInfo.getCurrentTransformObject();
                        if(currentTransform != null) {
                            for(UPnPTransformSetting currentSetting : currentTransform) {
                                String subName = currentSetting.getStringValue(0);
                                currentSetting.getStringValue(1);
                                if((subName != null) && (subName.equals(DisplayAdjustment.SUB_TITLES.label))) {
                                    EventBus.post(EventType.CURRENT_SUBTITLE_INFO, currentSetting);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Volume and mute are requested again after the subtitle events have been posted.
        if(this.rendererUdn != null) {
            RendererController renderer = this.getPlaybackController(this.rendererUdn);
            if(renderer != null) {
                renderer.postCommand(PlayerCommand.GET_VOLUME_LEVEL);
                renderer.postCommand(PlayerCommand.GET_MUTE);
            }
        }
    }

    @Override
    public void run() {
        // Looper.prepare must come before new Handler(this), so the Handler is bound to this
        // worker thread and handleMessage runs here, not on the caller of start().
        Looper.prepare();
        Handler messageHandler = new Handler(this);
        this.handler = messageHandler;
        EventBus.register(messageHandler, MESSAGE_TYPES);
        StringBuilder sb = new StringBuilder();
        sb.append("DLNA: starting Control Point Service mEngine=");
        sb.append(this.engine);
        // Binding happens on the worker thread after EventBus registration, so events posted in
        // between reach handleMessage and find the wrapper not yet bound.
        this.controlPointWrapper.bind(this.engine);
        BrowseResultHandler holder = this.executorHolder;
        if(holder.executor == null) {
            // Core and maximum size are both 3, so the pool keeps three threads and the 0
            // keep-alive has no effect on them. The pool is created only when none exists.
            holder.executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.SECONDS, new WorkQueue());
        }
        if(this.handler != null) {
            this.handler.removeMessages(1000);
            // The start report goes through this thread's own queue, so onServiceStarted runs on
            // the worker thread once the loop begins.
            this.handler.sendMessage(this.handler.obtainMessage(1000, 4, 0));
        }

        // Blocks until the stop message quits the looper. The lines after it run as the thread
        // exits.
        Looper.loop();
        ControlPointManager.shutDown = true;
        this.release();
        // EventBus stops delivering to the handler only here, after the loop has ended.
        EventBus.unregister(messageHandler, MESSAGE_TYPES);
    }

    public final boolean isInPlaylist(String udn) {
        // Returns false unless the service is running, the wrapper is bound and the stack reports
        // the UDN as being in a playlist.
        if(this.isRunning()) {
            try {
                if(this.controlPointWrapper.isBinded()) {
                    return this.controlPointWrapper.getControlPoint().isInPlaylist(udn);
                }
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("remote Exception on isInPlaylistMode:");
                sb.append(e.getMessage());
            }
        }

        return false;
    }

    @Override
    public void serverIllegalState() {
    }

    @Override
    public void serviceDisabled() {
    }

    @Override
    public void serviceEnabled() {
        // The file sharing state is OFF without external storage access. With access, it is PUBLIC
        // when the share setting is true and LOCAL otherwise. Example: access granted and setting
        // false gives LOCAL.
        boolean fileShareSetting = Preferences.getBoolean(SettingKey.BOOL_SETTINGS_FILE_SHARE_STATUS);
        FileSharingState fileShareState;
        if(PermissionHelperFragmentActivity
                .hasExternalStorageAccess(DeviceUtils.getContext())) {
            if(fileShareSetting) {
                fileShareState = FileSharingState.PUBLIC;
            } else {
                fileShareState = FileSharingState.LOCAL;
            }
        } else {
            fileShareState = FileSharingState.OFF;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("serviceEnabled: DLNA: fileShareState");
        sb.append(fileShareState);
        String deviceName = Preferences.getString(SettingKey.STRING_SETTINGS_DEVICE_NAME);
        // A missing device name preference falls back to AppUtils.getDeviceName().
        if(deviceName == null) {
            deviceName = AppUtils.getDeviceName();
        }

        StringBuilder sb3 = new StringBuilder();
        sb3.append("initializing stack ,is wifi enabled: ");
        sb3.append(DeviceUtils.isWifiEnabled());
        // The stack is initialised only when bound. The Wi-Fi state is read again for the call,
        // not taken from the string built above.
        if(this.controlPointWrapper.isBinded()) {
            this.controlPointWrapper.getControlPoint()
                    .initializeStack(deviceName, fileShareState, DeviceUtils.isWifiEnabled(),
                            EpgUtils.getDeviceUuid());
        }
    }

    public final void removeAvObject(String url) {
        this.avObjects.remove(url);
    }

    public final boolean containsAvObject(String url) {
        return this.avObjects.containsKey(url);
    }

    public final int tadPause(String udn) {
        // There is no try block, so -1 is returned only when unbound.
        int tadPauseResponse = this.controlPointWrapper.isBinded() ?
                                       this.controlPointWrapper.getControlPoint()
                                                     .tadPause(udn) : -1;

        return tadPauseResponse;
    }

    public final String[] getMediaInfo(String udn) {
        // Returns null when unbound or on RemoteException; otherwise it returns the stack's media
        // info array.
        if(this.controlPointWrapper.isBinded()) {
            try {
                return this.controlPointWrapper.getControlPoint().getMediaInfo(udn);
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("RemoteException:");
                sb.append(e.getMessage());
            }
        }
        return null;
    }

    public final String getProtocolInfo(String udn) {
        // The fallback here is an empty string, not null, so callers cannot tell an empty reply
        // from an unbound or failed call.
        String protocolInfo = "";
        if(this.controlPointWrapper.isBinded()) {
            try {
                protocolInfo = this.controlPointWrapper.getControlPoint().getProtocolInfo(udn);
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("RemoteException:");
                sb.append(e.getMessage());
            }
        }

        return protocolInfo;
    }
}
