/*
 * Drives playback of pushed media on a remote renderer and keeps an on-screen pager, progress bar
 * and overlay control strip in step with it. Entry points are onRendererSelected for a pushed item
 * or list and startDlnaContext for content already on the renderer; both set renderer, playlist
 * and mode flags, then post a runnable to start playback. Page changes in the snapping list arrive
 * in onItemRefreshed, which plays the item or sends track, next or previous commands. Overlay
 * controls call back through setChecked, setValue and setOption. Renderer events arrive as
 * EventBus messages on messageHandler and update shared state and controls in handleMessage.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.opensource.widgets.TransformationInfo;
import com.opensource.widgets.TransformationListener;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.DockingStatus;
import com.ixdario.philipstvapp.base.BasePlayerFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.BrowseCallback;
import com.ixdario.philipstvapp.tvdata.ContentProviderService;
import com.ixdario.philipstvapp.tvdata.DisplayAdjustment;
import com.ixdario.philipstvapp.tvdata.IndexListener;
import com.ixdario.philipstvapp.tvdata.PlaybackState;
import com.ixdario.philipstvapp.tvdata.PlayerCommand;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.tvdata.RendererController;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TextPair;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.ChildViewListener;
import com.ixdario.philipstvapp.widgets.PanelVisibilityCallback;
import com.ixdario.philipstvapp.widgets.PlayerViewAnimationLayout;
import com.ixdario.philipstvapp.widgets.Refreshable2;
import com.ixdario.philipstvapp.widgets.SnappingHorizontalListView;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPEventInfo;
import com.ixdario.upnp.UPnPTransform;
import com.ixdario.upnp.UPnPTransformSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.ixdario.philipstvapp.utils.Checks;

/**
 * Acts as its own overlay data provider, page listener, seek bar listener and Handler callback, so
 * every UI and renderer event goes through the shared fields below. Media types from
 * BasePlayerView.getMediaType are handled as 0 for images, 1 for audio and 2 for video, matching
 * the views and analytics labels used for each.
 */
