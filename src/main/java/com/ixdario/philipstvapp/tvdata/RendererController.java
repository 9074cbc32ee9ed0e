/*
 * Drives one UPnP AV renderer, identified by udn, through the shared ControlPointManager, running
 * the blocking renderer calls on a private HandlerThread. Public methods post PlayerCommand
 * messages whose what is the enum ordinal, and handleMessage performs the matching renderer action
 * on that thread. Results, position, volume, transforms and errors go back to the app through
 * EventBus posts rather than return values. Fields such as rendererState, currentObject, playMode
 * and lastPosition are written on the handler thread and read by the public getters. start() must
 * run before commands can be delivered, because the post helpers drop work while handler is null;
 * stop() clears pending commands and quits the looper.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.ControlPointManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPPlaylist;
import com.ixdario.upnp.UPnPTransform;
import com.ixdario.upnp.UPnPTransformSetting;

import java.util.List;
import java.util.Locale;

public class RendererController implements Handler.Callback, Service2 {
    private static final String TAG;
    private final ControlPointManager rendererManager;
    /**
     * Cached by loadTransforms under the DisplayAdjustment label each transform carried, and
     * returned by getTransform; playObject clears all of them except zoomTransform before
     * reloading.
     */
    private UPnPTransform horizontalPanTransform;
    private UPnPTransform verticalPanTransform;
    private UPnPTransform zoomTransform;
    private UPnPTransform rotateTransform;
    private UPnPTransform subtitleTransform;

    /**
     * Set only by loadPlaylistInfo, from whether the renderer returned playlist info;
     * stopAndSendPlaylist sends nothing while this is false.
     */
    public boolean supportsPlaylist = false;

    /**
     * Non-null only between start() and stop(); postCommand, postCommandWithArgs,
     * postCommandWithObject and sendDelayedCommand skip their work while it is null.
     */
    public Handler handler;
    private HandlerThread handlerThread;
    public final String udn;
    /**
     * chunkSize and playlistLength come from playlist info fields 1 and 3 and are passed unchanged
     * to setStreamingPlaylist; both stay -1 until playlist info is loaded.
     */
    private int chunkSize = -1;
    public int playlistLength = -1;
    /**
     * Begins as ERROR, which makes the first onPositionChanged call refresh it from the renderer.
     */
    public PlaybackState rendererState = PlaybackState.ERROR;
    /**
     * True while a playlist was last sent and false after a single-item play or seek-play; when
     * true, onPositionChanged skips the near-end check.
     */
    public boolean playMode = false;
    public UPnPAVObject currentObject = null;
    /**
     * Position parsed by the most recent onPositionChanged poll; -1 means none yet, and
     * saveLastPlaybackPosition does nothing while it is -1.
     */
    public int lastPosition = -1;

    static {
        TAG = RendererController.class.getSimpleName();
    }

    /**
     * Returns 0 without contacting the renderer for a null object or anything that is not a video
     * item. For a video item it returns -1 when the control point is not bound, otherwise the
     * result of setSubtitleInfo.
     */
    private int applySubtitleInfo(final UPnPAVObject avObject) {
        int ret = 0;
        if (avObject != null) {
            final UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(avObject.getIntegerValue(9));
            if (UPnPAVInfo.ObjectType.VIDEOITEM == type) {
                ret = -1;
                if (rendererManager.controlPointWrapper.isBinded()) {
                    ret = rendererManager.controlPointWrapper.getControlPoint().setSubtitleInfo(udn, avObject);
                }
            }

        }
        return ret;
    }

    /**
     * Sends Play, and only when that returns 0 records the object and resets the transforms.
     * Polling and the immediate state refresh start here only for startPosition 0; seekPlay always
     * passes 0, so a seek-play starts polling too.
     */
    private void playObject(final UPnPAVObject avObject, final int startPosition) {
        if (this.rendererManager.play(this.udn) == 0) {
            this.currentObject = avObject;
            if (startPosition == 0) {
                this.updateRendererState("playObject");
                new StringBuilder("Start position polling,renderer state: ").append(this.rendererState);
                this.postCommand(PlayerCommand.POSITION_POLLING);
            }
            // Clearing these means getTransform returns null rather than the previous item's
            // transforms until GET_TRANSFORM has reloaded them.
            this.horizontalPanTransform = null;
            this.verticalPanTransform = null;
            this.rotateTransform = null;
            this.subtitleTransform = null;
            this.postCommand(PlayerCommand.GET_TRANSFORM);
        }
    }

    /**
     * The mode argument appears only in the log text. Result 735 posts DLNA_PLAYLIST_PUSH_FAILED;
     * any other non-zero result posts nothing.
     */
    private void sendPlaylist(final UPnPAVObject[] playlist, final int startPosition, final int mode) {
        new StringBuilder("sendPlaylist()==> Playlist: ").append((playlist == null) ? "null" : playlist.length)
                .append(" ").append(startPosition).append(" ").append(mode);

        final int ret = this.rendererManager.setStreamingPlaylist(udn, playlist, chunkSize, playlistLength);
        if (ret == 0) {
            this.updateRendererState("sendPlaylist");
            new StringBuilder("renderer state is: ").append(this.rendererState);
            if (startPosition == 0) {
                // Runs one position fetch on this thread at once, and onPositionChanged then
                // schedules the later polls itself.
                this.onPositionChanged();
            }
            this.postCommand(PlayerCommand.GET_TRANSFORM);
        }else if (ret == 735) {
            EventBus.post(EventType.DLNA_PLAYLIST_PUSH_FAILED);
        }
    }


    private int trySelectTrack(final int track_index) {
        return this.rendererManager.selectTrack(this.udn, track_index);
    }


    /**
     * Removing any pending copy first keeps at most one delayed message per command. Because of
     * this, repeated polling or volume retries form a single one-second loop instead of
     * multiplying.
     */
    private void sendDelayedCommand(final PlayerCommand cmd) {
        if (this.handler != null) {
            this.handler.removeMessages(cmd.ordinal());
            this.handler.sendEmptyMessageDelayed(cmd.ordinal(), 1000L);
        }
    }

    // Keeps retrying while stopping the renderer succeeds
    private void retryPlay(final UPnPAVObject object, final int startPosition) {
        int stop_ret;
        int ret;
        do {
            ret = this.rendererManager.setMediaUrl(this.udn, object);
            new StringBuilder().append(TAG).append("--Alder");
            if (ret == 0) {
                this.playObject(object, startPosition);
                return;
            }
            // Only result 705 leads to another attempt. Results 716, -204, -205 and -207 post a
            // playback error carrying the object, and any other non-zero result ends the method
            // with no event.
            if (ret != 705) {
                if (ret == 716 || ret == -204 || ret == -205 ||ret == -207) {
                    EventBus.post(EventType.DLNA_RENDERER_PLAYBACK_ERROR, object);
                }
                return;
            }
            stop_ret = this.stopPlayback();
            // The one-second sleep blocks the handler thread, so every other queued command waits
            // until the retry loop finishes.
            try {
                Thread.sleep(1000L);
            }
            catch (Exception ex) {
                new StringBuilder().append(TAG).append("--Alder");
                new StringBuilder("retryPlay()==> sleep exception: ").append(ex.toString());
            }
        } while (stop_ret == 0 || stop_ret == 701);
    }

    /**
     * playMode and currentObject are changed even when playlists are unsupported and nothing is
     * sent. Stop is tried up to four times in all; the first result of 0 or 701 sends the
     * playlist. If all four fail, nothing is sent and no event is posted.
     */
    private void stopAndSendPlaylist(final UPnPAVObject[] playlist, final int startPosition, final int mode) {
        this.playMode = true;
        this.currentObject = null;
        if (this.supportsPlaylist) {
            final int ret = this.stopPlayback();
            if (ret != 0 && ret != 701) {
                for (int i = 2; i <= 4; ++i) {
                    final int ret2 = this.stopPlayback();
                    if (ret2 == 0 || ret2 == 701) {
                        new StringBuilder().append(i).append(" times stop success,then SendPlaylist");
                        this.sendPlaylist(playlist, startPosition, mode);
                        break;
                    }
                }
            }else{
                this.sendPlaylist(playlist, startPosition, mode);
            }
        }
    }

    /**
     * Stops the renderer only when its refreshed state is neither STOPPED nor NO_MEDIA_PRESENT,
     * and gives up silently if that stop returns anything but 0 or 701. Every other path reaches
     * retryPlay exactly once; the subtitle result only decides which line makes that call.
     */
    private void play(final UPnPAVObject avObject, final int startPosition) {
        this.playMode = false;
        this.updateRendererState("play");
            new StringBuilder(" play()==> state: ").append(this.rendererState);
            if (this.rendererState != PlaybackState.STOPPED && this.rendererState != PlaybackState.NO_MEDIA_PRESENT) {
                int stop_ret = this.stopPlayback();
                new StringBuilder().append(TAG).append("--Alder");
                if (stop_ret != 0 && stop_ret != 701) {
                    return;
                }
                this.applySubtitleInfo(avObject);
            }
            else if(this.applySubtitleInfo(avObject)!=0){
                this.retryPlay(avObject, startPosition);
                return;
            }
            this.retryPlay(avObject, startPosition);
    }

    /**
     * Loads the URL, seeks, then plays, so the renderer starts at the requested point.
     * startPosition is integer-divided by 1000, so 95500 becomes 95 for seekByTime. The seek
     * result is not checked.
     */
    private void seekPlay(final UPnPAVObject avObject, final int startPosition) {
        final int ret = this.rendererManager.setMediaUrl(this.udn, avObject);
        if (ret == 0) {
            final int pos = startPosition / 1000;
            this.rendererManager.seekByTime(this.udn, pos);
            this.playObject(avObject, 0);
        } else if (ret == 716 || ret == -204 || ret == -205 ||ret == -207) {
            EventBus.post(EventType.DLNA_RENDERER_PLAYBACK_ERROR, avObject);
        }
    }


    private int stopPlayback() {
        return this.rendererManager.stopPlayback(this.udn);
    }

    /**
     * Called synchronously from the constructor on the creating thread, and later on the handler
     * thread for GET_PLAYLIST_INFO.
     */
    private void loadPlaylistInfo() {
        if (this.rendererManager != null) {
            final UPnPPlaylist playlistInfo = this.rendererManager.getPlaylistInfo(this.udn);
            if (playlistInfo != null) {
                this.supportsPlaylist = true;
                this.chunkSize = playlistInfo.getIntegerValue(1);
                this.playlistLength = playlistInfo.getIntegerValue(3);
                new StringBuilder("TV udn:").append(this.udn).append("  supprots playlist: ").append(playlistInfo).append(" chunk : ").append(this.chunkSize).append("total length: ").append(this.playlistLength);
            } else {
                this.supportsPlaylist = false;
            }
        }
    }

    /**
     * Transforms whose int field 1 equals 1 are matched against the pan, zoom and rotate labels;
     * all others are checked only against the subtitle label. Each match is both cached and
     * announced on EventBus, and a later entry with the same label replaces an earlier one. A null
     * array, including when the control point is not bound, posts GET_TRANSFORM_ARRAY_NULL
     * instead.
     */
    private void loadTransforms() {
        final UPnPTransform transforms[];
        if (this.rendererManager.controlPointWrapper.isBinded()) {
            transforms = this.rendererManager.controlPointWrapper.getControlPoint().getAllowedTransforms(this.udn);
            new StringBuilder("get transforms returned: ").append(transforms);
        } else {
            transforms = null;
        }
        if (transforms != null) {
            for (UPnPTransform transform : transforms) {
                if (transform.getIntValue(1) == 1) {
                    final String PanDirection = transform.getStringValue(0);
                    if (PanDirection != null) {
                        if (PanDirection.equals(DisplayAdjustment.HORIZONTAL_PAN.label)) {
                            this.horizontalPanTransform = transform;
                            EventBus.post(EventType.HORIZONTAL_PAN_INFO, this.horizontalPanTransform);
                        }
                        else if (PanDirection.equals(DisplayAdjustment.VERTICAL_PAN.label)) {
                            this.verticalPanTransform = transform;
                            EventBus.post(EventType.VERTICAL_PAN_INFO, this.verticalPanTransform);
                        }
                        else if (PanDirection.equals(DisplayAdjustment.ZOOM.label)) {
                            this.zoomTransform = transform;
                            EventBus.post(EventType.ZOOM_INFO, this.zoomTransform);
                        }
                        else{
                            if(PanDirection.equals(DisplayAdjustment.ROTATE.label)){
                                this.rotateTransform=transform;
                                EventBus.post(EventType.ROTATE_INFO, this.rotateTransform);
                            }
                        }
                    }
                }else{
                    final String transformDirection = transform.getStringValue(0);
                    if(transformDirection!=null) {
                        if (transformDirection.equals(DisplayAdjustment.SUB_TITLES.label)) {
                            this.subtitleTransform=transform;
                            EventBus.post(EventType.SUBTITLE_INFO_RECIEVED, this.subtitleTransform);
                        }
                    }
                }

            }
        } else {
            EventBus.post(EventType.GET_TRANSFORM_ARRAY_NULL);
        }

    }

    /**
     * Reads the cache only and never calls the renderer, so the result is null until a
     * GET_TRANSFORM has been handled.
     */
    public final UPnPTransform getTransform(final DisplayAdjustment adj) {
        UPnPTransform transform = null;
        switch (adj) {
            case ZOOM: {
                transform = this.zoomTransform;
                break;
            }
            case HORIZONTAL_PAN: {
                transform = this.horizontalPanTransform;
                break;
            }
            case VERTICAL_PAN: {
                transform = this.verticalPanTransform;
                break;
            }
            case ROTATE: {
                transform = this.rotateTransform;
                break;
            }
            case SUB_TITLES: {
                transform = this.subtitleTransform;
                break;
            }
            default: {
                transform = null;
                break;
            }
        }
        return transform;
    }

    /**
     * Reads position info index 2 as the position and index 1 as the duration, both parsed with
     * the hh:mm:ss pattern. When both parse to zero, no position event is sent and lastPosition
     * keeps its old value.
     */
    public final void onPositionChanged() {
        final String[] playInfo = this.rendererManager.getPositionInfo(this.udn);
        if (playInfo != null) {
            if (playInfo.length >= 3) {
                new StringBuilder("onpositionChanged()==>  position: ").append(playInfo[2]).append(" duration: ").append(playInfo[1]);
                final String position = playInfo[2];
                final String duration = playInfo[1];
                long pos = AppUtils.parseDuration(position, "hh:mm:ss");
                long dur = AppUtils.parseDuration(duration, "hh:mm:ss");
                if (pos != 0L || dur != 0L) {
                    final TextPair pair = new TextPair();
                    pair.key = position;
                    pair.value = duration;
                    this.lastPosition = (int) pos;
                    // Near-end check for single-item play. For example, with dur 600000 and pos
                    // 598000 the gap is 2000, which is within 3000, so IS_END_OF_MEDIA is queued.
                    // It is sent immediately, and handleMessage does not read its arg1.
                    if (dur > 0L && !this.playMode && dur - pos <= 3000L) {
                        this.postCommandWithArgs(PlayerCommand.IS_END_OF_MEDIA, 3000, 0);
                    }
                    EventBus.post(EventType.DLNA_PLAY_POSITION_CHANGED, pair);
                }
            }
        }
        // Only ERROR and STOPPED are re-read here; any other cached state is kept as last set
        // elsewhere.
        if (this.rendererState == PlaybackState.ERROR || this.rendererState == PlaybackState.STOPPED) {
            this.updateRendererState("Error");
        }
        new StringBuilder("Renderer is ").append(this.rendererState);
        // Polling ends in PAUSED or STOPPED. Any other state schedules the next POSITION_POLLING
        // one second later, which calls this method again.
        if (this.rendererState == PlaybackState.PAUSED || this.rendererState == PlaybackState.STOPPED) {
            new StringBuilder().append(this.rendererState).append("==> No Polling more");
        } else {
            this.sendDelayedCommand(PlayerCommand.POSITION_POLLING);
        }
    }

    /**
     * Uses the non-coalescing post, so each call queues its own SELECT_TRACK and they run in the
     * order made.
     */
    public final void selectTrack(final int index) {
        this.postCommandWithObject(PlayerCommand.SELECT_TRACK, null, index, -1);
    }

    /**
     * Any pending copy of the same command is removed first, so a burst of identical posts runs
     * only once.
     */
    public final void postCommand(final PlayerCommand cmd) {
        if (this.handler != null) {
            this.handler.removeMessages(cmd.ordinal());
            this.handler.sendEmptyMessage(cmd.ordinal());
        }
    }

    /**
     * Coalesces like postCommand, so a pending message of the same command is replaced and only
     * the latest arguments are used.
     */
    public final void postCommandWithArgs(final PlayerCommand cmd, final int arg1, final int arg2) {
        if (this.handler != null) {
            this.handler.removeMessages(cmd.ordinal());
            final Message msg = Message.obtain(this.handler, cmd.ordinal(), arg1, arg2);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Does not remove earlier messages, so every call is queued and handled separately.
     */
    public final void postCommandWithObject(final PlayerCommand cmd, final Object obj, final int arg1, final int arg2) {
        if (this.handler != null) {
            final Message msg = Message.obtain(this.handler, cmd.ordinal(), arg1, arg2, obj);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the caller's thread, not the handler thread, so play()'s stop, sleep and retry calls
     * block whoever calls this. It posts DLNA_RENDERER_PLAYBACK_SUCCESS once play() returns; any
     * failure inside play is reported only by play's own events.
     */
    public final void playItem(final UPnPAVObject item, final int position, final int positionType) {
        boolean canPlay;
        // Checks whether the current renderer accepts the item's media format
        checkPlayable: {
            if (item != null) {
                final UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(item.getIntegerValue(9));
                new StringBuilder("canPlay()==> type: ").append(type);
                if (type != UPnPAVInfo.ObjectType.CONTAINER || type == UPnPAVInfo.ObjectType.AUDIOITEM
                        || type == UPnPAVInfo.ObjectType.VIDEOITEM || type == UPnPAVInfo.ObjectType.IMAGEITEM) {
                    // The media class comes from the first of audio, video or image found in the
                    // lowercased class string, so "object.item.videoItem" gives "video". A class
                    // string with none of them cannot play.
                    final String itemClass = item.getStringValue(5);
                    if (itemClass != null) {
                        final String mediaClass;
                        if (itemClass.toLowerCase(Locale.getDefault()).contains("audio")) {
                            mediaClass = "audio";
                        } else if (itemClass.toLowerCase(Locale.getDefault()).contains("video")) {
                            mediaClass = "video";
                        } else {
                            if (!itemClass.toLowerCase(Locale.getDefault()).contains("image")) {
                                canPlay = false;
                                break checkPlayable;
                            }
                            mediaClass = "image";
                        }
                        new StringBuilder("canPlay()==> mCurrentRendererID: ").append(this.rendererManager.rendererUdn);
                        if (AppEngine.getInstance() != null) {
                            final AppDevice renderer = AppEngine.getInstance().activityManager.findDeviceByDmrId(this.rendererManager.rendererUdn);
                            if (renderer != null) {
                                String sinkInfo = renderer.getProtocolInfo();
                                // Uses the protocol info stored on the device record, and asks the
                                // renderer directly only when that is null or empty.
                                if (sinkInfo == null || sinkInfo.length() == 0) {
                                    sinkInfo = this.rendererManager.getProtocolInfo(this.rendererManager.rendererUdn);
                                }
                                // Needs int field 12 of the item above zero and some sink protocol
                                // info before any resource is checked.
                                if (sinkInfo != null && item.getIntegerValue(12) > 0) {
                                    for (UPnPAVObject.Resource resource : (List<UPnPAVObject.Resource>) item.getRessourcesList()) {
                                        final String protocolInfo = resource.getProtocolInfo();
                                        if (protocolInfo != null && !protocolInfo.isEmpty()) {
                                            final String mimeType = UPnPAVObject.getMIMEtypeFromProtocolInfo(protocolInfo);
                                            new StringBuilder("canPlay()==> Locale Default: ").append(Locale.getDefault());
                                            // A resource whose MIME type lacks the media class is
                                            // skipped. A resource whose MIME type cannot be
                                            // extracted is not skipped and goes on to the checks
                                            // below.
                                            if (mimeType != null
                                                    && !mimeType.toLowerCase(Locale.getDefault()).contains(mediaClass)) {
                                                continue;
                                            }
                                            // The extracted profile starts at the '=' sign. For
                                            // "http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4;DLNA.ORG_OP=01"
                                            // it is "=AVC_MP4", so the sink must contain
                                            // "=avc_mp4" in any case to match.
                                            final int profileIndex = protocolInfo.indexOf("DLNA.ORG_PN");
                                            if (profileIndex != -1) {
                                                final int valueStart = protocolInfo.indexOf("=", profileIndex);
                                                final int valueEnd = protocolInfo.indexOf(";", valueStart + 1);
                                                final String profile = protocolInfo.substring(valueStart,
                                                        valueEnd < 0 ? protocolInfo.length() : valueEnd);
                                                if (sinkInfo.toLowerCase(Locale.getDefault())
                                                        .contains(profile.toLowerCase(Locale.getDefault()))) {
                                                    canPlay = true;
                                                    break checkPlayable;
                                                }
                                            }
                                            new StringBuilder("canPlay()==> DMR ProtocolInfo: ").append(sinkInfo.length());
                                            // The first resource that passes the MIME filter
                                            // decides the result. Without a profile match,
                                            // playback is allowed only if the sink info contains
                                            // its MIME type, and later resources are not tried.
                                            canPlay = mimeType != null && sinkInfo.toLowerCase(Locale.getDefault()).contains(mimeType);
                                            break checkPlayable;
                                        }
                                    }
                                    // Reached when no resource has non-empty protocol info that
                                    // passes the MIME filter.
                                    canPlay = false;
                                } else {
                                    new StringBuilder("canPlay()==> currentRenderer: ").append(renderer.toString());
                                    new StringBuilder("canPlay()==> UPnP_AV_OBJECT_NR_RESOURCE : ")
                                            .append(item.getIntegerValue(12));
                                    canPlay = false;
                                }
                            } else {
                                canPlay = false;
                            }
                        } else {
                            canPlay = false;
                        }
                    } else {
                        canPlay = false;
                    }
                } else {
                    canPlay = false;
                }
            } else {
                new StringBuilder().append(ControlPointManager.TAG).append("--Alder");
                canPlay = false;
            }
        }
        if(canPlay){
            new StringBuilder().append(RendererController.TAG).append("--Alder");
            new StringBuilder().append(RendererController.TAG).append("--Alder");
            new StringBuilder("playItem()==> item: ").append(item);
            new StringBuilder().append(RendererController.TAG).append("--Alder");
            new StringBuilder().append(RendererController.TAG).append("--Alder");
            this.play(item, position);
            EventBus.post(EventType.DLNA_RENDERER_PLAYBACK_SUCCESS);
        }else{
            new StringBuilder().append(RendererController.TAG).append("--Alder");
            EventBus.post(EventType.DLNA_RENDERER_PLAYBACK_ERROR);
        }
    }

    /**
     * A negative state from the manager leaves rendererState unchanged. A non-negative value is
     * used as a PlaybackState ordinal, so the manager's numbering must follow the enum order. from
     * appears only in the log text.
     */
    public final void updateRendererState(String from) {
        final int state = this.rendererManager.getRendererState(this.udn);
        if (state >= 0) {
            new StringBuilder("updateRendererState("+from+")==>state : ").append(PlaybackState.values()[state].name());
            this.rendererState = PlaybackState.values()[state];
        }
    }


    /**
     * Dropping any pending SET_TRANSFORM before queueing means only the newest settings reach the
     * renderer when calls come faster than they are handled.
     */
    public final void setTransforms(final UPnPTransformSetting[] transformSettings) {
        this.handler.removeMessages(PlayerCommand.SET_TRANSFORM.ordinal());
        this.postCommandWithObject(PlayerCommand.SET_TRANSFORM, transformSettings, -1, -1);
    }

    @Override
    public final ServiceType getType() {
        return ServiceType.PLAYBACK_CONTROLLER;
    }

    /**
     * True from a started start() until stop(), whether or not the looper is still handling
     * messages.
     */
    @Override
    public final boolean isActive() {
        return this.handlerThread != null;
    }

    @Override
    public final void init() {
    }

    /**
     * Does nothing while a thread already exists. The handler's callback is this object, so every
     * posted command arrives in handleMessage. An exception is swallowed, and handler may then
     * stay null.
     */
    @Override
    public final void start() {
        new StringBuilder("Start Renderer Service for : ").append(this.udn);
        try {
            if (this.handlerThread == null) {
                (this.handlerThread = new HandlerThread("Renderer Command Thread")).setPriority(1);
                this.handlerThread.start();
                this.handler = new Handler(this.handlerThread.getLooper(), (Handler.Callback) this);
            }
        } catch (Exception e) {
            new StringBuilder("Exception : ").append(e.getMessage());
        }
    }

    /**
     * Removes every pending PlayerCommand and then quits the looper. A command already running on
     * the thread still finishes, and later posts are dropped because handler is null.
     */
    @Override
    public final void stop() {
        if (this.handlerThread != null) {
            if (this.handler != null) {
                PlayerCommand[] values;
                for (int length = (values = PlayerCommand.values()).length, i = 0; i < length; ++i) {
                    final PlayerCommand cmd = values[i];
                    this.handler.removeMessages(cmd.ordinal());
                }
                this.handler.getLooper().quit();
                this.handler = null;
            }
            this.handlerThread = null;
        }
    }

    @Override
    public final void release() {
    }

    /**
     * Queries the renderer synchronously on the calling thread.
     */
    public final UPnPAVObject getCurrentObject() {
        return this.rendererManager.getAVObject(this.udn);
    }

    /**
     * Returns the cached object at once. When it is null, GET_AV_OBJECT is queued so a later call
     * or the DMR_PLAYBACK_INFO_UPDATED event can supply it. GET_PLAY_MODE is queued on every call
     * to refresh playMode.
     */
    public final UPnPAVObject getPlayingObject() {
        if (this.currentObject == null) {
            this.postCommand(PlayerCommand.GET_AV_OBJECT);
        }
        this.postCommand(PlayerCommand.GET_PLAY_MODE);
        return this.currentObject;
    }

    /**
     * Needs an existing AppEngine instance, and fetches playlist support synchronously on the
     * constructing thread before start() is called.
     */
    public RendererController(String udn2) {
        this.udn = udn2;
        this.rendererManager = AppEngine.getInstance().simplyShareManager;
        this.loadPlaylistInfo();
    }

    /**
     * Maps msg.what back through PlayerCommand.fromIndex and always returns false after handling.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        final PlayerCommand cmd = PlayerCommand.fromIndex(msg.what);
        switch (cmd) {
            case GET_VOLUME_LEVEL: {
                final int currVolume = this.rendererManager.getVolume(this.udn);
                // -1 schedules another volume read one second later, and this repeats until a real
                // value is returned.
                if (currVolume == -1) {
                    this.sendDelayedCommand(PlayerCommand.GET_VOLUME_LEVEL);
                }
                else {
                    EventBus.post(EventType.DLNA_CURRENR_RENDERER_VOLUME, currVolume);
                }
                break;
            }
            case SET_VOLUME_LEVEL: {
                final int vol = msg.arg1;
                this.rendererManager.setVolume(this.udn, vol);
                break;
            }
            case SET_MUTE: {
                new StringBuilder("command SET_MUTE recieved ").append(msg.arg1);
                final int mute = msg.arg1;
                // Only arg1 values 1 and 0 change mute; any other value is ignored.
                if (mute == 1) {
                    this.rendererManager.setMute(this.udn, true);
                }
                else if (mute == 0) {
                    this.rendererManager.setMute(this.udn, false);
                }
                break;
            }
            case GET_MUTE: {
                final boolean mute2 = this.rendererManager.getMute(this.udn);
                EventBus.post(EventType.DLNA_CURRENR_RENDERER_MUTE_VALUE, mute2);
                break;
            }
            case GET_MEDIA_SERVER_INFO: {
                final String[] mediaInfo = this.rendererManager.getMediaInfo(this.udn);
                EventBus.post(EventType.MEDIA_INFO_UPDATE, mediaInfo);
                break;
            }
            case POSITION_POLLING: {
                // Removing the pending poll stops a directly posted POSITION_POLLING from running
                // a second one-second loop beside the delayed one.
                this.handler.removeMessages(PlayerCommand.POSITION_POLLING.ordinal());
                this.onPositionChanged();
                break;
            }
            case PAUSE: {
                // A successful pause cancels polling and any queued end-of-media check. RESUME
                // below only sends Play, so polling restarts only when something posts
                // POSITION_POLLING again.
                final int ret = this.rendererManager.pause(this.udn);
                if (ret == 0 && this.handler != null) {
                    this.handler.removeMessages(PlayerCommand.POSITION_POLLING.ordinal());
                    this.handler.removeMessages(PlayerCommand.IS_END_OF_MEDIA.ordinal());
                    break;
                }
                break;
            }
            case GET_PLAY_MODE: {
                this.playMode = this.rendererManager.isInPlaylist(this.udn);
                break;
            }
            case PLAY: {
                final UPnPAVObject avObject = (UPnPAVObject) msg.obj;
                final int startPosition = msg.arg1;
                this.play(avObject, startPosition);
                break;
            }
            // Applies the same stop-before-load rule as play(): a failed stop, meaning anything
            // other than 0 or 701, drops the request. Then seekPlay loads, seeks and plays.
            case SEEK_PLAY: {
                final UPnPAVObject avObject = (UPnPAVObject) msg.obj;
                final int startPosition = msg.arg1;
                this.playMode = false;
                this.updateRendererState("seekPlay");
                if (this.rendererState != PlaybackState.STOPPED && this.rendererState != PlaybackState.NO_MEDIA_PRESENT) {
                    int seek_ret = this.stopPlayback();
                    if (seek_ret != 0 && seek_ret != 701) {
                        break;
                    }
                    this.applySubtitleInfo(avObject);
                    this.seekPlay(avObject, startPosition);
                    break;
                }
                else {
                    this.applySubtitleInfo(avObject);
                    this.seekPlay(avObject, startPosition);
                    break;
                }
            }
            case GET_AV_OBJECT: {
                this.currentObject = this.getCurrentObject();
                new StringBuilder("DMR info updated : ").append(this.currentObject);
                // An object without string field 7 is discarded, so the next getPlayingObject call
                // queues another query.
                if (this.currentObject != null) {
                    final String val = this.currentObject.getStringValue(7);
                    if (val != null) {
                        EventBus.post(EventType.DMR_PLAYBACK_INFO_UPDATED, this.currentObject);
                    }
                    else {
                        this.currentObject = null;
                    }
                }
                break;
            }
            case SUBSCRIBE: {
                this.rendererManager.subscribe(this.udn);
                break;
            }
            case UNSUBSCRIBE: {
                // Clearing currentObject makes the next getPlayingObject call ask the renderer
                // again.
                this.currentObject = null;
                this.rendererManager.unSubscribe(this.udn);
                break;
            }
            case SET_PLAYLIST: {
                final int startPosition = msg.arg1;
                final int mode = msg.arg2;
                final UPnPAVObject[] playlist = (UPnPAVObject[]) msg.obj;
                this.stopAndSendPlaylist(playlist, startPosition, mode);
                break;
            }
            case GET_PLAYLIST_INFO: {
                this.loadPlaylistInfo();
                break;
            }
            case SET_POSITION: {
                // arg1 goes to seekByTime unchanged, unlike seekPlay, which divides its start
                // position by 1000 first.
                final Integer pos = msg.arg1;
                this.rendererManager.seekByTime(this.udn, pos);
                break;
            }
            case STOP: {
                this.stopPlayback();
                break;
            }
            case NEXT: {
                final int startPosition = msg.arg1;
                final int nextResult = this.rendererManager.next(this.udn);
                // Transforms are reloaded only when the track change succeeded and arg1 is 0; the
                // same rule applies to PREVIOUS.
                if (nextResult == 0 && startPosition == 0) {
                    this.postCommand(PlayerCommand.GET_TRANSFORM);
                    break;
                }
                break;
            }
            case PREVIOUS: {
                final int startPosition = msg.arg1;
                final int previousResult = this.rendererManager.previous(this.udn);
                if (previousResult == 0 && startPosition == 0) {
                    this.postCommand(PlayerCommand.GET_TRANSFORM);
                    break;
                }
                break;
            }
            case RESUME: {
                this.rendererManager.play(this.udn);
                break;
            }
            case GET_TRANSFORM: {
                loadTransforms();
                break;
            }
            case SET_TRANSFORM: {
                final UPnPTransformSetting[] settings = (UPnPTransformSetting[]) msg.obj;
                new StringBuilder("setting transforms: ").append(settings.length);
                this.rendererManager.setTransforms(this.udn, settings);
                break;
            }
            case SET_SUBTITLE_INFO: {
                final UPnPAVObject avObject = (UPnPAVObject) msg.obj;
                this.applySubtitleInfo(avObject);
                break;
            }
            case SELECT_TRACK: {
                final int index = msg.arg1;
                int select_ret = this.trySelectTrack(index);
                // One attempt and then up to three immediate retries, with count taking the values
                // 2, 3 and 4, so four attempts in all. If every attempt fails, a playback error is
                // posted.
                int count = 2;
                if (select_ret != 0) {
                    while (count < 5) {
                        select_ret = this.trySelectTrack(index);
                        if (select_ret == 0) {
                            new StringBuilder().append(count).append(" select track success");
                            break;
                        }
                        ++count;
                    }
                }
                if (select_ret != 0) {
                    EventBus.post(EventType.DLNA_RENDERER_PLAYBACK_ERROR);
                    break;
                }
                break;
            }
            case IS_END_OF_MEDIA: {
                this.handler.removeMessages(PlayerCommand.IS_END_OF_MEDIA.ordinal());
                this.updateRendererState("checkForEndOfMedia");
                // When the renderer is not yet STOPPED, the saved position for the current object
                // is reset to 0. Only a confirmed STOPPED state posts DLNA_END_OF_MEDIA.
                if (this.rendererState != PlaybackState.STOPPED) {
                    this.lastPosition = 0;
                    this.saveLastPlaybackPosition();
                    break;
                }
                if (this.rendererState == PlaybackState.STOPPED) {
                    EventBus.post(EventType.DLNA_END_OF_MEDIA);
                    break;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Stores lastPosition through the device in AppEngine.selectedServer, not through this
     * renderer, keyed by string field 7 of currentObject and formatted by AppUtils.formatDuration.
     * It does nothing when that device lacks playback-position support or when there is no object
     * or position.
     */
    public final void saveLastPlaybackPosition() {
        if (this.currentObject != null && this.lastPosition != -1) {
            new StringBuilder("sending message UPDATE_LAST_PLAYBAC_POSITION with pos: ").append(this.lastPosition).append("for object : ").append(this.currentObject.getStringValue(7));
            if (this.rendererManager != null) {
                final AppEngine appEngine = AppEngine.getInstance();
                if (appEngine != null) {
                    AppDevice dmr = appEngine.selectedServer;
                    if (dmr != null) {
                        final String dmrUdn = dmr.getDeviceUdn();
                        final AppDevice current = dmr;
                        if (current.supportsPlaybackPosition()) {
                            final String pos = AppUtils.formatDuration(this.lastPosition);
                            this.rendererManager.setPlaybackPosition(dmrUdn, this.currentObject.getStringValue(7), pos);
                        }
                        else {
                            new StringBuilder("last playback position is not supported for : ").append(current.getFriendlyName());
                        }
                    }
                }
            }
        }
    }
}
