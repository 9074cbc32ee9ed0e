/*
 * Horizontal snapping list of channel or recording pages that keeps the TV's streamed playback in
 * step with the page shown and with channel changes the TV reports. Page moves arrive as messages
 * on the view's own Handler and end in zapToPosition, which queues the requested item and plays it
 * through the one TadPlaybackController hosted in the selected page. Event-bus messages,
 * registered on attach and dropped on detach, drive onCurrentChannelUpdate, which matches the TV's
 * reported item against that queue or else follows the TV. A timeout message clears stale
 * requests.
 */
package com.ixdario.philipstvapp.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.MediaItem;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ItemListSelection;
import com.ixdario.philipstvapp.tvdata.ItemListType;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.ChildViewListener;
import com.ixdario.philipstvapp.widgets.SnappingHorizontalListView;

import java.util.LinkedList;
import java.util.Queue;


public class TadPlaybackScrollView extends SnappingHorizontalListView implements Handler.Callback, RecordingPlaybackStatus,
        ChildViewListener {

    private static final String LOG_TAG = TadPlaybackScrollView.class
            .getSimpleName();
    /**
     * Handler codes for page moves and for expiry of pending zap requests; REQUEST_TIMEOUT is the
     * delay in milliseconds, so 30000 is 30 seconds.
     */
    private static final int MSG_UPDATE_CONTAINER_PAGE = 1000;
    private static final int MSG_CONTAINER_UPDATE_TIMEOUT = 1001;
    private static final int REQUEST_TIMEOUT = 30000;

    /**
     * Event codes the handler subscribes to between attach and detach. handleMessage treats any
     * code other than the two private ones as one of these.
     */
    private static final EventType[] TRACKED_EVENTS = new EventType[]{
            EventType.TAD_STREAMING_ITEM_CHANGED,
            EventType.TAD_STREAMING_ITEM_UPDATED,
            EventType.ADM_TAD_CAPABILITY_ADDED,
            EventType.TS_PLAY_URL_UPDATED, EventType.TS_PLAY_URL_PREFIX_UPDATED,};
    private final TvDataManager tvDataManager;
    final TadPlaybackController playbackController;
    /**
     * Inflated once per view and handed to the adapter, so the selected page always hosts this
     * same playback controller.
     */
    private final TadViewContainer viewContainer;
    AppDevice device;
    ChannelPageAdapter channelAdapter;
    private final Handler messageHandler;
    /**
     * FIFO of MediaItems requested by zaps but not yet confirmed by the TV. It is a raw queue, so
     * entries are cast back to MediaItem when polled.
     */
    private final Queue pendingQueue;
    /**
     * Decides which adapter setupAdapter creates: the recording source when true, the channel
     * source otherwise.
     */
    private boolean recording;

    StatusListener2 pageChangeListener2;

    /**
     * Starts at -1 so that the first setSelectedIndex call, even with index 0, counts as a change.
     */
    private int selectedIndex;
    boolean paused;
    MediaItem playingItem;
    {
        messageHandler = new Handler(this);
        pendingQueue = new LinkedList();
        paused = false;
        recording = false;
        selectedIndex = -1;
    }

    /**
     * All three constructors do the same work. Each inflates the controller page and takes the
     * selected device and its TV data capability from the app engine. It then registers this view
     * as page listener and hands the device to the controller.
     */
    public TadPlaybackScrollView(final Context context) {
        super(context);
        LayoutInflater layoutInflater;
        
        layoutInflater = (LayoutInflater) getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        viewContainer = (TadViewContainer) layoutInflater.inflate(
            R.layout.tad_playback_controller, this, false);
        playbackController = (TadPlaybackController) viewContainer
            .findViewById(R.id.tad_playback_controller);
        // Gives the controller a back-reference to this view.
        playbackController.tadInfo = this;
        TvDataManager tvDataManager1;

        final AppEngine appEngine = JeevesLauncherActivity.getAppEngine();
        if (appEngine != null) {
            device = appEngine.selectedDevice;
        }
        com.ixdario.philipstvapp.utils.Checks.check(LOG_TAG, device != null);
        tvDataManager1 = (TvDataManager)device
            .getCapability(ServiceType.TV_DATA_MANAGER);
        com.ixdario.philipstvapp.utils.Checks.check(LOG_TAG, (tvDataManager1 != null));
        tvDataManager = tvDataManager1;

        scrolling = true;

        setOnPageChangeListener(this);
        playbackController.setDevice(device);
    }

    /**
     * Same setup as the single-argument constructor.
     */
    public TadPlaybackScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        viewContainer = (TadViewContainer) layoutInflater.inflate(
            R.layout.tad_playback_controller, this, false);
        playbackController = (TadPlaybackController) viewContainer
            .findViewById(R.id.tad_playback_controller);
        playbackController.tadInfo = this;
        TvDataManager tvDataManager1;
        final AppEngine appEngine = JeevesLauncherActivity.getAppEngine();
        if (appEngine != null) {
            device = appEngine.selectedDevice;
        }
        com.ixdario.philipstvapp.utils.Checks.check(LOG_TAG, device != null);
        tvDataManager1 = (TvDataManager)device
            .getCapability(ServiceType.TV_DATA_MANAGER);
        com.ixdario.philipstvapp.utils.Checks.check(LOG_TAG, (tvDataManager1 != null));
        tvDataManager = tvDataManager1;

        scrolling = true;

        setOnPageChangeListener(this);
        playbackController.setDevice(device);

    }

    /**
     * Same setup as the single-argument constructor.
     */
    public TadPlaybackScrollView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        viewContainer = (TadViewContainer) layoutInflater.inflate(
            R.layout.tad_playback_controller, this, false);
        playbackController = (TadPlaybackController) viewContainer
            .findViewById(R.id.tad_playback_controller);
        playbackController.tadInfo = this;
        TvDataManager tvDataManager1;

        final AppEngine appEngine = JeevesLauncherActivity.getAppEngine();
        if (appEngine != null) {
            device = appEngine.selectedDevice;
        }
        com.ixdario.philipstvapp.utils.Checks.check(LOG_TAG, device != null);
        tvDataManager1 = (TvDataManager)device
            .getCapability(ServiceType.TV_DATA_MANAGER);
        com.ixdario.philipstvapp.utils.Checks.check(LOG_TAG, (tvDataManager1 != null));
        tvDataManager = tvDataManager1;

        scrolling = true;

        setOnPageChangeListener(this);
        playbackController.setDevice(device);
    }


    /**
     * Moves playback to the channel at the given position. It fetches the playable item and starts
     * it unless the player is already active on an item with the same stream id. A started zap is
     * queued and re-arms the timeout, so onCurrentChannelUpdate can later match the TV's
     * confirmation to it. Whenever an adapter exists the selection index is updated, and the
     * method returns true in every case.
     */
    private boolean zapToPosition(int position) {

        if (channelAdapter != null) {
            boolean listPos = true;

            new StringBuilder().append(ChannelPageAdapter.TAG).append("--Orin");

            MediaItem videoItem = channelAdapter.getChannelItem(channelAdapter.channelType, position, listPos);
            MediaItem currentItem = playingItem;
            boolean fireEvent = false;
            if (videoItem != null) {

                // Example: if stream A is playing and the page holds A, nothing restarts. If the
                // page holds B, or the player is idle, or nothing has played yet, fireEvent is
                // set.
                if (playbackController.isPlayerActive() && currentItem != null) {

                    if (currentItem.getStreamId() != null
                            && videoItem.getStreamId() != null
                            && currentItem.getStreamId().equals(videoItem.getStreamId())) {
                        new StringBuilder().append("Same channel is playing - ").append(currentItem.getName()).append("->")
                                .append(videoItem.getName());


                    } else {
                        new StringBuilder().append("Zap channel:").append(currentItem.getName()).append("->").append(videoItem.getName());

                        fireEvent = true;

                    }
                } else {
                    new StringBuilder().append("Starting playback of channel ")
                            .append(videoItem.getName());

                    fireEvent = true;
                }
            }

            new StringBuilder().append("handlePageChange()==> Channel: ")
                    .append(videoItem != null ? videoItem.getName() : null);

            new StringBuilder().append("                          URL: ")
                    .append(videoItem != null ? videoItem.getPlayUrl() : null);


            if (fireEvent) {

                pendingQueue.offer(videoItem);
                // Removing the old timeout first makes it count from the latest request rather
                // than the first one queued.
                messageHandler.removeMessages(MSG_CONTAINER_UPDATE_TIMEOUT);
                messageHandler.sendEmptyMessageDelayed(MSG_CONTAINER_UPDATE_TIMEOUT,
                        TadPlaybackScrollView.REQUEST_TIMEOUT);

                playItem(videoItem);


                if (channelAdapter != null)
                    channelAdapter.notifyDataSetChanged();

            }

            setSelectedIndex(position);

        }
        return true;
    }

    /**
     * Creates an adapter only when none exists, picking the recording or channel source from the
     * recording flag. It then gives the adapter the shared container, data manager and context
     * before attaching it. Replacing an adapter that is already attached also forgets playingItem,
     * so the next zap counts as a fresh start. Finally it shows one page at a time and passes the
     * TV's selected list id to the controller as the URL prefix.
     */
    private void setupAdapter() {
        if (channelAdapter == null) {

            if (recording) {
                channelAdapter = new TadChannelProvider();
            } else {
                channelAdapter = new ChannelDataSource();


            }
        }

        channelAdapter.setContainer(viewContainer);

        channelAdapter.dataManager = tvDataManager;
        channelAdapter.context = getContext();

        if (getAdapter() == null) {
            setAdapter(channelAdapter);
        } else {
            playingItem = null;
            replaceAdapter(channelAdapter);
        }




        setChildDisplayCount(1);
        
        playbackController.setPlayUrlPrefix(device.tadState.selectedListId);
    }

    /**
     * Handles the TV's report of its current item. First it rebuilds the adapter if the TV moved
     * between a channel list and a recording list. It then drains the pending queue looking for
     * the reported id. If no queued request matches, the change came from the TV itself and this
     * view follows it.
     */
    private void onCurrentChannelUpdate() {
        ItemListSelection context;
        context = device.tadState;
        if (context.favoriteListItem.type == ItemListType.PVR_RECORDING
                && (channelAdapter instanceof ChannelDataSource)) {
            recording = true;
            channelAdapter = null;
            setupAdapter();
        } else if (context.favoriteListItem.type == ItemListType.CHANNEL
                && (channelAdapter instanceof TadChannelProvider)) {
            recording = false;
            channelAdapter = null;
            setupAdapter();
        }
        new StringBuilder("current channel update received for ").append(
            context.favoriteListItem.itemId);

        // Match the TV's current channel against the pending zap requests
        while (pendingQueue.size() > 0) {
            final MediaItem item;
            item = (MediaItem)pendingQueue.poll();
            if (item == null) {
                pendingQueue.clear();
                break;
            }
            new StringBuilder("Removed channel from queue:").append(item.getName());
            // Entries that don't match are dropped as superseded. Example: with queue [A, B] and a
            // report of A, A matches but B remains, so the URL is cleared and B is awaited. With a
            // report of B, A is dropped and B matches with the queue empty, so playback is
            // confirmed.
            if ((item.getStreamId() != null)
                && item.getStreamId()
                    .equals(context.favoriteListItem.itemId)) {
                if (pendingQueue.size() == 0) {
                    messageHandler.removeMessages(MSG_CONTAINER_UPDATE_TIMEOUT);
                    playCurrentChannel(false);
                    playbackController.updatePlayableUrl(
                        context.favoriteListItem.itemId,
                        context.favoriteListItem.name);
                    return;
                }
                new StringBuilder("Request queue not empty, Size:").append(pendingQueue
                    .size());
                playbackController.updatePlayableUrl(null, null);
                return;
            }
        }

        new StringBuilder(
            "Channel change happened from TV, following TV:")
            .append(context.favoriteListItem.itemId);

        // No queued request matched, so the expiry timer has nothing left to guard.
        messageHandler.removeMessages(MSG_CONTAINER_UPDATE_TIMEOUT);

        final String currentStreamId;
        String zappedChannel;
        currentStreamId = playbackController.getStreamId();

		zappedChannel = context.favoriteListItem.itemId;
		// Counts as already playing only when the player is active and buffering on the same
		// stream id. Then playCurrentChannel only repositions without showing the player again,
		// and the URL is left unchanged.
		final boolean alreadyPlaying = zappedChannel != null
			&& playbackController.isPlayerActive()
			&& playbackController.isPlayerActive() && playbackController.player.isBuffering()
			&& zappedChannel.equals(currentStreamId);

		playCurrentChannel(!alreadyPlaying);
		if (!alreadyPlaying) {
			playbackController.updatePlayableUrl(
				context.favoriteListItem.itemId,
				context.favoriteListItem.name);
		}
    }


    /**
     * Writes the type into the adapter before asking the adapter for the operator string passed to
     * the controller. It needs a non-null adapter.
     */
    private void setChannelType(final String type) {
        channelAdapter.channelType = type;
        setChannelOperator(channelAdapter.getChannelType(type));
    }

    /**
     * Updates the adapter's selected page and notifies pageChangeListener2 only when the index
     * changes and an adapter exists. selectedIndex itself is always overwritten, even with no
     * adapter.
     */
    private void setSelectedIndex(final int index) {

        new StringBuilder().append(LOG_TAG).append("--Orin");

        if (selectedIndex != index && channelAdapter != null) {
            channelAdapter.selectedPosition = index;
            if (pageChangeListener2 != null) {

                pageChangeListener2.onStatusReported(index, channelAdapter.channelType, false);
            }

        }
        selectedIndex = index;
    }


    public final void pausePlayback() {
        paused = true;
        playbackController.stopPlayback();
    }

    @Override
    public final void onItemLeft(ViewGroup parent, int idx, View view) {
    }

    /**
     * For an index inside the adapter's range, posts a page-move message that replaces any move
     * not yet handled, so only the latest refresh leads to a zap. arg2 records whether the view
     * was added to its parent, but handleMessage reads only arg1.
     */
    @Override
    public final void onItemRefreshed(ViewGroup parent, int idx, View view, boolean addedToParent) {
        if (idx >= 0) {
            if (channelAdapter != null && idx < channelAdapter.getCount()) {
                messageHandler.removeMessages(MSG_UPDATE_CONTAINER_PAGE);
                final Message message = messageHandler.obtainMessage(
                    MSG_UPDATE_CONTAINER_PAGE, idx, addedToParent ? 1 : 0);
                messageHandler.sendMessage(message);
            } else {
                new StringBuilder("onPageChange()==> Adapter: ").append(channelAdapter);
            }
        }
    }

    @Override
    public final void onItemDetached(ViewGroup parent, View view) {
    }

    /**
     * Records the item and updates the stream through playItemWithUrl. It then shows the player
     * for a tadable item or the no-data notice otherwise. A null item does nothing.
     */
    final void playItem(MediaItem item) {

        new StringBuilder().append(LOG_TAG).append("--Orin");

        if (item != null) {
            playItemWithUrl(item, null);
            if (item.isTadable()) {
                new StringBuilder().append(LOG_TAG).append("--Orin");
                playbackController.showPlayerView(item.getName(),
                        item.getStreamId(),
                        item.getPlayUrl());
            } else {
                new StringBuilder().append(LOG_TAG).append("--Orin");
                playbackController
                    .showNotification(TadErrorCode.NO_TADABLE_CHANNEL_DATA);
            }

        }

    }

    /**
     * Sets playingItem for any non-null item, even one that can't be streamed. For a tadable item
     * a null url falls back to the item's own play URL, and the controller is updated only once
     * its player exists.
     */
    final void playItemWithUrl(final MediaItem item, String url) {
        if (item != null) {
            playingItem = item;

            if (item.isTadable()) {
                playbackController.setChannelName(item.getName());
                if (url == null) {
                    url = item.getPlayUrl();
                }
                final TadPlaybackController controller = playbackController;
                final String streamId = item.getStreamId();
                new StringBuilder("updatePlayUrl() called,streamId:").append(streamId).append(",playUrl:").append(url);
                if (controller.player != null) {
                    controller.updatePlayableUrl(streamId, url);
                }
            } else {
                new StringBuilder().append(LOG_TAG).append("--Orin");
            }
        }
    }

    /**
     * Ignored until an adapter exists after the first attach. The type is set first so the index
     * is looked up in the right list.
     */
    public final void selectChannel(final String type, final int selectedChannel) {

    	new StringBuilder("setSelectedChannel() type:").append( type ).append(", channelIndex:")
				.append( selectedChannel );
		if (channelAdapter != null) {
			setChannelType(type);
			setSelectedChannel(selectedChannel);
		}

    }

    /**
     * Brings the list and player in line with the TV's current item in device.tadState. An item
     * with no list id, or outside channel and recording lists, is handled separately: analog input
     * shows the player directly and anything else resets to page 0. Otherwise the item is found in
     * the adapter (page 0 when it has no stream id), its URL is taken from the state's name field
     * and the list moves to it. isPlay decides whether the player view is shown, and a
     * non-playable selection shows the no-data notice instead.
     */
    final void playCurrentChannel(boolean isPlay) {
        final ItemListSelection tadState;
        final String itemType;
        final String streamId;
        final ItemListType listType;
        if (device != null) {
            tadState = device.tadState;
        } else {
            tadState = null;
        }
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(LOG_TAG, tadState);
        itemType = tadState.favoriteListItem.listId;

        streamId = tadState.favoriteListItem.itemId;
        listType = tadState.favoriteListItem.type;

        if ((itemType == null)
            || ((listType != ItemListType.CHANNEL) && (listType != ItemListType.PVR_RECORDING))) {
            if (listType == ItemListType.ANALOG) {
                playbackController.showPlayerView(
                    null,
                    tadState.favoriteListItem.itemId,
                    tadState.favoriteListItem.name);

            } else {
                setPositionOnLayout(0);
                // hasPlayableChannel checks the adapter's selected page, which setPositionOnLayout
                // has just updated through setSelectedIndex.
                if (!channelAdapter.hasPlayableChannel()) {
                    playbackController.showNotification(TadErrorCode.NO_TADABLE_CHANNEL_DATA);
                } else {
                    if (isPlay) {
                        playbackController.showPlayerView(null, tadState.favoriteListItem.itemId, tadState.favoriteListItem.name);
                    }
                }
            }
            return;
        }


        com.ixdario.philipstvapp.utils.Checks.checkNotNull(LOG_TAG, itemType);

        // A type already set on the adapter, for example through selectChannel, wins over the TV's
        // list id.
        final String chType = channelAdapter.channelType != null ? channelAdapter.channelType
                : itemType;
        setChannelType(chType);


        final int index;
        // A negative position from this lookup leads to the last branch below, which resets the
        // list to page 0.
        if (streamId != null) {
            index = channelAdapter.getChannelPosition(chType,
                    streamId);

        } else {
            index = 0;
        }

        new StringBuilder("playCurrentChannel() called,itemType:").append(itemType).append(" ,chType:").append(chType)
                .append(" ,context.getStreamId():").append(tadState.favoriteListItem.itemId).append(", PlayableURL:").append(tadState.favoriteListItem.name).append(",index:").append(index).append(" ,isPlay:")
                .append(isPlay).append(",mVideoViewAdapter").append(channelAdapter);

        if (index >= 0) {

            final MediaItem videoitem = channelAdapter.getChannelItem(
                    chType, index, false);

            com.ixdario.philipstvapp.utils.Checks.checkNotNull(LOG_TAG, videoitem);
            playItemWithUrl(videoitem, tadState.favoriteListItem.name);


            setPositionOnLayout(index);
            if (!channelAdapter.hasPlayableChannel()) {
                playbackController
                        .showNotification(TadErrorCode.NO_TADABLE_CHANNEL_DATA);
                return;

            } else {
                if (isPlay) {
                    playbackController
                            .showPlayerView(videoitem.getName(),
                                    tadState.favoriteListItem.itemId,
                                    tadState.favoriteListItem.name);
                }

            }

        } else {
            setPositionOnLayout(0);
            if (!channelAdapter.hasPlayableChannel()) {
                new StringBuilder("playCurrentChannel() called Channel:")
                        .append(playingItem);
                playbackController
                        .showNotification(TadErrorCode.NO_TADABLE_CHANNEL_DATA);
                return;

            } else {
                if (isPlay) {
                    playbackController.showPlayerView(null,
                            tadState.favoriteListItem.itemId,
                            tadState.favoriteListItem.name);
                }
            }


        }


        new StringBuilder(" playCurrentChannel() called Channel:")
                .append(playingItem);
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Only cancels the controller's take-away timeout; stopping playback and unsubscribing are
     * left to onDetachedFromWindow.
     */
    public final void release() {
        if (playbackController != null) {
            playbackController.cancelTakeAwayTimeout();
        }
    }

    /**
     * Needs an adapter, which exists only once the view has been attached.
     */
    public int getChannelIndex() {

        return channelAdapter.selectedPosition;
    }

    public String getChannelItemType() {
        return channelAdapter.channelType;
    }

    @Override
    public boolean getIsRecordingPlayback() {
        return recording;
    }

    public MediaItem getPlayingItem() {
        return playingItem;
    }

    /**
     * Handles the two private codes, then treats any other msg.what as an event-bus code. A page
     * move zaps only when the target differs from the adapter's selected page. A timeout drops
     * every pending zap request. Internal messages return true and event messages return false.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        boolean success;

        success = true;
        if (msg.what == MSG_UPDATE_CONTAINER_PAGE) {
            if (msg.arg1 != channelAdapter.selectedPosition) {
                new StringBuilder("Moving page index to ").append(msg.arg1);
                success = zapToPosition(msg.arg1);
            } else {
                new StringBuilder("page already in index ").append(msg.arg1);
            }
        } else if (msg.what == MSG_CONTAINER_UPDATE_TIMEOUT) {
            new StringBuilder("onContainerUpdateTimeout() Container update timeout, item count=")
                .append(pendingQueue.size());
            pendingQueue.clear();
        } else {
            final EventType eventType;
            eventType = EventType.fromValue(msg.what);
            {
                switch (eventType) {
                    case ADM_TAD_CAPABILITY_ADDED:
                        // The capability event is acted on only when it concerns this view's
                        // device.
                        if (AppUtils.isSameDevice(device, msg.obj)) {
                            playCurrentChannel(true);

                            break;
                        }
                        break;
                    case TAD_STREAMING_ITEM_CHANGED:
                        // A new streaming item cancels any pending take-away timeout and unmutes
                        // the player.
                        playbackController.cancelTakeAwayTimeout();
                        if (playbackController.player != null) {
                            playbackController.player.setMuted(false);
                        }
                        break;
                    case TAD_STREAMING_ITEM_UPDATED:
                        onCurrentChannelUpdate();
                        break;
                    case TS_PLAY_URL_UPDATED:
                        final MediaItem item = (MediaItem) msg.obj;
                        new StringBuilder("Browse completed for item:").append(item);
                        String url = item.getPlayUrl();
                        final MediaItem currentItem = playingItem;
                        // Browse results for anything other than the item now playing are ignored.
                        if ((currentItem == null)
                                || item.getStreamId() == null
                                || !item.getStreamId()
                                .equals(currentItem.getStreamId())) {
                            new StringBuilder("TS_PLAY_URL_UPDATED for ")
                                    .append(item)
                                    .append(",current playing channel")
                                    .append(currentItem);
                        } else {

                            final String existingUrl = playbackController.getPlayableURL();
                            final String existingStreamId = playbackController
                                    .getStreamId();
                            if (!item.isTadable()) {

                                new StringBuilder("TS_PLAY_URL_UPDATED current playing channel ,currentItem")
                                        .append(currentItem);
                                playbackController
                                        .showNotification(TadErrorCode.NO_TADABLE_CHANNEL_DATA);
                                return false;
                            }
                            // Skips a restart when the controller is already active on this stream
                            // with a URL. Otherwise a missing URL falls back to the name field of
                            // the state's channel list item.
                            if (existingUrl != null
                                    && currentItem.getStreamId().equals(
                                    existingStreamId)
                                    && playbackController
                                    .isPlayerActive()) {
                                new StringBuilder(
                                        "TS_PLAY_URL_UPDATED url already set, not calling showPlayerView:")
                                        .append(existingStreamId)
                                        .append(':')
                                        .append(existingUrl);
                                break;
                            } else if ((url == null)
                                    && (device != null)
                                    && (device.tadState != null)) {
                                url = device.tadState.channelListItem.name;
                            }

                                playbackController.showPlayerView(item.getName(),
                                        item.getStreamId(),
                                        url);
                        }
                        break;
                    case TS_PLAY_URL_PREFIX_UPDATED:
                        playbackController.setPlayUrlPrefix(device.tadState.selectedListId);
                        break;
                    default:
                        break;
                }
            }
            success = false;
        }

        return success;
    }
    /**
     * Builds or rebinds the adapter before subscribing, so any event that reaches the adapter
     * finds one in place.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        new StringBuilder().append(LOG_TAG).append("--Orin");



        setupAdapter();

        EventBus.register(messageHandler, TRACKED_EVENTS);


    }

    /**
     * Reverses attach. It drops queued handler messages so no zap runs on a detached view,
     * unsubscribes, stops playback and detaches the adapter. channelAdapter itself is kept, so the
     * next attach reuses it through setupAdapter.
     */
    @Override
    protected void onDetachedFromWindow() {
        messageHandler.removeMessages(MSG_UPDATE_CONTAINER_PAGE);
        messageHandler.removeMessages(MSG_CONTAINER_UPDATE_TIMEOUT);
        EventBus.unregister(messageHandler, TRACKED_EVENTS);
        playbackController.stopPlayback();
        if (getAdapter() != null) {
            channelAdapter.notifyDataSetInvalidated();
        }
        setAdapter(null);
        super.onDetachedFromWindow();
    }

    /**
     * These setters forward straight to the shared controller, which the constructors create, so
     * they work before attach.
     */
    public void setAutoRetry(final boolean autoRetry) {
        playbackController.setAutoRetry(autoRetry);
    }

    public void setChannelOperator(final String channelOperator) {
        playbackController.setChannelOperator(channelOperator);
    }

    public void setOnMediaUpdates(final PlaybackCallbacks callbacks) {
        playbackController.setOnMediaUpdates(callbacks);
    }

    public void setPlaybackView(final TadPlayerControl playbackView) {
        playbackController.setPlaybackView(playbackView);
    }



    /**
     * Moves the list, then sets the selected index to where the list reports it landed. It then
     * posts a page move with arg2 set to -1, which handleMessage turns into a zap only if the
     * adapter's selection still differs from position.
     */
    @Override
    public void setPositionOnLayout(final int position) {
        super.setPositionOnLayout(position);

        new StringBuilder().append(LOG_TAG).append("--Orin");


        setSelectedIndex(getPositionOnLayout());
        if (position >= 0) {
            messageHandler.removeMessages(MSG_UPDATE_CONTAINER_PAGE);
            final Message message = messageHandler.obtainMessage(MSG_UPDATE_CONTAINER_PAGE, position, -1);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Read only when setupAdapter creates a new adapter, which happens while channelAdapter is
     * null.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Needs a non-negative index. It moves the list and then zaps directly, so playback starts
     * even when the posted page message later finds the selection already matching.
     */
    public void setSelectedChannel(final int selectedChannel) {

        new StringBuilder().append(LOG_TAG).append("--Orin");

        com.ixdario.philipstvapp.utils.Checks.check(LOG_TAG, selectedChannel >= 0);

        new StringBuilder().append(LOG_TAG).append("--Orin");

        setPositionOnLayout(selectedChannel);


        new StringBuilder().append(LOG_TAG).append("--Orin");

        zapToPosition(selectedChannel);


        new StringBuilder().append(LOG_TAG).append("--Orin");


    }

    /**
     * Recordings take the same path as channels; the adapter in use decides what the index refers
     * to.
     */
    public void setSelectedRecording(final int selectedRecording) {
        new StringBuilder().append(LOG_TAG).append("--Orin");
        setSelectedChannel(selectedRecording);
    }

    public void setViewInFocus(final boolean viewInFocus) {
        playbackController.setViewInFocus(viewInFocus);
    }
}