public class RemotePlayerFragment extends BasePlayerFragment implements Handler.Callback,
        SeekBar.OnSeekBarChangeListener, TransformationListener, IndexListener, BrowseCallback,
        OverlayDataProvider, PanelVisibilityCallback, ChildViewListener, Refreshable2 {
    private static final String TAG = RemotePlayerFragment.class.getSimpleName();
    /**
     * The static control sets below are the arrays getControlsForMode and updateImageControls
     * choose from. setControls compares them by content, so two sets with the same entries in the
     * same order count as unchanged.
     */
    private static final OverlayType[] DEFAULT_CONTROLS;
    private static final OverlayType[] SHUFFLE_CONTROLS;
    private static final OverlayType[] SUBTITLE_CONTROLS;
    private static final OverlayType[] BASIC_CONTROLS;
    private static final OverlayType[] FULL_CONTROLS;
    private static final OverlayType[] PLAYLIST_CONTROLS;
    private static final OverlayType[] IMAGE_CONTROLS;
    private static final OverlayType[] NO_PLAY_CONTROLS;
    private static final OverlayType[] ROTATE_CONTROLS;
    private static final OverlayType[] MINIMAL_CONTROLS;
    private static final OverlayType[] SHUFFLE_PLAYLIST_CONTROLS;
    /**
     * Set in onAttach and cleared in onDetach; most methods check it for null before touching the
     * UI.
     */
    JeevesLauncherActivity activity;
    PlayerViewAnimationLayout playerLayout;
    SnappingHorizontalListView remoteScrollView;
    /**
     * Items shown by the pager, in original order. In TV context mode it is a fixed-size list of
     * three slots backed by objectArray, so slots can be set but not added or removed.
     */
    List playlist;
    /**
     * Shuffled copy of playlist, built when shuffle is switched on and cleared by
     * onRendererSelected. It is read only while shuffleState is SHUFFLE_TURNED_ON.
     */
    List shuffledPlaylist;
    /**
     * Device that receives playback commands. It is set by onRendererSelected or startDlnaContext
     * and cleared when an ADM_DMR_CAPABILITY_LOST event names the same device.
     */
    public AppDevice renderer;
    /**
     * Server device taken from the engine in onActivityCreated; isServerContentProviderEnabled
     * checks its content provider.
     */
    AppDevice selectedDevice;
    ContextualControl contextualControl;
    /**
     * True when the pushed items were sent as one playlist, so page changes send track commands
     * instead of playing each item separately.
     */
    boolean isPlaylist;
    ShuffleState2 shuffleState;
    public boolean rendererSelected = false;
    private Button dockButton;
    private RemotePlayerAdapterData pagerAdapter;
    private LinearLayout progressLayout;
    private SeekBar seekBar;
    private TextView startTime;
    private TextView endTime;
    private ImageButton backButton;
    private ContextualControlLayout controlLayout;
    /**
     * Last volume sent or reported. setOption compares against it so an unchanged slider value
     * sends no command.
     */
    private int currentVolume = 0;
    /**
     * Index into subtitleList of the subtitle last applied, or -1 after the first entry was
     * chosen.
     */
    private int subtitleIndex = 0;
    private boolean muted = false;
    /**
     * nextChanged and previousChanged mark a track change started from this side, so a later
     * DLNA_PLAY_NEXT event keeps the visible position instead of the reported one.
     */
    private boolean nextChanged = false;
    private boolean previousChanged = false;
    /**
     * Set just before a programmatic scroll for a chosen playlist track, so the page change it
     * causes skips sending a second track command; onItemRefreshed clears it.
     */
    private boolean trackSelected;
    /**
     * True while the list is in original order. setChecked(SHUFFLE) stores the checked value here,
     * and getSummary picks the list for TRACK from it.
     */
    private boolean notShuffled = true;
    /**
     * The last pan, zoom and rotation values sent to the renderer. onTransformationChanged sends a
     * new set only when one of them differs.
     */
    private int horizontalPan = 0;
    private int verticalPan = 0;
    private int zoom = 100;
    private int rotation = 0;
    boolean playbackError = false;
    /**
     * Lets the first subtitle selection go through even when it equals subtitleIndex; setValue
     * clears it after its first attempt.
     */
    private boolean subtitlePending = true;
    private Handler messageHandler = null;
    /**
     * Control data captured in onSaveInstanceState and applied once in onCreateView, then dropped.
     */
    private ContextualControlRegistry savedControlData = null;
    /**
     * Private copy of the last applied control set, used by setControls to skip reapplying an
     * identical set.
     */
    private OverlayType[] currentControls;
    boolean docked = false;
    private boolean isDlnaContext = false;
    public boolean tvContextPlaylist = false;
    /**
     * Subtitle entries from the renderer with an added first entry "Subtitle_[0]" that means off;
     * null until subtitle info arrives or after loadSubtitleInfo resets it.
     */
    private List subtitleList = new ArrayList();
    /**
     * Subtitle component IDs keyed from 1, filled by loadSubtitleInfo and read by getSubtitleText
     * for entries in the "Subtitle_[k]" form.
     */
    private final SparseArray subtitleNames = new SparseArray();
    /**
     * Event types registered with EventBus for messageHandler in onActivityCreated and
     * unregistered in onDetach with the same array.
     */
    private final EventType[] messageTypes;
    /**
     * Pager position last played in playlist or context mode. onItemRefreshed compares new
     * positions against it to tell forward from backward moves.
     */
    private int previousPlayIndex;

    /**
     * Pushed objects in their original order, copied in onRendererSelected; shuffle off sends this
     * array back to the renderer.
     */
    private UPnPAVObject[] objectArray;
    /**
     * Media type of the current item, or -1 before any is set; getControlsForMode returns null
     * while it is -1.
     */
    private int controlMode;

    /**
     * Rounds a pan offset used when the renderer gives no step size. A remainder above 2 lands on
     * the nearby 5: 27 gives 25 and 23 gives 25, while 21 gives 20. Negative values have a
     * remainder of zero or less, so -27 gives -20.
     */
    static private int roundToTen(int value) {
        if ((value % 10) > 2) {
            return value + (5 - (value % 10));
        } else {
            return value - (value % 10);
        }
    }

    /**
     * Rounds value to the nearest multiple of step, with an exact half going down. With step 10,
     * 27 gives 30, 25 gives 20 and 24 gives 20. A step of zero or less returns value unchanged,
     * which also avoids a division by zero.
     */
    static private int roundToStep(int step, int value) {
        if (step <= 0) {
            return value;
        }
        int remainder = value % step;
        if (remainder > (step / 2)) {
            return (value - remainder + step);
        } else {
            return (value - remainder);
        }
    }

    /**
     * Linear search of subtitleList by exact string match; returns -1 for a null URL, a null list
     * or no match.
     */
    private int indexOfSubtitle(String subtitleUrl) {
        if (subtitleUrl == null || subtitleList == null) {
            return -1;
        }

        for (int i = 0; i < subtitleList.size(); i++) {
            String url = (String) subtitleList.get(i);
            if (url != null && url.equals(subtitleUrl)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The handler is not built here; onActivityCreated creates it and registers it for these event
     * types, so no renderer event reaches this fragment before that.
     */
    public RemotePlayerFragment() {
        this.messageTypes = new EventType[]{EventType.ADM_DMR_CAPABILITY_ADDED, EventType.ADM_DMR_CAPABILITY_LOST, EventType.DLNA_CURRENR_RENDERER_VOLUME, EventType.PREVIEW_IMAGE_DOWNLOADED, EventType.DLNA_PLAY_POSITION_CHANGED, EventType.DLNA_PLAY_NEXT, EventType.DLNA_RENDERER_PLAYBACK_ERROR, EventType.DLNA_RENDERER_PLAYBACK_SUCCESS, EventType.DLNA_DEVICE_UPDATE, EventType.DLNA_CURRENR_RENDERER_MUTE_VALUE, EventType.SUBTITLE_INFO_RECIEVED, EventType.RCS_SUBTITLE_INFO_RECIEVED, EventType.ROTATE_INFO, EventType.GET_TRANSFORM_ARRAY_NULL, EventType.CURRENT_SUBTITLE_INFO, EventType.CURRENT_AV_OBJECT, EventType.UPDATE_LAST_PLAYBAC_POSITION, EventType.ADM_TV_CAPABILITY_ADDED};
        this.objectArray = null;
        this.controlMode = -1;
        rendererSelected = false;
    }

    /**
     * Asks the renderer for its current volume and mute state. The results are not read here; the
     * volume and mute events in handleMessage update the controls. A null device or one without a
     * playback controller is skipped.
     */
    private static void requestDeviceVolume(AppDevice device) {
        if (device != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("get volume from device:");
            sb.append(device.getFriendlyName());
            RendererController rc = (RendererController) device.getCapability(ServiceType.PLAYBACK_CONTROLLER);
            if (rc != null) {
                rc.postCommand(PlayerCommand.GET_VOLUME_LEVEL);
                rc.postCommand(PlayerCommand.GET_MUTE);
            }
        }

    }

    /**
     * True only when the fragment has a selected server whose content provider capability exists
     * and is active.
     */
    static boolean isServerContentProviderEnabled(RemotePlayerFragment fragment) {
        if (fragment.selectedDevice != null) {
            ContentProviderService cps = (ContentProviderService) fragment.selectedDevice.getCapability(ServiceType.CONTENT_PROVIDER);
            if (cps != null && cps.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the visible player view for the object's media type: image and audio error labels are
     * hidden and their text restored to the playback error message, audio labels are shown, and
     * the video title is shown. A null lookup of the first label skips the rest for that type.
     */
    private void updateItemViews(UPnPAVObject object) {
        if (playlist != null && remoteScrollView != null && activity != null) {
            View v = remoteScrollView.getChildAt(0);
            TextView tf;
            // The integer value at key 9 of the object is what decides the media type everywhere
            // in this class.
            switch (BasePlayerView.getMediaType(object.getIntegerValue(9))) {
                case 0:
                    tf = (TextView) v.findViewById(R.id.image_error);
                    if (tf != null) {
                        tf.setVisibility(View.GONE);
                        tf.setText(getResources().getString(R.string.player_error_playback));
                    }
                    break;
                case 1:
                    tf = (TextView) v.findViewById(R.id.album_name);
                    TextView tf2 = (TextView) v.findViewById(R.id.artist_name);
                    TextView tf3 = (TextView) v.findViewById(R.id.title);
                    TextView tf4 = (TextView) v.findViewById(R.id.audio_error);
                    if (tf != null) {
                        tf.setVisibility(View.VISIBLE);
                        tf2.setVisibility(View.VISIBLE);
                        tf3.setVisibility(View.VISIBLE);
                        tf4.setVisibility(View.GONE);
                        tf4.setText(getResources().getString(R.string.player_error_playback));
                    }
                    break;
                case 2:
                    tf = (TextView) v.findViewById(R.id.title_text);
                    if (tf != null) {
                        tf.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Switches the progress area between a counter for images and a progress bar for audio and
     * video. Only groups tagged with the remote controls tag are changed.
     */
    private void updatePlaylistProgress(Object tag, int position) {
        String position_tag;
        if (remoteScrollView != null && playlist != null) {
            UPnPAVObject object;
            // The item is read from the shuffled list while shuffle is on, since the pager then
            // shows that order.
            if (shuffleState == ShuffleState2.SHUFFLE_TURNED_ON) {
                object = (UPnPAVObject) shuffledPlaylist.get(position);
            } else {
                object = (UPnPAVObject) playlist.get(position);
            }
            switch (BasePlayerView.getMediaType(object.getIntegerValue(9))) {
                case 0:
                    position_tag = tag.toString();
                    if (position_tag.equals(getResources().getString(R.string.remote_controls_tag))) {
                        LinearLayout lnrLayout = (LinearLayout) progressLayout.findViewById(R.id.media_player_progress);
                        TextView tView = (TextView) progressLayout.findViewById(R.id.image_progrees);
                        lnrLayout.setVisibility(View.GONE);
                        tView.setVisibility(View.VISIBLE);
                        // The counter is one-based: position 2 in a list of 5 shows 3 and 5 in the
                        // progress string.
                        tView.setText(String.format(getResources().getString(R.string.player_image_progress_number), new Object[]{Integer.valueOf(position + 1), Integer.valueOf(this.playlist.size())}));
                    }
                    break;
                case 1:
                case 2:
                    position_tag = tag.toString();
                    if (position_tag.equals(getResources().getString(R.string.remote_controls_tag))) {
                        LinearLayout lnrLayout = (LinearLayout) progressLayout.findViewById(R.id.media_player_progress);
                        TextView tView = (TextView) progressLayout.findViewById(R.id.image_progrees);
                        lnrLayout.setVisibility(View.VISIBLE);
                        tView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Starts or resumes the item at position on the renderer. It first switches controls to the
     * item's media type and resets volume and track display. Single pushed items are played
     * directly through the view; in playlist or context mode the renderer already holds the list,
     * so playback is only resumed. Needs the pager, list, child view and renderer; otherwise
     * nothing is played.
     */
    private void onPlayItemClick(Object object, View childAt, int position) {
        UPnPAVObject object2;
        Object tag;
        if (this.remoteScrollView != null && this.playlist != null && childAt != null && this.renderer != null) {
            object2 = (UPnPAVObject) this.playlist.get(position);
            if (object2 != null) {
                int mediaType = BasePlayerView.getMediaType(object2.getIntegerValue(9));
                tag = object;
                setControlMode(mediaType);
                setControls(getControlsForMode());
                resetVolumeControl();
                contextualControl.updateItem(OverlayType.TRACK, position, true);
                switch (mediaType) {
                    case 0:
                        if (tag.toString().equals(getResources().getString(R.string.remote_controls_tag))) {
                            if (isPlaylist == false && isDlnaContext == false) {
                                this.activity.setContentPlaying(true);
                                ((BasePlayerView) childAt).play(renderer, object2, 1, 0);
                            } else {
                                BasePlayerView.resumePlayback(renderer);
                            }
                            contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.OFF.ordinal());
                            contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.ON.ordinal());
                            updateProgressBar(object2);
                            updateItemViews(object2);
                        }
                        break;
                    case 1:
                        if (tag.toString().equals(getResources().getString(R.string.remote_controls_tag))) {
                            if (isPlaylist == false && isDlnaContext == false) {
                                ((BasePlayerView) childAt).play(renderer, object2, 0, 1);
                                this.activity.setContentPlaying(true);
                            } else {
                                BasePlayerView.resumePlayback(renderer);
                            }
                            contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.OFF.ordinal());
                            contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.ON.ordinal());
                            updateProgressBar(object2);
                            updateItemViews(object2);
                        }
                        break;
                    case 2:
                        if (tag.toString().equals(this.getResources().getString(R.string.remote_controls_tag))) {
                            if (isPlaylist == false && isDlnaContext == false) {
                                RendererController rendererController = (RendererController) renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
                                if (rendererController != null) {
                                    // Subtitle names are read from the object before playback so
                                    // the subtitle control can be offered.
                                    loadSubtitleInfo(object2);
                                }
                                String objectStringValue = object2.getStringValue(66);
                                // The string value at key 66 is used as the UDN of the server that
                                // holds the item.
                                AppDevice server = getEngine().activityManager.findDeviceByUdn(objectStringValue);
                                if (server != null) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("selected device: ");
                                    sb.append(server.getFriendlyName());
                                }
                                // When the server keeps playback positions, the item is browsed
                                // first; onBrowseComplete then seeks to the stored position and
                                // onBrowseFailed plays from the start. An inactive content
                                // provider is started before the browse request.
                                if ((server != null) && (server.supportsPlaybackPosition())) {
                                    ContentProviderService cps = (ContentProviderService) server.getCapability(ServiceType.CONTENT_PROVIDER);
                                    if (cps != null) {
                                        if (cps.isActive()) {
                                            cps.requestBrowse(object2, position, this);
                                        } else {
                                            cps.start();
                                            cps.requestBrowse(object2, position, this);
                                        }
                                    } else {
                                        ((BasePlayerView) childAt).play(renderer, object2, 0, 0);
                                    }
                                } else {
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append("Last playback position is not supported for this server, start from begining: mselectedDms: ");
                                    sb2.append(selectedDevice);
                                    ((BasePlayerView) childAt).play(renderer, object2, 0, 0);
                                }
                                this.activity.setContentPlaying(true);
                            } else {
                                BasePlayerView.resumePlayback(this.renderer);
                            }
                            // The play button is swapped for pause right after the command,
                            // without waiting for the renderer to report a state.
                            this.contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.OFF.ordinal());
                            this.contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.ON.ordinal());
                            updateProgressBar(object2);
                            updateItemViews(object2);
                        }
                        break;
                }
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Current rendrer is ");
            sb.append(renderer);
        }

    }

    /**
     * Routes both PLAY and PAUSE overlay callbacks: checked starts or resumes the first visible
     * item via onPlayItemClick, unchecked pauses the renderer. Only the remote controls tag yields
     * a view; any other tag leaves view null, so unchecked requests fall to the last branch and
     * checked ones do nothing in onPlayItemClick.
     */
    private void handlePlayPause(Object object, boolean checked) {
        int firstVisiblePosition = 0;
        String tag = object.toString();
        View view;
        if (tag.equals(getResources().getString(R.string.remote_controls_tag))) {
            firstVisiblePosition = remoteScrollView.getFirstVisiblePosition();
            view = remoteScrollView.getChildAt(0);
        } else {
            view = null;

        }
        if (checked) {
            onPlayItemClick(object, view, firstVisiblePosition);
        } else if (activity != null && remoteScrollView != null && view != null) {
            if (object.toString().equals(getResources().getString(R.string.remote_controls_tag))) {
                BasePlayerView.pausePlayback(renderer);
                contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.ON.ordinal());
                contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.OFF.ordinal());
            }
            // Cancels a pending IMAGE_PLAY_COMPLETED message so a paused image sequence does not
            // advance.
            if (messageHandler != null) {
                messageHandler.removeMessages(EventType.IMAGE_PLAY_COMPLETED.ordinal());
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("onPlayClick()==>mActivity: ");
            sb.append(activity);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("onPlayClick()==>mRemotePlayerView: ");
            sb2.append(remoteScrollView);
            StringBuilder sb3 = new StringBuilder();
            sb3.append("onPlayClick()==>view: ");
            sb3.append(view);
        }
    }

    /**
     * Sets the pager margins so it does not sit under the top bar and control strip. onlyCC is the
     * landscape flag from onActivityCreated and onConfigurationChanged. Docked layouts use zero
     * margins in both modes.
     */
    private void updateLayoutMargins(boolean onlyCC) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.remoteScrollView.getLayoutParams();
        if (onlyCC) {
            // On phones in landscape the back and dock buttons are hidden; the portrait branch
            // below shows them again when docked or expanded.
            if (DeviceUtils.isPhone()) {
                this.backButton.setVisibility(View.GONE);
                this.dockButton.setVisibility(View.GONE);
            }
            if (this.docked) {
                layoutParams.bottomMargin = 0;
                layoutParams.topMargin = 0;
                return;
            }
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.controlLayout.getLayoutParams();
            int resId = getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
            // In landscape the bottom margin also adds the control layout's own bottom margin, so
            // the pager clears the whole control strip.
            layoutParams.bottomMargin = resId + layoutParams2.bottomMargin;
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.content_playing_top_bar_height);
            return;
        }
        if (DeviceUtils.isPhone()) {
            if (this.docked) {
                this.backButton.setVisibility(View.VISIBLE);
            }
            if (this.playerLayout.isExpanded()) {
                this.dockButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.docked) {
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            return;
        }
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.content_playing_top_bar_height);
    }

    /**
     * Applies a control set to the overlay only when it differs from the last one, then stores a
     * copy and requests the renderer's volume and mute state. A null set changes nothing, which is
     * what getControlsForMode returns when no set applies.
     */
    private void setControls(OverlayType[] overlayTypes) {
        if (overlayTypes != null) {
            if (this.contextualControl != null && (this.currentControls == null || !Arrays.equals(this.currentControls, overlayTypes))) {
                this.contextualControl.applyData(this.contextualControl.getData(), this, overlayTypes);
            }
            this.currentControls = new OverlayType[overlayTypes.length];
            System.arraycopy(overlayTypes, 0, this.currentControls, 0, overlayTypes.length);
            requestDeviceVolume(this.renderer);
        }
    }

    /**
     * Sends the whole array to the renderer as a playlist, choosing play arguments from the first
     * object's media type. Requires renderer, pager, activity, a non-null first object and a child
     * view in the pager; otherwise nothing is sent.
     */
    void sendPlaylist(UPnPAVObject[] array) {
        if (renderer != null && remoteScrollView != null && activity != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Sending playlist to device:");
            sb.append(renderer.getFriendlyName());
            activity.setContentPlaying(true);
            UPnPAVObject object = array[0];
            if (object != null) {
                int mediaType = BasePlayerView.getMediaType(object.getIntegerValue(9));
                if (remoteScrollView.getChildAt(0) != null) {
                    if (mediaType == 0) {
                        BasePlayerView.playList(renderer, array, 1, 0);
                    } else if (mediaType == 2) {
                        BasePlayerView.playList(renderer, array, 0, 0);
                        // For video the subtitle names of the first object are loaded so the
                        // subtitle control can appear.
                        loadSubtitleInfo(object);
                    } else {
                        BasePlayerView.playList(renderer, array, 0, 1);
                    }
                }
            }
        }
    }

    /**
     * Turns a subtitle list entry into display text. "Subtitle_[0]" becomes "Off"; another
     * "Subtitle_[k]" entry reads the single character at index 10 as k and returns subtitleNames
     * at k. For example "Subtitle_[2]" gives the name stored under key 2. Other entries, such as
     * URLs, are returned as they are, and an empty list or out-of-range position gives the
     * no-subtitle string.
     */
    private String getSubtitleText(int position) {
        String subtitleText = "";
        if (subtitleList != null && subtitleList.size() > 0 && position < subtitleList.size()) {
            subtitleText = (String) subtitleList.get(position);
            if (subtitleText.equals("Subtitle_[0]")) {
                subtitleText = "Off";
            } else if (subtitleText.contains("Subtitle_[")) {
                String index = subtitleText.substring(10, 11);
                subtitleText = (String) subtitleNames.get(Integer.parseInt(index));
            }
        } else {
            subtitleText = getResources().getString(R.string.cxc_no_subtitle_overlay);
        }
        return subtitleText;
    }

    /**
     * Resets the seek bar to zero and sets its maximum and end label from the resource value at
     * key 45 of the object, defaulting to 0. A duration of zero or less leaves the bar with a
     * maximum of 0.
     */
    private void updateProgressBar(UPnPAVObject object) {
        long duration = object.getResourceValueLong(45, 0);
        this.seekBar.setProgress(0);
        if (duration > 0) {
            this.endTime.setText(AppUtils.formatDuration(duration));
            this.seekBar.setMax((int) duration);
        } else {
            this.endTime.setText(AppUtils.formatDuration(0L));
            this.seekBar.setMax(0);
        }
        this.startTime.setText(AppUtils.formatDuration(0L));
    }

    /**
     * Stores a resume position on the item's server. Skipped in playlist mode, for a null object,
     * when no device matches the UDN at key 66, or when the server lacks position support or an
     * active content provider. The position is saved as formatted text under the object's string
     * value at key 7.
     */
    private void updateLastPlaybackPosition(UPnPAVObject uPnPAVObject, int lastPosition) {
        if (this.isPlaylist || uPnPAVObject == null) {
            return;
        }
        String udn = uPnPAVObject.getStringValue(66);
        AppDevice dev = getEngine().activityManager.findDeviceByUdn(udn);
        if (dev == null) {
            return;
        }
        ServiceType serviceType = ServiceType.CONTENT_PROVIDER;
        ContentProviderService cps = (ContentProviderService) dev.getCapability(serviceType);
        if (dev.supportsPlaybackPosition() && cps != null && cps.isActive()) {
            String valueOf = AppUtils.formatDuration(lastPosition);
            cps.savePlaybackPosition(uPnPAVObject.getStringValue(7), valueOf);
        }
    }

    /**
     * Picks image controls for a single pushed image from two facts: whether the renderer can
     * rotate and whether the engine's selected device is this renderer. Both true gives
     * IMAGE_CONTROLS, rotate only gives ROTATE_CONTROLS, selected only gives NO_PLAY_CONTROLS,
     * neither gives MINIMAL_CONTROLS. Playlists and non-image views keep their current controls.
     */
    private void updateImageControls(boolean rotateSupported) {
        OverlayType[] arr;
        if (!isPlaylist) {
            View view = remoteScrollView.getChildAt(0);
            if (view instanceof ImagePlayerView) {
                if (AppEngine.getInstance() != null) {
                    AppDevice selectedDevice1 = AppEngine.getInstance().selectedDevice;
                    boolean z2 = false;
                    if (selectedDevice1 != null) {
                        z2 = selectedDevice1.equals(this.renderer);
                    }
                    if (rotateSupported) {
                        if (z2) {
                            arr = IMAGE_CONTROLS;
                        } else {
                            arr = ROTATE_CONTROLS;
                        }
                    } else {
                        if (z2) {
                            arr = NO_PLAY_CONTROLS;
                        } else {
                            arr = MINIMAL_CONTROLS;
                        }
                    }
                    setControls(arr);
                }
            }
        }
    }

    /**
     * Stores the media type first, since getControlsForMode reads controlMode, then applies the
     * resulting set.
     */
    private void setControlMode(int mode) {
        controlMode = mode;
        setControls(getControlsForMode());
    }

    /**
     * Rebuilds subtitle names from the object's resource extensions. Each component is stored
     * under its index plus one inside its group, so keys restart at 1 for each group and later
     * groups overwrite earlier keys. The map is cleared only when the object has no extensions.
     * subtitleList is dropped because it belonged to the previous item, and controls are
     * recomputed from the names alone until new subtitle info arrives.
     */
    private void loadSubtitleInfo(UPnPAVObject object) {
        List<UPnPAVObject.ResourceExtension> extensions = object.getResourceExtensionsList();
        if (extensions != null && extensions.size() > 0) {
            Iterator extIter = extensions.iterator();
            while (extIter.hasNext()) {
                UPnPAVObject.ResourceExtension ext = (UPnPAVObject.ResourceExtension) extIter.next();
                List<UPnPAVObject.ComponentGroup> list = ext.getComponentGroupList();
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        UPnPAVObject.ComponentGroup group = (UPnPAVObject.ComponentGroup) it.next();
                        List componentList = group.getComponentList();
                        if (componentList != null) {
                            for (int i = 0; i < componentList.size(); i++) {
                                UPnPAVObject.Component component = (UPnPAVObject.Component) componentList.get(i);
                                StringBuilder sb = new StringBuilder();
                                sb.append("DLNA: getComponentResURL ");
                                sb.append(component.getComponentID());
                                this.subtitleNames.put(i + 1, component.getComponentID());
                            }
                        }
                    }
                }
            }
        } else {
            subtitleNames.clear();
        }
        subtitleList = null;
        setControls(getControlsForMode());
    }

    /**
     * Sets the volume control to its minimum and then to 60, so each new item starts from that
     * value until the renderer reports its own.
     */
    final void resetVolumeControl() {
        if (contextualControl != null) {
            contextualControl.setMinValue(OverlayType.VOLUME);
            contextualControl.setItemValue(OverlayType.VOLUME, 60);
        }
    }

    /**
     * Chooses the control set from controlMode, isPlaylist and subtitle availability. It returns
     * null when no mode is set, the engine is missing, or the engine's selected device is not this
     * renderer, and setControls then leaves the controls as they are. Video shows subtitle
     * controls when either subtitleNames or subtitleList has entries.
     */
    private OverlayType[] getControlsForMode() {
        if (controlMode != -1 && AppEngine.getInstance() != null) {
            AppDevice selectedDevice1 = AppEngine.getInstance().selectedDevice;
            boolean z = selectedDevice1 != null && selectedDevice1.equals(this.renderer);
            if (z) {
                switch (controlMode) {
                    case 0:
                        if (isPlaylist) {
                            return SHUFFLE_PLAYLIST_CONTROLS;
                        } else {
                            return NO_PLAY_CONTROLS;
                        }
                    case 1:
                        if (isPlaylist) {
                            return SHUFFLE_CONTROLS;
                        } else {
                            return DEFAULT_CONTROLS;
                        }
                    case 2:
                        if (isPlaylist) {
                            if (subtitleNames.size() <= 0 && (subtitleList == null || subtitleList.size() <= 0)) {
                                return PLAYLIST_CONTROLS;
                            } else {
                                return FULL_CONTROLS;
                            }
                        } else if (subtitleNames.size() <= 0 && (subtitleList == null || subtitleList.size() <= 0)) {
                            return BASIC_CONTROLS;
                        } else {
                            return SUBTITLE_CONTROLS;
                        }

                }
            }
        }
        return null;
    }

    /**
     * Runs when the HIDE_CONTROLS message fires or on refresh. Only in landscape, with the dock
     * not shown and the right container open, it hides the control layout, toggles player
     * expansion and animates the container to the new expansion state.
     */
    private void autoHideControls() {
        if (this.activity != null && !this.activity.portrait && !this.playerLayout.dockShown && this.activity.rightContainer.isOpen()) {
            final ContextualControlLayout cCLayout = (ContextualControlLayout) getView().findViewById(R.id.control_layout);
            cCLayout.hide();
            boolean isExpanded = this.playerLayout.toggleExpansion();
            this.activity.animateRightContainer(isExpanded);
        }
    }

    private void refreshControls() {
        if (this.contextualControl != null) {
            this.contextualControl.resetSwipe();
        }
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.REMOTE_PLAYER_CB;
    }

    /**
     * Labels for overlay items. Subtitle labels are blank for the off and no-subtitle texts;
     * volume shows the number itself; track shows index plus one. With no playlist, TRACK falls
     * through to the default and returns null.
     */
    @Override
    public final String getLabel(OverlayType ct, int index) {
        String str;
        switch (ct) {
            case SUBTITLE:
                str = getSubtitleText(index);
                if (TextUtils.equals(str, "Off") || TextUtils.equals(str, this.getResources().getString(R.string.cxc_no_subtitle_overlay))) {
                    str = "";
                }
                break;
            case VOLUME:
                str = String.valueOf(index);
                break;
            case TRACK:
                if (playlist != null) {
                    return "" + (index + 1);
                }
            default:
                str = null;
        }
        return str;
    }

    /**
     * Browse for a resume position failed, so the item at position is played from the start on the
     * visible view.
     */
    @Override
    public final void onBrowseFailed(int position) {
        if (playlist != null) {
            UPnPAVObject object = (UPnPAVObject) playlist.get(position);
            if (object != null) {
                View childAt = remoteScrollView.getChildAt(0);
                ((BasePlayerView) childAt).play(renderer, object, 0, 0);
            }
        }
    }

    /**
     * Resets a view leaving the screen. For a single non-image item the buttons go back to play,
     * since leaving the page ends playback of that item. Image views lose this fragment as their
     * transformation listener so stale gestures are not sent.
     */
    @Override
    public final void onItemLeft(ViewGroup group, int position, View view) {
        if (view != null) {
            switch (group.getId()) {
                case R.id.remote_scroll_view:
                    if (!this.isPlaylist && this.remoteScrollView != null && this.activity != null && !(view instanceof ImagePlayerView)) {
                        this.contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.ON.ordinal());
                        this.contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.OFF.ordinal());
                    }
                    ((BasePlayerView) view).reset();
                    break;
            }
            if (view instanceof ImagePlayerView) {
                ((ImagePlayerView) view).setTransformationListionListener(null);
            }
        }
    }

    /**
     * Handles a page change in the pager. In single-item mode the new page is played directly. In
     * playlist or context mode the renderer already holds the list, so this works out whether the
     * move was forward or backward and sends a track jump or next or previous command. It then
     * updates subtitles, play state and the availability of the previous and next items.
     */
    @Override
    public final void onItemRefreshed(ViewGroup group, int position, View view, boolean z) {
        boolean isLast;
        boolean isFirst;

        if (activity != null) {
            switch (group.getId()) {
                case R.id.remote_scroll_view:
                    // The TV context list shows no counter or progress switch, since its three
                    // slots do not match a real playlist.
                    if (!tvContextPlaylist) {
                        updatePlaylistProgress(group.getTag(), position);
                    }
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("onPageChange()==> mIsPlaylist: ");
                    sb2.append(this.isPlaylist);
                    sb2.append(" ,mIsContext: ");
                    sb2.append(this.isDlnaContext);
                    if (this.isPlaylist == false && this.isDlnaContext == false) {
                        this.onPlayItemClick(group.getTag(), view, position);
                    } else if (playlist != null && playlist.size() > position) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("onPageChange()==> mPlaylist: ");
                        sb3.append(this.playlist == null ? "NULL" : (Object) Integer.valueOf(this.playlist.size()));
                        UPnPAVObject currentObject = (UPnPAVObject) this.playlist.get(position);
                        sb3 = new StringBuilder();
                        sb3.append("onPageChange()==> object: ");
                        sb3.append(currentObject);
                        if (currentObject != null) {
                            setControlMode(BasePlayerView.getMediaType(currentObject.getIntegerValue(9)));
                        }
                        resetVolumeControl();
                        // A track already chosen from the playlist control was sent by setValue or
                        // setOption, so only the flag is cleared in the else branch below.
                        if (!this.trackSelected) {
                            View childAt = remoteScrollView.getChildAt(0);
                            contextualControl.updateItem(OverlayType.PLAYLIST, position, false);
                            sb3 = new StringBuilder();
                            sb3.append("onPageChange()==> prev play index: ");
                            sb3.append(this.previousPlayIndex);
                            sb3 = new StringBuilder();
                            sb3.append("onPageChange()==> size: ");
                            sb3.append(playlist.size());
                            if (childAt != null) {
                                // Direction is derived from previousPlayIndex and the new
                                // position, with wrap-around counted only in playlist or TV
                                // context mode. With 5 items, going from 4 to 0 counts as next and
                                // 0 to 4 as previous; going from 2 to 3 is next. A single-item
                                // list sends nothing.
                                boolean wrappedToLast = this.previousPlayIndex == 0 && position == playlist.size() - 1;
                                boolean wrappedToFirst = this.previousPlayIndex == playlist.size() - 1 && position == 0;
                                boolean movedBack = !wrappedToFirst && this.previousPlayIndex > position;
                                boolean cyclicBack = wrappedToLast && (this.tvContextPlaylist || this.isPlaylist);
                                boolean movedForward = !wrappedToLast && this.previousPlayIndex < position;
                                boolean cyclicForward = wrappedToFirst && (this.tvContextPlaylist || this.isPlaylist);
                                boolean previous = movedBack || cyclicBack;
                                boolean next = movedForward || cyclicForward;
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append("previous: ");
                                sb4.append(previous);
                                sb4.append(" ,next: ");
                                sb4.append(next);
                                if (this.playlist.size() != 1) {
                                    if (next) {
                                        this.nextChanged = true;
                                        this.previousChanged = false;
                                        // Before leaving a video its last reported position is
                                        // saved on the server, unless it is 0 or -1.
                                        if (childAt instanceof VideoPlayerView) {
                                            RendererController rc = this.renderer != null ? (RendererController) this.renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER) : null;
                                            if (rc != null) {
                                                UPnPAVObject lastObject = rc.currentObject;
                                                if (lastObject != null) {
                                                    int i = rc.lastPosition;
                                                    if (i != -1 && i != 0) {
                                                        this.updateLastPlaybackPosition(lastObject, i);
                                                    }
                                                }
                                            }
                                            // Renderers that support jumping get a one-based track
                                            // number, so position 3 selects track 4; others get a
                                            // plain next command. The first argument is 0 for
                                            // video views and 1 for others.
                                            if (this.renderer != null && this.renderer.supportsPlaylistJump()) {
                                                StringBuilder sb9 = new StringBuilder();
                                                sb9.append("selecttrack: ");
                                                sb9.append(position);
                                                sb9.append(1);
                                                BasePlayerView.selectTrack(this.renderer, 0, 1 + position);
                                            } else {
                                                BasePlayerView.playNext(this.renderer, 0);
                                            }
                                        } else if (this.renderer != null && this.renderer.supportsPlaylistJump()) {
                                            StringBuilder sb9 = new StringBuilder();
                                            sb9.append("select track: ");
                                            sb9.append(1 + position);
                                            BasePlayerView.selectTrack(this.renderer, 1, 1 + position);
                                        } else {
                                            BasePlayerView.playNext(this.renderer, 1);
                                        }
                                    } else if (previous) {
                                        this.previousChanged = true;
                                        this.nextChanged = false;
                                        if (childAt instanceof VideoPlayerView) {
                                            RendererController rc = this.renderer != null ? (RendererController) this.renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER) : null;
                                            if (rc != null) {
                                                UPnPAVObject lastObject = rc.currentObject;
                                                if (lastObject != null) {
                                                    int i = rc.lastPosition;
                                                    if (i != -1 && i != 0) {
                                                        this.updateLastPlaybackPosition(lastObject, i);
                                                    }
                                                }
                                            }
                                            if (this.renderer != null && this.renderer.supportsPlaylistJump()) {
                                                StringBuilder sb7 = new StringBuilder();
                                                sb7.append("select track: ");
                                                sb7.append(position);
                                                sb7.append(1);
                                                BasePlayerView.selectTrack(this.renderer, 0, 1 + position);
                                            } else {
                                                BasePlayerView.playPrevious(this.renderer, 0);
                                            }
                                        } else if (this.renderer != null && this.renderer.supportsPlaylistJump()) {
                                            StringBuilder sb7 = new StringBuilder();
                                            sb7.append("select track: ");
                                            sb7.append(position);
                                            sb7.append(1);
                                            BasePlayerView.selectTrack(this.renderer, 1, 1 + position);
                                        } else {
                                            BasePlayerView.playPrevious(this.renderer, 1);
                                        }
                                    } else {
                                        this.nextChanged = false;
                                        this.previousChanged = false;
                                    }
                                }
                            }
                        } else {
                            sb3 = new StringBuilder();
                            sb3.append("onPageChange()==> mIsTrackSelected: ");
                            sb3.append(this.trackSelected);
                            this.trackSelected = false;
                        }
                        // The renderer is expected to be playing after any page change, so pause
                        // is offered.
                        this.contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.OFF.ordinal());
                        this.contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.ON.ordinal());
                        if (view instanceof VideoPlayerView) {
                            this.loadSubtitleInfo(currentObject);
                        }
                        // Stored after the commands so the next page change compares against this
                        // page.
                        this.previousPlayIndex = position;
                        sb3 = new StringBuilder();
                        sb3.append("onPageChange()==> mPrevPlayIndex: ");
                        sb3.append(this.previousPlayIndex);
                    } else {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("Failed to update control ");
                        sb3.append(this.playlist);
                    }

                    // Previous and next are disabled at the ends of the list in use, except in TV
                    // context mode where the list wraps.
                    if (this.shuffleState == ShuffleState2.SHUFFLE_TURNED_ON && this.shuffledPlaylist != null) {
                        isLast = this.shuffledPlaylist.size() - 1 == position;
                        isFirst = position == 0;
                    } else if (this.playlist != null) {
                        isLast = this.playlist.size() - 1 == position;
                        isFirst = position == 0;
                    } else {
                        isFirst = false;
                        isLast = false;
                    }

                    contextualControl.setItemActive(OverlayType.PREVIOUS, !isFirst || this.tvContextPlaylist);
                    contextualControl.setItemActive(OverlayType.NEXT, !isLast || this.tvContextPlaylist);
                    // In playlist mode image transformations are reset, while a single image
                    // registers this fragment so gestures become zoom, pan and rotate settings.
                    if (view instanceof ImagePlayerView) {
                        if (this.isPlaylist) {
                            ((ImagePlayerView) view).resetTransformation();
                        } else {
                            ((ImagePlayerView) view).setTransformationListionListener(this);
                        }
                    }
                    break;
            }
        }

    }

    @Override
    public final void onItemDetached(ViewGroup view, View childAt) {
        if (childAt != null) {
            switch (view.getId()) {
                case R.id.remote_scroll_view:
                    ((BasePlayerView) childAt).reset();
                    break;
            }
            if (childAt instanceof ImagePlayerView) {
                ((ImagePlayerView) childAt).setTransformationListionListener(null);
            }
        }
    }

    @Override
    public final void onTransformationChanged(TransformationInfo transformations) {
        StringBuilder sb;
        if (renderer != null) {
            RendererController rc = (RendererController) renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
            if (rc != null) {
                int zoom = (int) (100.0f * transformations.scale);
                UPnPTransform transform = rc.getTransform(DisplayAdjustment.ZOOM);
                if (transform != null) {
                    // getIntValue(5) of the renderer's transform is passed as the rounding step;
                    // roundToStep returns the value unchanged for a step of zero or less.
                    zoom = roundToStep(transform.getIntValue(5), zoom);
                } else {
                    if ((zoom % 10) > 5) {
                        zoom += 10 - (zoom % 10);
                    } else {
                        zoom -= zoom % 10;
                    }
                }
                if (zoom < 100) {
                    zoom = 100;
                } else if (zoom > 400) {
                    zoom = 400;
                }
                UPnPTransformSetting zoomSetting = new UPnPTransformSetting(DisplayAdjustment.ZOOM.label, String.valueOf(zoom));
                UPnPTransformSetting rotate = new UPnPTransformSetting(DisplayAdjustment.ROTATE.label, "" + transformations.rotation);
                int horizontalPan = (int) transformations.horizontalOffset;
                UPnPTransform transform2 = rc.getTransform(DisplayAdjustment.HORIZONTAL_PAN);
                if (transform2 != null) {
                    horizontalPan = -1 * (roundToStep(transform2.getIntValue(5), horizontalPan));
                } else {
                    horizontalPan = -1 * (roundToTen(horizontalPan));
                }
                if (horizontalPan < -100) {
                    horizontalPan = -100;
                }
                if (horizontalPan > 100) {
                    horizontalPan = 100;
                }
                UPnPTransformSetting newHorizontalPan = new UPnPTransformSetting(DisplayAdjustment.HORIZONTAL_PAN.label, String.valueOf(horizontalPan));
                int verticalPan = (int) transformations.verticalOffset;
                UPnPTransform transform3 = rc.getTransform(DisplayAdjustment.VERTICAL_PAN);
                if (transform3 != null) {
                    verticalPan = roundToStep(transform3.getIntValue(5), verticalPan);
                } else {
                    verticalPan = roundToTen(verticalPan);
                }
                UPnPTransformSetting newVerticalPan = new UPnPTransformSetting(DisplayAdjustment.VERTICAL_PAN.label, String.valueOf(verticalPan));
                UPnPTransformSetting[] transforms = new UPnPTransformSetting[]{zoomSetting, rotate, newVerticalPan, newHorizontalPan};
                // Settings are sent only when the gesture is not the identity view, that is zoom
                // 100 with no rotation and no pan, and when at least one value differs from the
                // last set sent.
                boolean z3 = (verticalPan == 0) && (horizontalPan == 0 || horizontalPan > 100 || horizontalPan < -100);
                int z4 = this.rotation == transformations.rotation ? 1 : 0;
                int z5 = this.verticalPan != verticalPan || this.horizontalPan != horizontalPan ? 0 : 1;
                if (zoom != 100 || transformations.rotation != 0 || !z3) {
                    if (zoom != this.zoom || z5 == 0 || z4 == 0) {
                        // The stored values are updated only after a send, so small gestures that
                        // round to the same values send nothing.
                        rc.setTransforms(transforms);
                        this.zoom = zoom;
                        this.horizontalPan = horizontalPan;
                        this.verticalPan = verticalPan;
                        this.rotation = transformations.rotation;
                        sb = new StringBuilder();
                        sb.append("  transformations: Zoom: ");
                        sb.append(zoom);
                        sb.append(" rotate: ");
                        sb.append(transformations.rotation);
                        sb.append(" vertical Pan: ");
                        sb.append(verticalPan);
                        sb.append(" horizontalPan: ");
                        sb.append(horizontalPan);
                    }
                }
            }
        }

    }

    @Override
    public final void setDockingStatus(DockingStatus dockingStatus) {
        if (dockingStatus == DockingStatus.PS_DOCKED) {
            this.docked = false;
        } else {
            this.docked = true;
        }
        if (this.dockButton != null) {
            this.dockButton.setSelected(this.docked);
        }
        if (this.remoteScrollView != null) {
            BasePlayerView childView = (BasePlayerView) this.remoteScrollView.getChildAt(0);
            if (childView != null) {
                childView.refreshLayout(this.docked);
            }
        }
        if (this.activity != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.remoteScrollView.getLayoutParams();
            if (this.docked) {
                layoutParams.bottomMargin = 0;
                layoutParams.topMargin = 0;
                return;
            }
            int i = ((RelativeLayout.LayoutParams) this.controlLayout.getLayoutParams()).bottomMargin;
            int j = getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
            layoutParams.bottomMargin = (i + j);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.content_playing_top_bar_height);
        }
    }

    @Override
    public final void onDockingStatusChanged(DockingStatus dockingStatus, boolean changed) {
        setDockingStatus(dockingStatus);
        if ((dockingStatus == DockingStatus.PS_DOCKED) && (this.activity != null) && (getView() != null)) {
            this.playerLayout.expand();
            this.activity.expandRightContainer();
            if (this.controlLayout != null) {
                this.controlLayout.setCCUnhide(false);
            }
            this.dockButton.setVisibility(View.VISIBLE);
            refreshControls();
        }
    }

    /**
     * Handles value changes from the overlay. PLAYLIST selects a one-based track on the renderer
     * and scrolls the pager, marking trackSelected so the resulting page change sends no second
     * command. SUBTITLE applies a subtitle entry as a transform setting.
     */
    @Override
    public final void setValue(OverlayType ct, Object object, int value) {
        String tag;
        RendererController rc;
        tag = object.toString();
        switch (ct) {
            case PLAYLIST:
                if (tag.equals(getResources().getString(R.string.remote_controls_tag)) && renderer != null) {
                    rc = (RendererController) renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
                    // An index equal to or beyond the list size is ignored: with 5 items, values 0
                    // to 4 select tracks 1 to 5.
                    if (rc != null && value + 1 <= playlist.size()) {
                        this.trackSelected = true;
                        rc.selectTrack(value + 1);
                        remoteScrollView.scrollToPosition(value, false);
                    }
                }
                break;
            case SUBTITLE:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("previous index: ");
                sb2.append(this.subtitleIndex);
                // The same subtitle is skipped unless nothing has been sent yet since the last
                // renderer selection.
                if (value == this.subtitleIndex && !this.subtitlePending) {
                    break;
                }
                RendererController rc2 = (RendererController) renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
                // Entries reading "empty" are not sent. Choosing the "Subtitle_[0]" entry sends it
                // and records subtitleIndex as -1.
                boolean subtitleAvailable = subtitleList != null && subtitleList.get(value) != null && !((String) subtitleList.get(value)).equals("empty");
                boolean subtitleValid = subtitleList != null && value < subtitleList.size() && subtitleAvailable;
                if ((rc2 != null) && (subtitleValid)) {
                    UPnPTransformSetting subS = new UPnPTransformSetting(DisplayAdjustment.SUB_TITLES.label, (String) subtitleList.get(value));
                    rc2.setTransforms(new UPnPTransformSetting[]{subS});
                    sb2 = new StringBuilder();
                    sb2.append("Set transform set with url: ");
                    sb2.append((String) subtitleList.get(value));
                    if (!((String) subtitleList.get(value)).equals("Subtitle_[0]")) {
                        this.subtitleIndex = value;
                    } else {
                        this.subtitleIndex = -1;
                    }
                }
                // Cleared even when nothing was sent, so only the first request after a renderer
                // selection bypasses the same-index check.
                this.subtitlePending = false;
                break;
            default:
                break;
        }
    }

    /**
     * Handles toggle and button presses from the overlay; each case checks the remote controls tag
     * or its own preconditions before acting.
     */
    @Override
    public final void setChecked(OverlayType type, Object object, boolean checked) {
        StringBuilder sb;
        RendererController rc;
        int firstVisiblePosition;
        int targetPosition;
        String tag;

        sb = new StringBuilder();
        sb.append("onClick()==>object:");
        sb.append(object);
        sb.append(", type: ");
        sb.append(type);
        sb.append(" ");
        sb.append(checked);


        switch (type) {
            case PLAY:
                handlePlayPause(object, checked);
                break;
            case PAUSE:
                handlePlayPause(object, checked);
                break;
            case MUTE:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("onMuteClick()==> --mCurrentMute:");
                sb2.append(this.muted);
                firstVisiblePosition = 0;
                tag = object.toString();
                if (tag.equals(getResources().getString(R.string.remote_controls_tag))) {
                    firstVisiblePosition = remoteScrollView.getFirstVisiblePosition();
                }
                // Mute is sent only when the requested state differs from the known one. muted is
                // then updated even if no command went out, for example with no playlist or
                // renderer; 1 is sent to mute and 0 to unmute.
                if (this.muted != checked) {
                    if (playlist != null) {
                        UPnPAVObject object3 = (UPnPAVObject) playlist.get(firstVisiblePosition);
                        if (object3 != null) {
                            int mediaType = BasePlayerView.getMediaType(object3.getIntegerValue(9));
                            String tag2 = object.toString();
                            switch (mediaType) {
                                case 0:
                                case 1:
                                case 2:
                                    if (tag2.equals(getResources().getString(R.string.remote_controls_tag))) {
                                        AppDevice device = renderer;
                                        if (device != null) {
                                            StringBuilder sb3 = new StringBuilder();
                                            sb3.append("mute device:");
                                            sb3.append(device.getFriendlyName());
                                            sb3.append(" mute value: ");
                                            sb3.append(checked);
                                            rc = (RendererController) device.getCapability(ServiceType.PLAYBACK_CONTROLLER);
                                            if (rc != null) {
                                                if (checked) {
                                                    rc.postCommandWithArgs(PlayerCommand.SET_MUTE, 1, 0);
                                                } else {
                                                    rc.postCommandWithArgs(PlayerCommand.SET_MUTE, 0, 0);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    this.muted = checked;
                }
                break;
            case NEXT:
                // Next scrolls the pager one item forward, and the page change handler sends the
                // renderer command. nextChanged is set in playlist mode so the renderer's later
                // play-next event keeps the visible position. In TV context mode the last slot
                // wraps to 0.
                if (this.activity != null && object.toString().equals(getResources().getString(R.string.remote_controls_tag))
                        && this.remoteScrollView != null) {
                    firstVisiblePosition = this.remoteScrollView.getFirstVisiblePosition();
                    targetPosition = firstVisiblePosition + 1;
                    sb = new StringBuilder();
                    sb.append("mIsPlaylist: ");
                    sb.append(this.isPlaylist);
                    if (this.isPlaylist && this.playlist != null) {
                        this.nextChanged = true;
                    } else {
                        this.nextChanged = false;
                    }
                    this.previousChanged = false;
                    if (this.tvContextPlaylist && firstVisiblePosition == this.playlist.size() - 1) {
                        targetPosition = 0;
                        sb = new StringBuilder();
                        sb.append("onNextClick()==> Total size: ");
                        sb.append(this.playlist.size());
                        sb.append(", pos reset to First");
                    }
                    this.remoteScrollView.smoothScrollToItem(targetPosition);
                }
                break;
            case PREVIOUS:
                // Previous mirrors next: one item back, with slot 0 wrapping to the last slot in
                // TV context mode.
                if (object.toString().equals(getResources().getString(R.string.remote_controls_tag))
                        && this.remoteScrollView != null) {
                    firstVisiblePosition = this.remoteScrollView.getFirstVisiblePosition();
                    targetPosition = firstVisiblePosition - 1;
                    sb = new StringBuilder();
                    sb.append("mIsPlaylist: ");
                    sb.append(this.isPlaylist);
                    if (this.isPlaylist && this.playlist != null) {
                        this.previousChanged = true;
                    } else {
                        this.previousChanged = false;
                    }
                    this.nextChanged = false;
                    if (this.tvContextPlaylist && firstVisiblePosition == 0) {
                        targetPosition = this.playlist.size() - 1;
                        sb = new StringBuilder();
                        sb.append("onBackClick()==> Total size: ");
                        sb.append(this.playlist.size());
                        sb.append(", pos reset to Last");
                    }
                    this.remoteScrollView.smoothScrollToItem(targetPosition);
                }
                break;
            case SHUFFLE:
                // Acts only when the checked value differs from notShuffled. A false value
                // shuffles a copy of playlist and sends it; a true value sends objectArray, the
                // original order. Both restart from the first item with previousPlayIndex 0, and
                // the scroll list's first visible position is set to -1 before scrolling to 0.
                if (this.notShuffled != checked) {
                    if (this.remoteScrollView != null) {
                        if (!checked && this.playlist != null) {
                            this.shuffleState = ShuffleState2.SHUFFLE_TURNED_ON;
                            this.shuffledPlaylist = new ArrayList(this.playlist);
                            Collections.shuffle(this.shuffledPlaylist);
                            sb = new StringBuilder();
                            sb.append("original list: ");
                            sb.append(playlist);
                            sb = new StringBuilder();
                            sb.append("shuffled list: ");
                            sb.append(shuffledPlaylist);
                            sendPlaylist((UPnPAVObject[]) shuffledPlaylist.toArray(new UPnPAVObject[shuffledPlaylist.size()]));
                            this.remoteScrollView.firstVisiblePosition = -1;
                            this.previousPlayIndex = 0;
                            this.remoteScrollView.scrollToPosition(0, false);
                        } else {
                            this.shuffleState = ShuffleState2.SHUFFLE_TURNED_OFF;
                            sendPlaylist(this.objectArray);
                            this.remoteScrollView.firstVisiblePosition = -1;
                            this.previousPlayIndex = 0;
                            this.remoteScrollView.scrollToPosition(0, false);
                        }
                    }
                    this.notShuffled = checked;
                }
                break;
            case POWER:
                // Power keys are sent through the activity only when the engine has a selected
                // device.
                if (AppEngine.getInstance() != null && AppEngine.getInstance().selectedDevice != null) {
                    if (checked) {
                        AppUtils.sendKey(activity, RemoteKey.POWER_ON);
                    } else {
                        AppUtils.sendKey(activity, RemoteKey.POWER_OFF);
                    }

                }
                break;
            // Rotation is applied on the image view; the resulting gesture reaches
            // onTransformationChanged only if this fragment is the view's listener.
            case ROTATE:
                if (remoteScrollView != null) {
                    View child = remoteScrollView.getChildAt(0);
                    if (child instanceof ImagePlayerView) {
                        ((ImagePlayerView) child).rotate();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Result of the browse started in onPlayItemClick. The string value at key 65 is parsed as
     * "hh:mm:ss" to get the stored position. If the visible view has not started playback yet, the
     * object is seek-played from that position and the view is marked started; otherwise playback
     * is resumed.
     */
    @Override
    public final void onBrowseComplete(UPnPAVObject object, int position) {
        RendererController rc;
        StringBuilder sb3;
        View v;
        int lastPosition;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("on browse result for:id: ");
        sb2.append(object.getStringValue(7));
        sb2.append(" pos: ");
        sb2.append(position);
        rc = (RendererController) this.renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
        if (rc != null) {
            lastPosition = (int) AppUtils.parseDuration(object.getStringValue(65), "hh:mm:ss");
            v = this.remoteScrollView.getChildAt(0);
            if (v != null) {
                BasePlayerView bpv = (BasePlayerView) v;
                AppDevice device = this.renderer;
                if (device != null && object != null) {
                    sb3 = new StringBuilder();
                    sb3.append("seekand play playOntarget:renderer: ");
                    sb3.append(device.getFriendlyName());
                    rc = (RendererController) device.getCapability(ServiceType.PLAYBACK_CONTROLLER);
                    if (rc != null) {
                        if (!bpv.playbackStarted) {
                            device.getDmrUdn();
                            rc.postCommandWithObject(PlayerCommand.SEEK_PLAY, object,
                                    lastPosition, -1);
                            bpv.playbackStarted = true;
                        } else {
                            rc.postCommand(PlayerCommand.RESUME);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows content the renderer already plays instead of pushed items. In TV context mode the
     * list has three slots with the object in the first and the pager in cyclic mode, so previous
     * and next stay active; otherwise it holds just the object and they are disabled. Needs an
     * attached activity; the renderer comes from getDeviceManager and its controller is started,
     * subscribed and asked for volume.
     */
    public final void startDlnaContext(UPnPAVObject object, boolean isTVContext) {
        this.tvContextPlaylist = isTVContext;
        this.isDlnaContext = true;
        if (this.activity != null) {
            rendererSelected = false;
            if (tvContextPlaylist) {
                this.objectArray = new UPnPAVObject[3];
                objectArray[0] = object;
                objectArray[1] = null;
                objectArray[2] = null;
                // Arrays.asList keeps the list backed by objectArray, so later sets on playlist
                // write through to it.
                this.playlist = Arrays.asList(objectArray);
                StringBuilder sb = new StringBuilder();
                sb.append("setDLNAContext(True)==>mPlaylist: ");
                sb.append(this.playlist == null ? "null" : (Object) Integer.valueOf(this.playlist.size()));
                this.remoteScrollView.setCyclicMotionMode(true);
                this.contextualControl.setItemActive(OverlayType.NEXT, true);
                this.contextualControl.setItemActive(OverlayType.PREVIOUS, true);

            } else {
                this.objectArray = new UPnPAVObject[1];
                this.objectArray[0] = object;
                this.playlist = Arrays.asList(this.objectArray);
                StringBuilder sb = new StringBuilder();
                sb.append("setDLNAContext(False)==>mPlaylist: ");
                sb.append(this.playlist == null ? "null" : (Object) Integer.valueOf(this.playlist.size()));
                this.contextualControl.setItemActive(OverlayType.NEXT, false);
                this.contextualControl.setItemActive(OverlayType.PREVIOUS, false);
            }
            this.renderer = getDeviceManager();
            RendererController rendererController = (RendererController) this.renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
            if (!rendererController.isActive()) {
                rendererController.start();
            }
            rendererController.postCommand(PlayerCommand.SUBSCRIBE);
            requestDeviceVolume(this.renderer);
            if (this.remoteScrollView != null) {
                this.remoteScrollView.getAdapter().notifyDataSetChanged();
                // Adapter data is refreshed first, then the reset runs on a later pager message,
                // after the views are rebuilt.
                this.remoteScrollView.post(new ResetPlaybackRunnable(this));
            }
            int i = BasePlayerView.getMediaType(object.getIntegerValue(9));
            // Position polling is started for audio and video only; images have no play position.
            if (i != 0) {
                rendererController.updateRendererState("startPolling");
                rendererController.postCommand(PlayerCommand.POSITION_POLLING);
            }
            this.setControlMode(i);
            if (this.dockButton != null) {
                this.dockButton.setSelected(this.docked);
            }
            this.updatePlaylistProgress(this.getResources().getString(R.string.remote_controls_tag), 0);
        }
    }

    /**
     * Entry point after the user picks a renderer for pushed items. It resets shuffle, playback
     * error, subtitle and position state, stores the list and a copy of the objects for restoring
     * order after shuffle, and starts the playback controller. Playback itself starts in
     * PlayObjectsRunnable, posted after the adapter is refreshed. With no playback controller,
     * only the fields are updated.
     */
    public final void onRendererSelected(List items, AppDevice renderer, int startIndex, boolean playlistMode, UPnPAVObject[] objects) {
        Object obj;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("onRendererSelection()==>List: ");
        sb2.append(items == null ? "NULL" : (Object) Integer.valueOf(items.size()));
        sb2.append(" , ");
        sb2.append(objects == null ? "NULL" : (Object) Integer.valueOf(objects.length));
        rendererSelected = true;
        this.tvContextPlaylist = false;
        this.playbackError = false;
        StringBuilder sb3 = new StringBuilder();
        sb3.append("New renderer: ");
        sb3.append(renderer.getFriendlyName());
        this.isPlaylist = playlistMode;
        this.renderer = renderer;
        this.playlist = items;
        StringBuilder sb = new StringBuilder();
        sb.append("onRendererSelection()==>mPlaylist: ");
        sb.append(this.playlist == null ? "null" : (Object) Integer.valueOf(this.playlist.size()));
        this.subtitlePending = true;
        this.shuffleState = ShuffleState2.SHUFFLE_TURNED_OFF;
        this.shuffledPlaylist = null;
        this.previousPlayIndex = 0;
        if (objects != null) {
            this.objectArray = new UPnPAVObject[objects.length];
            System.arraycopy(objects, 0, this.objectArray, 0, objects.length);
        }
        obj = (RendererController) this.renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
        if (obj != null) {
            if (!((RendererController) obj).isActive()) {
                ((RendererController) obj).start();
            }
            requestDeviceVolume(this.renderer);
            if (this.remoteScrollView != null) {
                this.remoteScrollView.getAdapter().notifyDataSetChanged();
                this.remoteScrollView.post(new PlayObjectsRunnable(this, startIndex, objects));
            }
            setControls(getControlsForMode());
            // Shuffle starts off, so notShuffled is true and the shuffle control is shown off.
            this.notShuffled = true;
            if (this.contextualControl != null) {
                resetVolumeControl();
                this.contextualControl.updateItem(OverlayType.TRACK, startIndex, true);
                this.contextualControl.updateItem(OverlayType.SHUFFLE, VisibilityState.OFF.ordinal(), true);
            }
            if (this.activity != null) {
                this.updatePlaylistProgress(this.getResources().getString(R.string.remote_controls_tag), startIndex);
            }
            this.isDlnaContext = false;
            // Analytics reports a playlist by the first object's media type and a single push by
            // the start item's type, each with the total object count.
            if (objects != null && playlistMode) {
                obj = objects[0];
                if (obj != null) {
                    int mediaType = BasePlayerView.getMediaType(((UPnPAVObject) obj).getIntegerValue(9));
                    if (mediaType == 1) {
                        Analytics.trackEvent(EventCategory.CONENT_PUSH, EventAction.CP_PLAYLIST, "Audio", objects.length);
                    } else if (mediaType == 2) {
                        Analytics.trackEvent(EventCategory.CONENT_PUSH, EventAction.CP_PLAYLIST, "Video", objects.length);
                    } else if (mediaType == 0) {
                        Analytics.trackEvent(EventCategory.CONENT_PUSH, EventAction.CP_PLAYLIST, "Image", objects.length);
                    }
                }
            } else if (objects != null) {
                obj = objects[startIndex];
                if (obj != null) {
                    int mediaType = BasePlayerView.getMediaType(((UPnPAVObject) obj).getIntegerValue(9));
                    if (mediaType == 1) {
                        Analytics.trackEvent(EventCategory.CONENT_PUSH, EventAction.CP_ITEM, "Audio", objects.length);
                    } else if (mediaType == 2) {
                        Analytics.trackEvent(EventCategory.CONENT_PUSH, EventAction.CP_ITEM, "Video", objects.length);
                    } else if (mediaType == 0) {
                        Analytics.trackEvent(EventCategory.CONENT_PUSH, EventAction.CP_ITEM, "Image", objects.length);
                    }
                }
            }
        }
    }

    @Override
    public final int getPlayerId() {
        return R.drawable.mn_ic_pairing_not_compatible;
    }

    @Override
    public final String getSummary(OverlayType ct, int index) {
        String str;
        UPnPAVObject object;
        switch (ct) {
            case SUBTITLE:
                str = getSubtitleText(index);
                break;
            case VOLUME:
                str = Integer.toString(index);
                break;
            case TRACK:
                // The track summary is the string value at key 0 of the item, read from the
                // shuffled list when notShuffled is false.
                if (playlist != null) {
                    if (this.notShuffled) {
                        object = (UPnPAVObject) playlist.get(index);
                    } else {
                        object = (UPnPAVObject) shuffledPlaylist.get(index);
                    }
                    str = object.getStringValue(0);
                    break;
                }
            default:
                str = null;
        }
        return str;
    }

    /**
     * PLAYLIST selection is handled the same way as in setValue. VOLUME sends a new level only
     * when it differs from currentVolume, using the first visible item to check there is something
     * to control; currentVolume is updated even when no command was sent.
     */
    @Override
    public final void setOption(OverlayType type, Object object, int value) {
        String tag;
        int firstVisibleItem;
        UPnPAVObject obj;
        RendererController rc;
        StringBuilder sb = new StringBuilder();
        sb.append("onItemSelectionChanged()==>  ");
        sb.append(type);
        switch (type) {
            case PLAYLIST:
                rc = (RendererController) renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
                if (rc != null && value + 1 <= playlist.size()) {
                    this.trackSelected = true;
                    rc.selectTrack(value + 1);
                    remoteScrollView.scrollToPosition(value, false);
                }
                break;
            case VOLUME:
                tag = object.toString();
                firstVisibleItem = 0;
                if (tag.equals(getResources().getString(R.string.remote_controls_tag))) {
                    firstVisibleItem = remoteScrollView.getFirstVisiblePosition();
                }
                if (this.currentVolume != value) {
                    if (playlist != null) {
                        obj = (UPnPAVObject) playlist.get(firstVisibleItem);
                        if (obj != null) {
                            int mediaType = BasePlayerView.getMediaType(obj.getIntegerValue(9));
                            String tag2 = object.toString();
                            switch (mediaType) {
                                case 0:
                                case 1:
                                case 2:
                                    if (tag2.equals(getResources().getString(R.string.remote_controls_tag))) {
                                        AppDevice device = renderer;
                                        if (device != null) {
                                            sb = new StringBuilder();
                                            sb.append("set volume to device:");
                                            sb.append(device.getFriendlyName());
                                            rc = (RendererController) device.getCapability(ServiceType.PLAYBACK_CONTROLLER);
                                            if (rc != null) {
                                                rc.postCommandWithArgs(PlayerCommand.SET_VOLUME_LEVEL, value, 0);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    this.currentVolume = value;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the now-playing text from the first visible item's string value at key 0 and the
     * renderer name. Returns null when any part is missing or the position lies outside the list.
     */
    @Override
    public final String getPlayerName() {
        String text = null;
        if (this.activity != null && playlist != null && remoteScrollView != null && renderer != null) {
            final int position = this.remoteScrollView.getFirstVisiblePosition();
            if (position < playlist.size() && playlist.get(position) != null) {
                final String object = ((UPnPAVObject) playlist.get(position)).getStringValue(0);
                final String deviceName = renderer.getFriendlyName();
                if (object != null) {
                    text = String.format(getResources().getString(R.string.player_program_now), new Object[]{object, deviceName});
                }
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("position is: ");
                sb.append(position);
                sb.append(" playlist size: ");
                sb.append(playlist.size());
            }
        }
        return text;
    }

    @Override
    public final String getHint(OverlayType ct, int index) {
        String str;
        switch (ct) {
            case SUBTITLE:
                str = this.getSubtitleText(index);
                if (str != null && (str.equals("Off")
                        || str.equals(this.getResources().getString(R.string.cxc_no_subtitle_overlay)))) {
                    str = "";
                }
                break;
            case TRACK:
                str = "" + (index + 1);
                break;
            default:
                str = null;
        }
        return str;
    }

    @Override
    public final String getDetail(OverlayType ct, int index) {
        return null;
    }

    @Override
    public final void onIndexChanged(int index) {
    }

    /**
     * Counts the player as playing when its layout is expanded, not from the renderer state.
     */
    @Override
    public final boolean isPlaying() {
        if ((this.playerLayout != null) && (this.playerLayout.isExpanded())) {
            return true;
        }
        return false;
    }

    @Override
    public final Bitmap getIcon(OverlayType overlayType, int index) {
        return null;
    }

    /**
     * Expands the player and right container and shows the controls and dock button; needs both
     * the layout and the activity.
     */
    @Override
    public final void play() {
        if ((this.playerLayout != null) && (this.activity != null)) {
            this.playerLayout.expand();
            this.activity.expandRightContainer();
            final ContextualControlLayout layout = (ContextualControlLayout) getView().findViewById(R.id.control_layout);
            layout.setCCUnhide(false);
            this.dockButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void pause() {
        if (this.activity != null) {
            this.activity.removeOverlayFragments();
        }
    }

    @Override
    public final int getSelection() {
        return 1;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    /**
     * Item count for the overlay list, 0 with no playlist.
     */
    @Override
    public int getCount() {
        if (this.playlist != null) {
            return this.playlist.size();
        }
        return 0;
    }

    /**
     * Applies renderer and app events to state and controls. Returning false lets the Handler's
     * own handleMessage run after this callback.
     */
    @Override
    public boolean handleMessage(Message message) {
        EventType eventType = EventType.fromValue(message.what);
        ContextualControl control = (ContextualControl) this.contextualControl.findViewById(R.id.remote_cc);
        switch (eventType) {
            case DLNA_CURRENR_RENDERER_MUTE_VALUE:
                this.muted = ((Boolean) message.obj).booleanValue();
                StringBuilder sb = new StringBuilder();
                sb.append("Renderer mute recieved: ");
                sb.append(message.obj);
                int value;
                // The mute control uses OFF while muted and ON while sound is on.
                if (this.muted) {
                    value = VisibilityState.OFF.ordinal();
                } else {
                    value = VisibilityState.ON.ordinal();
                }
                control.updateItem(OverlayType.MUTE, value, true);
                break;
            case DLNA_CURRENR_RENDERER_VOLUME:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Renderer Volume recieved : ");
                sb2.append(message.arg1);
                this.currentVolume = message.arg1;
                control.updateItem(OverlayType.VOLUME, message.arg1, true);
                break;
            case SUBTITLE_INFO_RECIEVED:
                // The renderer's comma separated subtitle list gets the off entry prepended, so
                // "a.srt,b.srt" becomes three entries with "Subtitle_[0]" first. Controls are
                // recomputed because a non-empty list switches video to a subtitle set.
                this.subtitleList = Arrays.asList(("Subtitle_[0]," + ((UPnPTransform) message.obj).getStringValue(7)).split(","));
                setControls(getControlsForMode());
                contextualControl.setItemValue(OverlayType.SUBTITLE, subtitleList.size());
                contextualControl.setItemActive(OverlayType.SUBTITLE, true);
                break;
            case RCS_SUBTITLE_INFO_RECIEVED:
                this.subtitleList = Arrays.asList(("Subtitle_[0]," + ((UPnPTransformSetting) message.obj).getStringValue(1)).split(","));
                setControls(this.getControlsForMode());
                contextualControl.setItemValue(OverlayType.SUBTITLE, subtitleList.size());
                contextualControl.setItemActive(OverlayType.SUBTITLE, true);
                break;
            case UPDATE_LAST_PLAYBAC_POSITION:
                UPnPAVObject lastObject = (UPnPAVObject) message.obj;
                int lastPosition = message.arg1;
                // Playback position saves come from the renderer side but are kept only for single
                // pushed items.
                if (!this.isPlaylist) {
                    updateLastPlaybackPosition(lastObject, lastPosition);
                }
                break;
            case CURRENT_AV_OBJECT:
                UPnPAVObject receivedObject = (UPnPAVObject) message.obj;
                if (receivedObject != null) {
                    StringBuilder avLog = new StringBuilder();
                    avLog.append("current av object is: ");
                    avLog.append(receivedObject.getStringValue(0));
                    contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.OFF.ordinal());
                    contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.ON.ordinal());
                    avLog = new StringBuilder();
                    avLog.append("mTvContextPlayList: ");
                    avLog.append(this.tvContextPlaylist);
                    // In TV context mode the renderer's current object replaces the visible slot,
                    // and the pager is forced to redraw that slot.
                    if (this.tvContextPlaylist) {
                        int visiblePosition = this.remoteScrollView.getFirstVisiblePosition();
                        avLog = new StringBuilder();
                        avLog.append("recieved object: ");
                        avLog.append(receivedObject.getStringValue(0));
                        this.playlist.set(visiblePosition, receivedObject);
                        // Only the visible slot of the cyclic three-item context list keeps its object.
                        if (visiblePosition == 1) {
                            this.playlist.set(0, null);
                            this.playlist.set(2, null);
                        } else if (visiblePosition == 0) {
                            this.playlist.set(1, null);
                            this.playlist.set(2, null);
                        } else {
                            this.playlist.set(0, null);
                            this.playlist.set(1, null);
                        }
                        this.remoteScrollView.firstVisiblePosition = -1;
                        this.remoteScrollView.scrollToPosition(visiblePosition, false);
                    }
                }
                break;
            case CURRENT_SUBTITLE_INFO:
                final String subtitle = ((UPnPTransformSetting) message.obj).getStringValue(1);
                if (subtitle != null && !subtitle.isEmpty()) {
                    // Entries in the form "Subtitle_[k]" select item k minus one, so
                    // "Subtitle_[3]" selects item 2; the digit is the single character at index
                    // 10. Other values are looked up by exact match in subtitleList and ignored
                    // when absent.
                    if (subtitle.contains("Subtitle_[")) {
                        final String num = subtitle.substring(10, 11);
                        int id = Integer.parseInt(num);
                        contextualControl.updateItem(OverlayType.SUBTITLE, id - 1, true);
                    } else {
                        int index = indexOfSubtitle(subtitle);
                        if (index != -1) {
                            contextualControl.updateItem(OverlayType.SUBTITLE, index, true);
                        }
                    }
                }
                break;
            case PREVIEW_IMAGE_DOWNLOADED:
                int i = message.arg1;
                // Only the visible item is rebound when its preview image arrives; the adapter
                // reuses the current child view.
                if (i == this.remoteScrollView.getFirstVisiblePosition()) {
                    View temp = remoteScrollView.getChildAt(0);
                    if (temp != null) {
                        this.pagerAdapter.getView(i, temp, remoteScrollView);
                    }
                }
                break;
            case DLNA_PLAY_POSITION_CHANGED:
                TextPair tp = (TextPair) message.obj;
                // The pair's key is the current position and its value the total, both parsed as
                // "hh:mm:ss" and divided by 1000 before use on the seek bar and labels.
                int durationInSec = (int) (AppUtils.parseDuration(tp.key, "hh:mm:ss") / 1000);
                this.startTime.setText(AppUtils.formatDuration(durationInSec));
                this.seekBar.setProgress(durationInSec);
                durationInSec = (int) (AppUtils.parseDuration(tp.value, "hh:mm:ss") / 1000);
                this.seekBar.setMax(durationInSec);
                this.endTime.setText(AppUtils.formatDuration(durationInSec));
                break;
            case DLNA_RENDERER_PLAYBACK_ERROR:
                this.playbackError = true;
                if (this.pagerAdapter != null) {
                    this.pagerAdapter.notifyDataSetChanged();
                }
                break;
            case DLNA_RENDERER_PLAYBACK_SUCCESS:
                // The adapter is refreshed only when an error was being shown, so repeated success
                // events cost nothing.
                if (this.playbackError) {
                    this.playbackError = false;
                    if (this.pagerAdapter != null) {
                        this.pagerAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case DLNA_DEVICE_UPDATE:
                final String state = ((UPnPEventInfo) message.obj).getStringValue(17);
                // Renderer transport states are matched without case; a stopped state only tells
                // analytics that playback ended.
                if (state != null && state.equalsIgnoreCase("Playing")) {
                    contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.OFF.ordinal());
                    contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.ON.ordinal());
                } else if (state != null && state.equalsIgnoreCase("paused_playback")) {
                    contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.OFF.ordinal());
                    contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.ON.ordinal());
                } else if (state != null && state.equalsIgnoreCase("stopped")) {
                    Analytics.setPlaying(false);
                }
                break;
            case ADM_DMR_CAPABILITY_LOST:
                // Losing the renderer clears it so later commands are skipped, and the adapter
                // redraws its views.
                if (this.renderer != null && AppUtils.isSameDevice(this.renderer, message.obj)) {
                    this.renderer = null;
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case DLNA_PLAYLIST_PUSH_FAILED:
                playbackError = true;
                break;
            // HIDE_CONTROLS is the delayed message scheduled by onPanelHidden, not an EventBus
            // event.
            case HIDE_CONTROLS:
                autoHideControls();
                break;
            // In playlist mode the renderer reports the track it moved to. The reported one-based
            // position at key 12 is used as is, unless this side started the move, in which case
            // the visible position plus one is kept. After subtracting one, a report of 4 scrolls
            // to index 3. A video gets fresh subtitle names and a transform request. TV context
            // mode instead rebuilds the context list around the event's object.
            case DLNA_PLAY_NEXT:
                if (isPlaylist) {
                    Object eventObject = message.obj;
                    StringBuilder nextLog = new StringBuilder();
                    nextLog.append("DLNA :Play next command recieved: ");
                    nextLog.append(this.tvContextPlaylist);
                    if (this.tvContextPlaylist) {
                        startDlnaContext(((UPnPEventInfo) eventObject).getAVObject(), this.tvContextPlaylist);
                    } else if ((eventObject != null) && (this.playlist != null)) {
                        int trackPosition = ((UPnPEventInfo) eventObject).getIntegerValue(12);
                        int firstVisible = this.remoteScrollView.getFirstVisiblePosition();
                        int trackCount = ((UPnPEventInfo) eventObject).getIntegerValue(11);
                        nextLog = new StringBuilder();
                        nextLog.append("position: ");
                        nextLog.append(trackPosition);
                        nextLog.append("/");
                        nextLog.append(trackCount);
                        nextLog = new StringBuilder();
                        nextLog.append("mNextChange: ");
                        nextLog.append(this.nextChanged);
                        nextLog = new StringBuilder();
                        nextLog.append("mPrevChange: ");
                        nextLog.append(this.previousChanged);
                        if ((this.nextChanged) || (this.previousChanged)) {
                            this.nextChanged = false;
                            this.previousChanged = false;
                            trackPosition = firstVisible + 1;
                        }
                        // Converts the one-based track number to a pager index; an index at or
                        // beyond the list size is not scrolled to.
                        trackPosition--;
                        if ((this.remoteScrollView != null) && (trackPosition < this.playlist.size())) {
                            nextLog = new StringBuilder();
                            nextLog.append("onPlayNextRecieved()==> scroll to :");
                            nextLog.append(trackPosition);
                            nextLog.append(" -----------");
                            this.previousPlayIndex = trackPosition;
                            this.remoteScrollView.scrollToPosition(trackPosition, false);
                            UPnPAVObject nextObject = ((UPnPEventInfo) eventObject).getAVObject();
                            if (nextObject != null) {
                                if (BasePlayerView.getMediaType(nextObject.getIntegerValue(9)) == 2) {
                                    loadSubtitleInfo(nextObject);
                                    if (this.renderer != null) {
                                        RendererController nextController = (RendererController) this.renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
                                        if (nextController != null) {
                                            nextController.postCommand(PlayerCommand.GET_TRANSFORM);
                                        }
                                    }
                                }
                                nextLog = new StringBuilder();
                                nextLog.append("onPlayNextRecieved()==>Receive Name: ");
                                nextLog.append(nextObject.getTitle());
                            }
                        } else {
                            nextLog = new StringBuilder();
                            nextLog.append("onPlayNextRecieved()==> position is out of size: ");
                            nextLog.append(this.remoteScrollView);
                        }
                    }
                }
                break;
            // With no transforms from the renderer, images fall back to controls without rotation
            // and subtitles are switched off.
            case GET_TRANSFORM_ARRAY_NULL:
                updateImageControls(false);
                this.subtitleList = null;
                this.contextualControl.setItemActive(OverlayType.SUBTITLE, false);
                break;
            case ROTATE_INFO:
                if ((UPnPTransform) message.obj == null) {
                    updateImageControls(false);
                } else {
                    updateImageControls(true);
                }
                break;
            // A TV capability added for the device from getDeviceManager resets the control swipe
            // state.
            case ADM_TV_CAPABILITY_ADDED:
                AppDevice addedDevice = null;
                if (message.obj != null) {
                    if ((message.obj instanceof AppDevice)) {
                        addedDevice = (AppDevice) message.obj;
                    }
                }
                AppDevice currentDevice = getDeviceManager();
                if ((addedDevice != null) && (AppUtils.isSameDevice(addedDevice, currentDevice))) {
                    refreshControls();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Cancels a pending auto-hide; onPanelShown does the same while the panel is visible.
     */
    @Override
    public final void stop() {
        if (this.messageHandler != null) {
            this.messageHandler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
        }
    }

    @Override
    public final void release() {
        onPanelHidden();
    }

    @Override
    public final void onPanelShown() {
        if (this.messageHandler != null) {
            this.messageHandler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
        }
    }

    /**
     * Restarts the auto-hide timer: any pending HIDE_CONTROLS is removed first, so only one fires
     * 4000 ms after the last hide.
     */
    @Override
    public final void onPanelHidden() {
        if (this.messageHandler != null) {
            this.messageHandler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
            this.messageHandler.sendEmptyMessageDelayed(EventType.HIDE_CONTROLS.ordinal(), 4000L);
        }
    }

    @Override
    public final void refresh() {
        if (this.getView() != null) {
            autoHideControls();
        }
    }

    /**
     * Wires the pager, adapter, event handler and progress views after the activity is created.
     * setRetainInstance keeps this instance and its fields across configuration changes.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setRetainInstance(true);
        this.remoteScrollView = (SnappingHorizontalListView) this.playerLayout.findViewById(R.id.remote_scroll_view);
        this.pagerAdapter = new RemotePlayerAdapterData(this, (byte) 0);
        this.remoteScrollView.setAdapter(this.pagerAdapter);
        this.remoteScrollView.setOnUserEventListener(this);
        this.remoteScrollView.setOnPageChangeListener(this);
        this.messageHandler = new Handler(this);
        // Registration uses messageHandler, so events are delivered on the thread the handler was
        // created on and end up in handleMessage.
        EventBus.register(this.messageHandler, this.messageTypes);
        this.dockButton = (Button) playerLayout.findViewById(R.id.dock_button);
        this.dockButton.setSelected(this.docked);
        this.dockButton.setOnClickListener(new PlaybackClickListener(this));
        this.progressLayout = (LinearLayout) this.playerLayout.findViewById(R.id.progress_bar_layout);
        this.startTime = (TextView) progressLayout.findViewById(R.id.start_time);
        this.endTime = (TextView) progressLayout.findViewById(R.id.end_time);
        this.seekBar = (SeekBar) progressLayout.findViewById(R.id.seekbar_progrees);
        // The seek bar carries the remote controls tag so onProgressChanged can tell it apart.
        this.seekBar.setTag(getResources().getString(R.string.remote_controls_tag));
        this.seekBar.setOnSeekBarChangeListener(this);
        this.backButton = (ImageButton) progressLayout.findViewById(R.id.back_button);
        if (getEngine() != null && getEngine().selectedServer != null) {
            this.selectedDevice = getEngine().selectedServer;
        }
        if (this.docked) {
            this.backButton.setVisibility(View.VISIBLE);
        } else {
            this.backButton.setVisibility(View.GONE);
        }
        this.backButton.setOnClickListener(new RemoteControlClickListener(this));
        // Margins are set for the current orientation, which onConfigurationChanged updates later.
        updateLayoutMargins(AppUtils.isLandscape(getResources().getConfiguration()));
    }

    @Override
    public void onAttach(Activity context) {
        Checks.check(TAG, context instanceof JeevesLauncherActivity);
        super.onAttach(context);
        this.activity = (JeevesLauncherActivity) context;
        this.docked = this.activity.isPanelOpen();
        if (this.dockButton != null) {
            this.dockButton.setSelected(this.docked);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
        updateLayoutMargins(configuration.orientation == 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.playerLayout = (PlayerViewAnimationLayout) inflater.inflate(R.layout.remote_player_view, container, false);
        this.contextualControl = (ContextualControl) this.playerLayout.findViewById(R.id.remote_cc);
        this.controlLayout = (ContextualControlLayout) this.playerLayout.findViewById(R.id.control_layout);
        if (DeviceUtils.isPhone()) {
            this.contextualControl.setLauncherId(R.id.jeeves_layout);
        } else {
            this.contextualControl.setLauncherId(R.id.right_container);
        }
        // savedControlData is cleared after use so a later view does not restore stale controls.
        this.contextualControl.applyData(this.savedControlData, this, getControlsForMode());
        this.savedControlData = null;
        this.playerLayout.setOnRemotePlayerEventListener(this);
        return this.playerLayout;
    }

    @Override
    public void onDetach() {
        this.messageHandler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
        super.onDetach();
        EventBus.unregister(this.messageHandler, this.messageTypes);
        this.activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.renderer != null) {
            RendererController rendererController = (RendererController) this.renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
            if (rendererController != null) {
                boolean bool = rendererController.rendererState == PlaybackState.PLAYING;
                Analytics.setPlaying(bool);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && seekBar.getTag().equals(this.getResources().getString(R.string.remote_controls_tag))) {
            this.seekBar.setProgress(progress);
            this.startTime.setText(AppUtils.formatDuration(progress));
            if (this.remoteScrollView != null && this.remoteScrollView.getChildAt(0) != null && this.renderer != null) {
                BasePlayerView.seekTo(this.renderer, progress);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.setPlaying(false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        this.savedControlData = this.contextualControl.getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshControls();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    static {
        // Images have no play or pause controls; the subtitle, shuffle, playlist and rotate
        // controls appear only in the sets chosen for those cases.
        DEFAULT_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.SWIPE, OverlayType.POWER};
        SHUFFLE_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.SWIPE, OverlayType.SHUFFLE, OverlayType.POWER, OverlayType.PLAYLIST};
        SUBTITLE_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.POWER, OverlayType.SUBTITLE, OverlayType.SWIPE};
        BASIC_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.POWER, OverlayType.SWIPE};
        FULL_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.POWER, OverlayType.SUBTITLE, OverlayType.PLAYLIST, OverlayType.SWIPE};
        PLAYLIST_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.POWER, OverlayType.PLAYLIST, OverlayType.SWIPE};
        IMAGE_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.SWIPE, OverlayType.POWER, OverlayType.ROTATE};
        NO_PLAY_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.SWIPE, OverlayType.POWER};
        ROTATE_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.ROTATE, OverlayType.SWIPE};
        MINIMAL_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.SWIPE};
        SHUFFLE_PLAYLIST_CONTROLS = new OverlayType[]{OverlayType.VOLUME, OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE, OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.SWIPE, OverlayType.SHUFFLE, OverlayType.POWER, OverlayType.PLAYLIST};
    }
}
