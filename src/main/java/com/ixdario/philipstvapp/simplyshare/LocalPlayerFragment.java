/*
 * Runs a swipeable media player for a list of UPnP items, either on the device or handed to a
 * network renderer. The host activity passes a list through setLocalPlayer. The snapping list view
 * then reports each page it settles on to onItemRefreshed, and playItem starts the matching player
 * view. The contextual control bar sends user actions back through setChecked, setValue and
 * setOption, which share the shuffle, repeat, index and slideshow fields with the navigation code.
 * A Handler registered on the EventBus delivers renderer, volume and timer messages. The slideshow
 * timer and the four-second auto-hide of controls are both delayed messages on that same handler.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdario.philipstvapp.ChannelSource;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BasePlayerFragment;
import com.ixdario.philipstvapp.base.DockingStatus;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.BrowseCallback;
import com.ixdario.philipstvapp.tvdata.ContentProviderService;
import com.ixdario.philipstvapp.tvdata.PlaybackState;
import com.ixdario.philipstvapp.tvdata.PlayerCommand;
import com.ixdario.philipstvapp.tvdata.RendererController;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.ChildViewListener;
import com.ixdario.philipstvapp.widgets.LayoutListener;
import com.ixdario.philipstvapp.widgets.LocalPlayerLayout;
import com.ixdario.philipstvapp.widgets.PanelState;
import com.ixdario.philipstvapp.widgets.Refreshable2;
import com.ixdario.philipstvapp.widgets.SnappingHorizontalListView;
import com.ixdario.upnp.UPnPAVObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.ixdario.philipstvapp.utils.Checks;

/**
 * Acts as the page listener and user-event listener of the snapping list, the seek-bar listener,
 * the data provider for the contextual control bar, the Handler callback and the receiver of
 * content-browse results, so most entry points arrive here as callbacks rather than direct calls.
 */
public class LocalPlayerFragment extends BasePlayerFragment implements
		Handler.Callback, SeekBar.OnSeekBarChangeListener, BrowseCallback,
		OverlayDataProvider, ContentBrowseCallback, LayoutListener, ChildViewListener, Refreshable2 {

	static final String TAG = LocalPlayerFragment.class.getSimpleName();

	JeevesLauncherActivity activity;

	/**
	 * Image-free control sets returned by getControlsForMode for types 1 and 2 when neither
	 * localMode nor secondaryList is set, so that playback shows no shuffle, repeat or playlist
	 * buttons.
	 */
	private static final OverlayType[] defaultControls = {
			OverlayType.VOLUME,OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE,
			OverlayType.PREVIOUS, OverlayType.NEXT };
	/**
	 * Extended set for type 1 when localMode or secondaryList is set; it adds shuffle, repeat and
	 * the playlist picker to the basic controls.
	 */
	private static final OverlayType[] fullControls = {
			OverlayType.VOLUME,OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE,
			OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.SHUFFLE,
			OverlayType.REPEAT, OverlayType.PLAYLIST };
	/**
	 * Slideshow set for images (type 0) in local or secondary-list mode; it has no volume or mute
	 * and adds the SLIDESHOW delay picker.
	 */
	private static final OverlayType[] slideshowControls = { OverlayType.PLAY,
			OverlayType.PAUSE, OverlayType.PREVIOUS, OverlayType.NEXT,
			OverlayType.SHUFFLE, OverlayType.REPEAT, OverlayType.SLIDESHOW,
			OverlayType.PLAYLIST };
	private static final OverlayType[] mediaControls = { OverlayType.VOLUME,
			OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE,
			OverlayType.PREVIOUS, OverlayType.NEXT };
	private static final OverlayType[] playlistControls = { OverlayType.VOLUME,
			OverlayType.PLAY, OverlayType.PAUSE, OverlayType.MUTE,
			OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.PLAYLIST };
	/**
	 * Minimal image set used outside local and secondary-list mode: step between images and rotate
	 * the visible one.
	 */
	private static final OverlayType[] imageControls = {
			OverlayType.PREVIOUS, OverlayType.NEXT, OverlayType.ROTATE };

	/**
	 * Every message type the handler is registered for on the EventBus; onDetach unregisters the
	 * same array, so any type added here is also removed there.
	 */
	private static final EventType[] rendererEvents = {
			EventType.ADM_DMR_CAPABILITY_ADDED,
			EventType.ADM_DMR_CAPABILITY_LOST,
			EventType.PREVIEW_IMAGE_DOWNLOADED,
			EventType.NM_WIFI_DISABLED,
			EventType.AE_TV_SELECTION_CHANGE, EventType.BM_BACKGROUND,
			EventType.SYSTEM_VOLUME_DOWN, EventType.SYSTEM_VOLUME_UP, 
			EventType.SEARCH_VOICE};

	/**
	 * Feeds the renderer list view in playerLayout from rendererList and is refreshed whenever
	 * that list is reloaded or reordered.
	 */
	private final LocalPlayerAdapterBridge rendererAdapter = new LocalPlayerAdapterBridge(
			this);
	/**
	 * Feeds the snapping list of player pages; notifyDataSetChanged is called after setLocalPlayer
	 * swaps in a new list.
	 */
	private final LocalPlayerAdapter playerAdapter = new LocalPlayerAdapter(
			this);

	private LinearLayout progressLayout;

	/**
	 * Private copy of the array passed to setLocalPlayer; itemList is a fixed-size list view over
	 * this array.
	 */
	public UPnPAVObject[] items;

	List itemList;

	/**
	 * Randomly ordered copy of itemList built by setShuffle; it is read in place of itemList only
	 * while shuffled is true and forceList is false.
	 */
	List shuffledList;

	/**
	 * Item most recently chosen for playback; under REPEAT_ONE, playItem leaves it unchanged so
	 * the same item plays again.
	 */
	private UPnPAVObject currentItem;

	/**
	 * Created in onActivityCreated with this fragment as callback, so every EventBus message and
	 * every delayed slideshow or hide-controls message ends up in handleMessage.
	 */
	Handler handler = null;

	/**
	 * Holds the control bar's data from onSaveInstanceState until the next onCreateView applies it
	 * and clears it.
	 */
	private ContextualControlRegistry savedControlData = null;

	LocalPlayerLayout playerLayout;

	SnappingHorizontalListView listView;

	private ImageButton backButton;

	private TextView pushView;

	ContextualControl contextualControl;

	ContextualControlLayout controlsLayout;

	private Button dockButton;

	/**
	 * True when the player fills the container; it zeroes the list margins and decides back-button
	 * visibility in several layout methods.
	 */
	boolean docked = false;

	/**
	 * Index of the page last reported by onItemRefreshed; browse results for any other index are
	 * dropped as stale.
	 */
	private int currentIndex = 0;

	ItemCallback mediaItemListener;

	private RepeatMode repeatState = RepeatMode.REPEAT_OFF;

	private ShuffleState shuffleState = ShuffleState.SHUFFLE_TURNED_OFF;

	/**
	 * Chooses shuffledList over itemList when pages are resolved; shuffleState separately tracks
	 * the one-time jump into or out of the shuffled order.
	 */
	boolean shuffled;

	/**
	 * Set from setLocalPlayer; in local mode next and previous honour shuffle and repeat, and the
	 * slideshow auto-advances. Outside it, type 2 items may resume from a saved position on the
	 * content server.
	 */
	boolean localMode = false;

	List rendererList;

	AppDevice currentRenderer;

	/**
	 * Milliseconds between automatic image advances; the SLIDESHOW control sets it to (position +
	 * 1) * 1000, so position 2 gives 3000.
	 */
	private int slideshowDelay = 3000;

	TextView startTime;

	private TextView endTime;

	SeekBar seekBar;

	/**
	 * Last music-stream volume applied by setVolume, or -1 when no AudioManager was available at
	 * creation; volume keys step from this value.
	 */
	private int systemVolume;

	/**
	 * Media type of the item last passed to applyControls; -1 until something plays, which makes
	 * getControlsForMode return null.
	 */
	private int currentMode = -1;

	/**
	 * When true, pages are always resolved from itemList even while shuffled.
	 */
	boolean forceList = false;

	/**
	 * Private copy of the controls last applied, compared by value so the control bar is rebuilt
	 * only when the set changes.
	 */
	private OverlayType[] lastControls;

	/**
	 * Set from setLocalPlayer; like localMode, it selects the extended control sets.
	 */
	private boolean secondaryList;

	/**
	 * EXPANDED after play() and HIDDEN after pause(); playItem reads it to tell a newly started
	 * video view whether it has focus.
	 */
	private PanelState panelState = PanelState.EXPANDED;

	/**
	 * Precondition: renderer is non-null, because subscribeToRenderer dereferences it. The
	 * sequence subscribes to the renderer, pauses the local page, posts a refresh of the remote
	 * player fragment, and then refreshes the renderer list.
	 */
	private void startRenderer(AppDevice renderer) {

		subscribeToRenderer(renderer);
		
		// Pauses the visible local page and shows PLAY, so local and remote playback do not run at
		// once.
		bindPlayerView(getResources().getString(R.string.local_controls_tag),
				listView.getChildAt(0));
		RemotePlayerFragment fragment = (RemotePlayerFragment) activity
				.getOrCreatePlayerFragment(ChannelSource.REMOTE_DLNA, true);
		// The refresh is posted to the view's queue and skipped when the view is gone, so it runs
		// after the current UI work.
		if (getView() != null) {
			getView().post(
					new RefreshPlayerTask(this, fragment));
		}
		rendererAdapter.notifyDataSetChanged();

	}

	/**
	 * Handles NEXT and the automatic advance; it acts only for the local-controls tag and only
	 * when the list exists.
	 */
	private void advanceItem(Object tag) {

		String tagName = tag.toString();

		if (tagName.equals(getResources().getString(R.string.local_controls_tag))
				&& listView != null) {

			// Cancels any pending slideshow tick so a manual step does not produce a second, timed
			// step right after it.
			if (handler != null) {
				handler.removeMessages(EventType.IMAGE_PLAY_COMPLETED
						.ordinal());
			}
			if (!localMode) {

				int currentIndex = listView.getFirstVisiblePosition();
				listView.smoothScrollToItem(currentIndex + 1);
			} else {
				// Switching shuffle on only arms it; the first navigation afterwards enters
				// IN_SHUFFLE and restarts from page 0 of the shuffled order.
				if (shuffleState == ShuffleState.SHUFFLE_TURNED_ON) {

					shuffleState = ShuffleState.IN_SHUFFLE;
					// Resetting the list's recorded position to -1 before the jump means the jump
					// starts from no recorded page, even when the target is the page already
					// shown.
					listView.firstVisiblePosition = -1;
					listView.scrollToPosition(0, false);

				} else if (shuffleState == ShuffleState.SHUFFLE_EXIT) {

					// Leaving shuffle maps the visible shuffled item back to its itemList index
					// and jumps one past it; for example, if shuffled page 3 holds the item at
					// itemList index 5, playback continues at 6.
					shuffleState = ShuffleState.SHUFFLE_TURNED_OFF;
					int currentPosition = listView.getFirstVisiblePosition();
					UPnPAVObject item = (UPnPAVObject) shuffledList
							.get(currentPosition);

					int correspondingPosition = itemList.indexOf(item);
					new StringBuilder(
							"STopping shuffle corresponding item's position in the list: ")
							.append(correspondingPosition)
							.append("corresponding item ")
							.append(item.getStringValue(0));

					listView.firstVisiblePosition = -1;
					listView.scrollToPosition(correspondingPosition + 1, false);

				} else {
					// REPEAT_OFF and REPEAT_ONE both step forward here; on the last page, PLAY is
					// shown first so the bar reads as stopped. Only REPEAT_ALL wraps around, in
					// handleRepeatNext.
					if (repeatState == RepeatMode.REPEAT_OFF
							|| repeatState == RepeatMode.REPEAT_ONE) {

						int currentIndex = listView.getFirstVisiblePosition();

						if (currentIndex == itemList.size() - 1) {
							if (contextualControl != null) {
								contextualControl.notifyItemState(OverlayType.PLAY,
										VisibilityState.ON.ordinal());
								contextualControl.notifyItemState(OverlayType.PAUSE,
										VisibilityState.OFF.ordinal());
							}

						}

						listView.smoothScrollToItem(currentIndex + 1);

					} else {

						handleRepeatNext();
					}

				}

			}
		}
	}

	/**
	 * Pauses the given page and, unless it is an image page, shows PLAY and hides PAUSE; it is
	 * called when a page leaves, is detached, or playback moves to a renderer. It does nothing
	 * before the activity, list or view exist.
	 */
	private void bindPlayerView(Object tag, View view) {

		if (activity == null || listView == null || view == null) {
			return;
		}

		String tagName = tag.toString();

		if (tagName.equals(getResources().getString(R.string.local_controls_tag))) {

			((BasePlayerView) view).pause();

			if (!(view instanceof ImagePlayerView)) {
				contextualControl.notifyItemState(OverlayType.PLAY,
						VisibilityState.ON.ordinal());
				contextualControl.notifyItemState(OverlayType.PAUSE,
						VisibilityState.OFF.ordinal());
			}

		}
	}

	/**
	 * Resolves the item for the given page index, applies the control set for its media type and
	 * starts the page's player view. It also notifies mediaItemListener, flips the bar to PAUSE
	 * and registers this fragment as the view's media listener. Tags other than the local-controls
	 * tag only update the controls.
	 */
	private void playItem(Object tag, View view, int currentIndex) {

		if (listView == null || activity == null) {
			return;
		}

		if (repeatState != RepeatMode.REPEAT_ONE) {

			// The order is chosen in the same way as in onItemRefreshed; both places also finish a
			// pending shuffle transition, so whichever runs first completes it.
			if (!shuffled || forceList) {
				if (shuffleState == ShuffleState.SHUFFLE_EXIT) {
					shuffleState = ShuffleState.SHUFFLE_TURNED_OFF;
				}
				currentItem = (UPnPAVObject) itemList.get(currentIndex);
			} else {
				if (shuffleState == ShuffleState.SHUFFLE_TURNED_ON) {
					shuffleState = ShuffleState.IN_SHUFFLE;
				}
				currentItem = (UPnPAVObject) shuffledList.get(currentIndex);

			}
		}

		int mediaType = BasePlayerView.getMediaType(currentItem
				.getIntegerValue(9));

		// Reports the page to the playlist control as a 1-based number; setValue and setOption
		// compare incoming positions against this currentIndex + 1.
		contextualControl.updateItem(OverlayType.PLAYLIST, currentIndex + 1,
				false);

		String tagName = tag.toString();

		switch (mediaType) {
		case 0:

			applyControls(mediaType);

			if (tagName.equals(getResources().getString(R.string.local_controls_tag))) {
				if (mediaItemListener != null) {
					mediaItemListener.onItemSelected(currentItem);
				}

				String itemTitle = getItemTitle(currentItem);
				((BasePlayerView) view).play(currentItem, itemTitle);

				contextualControl.notifyItemState(OverlayType.PLAY,
						VisibilityState.OFF.ordinal());
				contextualControl.notifyItemState(OverlayType.PAUSE,
						VisibilityState.ON.ordinal());

				((BasePlayerView) view).setMediaPlayerListener(this);
			}

			// images advance on their own after the slideshow delay
			if (handler != null) {
				// Removing the pending tick before posting keeps exactly one slideshow timer
				// queued, even when the same image is refreshed several times.
				handler.removeMessages(EventType.IMAGE_PLAY_COMPLETED.ordinal());
				handler.sendEmptyMessageDelayed(
						EventType.IMAGE_PLAY_COMPLETED.ordinal(), slideshowDelay);
			}

			break;

		case 1:

			applyControls(mediaType);

			if (tagName.equals(getResources().getString(R.string.local_controls_tag))) {

				if (mediaItemListener != null) {
					mediaItemListener.onItemSelected(currentItem);
				}

				String itemTitle = getItemTitle(currentItem);
				((BasePlayerView) view).play(currentItem, itemTitle);

				contextualControl.notifyItemState(OverlayType.PLAY,
						VisibilityState.OFF.ordinal());
				contextualControl.notifyItemState(OverlayType.PAUSE,
						VisibilityState.ON.ordinal());

				((BasePlayerView) view).setMediaPlayerListener(this);
			}
			break;

		// Outside local mode, a type 2 item whose server supports playback positions is first
		// browsed for its saved position. The result comes back through onBrowseComplete or
		// onBrowseFailed, which start playback then.
		case 2:

			applyControls(mediaType);

			if (tagName.equals(getResources().getString(R.string.local_controls_tag))) {

				if (mediaItemListener != null) {
					mediaItemListener.onItemSelected(currentItem);
				}
				String itemTitle = getItemTitle(currentItem);
				if (!localMode) {
					// Field 66 of the item is passed to findDeviceByUdn to look up the server the
					// item came from.
					String controlUrl = currentItem
							.getStringValue(66);
					AppDevice currentDevice = getEngine().activityManager
							.findDeviceByUdn(controlUrl);
					if (currentDevice != null) {
						new StringBuilder("selected device: ").append(currentDevice
								.getFriendlyName());
					}
					if (currentDevice != null
							&& currentDevice.supportsPlaybackPosition()) {
						ContentProviderService contentService = (ContentProviderService) currentDevice
								.getCapability(ServiceType.CONTENT_PROVIDER);

						if (contentService != null) {

							// An inactive content service is started before the request, so the
							// browse is always sent.
							if (contentService.isActive()) {
								contentService.requestBrowse(currentItem,
										currentIndex, this);
							} else {

								contentService.start();
								contentService.requestBrowse(currentItem,
										currentIndex, this);
							}

						} else {
							((BasePlayerView) view).play(currentItem, itemTitle);
						}

					} else {
						((BasePlayerView) view).play(currentItem, itemTitle);
					}
				} else {

					((BasePlayerView) view).play(currentItem, itemTitle);

				}

				// Video pages get focus only while the panel is not HIDDEN, matching play() and
				// pause().
				if (view instanceof VideoPlayerView) {
					if (panelState.equals(PanelState.HIDDEN)) {
						((VideoPlayerView) view).setViewInFocus(false);
					} else {
						((VideoPlayerView) view).setViewInFocus(true);
					}

				}
				
				contextualControl.notifyItemState(OverlayType.PLAY,
						VisibilityState.OFF.ordinal());
				contextualControl.notifyItemState(OverlayType.PAUSE,
						VisibilityState.ON.ordinal());

				((BasePlayerView) view).setMediaPlayerListener(this);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Toggles playback for the PLAY and PAUSE controls: true replays the visible page and false
	 * pauses it. For tags other than the local-controls tag, the index stays 0 and the view stays
	 * null.
	 */
	private void setPlaybackPaused(Object obj, boolean isPlaying) {

		String tag = obj.toString();
		View currentView = null;
		int currentIndex = 0;
		if (tag.equals(getResources().getString(R.string.local_controls_tag))) {			

			currentIndex = listView.getFirstVisiblePosition();
			currentView = listView.getChildAt(0);

		}

		if (isPlaying) {

			// Reads itemList directly, not shuffledList, even while shuffled.
			currentItem = (UPnPAVObject) itemList.get(currentIndex);

			int mediaType = BasePlayerView.getMediaType(currentItem
					.getIntegerValue(9));

			if (localMode) {

				switch (mediaType) {

				case 0:
					// In local mode, pressing play on the last image restarts the list from page 0
					// instead of replaying that image.
					if (currentIndex == itemList.size() - 1) {
						listView.scrollToPosition(0, false);
					} else {
						playItem(obj, currentView, currentIndex);
					}
					break;

				case 2:
				case 1:
					playItem(obj, currentView, currentIndex);
					break;

				default:
					playItem(obj, currentView, currentIndex);
					break;
				}

			} else {
				playItem(obj, currentView, currentIndex);
			}

		} else {
			if (activity == null || listView == null) {

				return;
			} else {

				// With no visible page there is nothing to pause, and the slideshow timer is also
				// left in place.
				if (currentView == null) {
					return;
				}

				if (tag.equals(getResources().getString(R.string.local_controls_tag))) {
					((BasePlayerView) currentView).pause();

					contextualControl.notifyItemState(OverlayType.PLAY,
							VisibilityState.ON.ordinal());
					contextualControl.notifyItemState(OverlayType.PAUSE,
							VisibilityState.OFF.ordinal());
				}

				if (handler != null) {
					handler.removeMessages(EventType.IMAGE_PLAY_COMPLETED
							.ordinal());
				}

			}

		}

	}

	/**
	 * Sets the top and bottom margins of the player list. Docked: both are 0. Undocked: the bottom
	 * margin clears the control bar and the top margin clears the top bar. For example, a control
	 * bar with bottom margin 0 and height 56 px gives a bottom margin of 56. On phones it also
	 * shows or hides the back and dock buttons by orientation.
	 */
	private void applyLayoutMargins(boolean isLandscape) {

		// The layout params are changed in place, so the new margins take effect on the list's
		// next layout pass.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView
				.getLayoutParams();
		if (isLandscape) {

			if(DeviceUtils.isPhone()) {
				backButton.setVisibility(View.GONE);
				dockButton.setVisibility(View.GONE);
			}
			if (docked) {

				params.bottomMargin = 0;
				params.topMargin = 0;
			} else {

				RelativeLayout.LayoutParams ctxCtrlParams = (RelativeLayout.LayoutParams) controlsLayout
						.getLayoutParams();
				int contextBarHeight = getResources().getDimensionPixelSize(
						R.dimen.height_contextual_control);

				params.bottomMargin = ctxCtrlParams.bottomMargin
						+ contextBarHeight;
				params.topMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.content_playing_top_bar_height);
			}

		} else {

			if (DeviceUtils.isPhone() ) {

				if(docked) {
					backButton.setVisibility(View.VISIBLE);
				}
				
				if(playerLayout.isExpanded()) {
					dockButton.setVisibility(View.VISIBLE);
				}
			} 
			if (docked) {

				params.bottomMargin = 0;
				params.topMargin = 0;

			} else {

				RelativeLayout.LayoutParams ctxCtrlParams = (RelativeLayout.LayoutParams) controlsLayout
						.getLayoutParams();
				int contextBarHeight = getResources().getDimensionPixelSize(
						R.dimen.height_contextual_control);

				params.bottomMargin = ctxCtrlParams.bottomMargin
						+ contextBarHeight;
				params.topMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.content_playing_top_bar_height);

			}
		}
	}

	/**
	 * Uses resource value 35 of the first resource as the title. When the item's field 66 is
	 * recognised as a local share server, the title is turned into a filename, and the original
	 * title is kept if that conversion returns null.
	 */
	String getItemTitle(UPnPAVObject currentItem) {
		String itemTitle = currentItem.getResourceValue(
				35, 0);

		String controlUrl = currentItem
				.getStringValue(66);

		boolean isLocalServerItem = false;

		if (controlUrl != null) {
			isLocalServerItem = AppEngine.getInstance().simplyShareManager
					.isLocalServer(controlUrl);
		} 

		if (isLocalServerItem) {

			String fileTitle = getEngine().simplyShareManager
					.toFilename(itemTitle);

			if (fileTitle != null) {
				itemTitle = fileTitle;
			}
		}

		return itemTitle;
	}

	/**
	 * Switches playback control to the given renderer. The previous renderer, if different, is
	 * stopped when not already STOPPED, unsubscribed, and finally shut down by StopPlayerTask
	 * after 3 seconds. The new one is prepared, its controller started if inactive and subscribed,
	 * and then it is moved to the front of the renderer list.
	 */
	private void subscribeToRenderer(AppDevice renderer) {

		if (currentRenderer != null && !currentRenderer.equals(renderer)) {
			RendererController controller = (RendererController) currentRenderer
					.getCapability(ServiceType.PLAYBACK_CONTROLLER);
			if (controller != null) {
				if (controller.rendererState != PlaybackState.STOPPED) {
					new StringBuilder(
							"DLNA: stop Renderer Service for : ")
							.append(controller.udn);
					controller.postCommand(PlayerCommand.STOP);
				}
				controller.postCommand(PlayerCommand.UNSUBSCRIBE);
				// Uses getView, so a renderer switch must happen while the fragment's view exists.
				getView().postDelayed(new StopPlayerTask(this, controller), 3000L);
			}
		}

		this.currentRenderer = renderer;

		new StringBuilder().append(TAG).append("--Trace");

		new StringBuilder("subscribeToNewRenderer()==> mCurrentRenderer: ")
				.append(currentRenderer.getFriendlyName());

		currentRenderer.prepare();
		RendererController rendererController = (RendererController) currentRenderer
				.getCapability(ServiceType.PLAYBACK_CONTROLLER);

		if (rendererController != null && !rendererController.isActive()) {

			rendererController.start();
		}

		// Publishes the renderer's UDN to the share manager, but only when it has one; otherwise
		// the previous value stays.
		if (currentRenderer.getDmrUdn() != null) {
			getEngine().simplyShareManager.rendererUdn = currentRenderer
					.getDmrUdn();
		}
		if(rendererController != null) {
		rendererController.postCommand(PlayerCommand.SUBSCRIBE);
		}

		refreshRendererList();
	}

	/**
	 * A false argument starts a fresh random order and arms SHUFFLE_TURNED_ON; a true argument
	 * clears shuffled and arms SHUFFLE_EXIT. setLocalPlayer and onCreateView call it with false to
	 * reshuffle a list while already in shuffle.
	 */
	private void setShuffle(boolean state) {

		if (listView != null) {
			if (!state) {

				shuffled = true;
				shuffleState = ShuffleState.SHUFFLE_TURNED_ON;
				// The copy keeps itemList's order intact, so leaving shuffle can map an item back
				// to its original index.
				shuffledList = new ArrayList(itemList);

				Collections.shuffle(shuffledList);
				new StringBuilder("original list: ").append(itemList);
				new StringBuilder("shuffled list: ").append(shuffledList);
			} else {

				shuffled = false;
				shuffleState = ShuffleState.SHUFFLE_EXIT;

			}
		}
	}

	/**
	 * Applies a volume from the control bar or the volume keys. Zero or less mutes without
	 * touching the stream level. Values from 1 up to the stream maximum set the music stream with
	 * no flags and unmute. Values above the maximum are ignored; for example, with maximum 15 and
	 * current 15, volume-up calls setVolume(16) and nothing changes.
	 */
	private void setVolume(int progress) {

		AudioManager audioManager = (AudioManager) DeviceUtils
				.getContext().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {

			if (progress <= 0) {

				systemVolume = 0;
				AppUtils.setMuted(true);
				contextualControl.updateItem(OverlayType.VOLUME, systemVolume,
						false);
				contextualControl.updateItem(OverlayType.MUTE, 1, false);

			} else if (progress <= audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					&& progress > 0) {

				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
				contextualControl.updateItem(OverlayType.VOLUME, progress, false);
				contextualControl.updateItem(OverlayType.MUTE, 0, false);
				AppUtils.setMuted(false);
				systemVolume = progress;

			}
		}
	}

	/**
	 * Records the media type and refreshes the control bar for it: the control set, the volume
	 * range and level, the playlist index and the slideshow value. Nothing is applied when the
	 * type is not 0, 1 or 2.
	 */
	private void applyControls(int mediaType) {

		currentMode = mediaType;

		OverlayType[] controls = getControlsForMode();

		if (controls != null) {

			if (contextualControl != null) {

				// only rebuild the control bar when the set of controls changes
				if (lastControls == null || !Arrays.equals(lastControls, controls)) {

					contextualControl.applyData(
							contextualControl.getData(),
							this, controls);
				}

				syncVolumeControl();
				contextualControl.updateItem(OverlayType.VOLUME, systemVolume, true);
				contextualControl.updateItem(
						OverlayType.PLAYLIST, currentIndex, false);
				// Passes 30 through the same setItemValue call that syncVolumeControl uses to pass
				// the stream maximum.
				contextualControl.setItemValue(OverlayType.SLIDESHOW, 30);
				// Converts the delay back to the picker's 0-based position, the inverse of
				// (position + 1) * 1000; 3000 ms gives 2, and anything under 1000 ms is clamped to
				// 0.
				int progress = (slideshowDelay / 1000) - 1;
				progress = (progress < 0) ? 0 : progress;
				contextualControl.updateItem(
						OverlayType.SLIDESHOW, progress, false);
			}

			// Keeps a snapshot of the applied controls so later comparisons do not depend on the
			// array passed in.
			OverlayType[] copy = new OverlayType[controls.length];
			System.arraycopy(controls, 0, copy, 0, controls.length);

			lastControls = copy;
		}
	}

	/**
	 * Sends playback to a renderer. Without a current renderer, it posts one notification that
	 * depends on the selected device: no TV selected, TV lacking JSON notification, or TV lacking
	 * a playback controller. With one, it calls startRenderer. The push is counted in analytics in
	 * every case.
	 */
	void pushToRenderer() {

		AppDevice selectedDevice = getEngine().selectedDevice;

		if (currentRenderer == null) {

			if (selectedDevice == null) {

				BaseEventSource event = new BaseEventSource(getResources().getString(
						R.string.settings_select_tv),
						AppEvent.RENDERER_MESSAGES);
				EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, event);

			} else if (!selectedDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {

				BaseEventSource event = new BaseEventSource(getResources().getString(
						R.string.player_turn_on_tv),
						AppEvent.RENDERER_MESSAGES);
				EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, event);

			} else if (!selectedDevice.hasCapability(ServiceType.PLAYBACK_CONTROLLER)) {

				new StringBuilder("Renderer is off: ").append(selectedDevice
						.toString());
				BaseEventSource event = new BaseEventSource(getResources().getString(
						R.string.player_turn_on_dmr),
						AppEvent.RENDERER_MESSAGES);
				EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, event);
			}

		} else {

			if (currentRenderer.getFriendlyName() != null) {
				new StringBuilder("sending to renderer: ")
						.append(currentRenderer.getFriendlyName()).append(" ")
						.append(selectedDevice);
			}

			startRenderer(currentRenderer);
		}

		Analytics.trackEvent(EventCategory.UI_USER_ACTION,
				EventAction.UI_PUSH, "DlnaPush", -1L);
		Analytics.trackEvent(EventCategory.CONENT_PUSH,
				EventAction.CP_ITEM, "DlnaItem", -1L);
	}

	/**
	 * Moves the current renderer to the front of rendererList, removing the first entry with the
	 * same DMR UDN; for example, [A, B, C] with current B becomes [B, A, C]. If no entry matches,
	 * the renderer is simply inserted at the front. Nothing happens without a list, a current
	 * renderer or a UDN.
	 */
	private void refreshRendererList() {

		if(rendererList == null || currentRenderer == null )
			return;
		
		String udn = currentRenderer.getDmrUdn();

		if (udn != null) {

			for (int i = 0; i < rendererList.size(); i++) {
				AppDevice device = (AppDevice) rendererList.get(i);

				if (udn.equals(device.getDmrUdn())) {
					rendererList.remove(i);
					break;
				}
			}

			rendererList.add(0, currentRenderer);
			rendererAdapter.notifyDataSetChanged();

		} 
	}

	@Override
	public final ScreenId getScreenName() {

		return ScreenId.LOCAL_PLAYER_CB;

	}

	/**
	 * TRACK and SLIDESHOW positions are shown 1-based (0 becomes "1"); VOLUME is shown as it is,
	 * and all other types have no label.
	 */
	@Override
	public final String getLabel(OverlayType type, int position) {

		String label = null;

		switch (type) {

		case TRACK:
			label = (position + 1) + "";
			break;

		case SLIDESHOW:
			label = (position + 1) + "";
			break;

		case VOLUME:
			label = String.valueOf(position);
			break;

		default:
			label = null;
			break;

		}

		return label;
	}

	/**
	 * A failed position lookup still plays the item, but only if it is still the current page;
	 * stale failures are ignored.
	 */
	@Override
	public final void onBrowseFailed(int indexOf) {

		new StringBuilder("browse result failed: ").append(indexOf)
				.append(" current index: ").append(currentIndex);

		if (indexOf == currentIndex && handler != null) {
			
			handler.post(new PlayItemTask(this, indexOf));
		}

	}

	/**
	 * Subscribes to the device selected in the engine, if there is one; it is used at startup and
	 * when a renderer capability appears or the TV selection changes.
	 */
	private void selectCurrentRenderer() {

		if (getEngine() != null) {

			AppDevice device = getEngine().selectedDevice;

			if (device != null) {			
				subscribeToRenderer(device);
			}
		}
	}

	/**
	 * A page leaving the local list is paused through bindPlayerView and then releases its player,
	 * so only the visible page holds a player.
	 */
	@Override
	public final void onItemLeft(ViewGroup parent, int currentIndex,
			View view) {

		if (view != null) {

			switch (parent.getId()) {
			case R.id.local_scroll_view:

				bindPlayerView(parent.getTag(), view);
				((BasePlayerView) view).release();

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Main entry when the list settles on a page. It records the index, finishes a pending shuffle
	 * transition and picks the item. It switches the progress area between the "n of total" image
	 * counter and the seek bar, plays the item, and enables PREVIOUS and NEXT except at the ends.
	 * For example, with 5 items, index 4 disables NEXT and index 0 disables PREVIOUS.
	 */
	@Override
	public final void onItemRefreshed(ViewGroup parent, int currentIndex,
			View view, boolean isLastIndex) {

		boolean allowNext = true;
		boolean allowPrevious = true;

		if (view != null ) {

			this.currentIndex = currentIndex;

			if (itemList != null) {

				switch (parent.getId()) {
				case R.id.local_scroll_view:

					Object parentTag = parent.getTag();

					if (listView != null && activity != null) {

						if (!shuffled || forceList) {

							if (shuffleState == ShuffleState.SHUFFLE_EXIT) {
								shuffleState = ShuffleState.SHUFFLE_TURNED_OFF;
							}
							currentItem = (UPnPAVObject) itemList
									.get(currentIndex);
						} else {

							if (shuffleState == ShuffleState.SHUFFLE_TURNED_ON) {
								shuffleState = ShuffleState.IN_SHUFFLE;
							}
							currentItem = (UPnPAVObject) shuffledList
									.get(currentIndex);

						}

						int mediaType = BasePlayerView
								.getMediaType(currentItem
										.getIntegerValue(9));

						String tag = parentTag.toString();

						switch (mediaType) {
						case 0:

							if (tag.equals(getResources().getString(
									R.string.local_controls_tag))) {

								LinearLayout progressBar = (LinearLayout) progressLayout
										.findViewById(R.id.media_player_progress);
								TextView imageProgress = (TextView) progressLayout
										.findViewById(R.id.image_progrees);
								progressBar.setVisibility(View.GONE);
								imageProgress.setVisibility(View.VISIBLE);
								// The counter uses itemList.size(), which equals shuffledList's
								// size because the shuffled list is a full copy.
								imageProgress
										.setText(String
												.format(getResources()
														.getString(
																R.string.player_image_progress_number),
														currentIndex + 1,
														itemList.size()));

							}
							break;

						case 1:
						case 2:
							if (tag.equals(getResources().getString(
									R.string.local_controls_tag))) {

								LinearLayout progressBar = (LinearLayout) progressLayout
										.findViewById(R.id.media_player_progress);
								TextView imageProgress = (TextView) progressLayout
										.findViewById(R.id.image_progrees);
								progressBar.setVisibility(View.VISIBLE);
								imageProgress.setVisibility(View.GONE);
							}
							break;

						default:
							break;
						}
					}

					playItem(parent.getTag(), view, currentIndex);

					break;

				default:
					break;
				}

			}

			// Ends are measured on the shuffled list only while IN_SHUFFLE; in every other state
			// the original list is used.
			if (shuffleState == ShuffleState.IN_SHUFFLE
					&& shuffledList != null) {

				allowNext = (shuffledList.size() - 1) == currentIndex ? false
						: true;
				allowPrevious = (currentIndex == 0) ? false : true;
			} else if (itemList != null) {

				allowNext = (itemList.size() - 1) == currentIndex ? false
						: true;
				allowPrevious = (currentIndex == 0) ? false : true;
			}

			contextualControl.setItemActive(OverlayType.PREVIOUS, allowPrevious);

			contextualControl.setItemActive(OverlayType.NEXT, allowNext);

			if (view instanceof ImagePlayerView) {

				// Image pages reload their bitmap on refresh only in local mode.
				if (localMode) {

					((ImagePlayerView) view).refreshImage();
				}
			}
		}
	}

	/**
	 * Does the same as onItemLeft for a page the list detaches: pause through bindPlayerView, then
	 * release its player.
	 */
	@Override
	public final void onItemDetached(ViewGroup holder, View oldView) {
		if (oldView != null) {
			switch (holder.getId()) {
			case R.id.local_scroll_view:
				bindPlayerView(holder.getTag(), oldView);
				((BasePlayerView) oldView).release();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * PS_DOCKED clears docked and hides the back button; every other status sets docked and shows
	 * it. The docked value then drives the dock button's selected state, the visible page's layout
	 * and the list and dock-button margins.
	 */
	@Override
	public final void setDockingStatus(DockingStatus panelState) {
		if (panelState == DockingStatus.PS_DOCKED) {
			docked = false;

			if (backButton != null) {
				backButton.setVisibility(View.GONE);
			}
		} else {
			docked = true;

			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
		}

		if (dockButton != null) {
			dockButton.setSelected(docked);
		}

		if (listView != null) {
			BasePlayerView v = (BasePlayerView) listView.getChildAt(0);
			if (v != null) {
				v.refreshLayout(docked);
			}
		}

		if (activity != null) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView
					.getLayoutParams();

			RelativeLayout.LayoutParams dockButtonParams = (RelativeLayout.LayoutParams) dockButton
					.getLayoutParams();

			if (docked) {

				params.bottomMargin = 0;
				params.topMargin = 0;
				// Docked: the list loses its margins and the dock button moves down below the top
				// bar. Undocked: the list clears both bars and the dock button sits at the top.
				dockButtonParams.topMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.content_playing_top_bar_height);

			} else {

				RelativeLayout.LayoutParams ctxCtrlParams = (RelativeLayout.LayoutParams) controlsLayout
						.getLayoutParams();
				int contextBarHeight = getResources().getDimensionPixelSize(
						R.dimen.height_contextual_control);

				params.bottomMargin = ctxCtrlParams.bottomMargin
						+ contextBarHeight;
				params.topMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.content_playing_top_bar_height);
				dockButtonParams.topMargin = 0;
			}
		}
	}

	/**
	 * Applies the docking status and then adjusts the panel. PS_DOCKED expands the right container
	 * and shows the dock. PS_CLOSED pauses a video that is not already paused. Any other status
	 * schedules the controls to auto-hide after 4 seconds.
	 */
	@Override
	public final void onDockingStatusChanged(DockingStatus panelState,
			boolean shouldCloseRightpane) {

			new StringBuilder().append(TAG).append("--Trace");

		new StringBuilder(
				"onPanelStateChanged()==> panelState: ")
				.append(panelState).append(" , clickedOpen: ")
				.append(shouldCloseRightpane);

		setDockingStatus(panelState);

		if (playerLayout != null) {

			// The dock is always hidden first, so only the PS_DOCKED branch leaves it showing.
			playerLayout.hideDock();

			if (panelState == DockingStatus.PS_DOCKED) {
				playerLayout.showDock();
				activity.expandRightContainer();
				((ContextualControlLayout) getView().findViewById(R.id.local_controls)).setCCUnhide(false);
				dockButton.setVisibility(View.VISIBLE);
			} 
			else if (panelState == DockingStatus.PS_CLOSED) {

				View view = listView.getChildAt(0);
				if (view instanceof VideoPlayerView
						&& ((VideoPlayerView) view).getCurrentState() != PlayerState2.PAUSED) {
					VideoPlayerView mediaPlayer = (VideoPlayerView) view;
					mediaPlayer.pause();
					contextualControl.notifyItemState(OverlayType.PLAY,
							VisibilityState.ON.ordinal());
					contextualControl.notifyItemState(OverlayType.PAUSE,
							VisibilityState.OFF.ordinal());
				}
			} else {

				if (handler != null) {
						
						new StringBuilder().append(TAG).append("--Trace");

					handler.sendEmptyMessageDelayed(
							EventType.HIDE_CONTROLS.ordinal(), 4000L);

				}
			}
		}
	}

	/**
	 * Commits a control-bar choice. PLAYLIST jumps to the chosen page unless it matches the
	 * 1-based number playItem last reported. SLIDESHOW sets the delay and restarts the timer with
	 * it. REPEAT maps the overlay's repeat ordinals onto this fragment's RepeatMode.
	 */
	@Override
	public final void setValue(OverlayType type, Object obj, int position) {

		new StringBuilder(
				"onitemselectioncomplete : ").append(position).append(" cp : ")
				.append(currentIndex);

		String objTag = obj.toString();

		switch (type) {

		case PLAYLIST:

			if ((currentIndex + 1) != position) {
				if (objTag.equals(getResources().getString(
						R.string.local_controls_tag))
						&& listView != null) {
					listView.scrollToPosition(position, true);
				}
			}
			break;

		case SLIDESHOW:
			slideshowDelay = (position + 1) * 1000;
			if (handler != null) {
				handler.removeMessages(EventType.IMAGE_PLAY_COMPLETED
						.ordinal());
				handler.sendEmptyMessageDelayed(
						EventType.IMAGE_PLAY_COMPLETED.ordinal(), slideshowDelay);
			}
			break;

		case REPEAT:

			// Only the REPEAT_ALL and OFF ordinals are matched; any other position becomes
			// REPEAT_ONE.
			if (position == com.ixdario.philipstvapp.ccoverlay.RepeatMode.REPEAT_ALL.ordinal()) {

				repeatState = RepeatMode.REPEAT_ALL;

			} else if (position == com.ixdario.philipstvapp.ccoverlay.RepeatMode.OFF.ordinal()) {

				repeatState = RepeatMode.REPEAT_OFF;

			} else {

				repeatState = RepeatMode.REPEAT_ONE;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Dispatches toggle-style controls; PLAY and PAUSE both pass the checked state to
	 * setPlaybackPaused, where true means play.
	 */
	@Override
	public final void setChecked(OverlayType item, Object obj, boolean checked) {
		switch (item) {

		case PLAY:

			setPlaybackPaused(obj, checked);
			break;

		case PAUSE:
			setPlaybackPaused(obj, checked);

			break;

		case NEXT:

			advanceItem(obj);

			break;

		case PREVIOUS:

			String objTag = obj.toString();

			if (objTag.equals(getResources().getString(
					R.string.local_controls_tag))
					&& listView != null) {

				if (handler != null) {
					handler.removeMessages(EventType.IMAGE_PLAY_COMPLETED
							.ordinal());
				}
				// PREVIOUS follows the same shuffle transitions as advanceItem. Entering shuffle
				// restarts at page 0, and leaving it continues at the mapped itemList index plus
				// one, so it moves forward there too. Otherwise it steps back one page, and repeat
				// mode is ignored.
				if (localMode) {
					if (shuffleState == ShuffleState.SHUFFLE_TURNED_ON) {
						shuffleState = ShuffleState.IN_SHUFFLE;
						listView.firstVisiblePosition = -1;
						listView.scrollToPosition(0, false);
					} else if (shuffleState == ShuffleState.SHUFFLE_EXIT) {
						shuffleState = ShuffleState.SHUFFLE_TURNED_OFF;
						final int currentPosition = listView
								.getFirstVisiblePosition();
						UPnPAVObject shuffledItem = (UPnPAVObject) shuffledList
								.get(currentPosition);

						int correspondingPosition = itemList.indexOf(shuffledItem);
						new StringBuilder(
								"STopping shuffle corresponding item's position in the list: ")
								.append(correspondingPosition)
								.append("corresponding item ")
								.append(shuffledItem.getStringValue(0));
						listView.firstVisiblePosition = -1;
						listView.scrollToPosition(correspondingPosition + 1,
								false);

					} else {

						final int currentIndex = listView
								.getFirstVisiblePosition();
						listView.smoothScrollToItem(currentIndex - 1);
					}

				} else {

					final int currentIndex = listView.getFirstVisiblePosition();
					listView.smoothScrollToItem(currentIndex - 1);
				}

			}

			break;

		case SHUFFLE:

			setShuffle(checked);
			break;

		case ROTATE:
			if (listView != null) {
				View currentView = listView.getChildAt(0);
				if (currentView instanceof ImagePlayerView) {
					((ImagePlayerView) currentView).rotate();
				}
			}
			break;

		// Mute applies only for the local-controls tag and only when the visible index lies inside
		// itemList; positions past the end are ignored.
		case MUTE:

			int mutePosition = 0;
			String tag = obj.toString();
			if (tag.equals(getResources().getString(R.string.local_controls_tag))) {
				mutePosition = listView.getFirstVisiblePosition();
			}

			if (itemList != null && mutePosition < itemList.size()) {

				UPnPAVObject muteItem = (UPnPAVObject) itemList.get(mutePosition);

				if (muteItem != null) {
					int mediaType = BasePlayerView.getMediaType(muteItem
							.getIntegerValue(9));

					String tag2 = obj.toString();

					switch (mediaType) {
					case 0:
					case 1:
					case 2:
						if (tag2.equals(getResources().getString(R.string.local_controls_tag))) {
							AppUtils.setMuted(checked);
						}
						break;

					default:
						break;
					}
				}
			}

			break;

		default:
			break;

		}
	}

	/**
	 * Also reached from the IMAGE_PLAY_COMPLETED message with a null item. In local mode it
	 * advances according to shuffle and repeat, and it marks analytics as not playing once the
	 * last page is visible. Outside local mode, it resets the progress display and, for a type 2
	 * item on a server that supports positions, saves "00:00:00" so the next play starts at the
	 * beginning.
	 */
	@Override
	public final void onItemClicked(UPnPAVObject item) {

		if (localMode && activity != null) {

			// REPEAT_ONE skips the shuffle transitions, so a repeating item keeps playing even
			// while shuffle is armed or exiting.
			if (shuffleState == ShuffleState.SHUFFLE_TURNED_ON
					&& repeatState != RepeatMode.REPEAT_ONE) {

				shuffleState = ShuffleState.IN_SHUFFLE;
				listView.firstVisiblePosition = -1;
				listView.scrollToPosition(0, false);

			} else if (shuffleState == ShuffleState.SHUFFLE_EXIT
					&& repeatState != RepeatMode.REPEAT_ONE) {

				shuffleState = ShuffleState.SHUFFLE_TURNED_OFF;
				int currentPosition = listView.getFirstVisiblePosition();
				UPnPAVObject shuffledItem = (UPnPAVObject) shuffledList
						.get(currentPosition);

				int correspondingPosition = itemList.indexOf(shuffledItem);
				new StringBuilder(
						"STopping shuffle corresponding item's position in the list: ")
						.append(correspondingPosition)
						.append("corresponding item ")
						.append(shuffledItem.getStringValue(0));
				listView.firstVisiblePosition = -1;
				listView.scrollToPosition(correspondingPosition + 1, false);

			} else {

				if (repeatState == RepeatMode.REPEAT_OFF) {
					advanceItem(getResources().getString(R.string.local_controls_tag));
				} else {

					handleRepeatNext();
				}

			}

			int currentPosition = listView.getFirstVisiblePosition();
			if (currentPosition == itemList.size() - 1) {
				Analytics.setPlaying(false);
			}

		} else {

			resetProgress();

			if (item != null && BasePlayerView.getMediaType(item
					.getIntegerValue(9)) == 2) {

				String controlUrl = item
						.getStringValue(66);

				AppDevice device = getEngine().activityManager.findDeviceByUdn(
						controlUrl);

				ContentProviderService contentService = device != null ? (ContentProviderService) device
						.getCapability(ServiceType.CONTENT_PROVIDER) : null;

				if (contentService != null && contentService.isActive()
						&& device.supportsPlaybackPosition()) {

					String resId = item
							.getStringValue(7);

					contentService.savePlaybackPosition(resId,
							"00:00:00");

				}
			}

			Analytics.setPlaying(false);
		}
	}

	/**
	 * Seeks to the saved position only if the browse answers for the page still showing; results
	 * for pages the user has already left are dropped.
	 */
	@Override
	public final void onBrowseComplete(UPnPAVObject item, int indexOf) {

		new StringBuilder("browse result obtained for: ").append(indexOf)
				.append(" current index: ").append(currentIndex);

		if (indexOf == currentIndex && item != null && handler != null) {

			handler.post(new SeekToLastPositionTask(this, item));
			
		}

	}

	/**
	 * Outside local mode, saves the reported position on the item's content server. A position
	 * equal to the duration, or less than 60 short of it, is saved as 0; for example, progress
	 * 5390 of 5400 is stored as the start.
	 */
	@Override
	public final void onItemRangeChanged(UPnPAVObject player, int progress,
			int duration) {

		new StringBuilder("Media player paused: progress: ")
				.append(progress).append(" duration: ").append(duration);

		int currentPosition = progress;

		if (!localMode) {

			// near the end counts as finished, so playback restarts from the beginning
			if (currentPosition == duration
					|| Math.abs(duration - currentPosition) < 60) {

				currentPosition = 0;

			}

			String resTime = AppUtils.formatDuration(currentPosition);

			String serviceUrl = currentItem
					.getStringValue(66);

			AppDevice deviceItem = getEngine().activityManager
					.findDeviceByUdn(serviceUrl);

			ContentProviderService service = deviceItem != null ? (ContentProviderService) deviceItem
					.getCapability(ServiceType.CONTENT_PROVIDER) : null;

			if (service != null && service.isActive()
					&& deviceItem.supportsPlaybackPosition()) {

				service.savePlaybackPosition(player.getStringValue(7), resTime);

			}
		}
	}

	/**
	 * Installs a new play list and the settings for it, then resets the list's pages, rebinds the
	 * adapter and scrolls to initialItem in a posted task that runs after the adapter change. A
	 * dataList that is not a UPnPAVObject array leaves the current items unchanged.
	 * onActivityCreated relies on this when it passes the existing itemList back in to rebind.
	 */
	public final void setLocalPlayer(Object dataList, int initialItem,
			boolean isLocalMode, boolean showSlideshow, boolean forcePosition) {

			new StringBuilder().append(TAG).append("--Trace");

		new StringBuilder("setLocalPlayer()==> list passed: ")
				.append(dataList);

		localMode = isLocalMode;
		secondaryList = showSlideshow;
		forceList = forcePosition;
		if (listView != null) {
			listView.resetChildren();
		}
		if (dataList instanceof UPnPAVObject[]) {

			items = new UPnPAVObject[((UPnPAVObject[]) dataList).length];
			System.arraycopy(dataList, 0, items, 0,
					((UPnPAVObject[]) dataList).length);

			// Arrays.asList gives a fixed-size list backed by the private copy, so items and
			// itemList always share the same elements.
			itemList = Arrays.asList(items);
		}

		currentIndex = initialItem;

		if (listView != null) {
			playerAdapter.notifyDataSetChanged();
			listView.post(new ScrollToPositionTask(this, initialItem));
		}

		if (contextualControl != null) {

			syncVolumeControl();
			contextualControl.updateItem(OverlayType.VOLUME, systemVolume, true);
			contextualControl.updateItem(
					OverlayType.PLAYLIST, initialItem, false);
			contextualControl.notifyItemState(OverlayType.SLIDESHOW,
					(slideshowDelay / 1000));
		}

		new StringBuilder("shuffle state: ").append(shuffleState);

		// A list installed during shuffle is reshuffled at once and played from the requested
		// index of the new order.
		if (shuffleState == ShuffleState.IN_SHUFFLE) {
			setShuffle(false);
			listView.firstVisiblePosition = -1;
			listView.scrollToPosition(initialItem, true);
		}
	}

	@Override
	public final int getPlayerId() {
		return R.drawable.mn_ic_cb_phone;
	}

	@Override
	public final String getSummary(OverlayType type, int position) {

		String summary = null;

		switch (type) {

		case TRACK:
			if (itemList != null) {

				UPnPAVObject item;
				// SHUFFLE_EXIT still reads the shuffled list, because the visible order stays
				// shuffled until the next navigation maps back.
				if (shuffleState == ShuffleState.IN_SHUFFLE
						|| shuffleState == ShuffleState.SHUFFLE_EXIT) {
					new StringBuilder(" in shuffle, shuffled list tile ")
							.append(shuffledList);
					item = (UPnPAVObject) shuffledList.get(position);
				} else {
					new StringBuilder("not in shuffle, original list tile ")
							.append(itemList);
					item = (UPnPAVObject) itemList.get(position);
				}

				if (item != null) {

					summary = item.getStringValue(0);
				} else {
					summary = null;
				}
			}
			break;

		case SLIDESHOW:
			// Positions past the end of itemList fall back to the number itself instead of a
			// title.
			if (position < itemList.size()) {
				summary = ((UPnPAVObject) itemList.get(position))
						.getStringValue(0);
			} else {
				summary = String.valueOf(position);
			}
			break;

		case VOLUME:
			summary = Integer.toString(position);
			break;
		case SUBTITLE:
			summary =  "SUBTITLE FILE " + position;
			break;

		default:
			summary = null;
			break;

		}
		return summary;
	}

	@Override
	public int getCount() {
		return (itemList != null) ? itemList.size() : 0;
	}

	/**
	 * The seek bar works in duration / 1000 steps; for example, 245000 gives a maximum of 245 and
	 * an end label formatted from 245.
	 */
	@Override
	public final void onDurationKnown(int duration) {
		startTime.setText(AppUtils.formatDuration(0L));
		endTime.setText(AppUtils.formatDuration(duration / 1000));
		seekBar.setMax(duration / 1000);
		seekBar.setProgress(0);
	}

	/**
	 * Handles in-progress picker changes. PLAYLIST and SLIDESHOW behave as in setValue, and VOLUME
	 * is applied live through setVolume.
	 */
	@Override
	public final void setOption(OverlayType type, Object tag, int selectedItem) {

		new StringBuilder("onitemselectionchanged: ").append(selectedItem)
				.append(" cp: ").append(currentIndex);

		switch (type) {

		case PLAYLIST:

			if ((currentIndex + 1) != selectedItem) {
				if (tag.toString().equals(getResources().getString(R.string.local_controls_tag))
						&& listView != null) {
					listView.scrollToPosition(selectedItem, true);
				}
			}

			break;

		case SLIDESHOW:
			slideshowDelay = (selectedItem + 1) * 1000;
			if (handler != null) {
				handler.removeMessages(EventType.IMAGE_PLAY_COMPLETED
						.ordinal());
				handler.sendEmptyMessageDelayed(
						EventType.IMAGE_PLAY_COMPLETED.ordinal(), slideshowDelay);
			}
			break;

		case VOLUME:

			setVolume(selectedItem);
			break;

		default:
			break;
		}

	}

	/**
	 * Runs on the thread the handler was created on. It always returns false, so the message is
	 * reported as not handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		EventType event = EventType.fromValue(msg.what);

		switch (event) {

		// A newly available renderer is subscribed first and then the list is reloaded from the
		// engine, so subscribeToRenderer's reorder is replaced by the fresh list.
		case ADM_DMR_CAPABILITY_ADDED:

			selectCurrentRenderer();

			rendererList = loadRendererList();
			rendererAdapter.notifyDataSetChanged();
			break;

		case AE_TV_SELECTION_CHANGE:

			selectCurrentRenderer();
			break;

		// Acts only when the lost device is the current renderer. With more than one renderer
		// still listed, the current one is unsubscribed, stopped and cleared. Otherwise the
		// selected TV is used if it still has a playback controller; if not, the current renderer
		// is cleared in the same way.
		case ADM_DMR_CAPABILITY_LOST:

			new StringBuilder(
					"on DLNA_DEVICE_LOST_RENDERER message recieved: ")
					.append(msg.obj);

			rendererList = loadRendererList();

			if (currentRenderer != null
					&& AppUtils.isSameDevice(currentRenderer, msg.obj)) {
				if (rendererList != null && rendererList.size() > 1) {

					RendererController currentRendererController = (RendererController) currentRenderer
							.getCapability(ServiceType.PLAYBACK_CONTROLLER);

					if (currentRendererController != null) {

						currentRendererController
								.postCommand(PlayerCommand.UNSUBSCRIBE);
						currentRendererController.stop();
					}
					this.currentRenderer = null;
				} else if ((getEngine() != null)) {
					final AppDevice selectedDevice = getEngine().selectedDevice;
					if (selectedDevice != null
							&& selectedDevice.hasCapability(ServiceType.PLAYBACK_CONTROLLER)) {

						subscribeToRenderer(selectedDevice);
					} else {
						RendererController currentRendererController = (RendererController) currentRenderer
								.getCapability(ServiceType.PLAYBACK_CONTROLLER);

						if (currentRendererController != null) {

							currentRendererController
									.postCommand(PlayerCommand.UNSUBSCRIBE);
							currentRendererController.stop();
						}
						this.currentRenderer = null;
					}
				}
			}

			rendererAdapter.notifyDataSetChanged();
			break;

		case PREVIEW_IMAGE_DOWNLOADED:

			// Rebinds the visible page in place when its preview image finishes downloading;
			// previews for off-screen indexes are ignored.
			int itemIndex = msg.arg1;

			if (itemIndex == listView.getFirstVisiblePosition()
					&& listView.getChildAt(0) != null) {
				playerAdapter.getView(itemIndex, listView.getChildAt(0),
						listView);
			}

			break;

		case SYSTEM_VOLUME_DOWN:
			setVolume(systemVolume - 1);
			break;
		case SYSTEM_VOLUME_UP:
			setVolume(systemVolume + 1);
			break;

		// The slideshow timer advances through the same path as a completed item.
		case IMAGE_PLAY_COMPLETED:
			onItemClicked((UPnPAVObject) null);
			break;

		case HIDE_CONTROLS:
			hideControlsIfIdle();
			break;

		case BM_BACKGROUND:

			if (listView != null && activity != null) {
				final View currentView = listView.getChildAt(0);
				if (currentView instanceof VideoPlayerView) {
					VideoPlayerView mediaPlayer = (VideoPlayerView) currentView;
					mediaPlayer.pause();
					if (contextualControl != null) {
						contextualControl.notifyItemState(OverlayType.PLAY,
								VisibilityState.ON.ordinal());
						contextualControl.notifyItemState(OverlayType.PAUSE,
								VisibilityState.OFF.ordinal());
					}
				}
			}
			break;

		case SEARCH_VOICE:
			if (listView != null && listView.getChildCount() > 0) {
				View view = listView.getChildAt(0);
				if (view instanceof AudioPlayerView) {
					((AudioPlayerView) view).pause();
				}
			}
			break;

		default:
			break;

		}
		return false;
	}

	/**
	 * REPEAT_ONE resets the progress display and replays the visible page. REPEAT_ALL steps
	 * forward and wraps from the last page to page 0; for example, with 5 items, index 4 jumps to
	 * 0.
	 */
	private void handleRepeatNext() {

		if (repeatState == RepeatMode.REPEAT_ONE) {
			resetProgress();
			playItem(getResources().getString(R.string.local_controls_tag),
					listView.getChildAt(0), listView.getFirstVisiblePosition());

		} else if (repeatState == RepeatMode.REPEAT_ALL) {

			if (listView.getFirstVisiblePosition() == itemList.size() - 1) {

				listView.firstVisiblePosition = -1;
				listView.scrollToPosition(0, false);
			} else {

				int currentIndex = listView.getFirstVisiblePosition();
				listView.smoothScrollToItem(currentIndex + 1);
			}
		}
	}

	/**
	 * Shows PLAY and, for non-image items, pauses the visible page and rewinds the start label and
	 * seek bar to 0. The item is looked up in itemList at the visible index, and an index past the
	 * end changes only the PLAY/PAUSE state.
	 */
	private void resetProgress() {

		contextualControl.notifyItemState(OverlayType.PLAY,
				VisibilityState.ON.ordinal());
		contextualControl.notifyItemState(OverlayType.PAUSE,
				VisibilityState.OFF.ordinal());

		BasePlayerView view = (BasePlayerView) listView.getChildAt(0);
		int currentPosition = listView.getFirstVisiblePosition();

		if (currentPosition < itemList.size()) {
			UPnPAVObject item = (UPnPAVObject) itemList.get(currentPosition);
			int mediaType = BasePlayerView.getMediaType(item
					.getIntegerValue(9));

			// images have no progress to reset
			if (mediaType != 0) {

				if (view != null) {
					view.pause();
				}
				startTime.setText(AppUtils
						.formatTime(0L));
				seekBar.setProgress(0);
			}

		} else {
				
				new StringBuilder("invalid position, pos: ")
						.append(currentPosition).append(" playlist size: ")
						.append(itemList.size());
		}

	}

	/**
	 * Picks the control set for currentMode: images 0, types 1 and 2. localMode or secondaryList
	 * selects the extended variant; with no mode yet, or an unknown one, it returns null.
	 */
	private OverlayType[] getControlsForMode() {
		if (currentMode != -1) {
			switch (currentMode) {
			case 0:
				return (localMode || secondaryList) ? slideshowControls
						: imageControls;
			case 1:
				return (localMode || secondaryList) ? fullControls
						: defaultControls;
			case 2:
				return (localMode || secondaryList) ? playlistControls
						: mediaControls;
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * Sets the volume control's minimum and passes the music stream's maximum, or -1 when no
	 * AudioManager is available.
	 */
	private void syncVolumeControl() {
		if (contextualControl != null) {
			contextualControl.setMinValue(OverlayType.VOLUME);

			final AudioManager audioManager = (AudioManager) DeviceUtils
					.getContext().getSystemService(
							Context.AUDIO_SERVICE);

			contextualControl.setItemValue(OverlayType.VOLUME,
					audioManager != null ? audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : -1);
		}
	}

	/**
	 * Auto-hides the control bar and slides the renderer list when nothing else is happening. It
	 * stops early when the renderer list is showing with entries, a hide is pending, the activity
	 * is in portrait, the right container is animating, or the view is gone.
	 */
	private void hideControlsIfIdle() {

			new StringBuilder().append(TAG).append("--Trace");
		if(playerLayout == null) {
		
			new StringBuilder().append(TAG).append("--Trace");
			return;
		}
		
		boolean notify = ( (playerLayout.listState != PanelState.HIDDEN && playerLayout.rendererList.getAdapter().getCount() != 0) || playerLayout.pendingHide);
				
		if( notify || activity.portrait || activity.rightContainer.isAnimating()) {
			
			new StringBuilder().append(TAG).append("--Trace");
			return;
		}

		if(getView() == null) {

				new StringBuilder().append(TAG).append("--Trace");
			return;
		}
		
		ContextualControlLayout contextLayout = (ContextualControlLayout) getView()
				.findViewById(R.id.local_controls);
		contextLayout.hide();
		boolean canPush;
		
		 // Expanded layout: the renderer list slides up by the gap between the container's and the
		 // list's measured heights over 500 ms; for example, 400 and 150 give 250 px. The push
		 // view is hidden and the right container is told pushing is possible.
		 if(playerLayout.layoutState == PanelState.EXPANDED) {
			
			playerLayout.dockButton.setVisibility(View.GONE);
			if(playerLayout.layoutState == PanelState.EXPANDED) {
				int contentHeight = playerLayout.rendererListView.getMeasuredHeight() - playerLayout.rendererList.getMeasuredHeight();
				TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -contentHeight);
				animate.setDuration(500);
				animate.setFillEnabled(true);
				animate.setAnimationListener(playerLayout.animationEndListener);
				playerLayout.rendererListView.startAnimation(animate);
			}
			playerLayout.dockButton.setVisibility(View.GONE);
			canPush = true;
			
		}else {
			
			// Collapsed layout: the renderer list slides back down if it was hidden, listeners
			// hear onCollapsed, and the dock button returns except on phones in landscape.
			if(playerLayout.listState == PanelState.HIDDEN) {
				int contentHeight = playerLayout.rendererListView.getMeasuredHeight() - playerLayout.rendererList.getMeasuredHeight();
				 TranslateAnimation animate = new TranslateAnimation(0, 0, 0, contentHeight);
					animate.setDuration(500);
					animate.setFillEnabled(true);
					animate.setAnimationListener(playerLayout.animationEndListener);
					playerLayout.rendererListView.startAnimation (animate);
			}
			
			if(playerLayout.eventListener != null) {
				playerLayout.eventListener.onCollapsed();
			}
			if (!DeviceUtils.isPhone() || !playerLayout.isLandscape() ) {
				playerLayout.dockButton.setVisibility(View.VISIBLE);
			}
			canPush = false;
		}
		if(canPush) {
			pushView.setVisibility(View.GONE);

				new StringBuilder().append(TAG).append("--Trace");

		} else {

			pushView.setVisibility(View.VISIBLE);

				new StringBuilder().append(TAG).append("--Trace");
		}
		
		activity.animateRightContainer(canPush);
	
	}

	/**
	 * Cancels a pending auto-hide of the controls.
	 */
	@Override
	public final void stop() {

			new StringBuilder().append(TAG).append("--Trace");

		if (handler != null) {
			handler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
		} else {

				new StringBuilder().append(TAG).append("--Trace");
		}
	}

	/**
	 * Release restarts the 4-second auto-hide timer, the same as a collapse.
	 */
	@Override
	public final void release() {

		onCollapsed();
	}

	/**
	 * Expanding cancels the auto-hide so the controls stay visible while the panel is open.
	 */
	@Override
	public final void onExpanded() {
		new StringBuilder().append(TAG).append("--Trace");
				
		if (handler != null) {
			handler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
		} else {

				new StringBuilder().append(TAG).append("--Trace");
		}
	}

	/**
	 * Removing first and then posting keeps a single HIDE_CONTROLS message queued, 4 seconds from
	 * the latest collapse.
	 */
	@Override
	public final void onCollapsed() {
		
		new StringBuilder().append(TAG).append("--Trace");
		
		if (handler != null) {
			handler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
			handler.sendEmptyMessageDelayed(EventType.HIDE_CONTROLS.ordinal(),
					4000L);

				new StringBuilder().append(TAG).append("--Trace");
		} else {

			new StringBuilder().append(TAG).append("--Trace");
		}
	}

	/**
	 * Tries to hide the controls right away, but only while the fragment's view exists.
	 */
	@Override
	public final void refresh() {

		new StringBuilder().append(TAG).append("--Trace");
		
			if(getView() != null) {
			hideControlsIfIdle();
			}
		
	}
	
	/**
	 * Wires the views after onCreateView and the activity are available; loadRendererList needs
	 * the activity set in onAttach. setRetainInstance keeps this instance, with its list, index
	 * and modes, across configuration changes. The method ends by re-installing itemList so the
	 * new views show the retained content.
	 */
	@Override
	public void onActivityCreated(Bundle activityCreated) {
		super.onActivityCreated(activityCreated);

		rendererList = loadRendererList();

		setRetainInstance(true);

		listView = (SnappingHorizontalListView) playerLayout
				.findViewById(R.id.local_scroll_view);
		dockButton = (Button) playerLayout.findViewById(R.id.local_dock_button);
		listView.setOnPageChangeListener(this);
		listView.setOnUserEventListener(this);

		handler = new Handler(this);
		// The handler stays registered until onDetach unregisters the same event array.
		EventBus.register(handler, rendererEvents);

		// The local progressLayout is the outer progress container, while the field gets the inner
		// progress bar; the back button comes from the outer one.
		final LinearLayout progressLayout = (LinearLayout) playerLayout
				.findViewById(R.id.progress_bar_layout);


		dockButton.setSelected(docked);

		// Shuffle and repeat start OFF each time the views are rebuilt.
		shuffleState = ShuffleState.SHUFFLE_TURNED_OFF;
		repeatState = RepeatMode.REPEAT_OFF;

		dockButton.setOnClickListener(new PlayerControlClickListener(this));

		this.progressLayout = (LinearLayout) progressLayout
				.findViewById(R.id.progress_bar);
		seekBar = (SeekBar) this.progressLayout
				.findViewById(R.id.seekbar_progrees);
		// Tagging the seek bar lets onProgressChanged accept only events from this player's own
		// bar.
		seekBar.setTag(getResources().getString(R.string.local_controls_tag));
		seekBar.setOnSeekBarChangeListener(this);
		startTime = (TextView) this.progressLayout
				.findViewById(R.id.start_time);
		endTime = (TextView) this.progressLayout.findViewById(R.id.end_time);

		selectCurrentRenderer();

		playerLayout.setContentPlayingSeekBar(progressLayout);

		pushView = (TextView) getView().findViewById(R.id.push_view);
		pushView.setOnClickListener(new ShowControlsClickListener(this));

		final AudioManager audioManager = (AudioManager) DeviceUtils
				.getContext().getSystemService(
						Context.AUDIO_SERVICE);
		
		systemVolume = audioManager != null ? audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;

		backButton = (ImageButton) progressLayout
				.findViewById(R.id.back_button);

		if (docked) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
		}

		backButton.setOnClickListener(new TopBarLayoutClickListener(this));

		applyLayoutMargins(AppUtils
				.isLandscape(getResources().getConfiguration()));

		final ListView rendererListView = (ListView) playerLayout
				.findViewById(R.id.renderer_list);
		rendererListView.setAdapter(rendererAdapter);
		rendererAdapter.getCount();
		rendererAdapter.refreshItems();

		listView.setAdapter(playerAdapter);

		new StringBuilder("passing list from lpf: ")
				.append(itemList);
		setLocalPlayer(itemList, currentIndex, localMode, secondaryList, false);

	}

	/**
	 * The host must be the launcher activity; the cast below depends on that check.
	 */
	@Override
	public void onAttach(Activity theActivity) {
		Checks.check(TAG, (theActivity instanceof JeevesLauncherActivity));

		super.onAttach(theActivity);

		activity = (JeevesLauncherActivity) theActivity;

	}

	/**
	 * Re-applies margins for the new orientation and lets the visible page lay itself out for the
	 * current docked state.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {

		super.onConfigurationChanged(config);

		boolean state = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? true
				: false;

		applyLayoutMargins(state);
		if (listView != null) {
		BasePlayerView v = (BasePlayerView) listView.getChildAt(0);
		if (v != null) {
			v.refreshLayout(docked);
		}
		}
	}

	/**
	 * Inflates the player layout and prepares the control bar before onActivityCreated runs. The
	 * launcher id differs between phone and tablet. Saved bar data is applied once and then
	 * cleared, and the slideshow item state is set to 3.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		playerLayout = (LocalPlayerLayout) inflater.inflate(
				R.layout.local_player_view, container, false);

		contextualControl = (ContextualControl) playerLayout
				.findViewById(R.id.local_cc);

		controlsLayout = (ContextualControlLayout) playerLayout.findViewById(R.id.local_controls);
		if(DeviceUtils.isPhone()) {
			contextualControl.setLauncherId(R.id.jeeves_layout);
		}
		else {
			contextualControl.setLauncherId(R.id.right_container);
		}


		contextualControl.applyData(savedControlData, this, getControlsForMode());

		savedControlData = null;

		if (shuffleState == ShuffleState.IN_SHUFFLE) {
			setShuffle(false);
		}

		playerLayout.setOnLocalPlayerEventListener(this);
		
		contextualControl.setItemState(OverlayType.SLIDESHOW, 3);
		
		return playerLayout;

	}

	/**
	 * Pauses the visible page, cancels auto-hide, unregisters from the EventBus and drops the
	 * activity. It uses listView and handler without checks, so onActivityCreated must have run.
	 */
	@Override
	public void onDetach() {

		super.onDetach();

		View view = listView.getChildAt(0);

		if (view != null) {

			((BasePlayerView) view).pause();
			if (contextualControl != null) {
				contextualControl.notifyItemState(OverlayType.PLAY,
						VisibilityState.ON.ordinal());
				contextualControl.notifyItemState(OverlayType.PAUSE,
						VisibilityState.OFF.ordinal());
			}

		}
		
		handler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
		EventBus.unregister(handler, rendererEvents);
			
			this.activity = null;
	}
	
	/**
	 * Records for analytics whether the visible audio page is playing when the fragment pauses;
	 * other page types leave the flag as it was.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (listView != null) {

			final View currentView = listView.getChildAt(0);

			if (currentView instanceof AudioPlayerView) {
				AudioPlayerView audioView = (AudioPlayerView) currentView;
				Analytics.setPlaying(audioView.mediaPlayer != null ? audioView.mediaPlayer.isPlaying() : false);
			}

		}

	}

	/**
	 * Acts only on user drags of this fragment's seek bar while attached; the visible page seeks
	 * in the same duration / 1000 units that onDurationKnown set as the maximum.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (activity != null && fromUser
				&& seekBar.getTag().equals(getResources().getString(R.string.local_controls_tag))) {
			this.seekBar.setProgress(progress);
			startTime.setText(AppUtils.formatDuration(progress));

			BasePlayerView playerView = (BasePlayerView) listView
					.getChildAt(0);
			if (playerView != null) {

				playerView.seekTo(progress);
			}

		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.setPlaying(false);
	}

	/**
	 * Keeps the bar data in a field instead of the Bundle; with the instance retained,
	 * onCreateView finds it there.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		savedControlData = contextualControl.getData();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Shows the dock, expands the right container and gives a visible video page focus; panelState
	 * is set first so pages started later also get focus.
	 */
	@Override
	public final void play() {
		if (playerLayout != null && activity != null) {
			panelState = PanelState.EXPANDED;
			playerLayout.showDock();
			activity.expandRightContainer();
			((ContextualControlLayout) getView().findViewById(R.id.local_controls)).setCCUnhide(false);
			dockButton.setVisibility(View.VISIBLE);
			if(listView != null) {
				View currentView = listView.getChildAt(0);
				if(currentView instanceof VideoPlayerView) {
						((VideoPlayerView)currentView).setViewInFocus(true);

				}
			}
		}
	}

	/**
	 * Marks the panel HIDDEN, hides the dock, removes overlay fragments and takes focus from a
	 * visible video page.
	 */
	@Override
	public final void pause() {
		panelState = PanelState.HIDDEN;
		if (playerLayout != null) {
			playerLayout.hideDock();
		}
		if (activity != null) {
			activity.removeOverlayFragments();
		}
		if (listView != null) {
			View currentView = listView.getChildAt(0);
			if (currentView instanceof VideoPlayerView) {
				((VideoPlayerView) currentView).setViewInFocus(false);

			}
		}
	}


	@Override
	public final int getSelection() {

		return 1;
	}

	@Override
	public final boolean isReady() {

		return false;
	}

	@Override
	public final boolean isPlaying() {

		return playerLayout != null && playerLayout.isExpanded();
	}

	@Override
	public final Bitmap getIcon(OverlayType overlayType, int selection) {

		return null;
	}

	/**
	 * Formats the "n of total" text with a 1-based position, for example position 0 of 8 items as
	 * 1 and 8.
	 */
	@Override
	public final String getDetail(OverlayType overlay, int position) {
		
		return String.format(
				getResources().getString(
						R.string.player_image_progress_number),
						position + 1, itemList.size());
		
	}

	/**
	 * The progress update is queued with runOnUiThread so it touches views on the main thread
	 * whatever thread reports the removal, and it is skipped once detached.
	 */
	@Override
	public final void onIndexRemoved(int index) {
		Activity activity = getActivity();
		if(activity !=  null) {
			activity.runOnUiThread(new UpdateProgressTask(this, index));
		
		}
	}

	/**
	 * Builds the top-bar text from the title of the visible itemList entry, with an empty title
	 * past the end; it returns null before the list exists.
	 */
	@Override
	public final String getPlayerName() {
		String topBarText = null;
		
		if(listView != null) {
			int value = listView.getFirstVisiblePosition();
			
			String nowPlayingTitle = (itemList != null && value < itemList.size()) ? ((UPnPAVObject)itemList.get(value)).getStringValue(0) : "";
			
			topBarText = String.format((DeviceUtils.isPhone() ? getResources().getString(R.string.player_now_playing_phone) : getResources().getString(R.string.player_now_playing_tablet)), nowPlayingTitle);
		}
		
		
		return topBarText;
	}

	@Override
	public final String getHint(OverlayType type, int position) {

		String value;

		switch (type) {

		case SLIDESHOW:
			value = String.valueOf(position);
			break;

		case TRACK:
			value = String.valueOf(position);
			break;

		case SUBTITLE:
			value = String.valueOf(position);
			break;

		default:
			value = null;
			break;
		}

		return value;
	}

	/**
	 * A renderer picked from the list is saved in preferences by its DMR UDN and then started; a
	 * null entry is ignored.
	 */
	@Override
	public final void onPositionChanged(int position) {
	
		AppDevice renderer = (AppDevice) rendererAdapter.getItem(position);
		if (renderer != null) {

			Preferences.putString(SettingKey.STRING_CURRENT_RENDERER_ID,
					renderer.getDmrUdn());
			new StringBuilder("newly selected renderer: ")
					.append(renderer.getFriendlyName());

			startRenderer(renderer);
		}
	}

	/**
	 * Asks the engine for every device with a playback controller; it returns null before the
	 * activity is attached or when there is no engine.
	 */
	private List loadRendererList() {
		
		List renderer = null;
		AppEngine engine = getEngine();

		if (activity != null && engine != null) {
			renderer = engine.activityManager
			.getDevicesWithCapability(ServiceType.PLAYBACK_CONTROLLER);

			new StringBuilder("Renderer list: ").append(renderer);
		}

		return renderer;

	}
}
