/*
 * Displays the contents of one media folder or playlist and lets the user play items, select them,
 * gather them into playlists and rename, edit or delete those playlists. A BrowseItem arrives
 * through handleFrameworkEvent and is stored in currentMenu. applyMenu then chooses between the
 * empty-folder views, the list and the image or video grids, and between the normal action bar and
 * the playlist bar. browseMode (NA, PLAY_ALL, SELECT, PLAYLIST, PLAYLIST_EDIT) decides what an
 * item tap does: in NA it plays the item, in SELECT it toggles it in the ControlPointManager
 * selection, and in PLAYLIST_EDIT it marks it in the PlaylistManager's removedKeys. Views must be
 * bound in onCreateView before onActivityCreated, which obtains both managers from the AppEngine.
 * EventBus events arrive through the handler registered in onAttach and unregistered in onDetach.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.RendererController;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.base.DockingStatus;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.widgets.IndexListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

import com.ixdario.philipstvapp.utils.Checks;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

/**
 * This fragment handles whole "browse your content" logic.
 */
public class ContentBrowserFragment extends BaseMainFragment implements Handler.Callback, View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IndexListener, ItemCallback,
		PlaylistDialogCallbacks {

	/**
	 * Passed to Checks.check in onAttach along with the activity type test.
	 */
	private static final String TAG = ContentBrowserFragment.class.getSimpleName();

	/**
	 * Set in onAttach and reset to null in onDetach; some methods null-check it, but the click,
	 * show and playback paths dereference it directly and so need an attached fragment.
	 */
	public JeevesLauncherActivity launcherActivity;

	/**
	 * {@link Handler} instance for listening to local events or events sent
	 * from service.
	 */
	private final Handler handler = new Handler(this);

	// UI fields.
	public RelativeLayout topBarLayout;
	/**
	 * These four bars share the list action area. updateActionBar, updatePlaylistBar and the
	 * onClick cases switch between them as browseMode changes.
	 */
	private LinearLayout selectModeBar;
	private LinearLayout selectedBar;
	private LinearLayout playlistBar;
	private LinearLayout playlistEditBar;

	/**
	 * Public view fields are bound in onCreateView and stay null until it has run.
	 */
	public LinearLayout listActionLayout;
	public RelativeLayout listActionBar;
	public TextView contentAlert;
	public ImageView noContentIcon;
	public RelativeLayout browseFolderLayout;
	public GridView videoGrid;
	public GridView imageGrid;
	public ListView contentList;

	/**
	 * The same array is passed to both register and unregister, so the handler is removed for
	 * exactly the types it was added for. CLEAR_PLAYLIST_NOTIFICATION is not listed; onClick sends
	 * it straight to the handler instead.
	 */
	private static final EventType[] notificationTypes = new EventType[] {
		EventType.THUMBNAIL_IMAGE_DOWNLOADED, EventType.CURRENT_SELECTED_SERVER_LOST, EventType.LOCAL_CONTENT_CHANGED,
		EventType.ADM_DMS_CAPABILITY_ADDED, EventType.RESEARCH_DLNA_SERVER };

	/**
	 * All three adapters are created in onCreateView with this fragment. Nearly every state change
	 * ends in notifyDataSetChanged on one or more of them so that cells redraw for the new mode or
	 * selection.
	 */
	public ItemEnvironment contentAdapter;
	BrowserEnvironment imageAdapter;
	BrowserEnvironment videoAdapter;

	/**
	 * Both are assigned in onActivityCreated only when getEngine() is non-null. playlistManager is
	 * the selectionManager's mediaSession, so the two share one owner.
	 */
	public PlaylistManager playlistManager;
	ControlPointManager selectionManager;

	/**
	 * Looked up from the renderer device whose UDN selectionManager holds, when either list action
	 * button is pressed. It stays null if no UDN is stored or no such device is found.
	 */
	private RendererController playbackController;
	/**
	 * A single dialog instance is reused for adding, renaming, deleting and creating. It is
	 * reconfigured with configure() and its callback is set to this fragment before each show().
	 */
	private final PlaylistInteractionsDialogFragment playlistDialog = new PlaylistInteractionsDialogFragment();
	/**
	 * True while any list or grid is moving. handleMessage skips thumbnail refreshes during a
	 * scroll, and isSearchable reports this value.
	 */
	boolean scrolling = false;
	private int scrollPosition = 0;
	/**
	 * The folder or playlist on screen. Its items at indexes below getChildCount() are the entries
	 * the list adapters skip, so taps are offset by that count in onItemClick.
	 */
	public BrowseItem currentMenu;
	/**
	 * Updated by the player through onItemSelected(UPnPAVObject) after this fragment registers
	 * itself as the player's mediaItemListener.
	 */
	UPnPAVObject currentObject = null;
	/**
	 * playlistName names the playlist that rename, delete, save and remove act on.
	 * playlistSelected changes whether item playback passes the playlist flag and whether a
	 * server-lost event blanks the screen.
	 */
	public String playlistName;
	public boolean playlistSelected;

	/**
	 * Both are built in onActivityCreated from string resources. Posting one with
	 * APP_NOTIFICATION_DATA_UPDATE shows that notice, and posting it with
	 * APP_NOTIFICATION_DATA_REMOVE withdraws it. Both are null before onActivityCreated runs.
	 */
	private BaseEventSource playlistLimitMessage;
	private BaseEventSource maxPlaylistsMessage;

	/**
	 * playlistItemCount mirrors how many objects toggleSelectItem has added, capped at 300.
	 * playlistSizeExceeded is set when an add is refused at that cap. Both are reset whenever the
	 * selection is cleared by a button.
	 */
	private boolean playlistSizeExceeded = false;
	public BrowserMode browseMode = BrowserMode.NA;
	private int playlistItemCount = 0;

	/**
	 * Greys out the three remove-bar labels and shows "0" with the singular item label. It runs
	 * when edit mode starts and when the last marked item is unmarked.
	 */
	private void resetRemoveBar() {
		TextView removeText = (TextView) this.playlistEditBar.findViewById(R.id.remove_text);
		TextView removeItemNumber = (TextView) this.playlistEditBar.findViewById(R.id.remove_item_number);
		TextView removeItemsText = (TextView) this.playlistEditBar.findViewById(R.id.remove_items_text);

		removeText.setTextColor(Color.GRAY);
		removeItemNumber.setTextColor(Color.GRAY);
		removeItemsText.setTextColor(Color.GRAY);
		removeItemNumber.setText("0");
		removeItemsText.setText(this.getResources().getString(R.string.cop_item));
	}

	/**
	 * Plays selected object in LocalPlayerFragment.
	 */
	private void playSelection() {
		// Converts the current selection to an array and opens it in the local DLNA player
		// starting at index 0. If toArray throws ClassCastException, objs stays null and null is
		// what the player receives.
		final Collection collection = this.selectionManager.getAvObjects();
		UPnPAVObject[] objs = null;
		try {
			// Given an array of exactly the collection's size, toArray fills and returns that same
			// typed array, so the cast holds when every element is a UPnPAVObject.
			objs = (UPnPAVObject[]) collection.toArray(new UPnPAVObject[collection.size()]);
		} catch (ClassCastException e) {
			// Ignore
		}

		LocalPlayerFragment player = (LocalPlayerFragment) this.launcherActivity.getOrCreatePlayerFragment(
				com.ixdario.philipstvapp.ChannelSource.LOCAL_DLNA, false);
		player.setLocalPlayer(objs, 0, true, false, false);
		// Registering as mediaItemListener lets the player report the current item back through
		// onItemSelected(UPnPAVObject).
		player.mediaItemListener = this;
		this.contentAdapter.notifyDataSetChanged();
	}

	/**
	 * Updates number of selected items on the list action bar.
	 */
	private void updateSelectedCount() {
		// A count above zero swaps the select-mode bar for the selected bar and writes the count.
		// The label is singular for exactly 1 and plural for 2 or more; at 0 the select-mode bar
		// returns. Passing 0 to setVisibility is View.VISIBLE.
		final int count = this.selectionManager.avObjectCount();
		if (count > 0) {
			((View) this.selectModeBar).setVisibility(View.GONE);
			((View) this.selectedBar).setVisibility(0);
			((TextView) this.getView().findViewById(R.id.selected_items_number)).setText(String.valueOf(count));
			TextView selectedItemText = (TextView) this.getView().findViewById(R.id.selected_items_text);
			if (count == 1) {
				selectedItemText.setText(this.getResources().getString(R.string.cop_item));
			} else if (count > 1) {
				selectedItemText.setText(this.getResources().getString(R.string.cop_items));
			}
		} else {
			((View) this.selectModeBar).setVisibility(0);
			((View) this.selectedBar).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the playlist warning.
	 */
	private void showPlaylistLimitNotice() {
		// The same notice is withdrawn by the APP_NOTIFICATION_DATA_REMOVE posts in onClick,
		// handleMessage and onDetach.
		EventBus.post(EventType.APP_NOTIFICATION_DATA_UPDATE, this.playlistLimitMessage);
	}

	/**
	 * Updates activity's title.
	 */
	private void updateActivityTitle() {
		// Uses the friendly name of the first device in the activity manager's list. Nothing
		// changes if the engine or activity is missing, the list is empty, the first entry is null
		// or the top bar is null.
		if (this.launcherActivity != null && this.getEngine() != null) {
			final List<AppDevice> devices = this.getEngine().activityManager.getDevices();
			if (!devices.isEmpty()) {
				final AppDevice dev = devices.get(0);
				if ((dev != null) && (this.launcherActivity.topBar != null)) {
					this.launcherActivity.topBar.setTitle(dev.getFriendlyName());
				}
			}
		}
	}

	/**
	 * Applies header information on the fly.
	 */
	private void bindAlbumHeader(final View parent, final BrowseItem currentFolder) {
		// Fills the album-style header. The title comes from the folder path, and the subtitle
		// from string value 18 of the folder's tag, but only when that tag is a UPnPAVObject. The
		// track count and total duration come from the folder's items. Every non-null item is cast
		// to UPnPAVObject.
		ImageView albumIcon = (ImageView) parent.findViewById(R.id.content_browser_album_icon);
		TextView headerText = (TextView) parent.findViewById(R.id.content_browser_music_title);
		TextView headerSubText = (TextView) parent.findViewById(R.id.content_browser_music_author);
		TextView headerSubSubText = (TextView) parent.findViewById(R.id.content_browser_total_track_duration);
		TextView trackCountText = (TextView) parent.findViewById(R.id.content_browser_number_of_tracks);

		albumIcon.setImageResource(R.drawable.pl_music_layer);
		albumIcon.setVisibility(View.VISIBLE);

		if (currentFolder.getPath() != null) {
			headerText.setText(currentFolder.getPath());
			headerText.setVisibility(View.VISIBLE);
		} else {
			headerText.setVisibility(View.GONE);
		}

		final Object folder = currentFolder.getTag();
		String headerData = folder instanceof UPnPAVObject ? ((UPnPAVObject) folder).getStringValue(18) : null;
		if (headerData != null) {
			headerSubText.setText(headerData);
			headerSubText.setVisibility(0);
		} else {
			headerSubText.setVisibility(View.GONE);
		}
		// A size above 1 uses the plural format and anything else the singular. For example, 5
		// items give mo_tracks with 5, while 1 or 0 items give mo_track with that number.
		final int templateId = currentFolder.getSize();
		if (templateId > 1) {
			trackCountText.setText(String.format(
					this.getResources().getString(R.string.mo_tracks), templateId));
		} else {
			trackCountText.setText(String.format(
					this.getResources().getString(R.string.mo_track), templateId));
		}

		// Sums resource value 45 of each non-null item, defaulting to 0 for an item without it.
		// The total is then passed to formatDuration.
		int totalDuration = 0;
		for (int i = 0; i < currentFolder.getSize(); i++) {
			if (currentFolder.getItem(i) != null) {
				totalDuration += ((UPnPAVObject) currentFolder.getItem(i))
						.getResourceValueLong(45, 0);
			}
		}

		headerData = com.ixdario.philipstvapp.utils.AppUtils.formatDuration(totalDuration);
		// The duration line is made visible only when formatting yields text; otherwise its
		// visibility is left as it was.
		if ((headerData != null) && (headerData.length() > 0)) {
			headerSubSubText.setText(", " + headerData);
			headerSubSubText.setVisibility(0);
		}
	}

	/**
	 * Applies menu on the fly.
	 * 
	 * @param menu
	 *            {@link BrowseItem} to apply
	 */
	void applyMenu(final BrowseItem menu) {
		// The literal path "Main Menu" posts RESEARCH_DLNA_SERVER with false and takes the title
		// from the first device. Any other path becomes the title directly. The checks below read
		// currentMenu rather than the argument, so callers pass currentMenu.
		if (menu != null) {
			if (menu.getPath() != null && menu.getPath().equals("Main Menu")) {
				EventBus.post(EventType.RESEARCH_DLNA_SERVER, false);
				this.updateActivityTitle();
			} else {
				this.launcherActivity.setTopBarTitle(menu.getPath());
			}
		}

		new StringBuilder("action mode: ").append(this.browseMode);
		// The folder is treated as empty when it reports isEmpty() and every entry is a child.
		// Size 0 shows the no-content icon and alert. A size above 0 that is made up only of
		// children, for example 4 entries with childCount 4, shows browseFolderLayout instead.
		// Both cases hide the lists, grids and bars.
		if (this.currentMenu != null && this.currentMenu.isEmpty()
				&& this.currentMenu.getSize() - this.currentMenu.getChildCount() == 0) {
			if (this.currentMenu.getSize() == 0) {
				this.noContentIcon.setVisibility(View.VISIBLE);
				this.browseFolderLayout.setVisibility(View.GONE);
				this.contentAlert.setVisibility(View.VISIBLE);
				this.contentAlert.setText(this.getString(R.string.cop_no_content));
			} else {
				this.noContentIcon.setVisibility(View.GONE);
				this.browseFolderLayout.setVisibility(View.VISIBLE);
				this.contentAlert.setVisibility(View.GONE);
			}
			this.topBarLayout.setVisibility(View.GONE);
			this.listActionBar.setVisibility(View.GONE);
			this.contentList.setVisibility(View.GONE);
			this.imageGrid.setVisibility(View.GONE);
			this.videoGrid.setVisibility(View.GONE);
			if (this.browseMode == BrowserMode.PLAYLIST) {
				this.updatePlaylistBar();
			}
			this.contentAdapter.notifyDataSetChanged();
		} else if (this.currentMenu != null) {
			this.noContentIcon.setVisibility(View.GONE);
			this.contentAlert.setVisibility(View.GONE);
			this.browseFolderLayout.setVisibility(View.GONE);
			new StringBuilder("type: ").append(menu.getType());
			if (menu.getType() != null) {
				switch (menu.getType()) {
				case AUDIO:
				case MIXED:
				case FOLDER:
					this.bindHeader(menu);
					// In PLAYLIST mode the playlist bar replaces the normal action bar. In any
					// other mode playlistSelected is cleared, so later taps play the item as a
					// plain folder entry.
					if (this.browseMode == BrowserMode.PLAYLIST) {
						this.updatePlaylistBar();
					} else {
						this.playlistSelected = false;
						this.updateActionBar(this.currentMenu);
					}
					this.showListView();
					break;
				case IMAGE:
					this.getView().findViewById(R.id.content_browser_top_bar).setVisibility(View.GONE);
					if (this.browseMode == BrowserMode.PLAYLIST) {
						this.updatePlaylistBar();
					} else {
						this.playlistSelected = false;
						this.updateActionBar(this.currentMenu);
					}
					this.showImageGrid();
					break;
				case VIDEO:
					this.getView().findViewById(R.id.content_browser_top_bar).setVisibility(View.GONE);
					if (this.browseMode == BrowserMode.PLAYLIST) {
						this.updatePlaylistBar();
					} else {
						this.playlistSelected = false;
						this.updateActionBar(this.currentMenu);
					}
					this.showVideoGrid();
					break;
				default:
					this.imageGrid.setVisibility(View.GONE);
					this.videoGrid.setVisibility(View.GONE);
					if (this.browseMode == BrowserMode.PLAYLIST) {
						this.updatePlaylistBar();
					} else {
						this.playlistSelected = false;
						this.updateActionBar(this.currentMenu);
					}
					this.contentList.setVisibility(View.VISIBLE);
					this.contentAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Marks or unmarks an object of the current playlist for removal.
	 * 
	 * @param pos
	 *            Position of the object
	 * @return True if marked, False if unmarked
	 */
	private boolean togglePlaylistItem(final int pos) {
		// Uses the object's string value 7 as the key in removedKeys. A key that is absent is
		// added and the method returns true; a key that is present is removed and it returns
		// false. A second tap on the same row therefore undoes the mark.
		final UPnPAVObject aobj = (UPnPAVObject) this.currentMenu.getItem(pos);

		final PlaylistManager pl = this.playlistManager;
		final String key = aobj.getStringValue(7);

		final boolean added = !pl.removedKeys.containsKey(key);
		if (!added) {
			pl.removedKeys.remove(key);
		} else {
			pl.removedKeys.put(key, aobj);
		}

		final TextView removeText = (TextView) this.playlistEditBar.findViewById(R.id.remove_text);
		final TextView removeItemNumber = (TextView) this.playlistEditBar.findViewById(R.id.remove_item_number);
		final TextView removeItemsText = (TextView) this.playlistEditBar.findViewById(R.id.remove_items_text);
		// With no marks left only the bar is reset. Otherwise the bar turns black and shows the
		// count, singular for 1 and plural from 2, and the list is refreshed.
		if (this.playlistManager.removedKeys == null || this.playlistManager.removedKeys.size() <= 0) {
			this.resetRemoveBar();
		} else {
			removeText.setTextColor(Color.BLACK);
			removeItemsText.setTextColor(Color.BLACK);
			removeItemNumber.setTextColor(Color.BLACK);
			removeItemNumber.setText(Integer.toString(this.playlistManager.removedKeys != null ? this.playlistManager.removedKeys
					.size() : 0));
			if ((this.playlistManager.removedKeys != null ? this.playlistManager.removedKeys.size() : 0) > 1) {
				removeItemsText.setText(this.getResources().getString(R.string.cop_items));
			} else {
				removeItemsText.setText(this.getResources().getString(R.string.cop_item));
			}
			this.contentAdapter.notifyDataSetChanged();
		}
		return added;
	}

	/**
	 * Does nothing before the view exists. A null menu, or one with child entries, hides both the
	 * action bar and the action layout. Otherwise the playlist bars are hidden and SELECT mode
	 * shows either the selected bar (when anything is selected) or the select-mode bar. Every
	 * other mode shows the action layout.
	 */
	void updateActionBar(final BrowseItem menu) {
		if (this.getView() != null) {
			final View mListActionBar = (View) this.getView().findViewById(R.id.list_action_bar);
			final View mSelectActionLayout = (View) this.getView().findViewById(R.id.list_action_layout);
			final View mSelectActionBar = (View) this.getView().findViewById(R.id.la_select_mode);
			final View mSelectActionBar2 = (View) this.getView().findViewById(R.id.la_selected_bar);
			if ((menu == null) || (menu.getChildCount() != 0)) {
				mListActionBar.setVisibility(View.GONE);
				mSelectActionLayout.setVisibility(View.GONE);
				return;
			}
			mListActionBar.setVisibility(0);
			this.playlistBar.setVisibility(View.GONE);
			this.playlistEditBar.setVisibility(View.GONE);
			if (this.browseMode == BrowserMode.SELECT) {
				if (this.selectionManager.avObjectCount() > 0) {
					mSelectActionBar2.setVisibility(0);
					mSelectActionBar.setVisibility(View.GONE);
					mSelectActionLayout.setVisibility(View.GONE);
					return;
				}
				mSelectActionBar2.setVisibility(View.GONE);
				mSelectActionLayout.setVisibility(View.GONE);
				mSelectActionBar.setVisibility(0);
				return;
			}
			mSelectActionLayout.setVisibility(0);
			mSelectActionBar2.setVisibility(View.GONE);
			mSelectActionBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds or removes an object to or from selection list.
	 * 
	 * @param pos
	 *            Position of the object
	 * @return True if added, False otherwise
	 */
	private boolean toggleSelectItem(final int pos) {
		// Toggles the object keyed by string value 7 in the selection and keeps playlistItemCount
		// in step. An add is refused once the count would pass 300. Returns true only when the
		// object was added, so callers can set the cell's select box from the result.
		final UPnPAVObject aobj = (UPnPAVObject) this.currentMenu.getItem(pos);
		final String key = aobj.getStringValue(7);
		boolean added = false;
		final boolean objectExists = this.selectionManager.containsAvObject(key);

		// A removal that brings the count back to 300 or below clears the exceeded flag, withdraws
		// the limit notice and makes the list clickable again. For example, going from 300 to 299
		// after a refused add re-enables clicks.
		if (objectExists) {
			this.selectionManager.removeAvObject(key);
			if (this.playbackController != null) {
				this.playlistItemCount--;
				if (this.playlistSizeExceeded && this.playlistItemCount <= 300) {
					this.playlistSizeExceeded = false;
					EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
					this.contentList.setClickable(true);
				}
			} else {
				this.playlistItemCount--;
				if (this.playlistSizeExceeded && this.playlistItemCount <= 300) {
					this.playlistSizeExceeded = false;
					EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
					this.contentList.setClickable(true);
				}
			}
		} else {
			// Both branches apply the same limit; the renderer check only chooses between them.
			// With 300 already counted, a new item gives 301, which is above 300, so the flag is
			// set, the list is made unclickable, the notice is shown and false is returned.
			if (this.playbackController != null && this.playbackController.playlistLength > 0) {
				if (this.playlistItemCount + 1 <= 300) {
					this.playlistItemCount++;
					this.selectionManager.putAvObject(aobj.getStringValue(7), aobj);
					added = true;
				} else {
					this.playlistSizeExceeded = true;
					new StringBuilder("Playlist Size exceeded,: current playlist size: ").append(this.playlistItemCount)
							.append(" total size: ").append(this.playbackController.playlistLength);
					this.contentList.setClickable(false);
					this.showPlaylistLimitNotice();
				}
			} else {
				if (this.playlistItemCount + 1 <= 300) {
					this.playlistItemCount++;
					this.selectionManager.putAvObject(aobj.getStringValue(7), aobj);
					added = true;
				} else {
					this.playlistSizeExceeded = true;
					this.contentList.setClickable(false);
					this.showPlaylistLimitNotice();
				}
			}
		}
		// Refreshes the list so row decorations follow the new selection; the caller then updates
		// the tapped cell's own views.
		this.contentAdapter.notifyDataSetChanged();
		return added;
	}

	@Override
	public void onSpecialItemSelected() {
		// Closes the playlist dialog and shows the playlist-size notice.
		this.playlistDialog.dismiss();
		EventBus.post(EventType.APP_NOTIFICATION_DATA_UPDATE, this.playlistLimitMessage);
	}

	@Override
	public void onDeleteConfirmed() {
		// Switches back to SELECT mode and redraws the list for it.
		this.browseMode = BrowserMode.SELECT;
		this.contentAdapter.notifyDataSetChanged();
	}

	@Override
	public ScreenId getScreenName() {
		// Defaults to CB_MIXED for a null menu, a null type, or a type such as FOLDER that has no
		// screen id of its own.
		ScreenId s = ScreenId.CB_MIXED;
		if (this.currentMenu != null && this.currentMenu.getType() != null) {
			switch (this.currentMenu.getType()) {
			case AUDIO:
				s = ScreenId.CB_AUDIO;
				break;
			case IMAGE:
				s = ScreenId.CB_IMAGE;
				break;
			case MIXED:
				s = ScreenId.CB_MIXED;
				break;
			case VIDEO:
				s = ScreenId.CB_VIDEO;
				break;
			default:
				break;
			}
		}
		return s;
	}

	@Override
	public void onIndexChanged(int index) {
		// Redraws the list whenever the index listener reports a new position.
		this.contentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDockingStatusChanged(final DockingStatus status, final boolean ignoredOrientationChange) {
		new StringBuilder("onPanelStateChanged: ").append(status);
		// When the panel closes, both grids are refreshed. Any other status drops PLAYLIST or
		// PLAYLIST_EDIT back to NA. The list is refreshed in every case.
		if (status == DockingStatus.PS_CLOSED) {
			if (this.imageAdapter != null) {
				this.imageAdapter.notifyDataSetChanged();
			}
			if (this.videoAdapter != null) {
				this.videoAdapter.notifyDataSetChanged();
			}
		} else if (this.browseMode == BrowserMode.PLAYLIST || this.browseMode == BrowserMode.PLAYLIST_EDIT) {
			this.browseMode = BrowserMode.NA;
		}

		if (this.contentAdapter != null) {
			this.contentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleFrameworkEvent(final BrowseItem item) {
		new StringBuilder("onDataUpdate()==> Menu: ").append((item == null) ? "NULL" : item.getPath());
		// The item is stored even when the view is missing. onActivityCreated and
		// onConfigurationChanged reapply the stored menu later, so an update that arrives before
		// the view exists is not lost.
		this.currentMenu = item;

		if (this.launcherActivity != null && this.currentMenu != null && this.getView() != null) {
			// runOnUiThread runs the BrowserRefreshTask at once when called on the UI thread and
			// posts it otherwise.
			this.launcherActivity.runOnUiThread(new BrowserRefreshTask(this));
		}
	}

	@Override
	public void onItemSelected(UPnPAVObject item) {
		// The player reports its current item here; the list is then redrawn with it.
		this.currentObject = item;
		if (this.contentAdapter != null) {
			this.contentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlaylistNamed(final String name) {
		new StringBuilder("playlist : ").append(this.playlistName).append(" renamed to : ").append(name);
		// Null or empty names are ignored. Otherwise renamePlaylist returns the renamed playlist's
		// menu, the fragment switches to PLAYLIST mode for it, PLAYLIST_RENAMED is posted with the
		// new name and the left panel is refreshed.
		if ((name != null) && (name.length() > 0)) {
			final PlaylistManager manager = this.playlistManager;
			this.currentMenu = manager.renamePlaylist(this.playlistName, name);
			new StringBuilder("onPlaylistRenamed==> ").append((this.currentMenu == null) ? "NULL" : this.currentMenu
					.getPath());
			this.playlistName = name;
			this.browseMode = BrowserMode.PLAYLIST;
			this.applyMenu(this.currentMenu);
			EventBus.post(EventType.PLAYLIST_RENAMED, (Object) name);
			this.launcherActivity.refreshLeftPanel(false);
		}
	}

	/**
	 * Opens the chosen playlist, adding the current selection to it first.
	 */
	@Override
	public void onItemSelected(final int pos) {
		// Merges the existing playlist with the current selection. objectsByKey is cleared, filled
		// with the playlist's objects and then with the selection, all keyed by string value 7, so
		// duplicates collapse. For example, a playlist holding A and B plus a selection of B and C
		// is saved as A, B and C.
		this.playlistSelected = true;
		this.playlistDialog.dismiss();
		this.playlistName = ((PlaylistRequest) ((AbstractList) this.playlistManager.playlists).get(pos)).name;
		this.playlistManager.clearPlaylists();
		this.browseMode = BrowserMode.PLAYLIST;

		final PlaylistManager pl = this.playlistManager;
		final Collection selection = this.selectionManager.getAvObjects();
		final String name = ((PlaylistRequest) pl.playlists.get(pos)).name;
		pl.objectsByKey.clear();
		pl.removedKeys.clear();
		final UPnPAVObject[] existing = ((PlaylistRequest) pl.playlists.get(pos)).getObjects();
		if (existing != null) {
			for (int i = 0; i < existing.length; i++) {
				final UPnPAVObject aobj = existing[i];
				pl.objectsByKey.put(aobj.getStringValue(7), aobj);
			}
		}
		UPnPObjectListItem playlistMenu;
		// Only a non-empty selection saves anything. The merged array goes out in a SAVE_PLAYLIST
		// request with the manager as its callback. With an empty selection currentMenu becomes
		// null, so the applyMenu call below changes no views.
		if (selection.size() > 0) {
			for (final Object obj : selection) {
				final UPnPAVObject aobj = (UPnPAVObject) obj;
				pl.objectsByKey.put(aobj.getStringValue(7), aobj);
			}
			new StringBuilder("Newly created playlist size: ").append(pl.objectsByKey.size());
			final PlaylistRequest request = new PlaylistRequest();
			final Collection values = pl.objectsByKey.values();
			final UPnPAVObject[] objs = (UPnPAVObject[]) values.toArray(new UPnPAVObject[values.size()]);
			request.setObjects(objs);
			request.name = name;
			request.callback = pl;
			EventBus.post(EventType.SAVE_PLAYLIST, request);
			playlistMenu = new UPnPObjectListItem(objs, name);
			pl.requestPlaylistNames();
		} else {
			pl.requestPlaylistNames();
			playlistMenu = null;
		}
		this.currentMenu = playlistMenu;
		new StringBuilder("selected playlist: mMenuIems==>").append((this.currentMenu == null) ? "NULL"
				: this.currentMenu.getPath());
		this.applyMenu(this.currentMenu);
	}

	/**
	 * Works only when the view exists. The album header is used when the grandparent path is
	 * "Music" or "Artists", or the parent path is "Music". Otherwise tablets hide the header,
	 * while other devices show a folder header with a total size and an item count.
	 */
	public void bindHeader(final BrowseItem currentFolder) {
		if (this.getView() != null) {
			final BrowseItem parentFolder = currentFolder.getParent();
			BrowseItem rootFolder = null;
			if (parentFolder != null) {
				rootFolder = parentFolder.getParent();
			}
			final View parent = (View) this.getView().findViewById(R.id.content_browser_top_bar);
			final boolean isMusicSelected = (rootFolder != null) && (rootFolder.getPath() != null)
					&& rootFolder.getPath().equals("Music");
			final boolean isAlbumSelected = (parentFolder != null) && (parentFolder.getPath() != null)
					&& parentFolder.getPath().equals("Music");
			final boolean isArtistsSelected = (rootFolder != null) && (rootFolder.getPath() != null)
					&& rootFolder.getPath().equals("Artists");

			// Both device branches bind the album header the same way; they differ only in what a
			// non-music folder shows.
			if (DeviceUtils.isTablet()) {
				if (isMusicSelected || isAlbumSelected || isArtistsSelected) {
					parent.setVisibility(0);
					this.bindAlbumHeader(parent, currentFolder);
				} else {
					parent.setVisibility(View.GONE);
				}
			} else {
				if (isMusicSelected || isAlbumSelected || isArtistsSelected) {
					parent.setVisibility(0);
					this.bindAlbumHeader(parent, currentFolder);
				} else {
					final View vg = (View) this.getView().findViewById(R.id.content_browser_top_bar);
					vg.setVisibility(0);
					final TextView txt_msc_title = (TextView) vg.findViewById(R.id.content_browser_music_title);
					final TextView txt_msc_nof_track = (TextView) vg
							.findViewById(R.id.content_browser_number_of_tracks);
					final TextView txt_msc_author = (TextView) vg.findViewById(R.id.content_browser_music_author);
					final ImageView album_art = (ImageView) vg.findViewById(R.id.content_browser_album_icon);
					final TextView txt_msc_duration = (TextView) vg
							.findViewById(R.id.content_browser_total_track_duration);

					album_art.setImageResource(R.drawable.fv_ic_folder_layer);

					txt_msc_title.setText(currentFolder.getPath());
					txt_msc_author.setVisibility(View.GONE);
					album_art.setVisibility(0);
					txt_msc_duration.setVisibility(View.GONE);

					// Sums resource value 51 of each non-null item, defaulting to 0.
					// formatFileSize turns the total into text, which lo_mb_size_files shows
					// together with the folder's item count.
					long totSize = 0;
					for (int i = 0; i < currentFolder.getSize(); i++) {
						if (currentFolder.getItem(i) != null) {
							totSize += ((UPnPAVObject) currentFolder.getItem(i))
									.getResourceValueLong(51, 0);
						}
					}
					final String titles = com.ixdario.philipstvapp.utils.AppUtils.formatFileSize(totSize);
					txt_msc_nof_track.setText(String.format(this.getString(R.string.lo_mb_size_files), titles,
							currentFolder.getSize()));
				}
			}
		}
	}

	@Override
	public void onPlaylistRenamed(String name) {
		// Creates a new playlist from the current selection under a name that is not taken. An
		// empty name gets nextDefaultPlaylistName(). name must not be null, since its length is
		// read first.
		this.playlistSelected = true;
		this.playlistManager.clearPlaylists();
		if (name.length() == 0) {
			this.playlistName = this.playlistManager.nextDefaultPlaylistName();
		} else if (this.playlistManager.containsPlaylist(name)) {
			// Tries the suffixes (0), (1) and so on, up to 20 attempts, and keeps the first free
			// name. If "Road Trip" and "Road Trip(0)" both exist, the new playlist becomes "Road
			// Trip(1)".
			int i = 0;
			String newName = null;
			final PlaylistManager pl = this.playlistManager;
			final String query = name;
			do {
				if (i >= 20) {
					break;
				}
				newName = query + "(" + i + ")";
				if (!pl.containsPlaylist(newName)) {
					break;
				} else {
					i++;
				}
			} while (true);
			this.playlistName = newName;
		} else {
			this.playlistName = name;
		}
		this.browseMode = BrowserMode.PLAYLIST;
		// createPlaylist receives the selected objects and the chosen name, and returns the menu
		// that is then shown in PLAYLIST mode.
		this.currentMenu = this.playlistManager.createPlaylist(this.selectionManager.getAvObjects(), this.playlistName);
		new StringBuilder("onNewPlaylistCreated==> ")
				.append((this.currentMenu == null) ? "NULL" : this.currentMenu.getPath());
		this.applyMenu(this.currentMenu);
	}

	@Override
	public void onConfirmChoice(final boolean confirmed) {
		// Declining does nothing. Confirming posts DELETE_PLAYLIST for playlistName, clears the
		// manager's object and removal maps, shows an item built from null objects under the old
		// name, refreshes the left panel and returns to NA mode.
		if (confirmed) {
			final PlaylistManager pl = this.playlistManager;
			final String name = this.playlistName;
			final PlaylistRequest request = new PlaylistRequest();
			request.name = name;
			request.callback = pl;
			EventBus.post(EventType.DELETE_PLAYLIST, request);
			pl.objectsByKey.clear();
			pl.removedKeys.clear();
			this.currentMenu = new UPnPObjectListItem(null, name);
			this.playlistManager.requestPlaylistNames();
			new StringBuilder("onSelectedPlaylistDeleted==> ").append(
					(this.currentMenu == null) ? "NULL" : this.currentMenu.getPath());
			this.launcherActivity.refreshLeftPanel(true);
			this.listActionBar.setVisibility(View.GONE);
			this.browseMode = BrowserMode.NA;
			this.applyMenu(this.currentMenu);
			return;
		}
	}

	@Override
	public void onShown() {
		// The title follows currentMenu when there is one. With no menu and the folder layout
		// visible, the device name is used; otherwise the CONTENT_BROWSER title is shown.
		final TopBar tb = this.launcherActivity.topBar;
		tb.setupLeftButton(true);
		if (this.currentMenu != null) {
			tb.setTitle(this.currentMenu.getPath());
			this.contentAdapter.notifyDataSetChanged();
		} else if ((this.currentMenu == null) && (this.browseFolderLayout.getVisibility() == 0)) {
			this.updateActivityTitle();
		} else {
			tb.setTitle(Screen.CONTENT_BROWSER);
		}
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// Returning false at the end lets the Handler also run its own handleMessage, which does
		// nothing for a plain Handler.
		final EventType eventType = EventType.fromValue(msg.what);
		switch (eventType) {
		case THUMBNAIL_IMAGE_DOWNLOADED: {
			// For this event msg.obj carries the item's object type and arg1 its position.
			final UPnPAVInfo.ObjectType type = (UPnPAVInfo.ObjectType) msg.obj;
			if (type == UPnPAVInfo.ObjectType.IMAGEITEM) {
				// A grid is redrawn only when it is not scrolling and the position lies strictly
				// between the first and last visible cells. With cells 4 to 12 on screen, position
				// 8 causes a redraw, but 4 or 12 do not. Other object types redraw the list
				// whenever no scroll is in progress.
				if (this.imageAdapter != null && !this.scrolling
						&& this.imageGrid.getFirstVisiblePosition() < msg.arg1
						&& this.imageGrid.getLastVisiblePosition() > msg.arg1) {
					this.imageAdapter.notifyDataSetChanged();
				}
			} else if (type == UPnPAVInfo.ObjectType.VIDEOITEM) {
				if (this.videoAdapter != null && !this.scrolling
						&& this.videoGrid.getFirstVisiblePosition() < msg.arg1
						&& this.videoGrid.getLastVisiblePosition() > msg.arg1) {
					this.videoAdapter.notifyDataSetChanged();
				}
			} else {
				if (this.contentAdapter != null && !this.scrolling) {
					this.contentAdapter.notifyDataSetChanged();
				}
			}
		}
			break;
		case ADM_DMS_CAPABILITY_ADDED:
			this.onShown();
			break;
		case CURRENT_SELECTED_SERVER_LOST:
			// An open playlist keeps its view; otherwise the connection-lost alert replaces the
			// list and both grids.
			if (!this.playlistSelected) {
				this.noContentIcon.setVisibility(View.VISIBLE);
				this.contentAlert.setVisibility(View.VISIBLE);
				this.contentList.setVisibility(View.GONE);
				this.browseFolderLayout.setVisibility(View.GONE);
				this.imageGrid.setVisibility(View.GONE);
				this.videoGrid.setVisibility(View.GONE);
				this.contentAlert.setText(this.getActivity().getString(R.string.DMS_connection_lost));
			}
			break;
		case LOCAL_CONTENT_CHANGED:
			// Replaces every content view with the content-changed notice. It dereferences
			// contentAdapter and imageAdapter, so the view must already have been created.
			this.noContentIcon.setVisibility(View.VISIBLE);
			this.contentAlert.setVisibility(View.VISIBLE);
			this.contentAlert.setText(this.getString(R.string.cb_content_changed));
			this.topBarLayout.setVisibility(View.GONE);
			this.contentList.setVisibility(View.GONE);
			this.listActionBar.setVisibility(View.GONE);
			this.imageGrid.setVisibility(View.GONE);
			this.videoGrid.setVisibility(View.GONE);
			this.contentAdapter.notifyDataSetChanged();
			this.imageAdapter.notifyDataSetChanged();
			break;
		case CLEAR_PLAYLIST_NOTIFICATION:
			// Reached after the delayed message that onClick schedules. It withdraws both notices
			// and plays the selection, but only while the fragment is attached.
			if (this.launcherActivity != null) {
				EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
				EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.maxPlaylistsMessage);
				this.playSelection();
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void showVideoGrid() {
		// Exactly one of the three content views stays visible, and its adapter is refreshed.
		this.videoGrid.setVisibility(0);
		this.contentList.setVisibility(View.GONE);
		this.imageGrid.setVisibility(View.GONE);
		this.videoAdapter.notifyDataSetChanged();
	}

	public void showImageGrid() {
		this.imageGrid.setVisibility(0);
		this.contentList.setVisibility(View.GONE);
		this.videoGrid.setVisibility(View.GONE);
		this.imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained instance keeps fields such as currentMenu and browseMode across activity
		// recreation. That is why a stored menu is reapplied below once the new views exist.
		this.setRetainInstance(true);

		final String playlistLimitMessage = this.getResources().getString(R.string.DMS_playlist_limit);
		this.playlistLimitMessage = new BaseEventSource(playlistLimitMessage, AppEvent.PLAYLIST_SIZE_EXCEEDED);
		final String maxPlaylistsMessage = this.getResources().getString(R.string.cop_max_playlists);
		this.maxPlaylistsMessage = new BaseEventSource(maxPlaylistsMessage, AppEvent.MAX_PLAYLIST_CREATED);

		if (this.currentMenu != null) {
			this.applyMenu(this.currentMenu);
		} else {
			this.noContentIcon.setVisibility(View.GONE);
			this.browseFolderLayout.setVisibility(View.VISIBLE);
			this.contentAlert.setVisibility(View.GONE);
		}

		final AppEngine appEngine = this.getEngine();
		if (appEngine != null) {
			// Without an engine both managers stay null, and later selection or playlist actions
			// will dereference null.
			this.selectionManager = appEngine.simplyShareManager;
			this.playlistManager = this.selectionManager.mediaSession;
			this.playlistManager.clearPlaylists();
		}
	}

	@Override
	public void onAttach(final android.app.Activity activity) {
		super.onAttach(activity);
		// Registering here and unregistering in onDetach ties event delivery to attachment to the
		// activity.
		EventBus.register(this.handler, notificationTypes);

		Checks.check(TAG, activity instanceof JeevesLauncherActivity);
		// The cast throws ClassCastException for any other activity type, whatever the check
		// before it does.
		this.launcherActivity = (JeevesLauncherActivity) activity;

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Plays the whole folder. It clears the selection and limit state, cancels any pending
		// delayed play, withdraws both notices and then toggles every item of currentMenu into the
		// selection. Because the selection was just cleared, each distinct key is added, and a key
		// that appears a second time is toggled back out.
		case R.id.la_left_button: {
			this.browseMode = BrowserMode.PLAY_ALL;
			final String udn = this.selectionManager.rendererUdn;
			if (udn != null) {
				final AppDevice dev = this.getEngine().activityManager.findDeviceByDmrId(udn);
				if (dev != null) {
					this.playbackController = (RendererController) dev.getCapability(ServiceType.PLAYBACK_CONTROLLER);
				}
			}

			this.selectionManager.clearAvObjects();
			this.playlistSizeExceeded = false;
			this.playlistItemCount = 0;
			this.handler.removeMessages(EventType.CLEAR_PLAYLIST_NOTIFICATION.ordinal());
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.maxPlaylistsMessage);

			for (int i = 0; i < this.currentMenu.getSize(); i++) {
				final UPnPAVObject aobj = (UPnPAVObject) this.currentMenu.getItem(i);
				final String key = aobj.getStringValue(7);
				if (this.selectionManager.containsAvObject(key)) {
					this.selectionManager.removeAvObject(key);
				} else {
					this.selectionManager.putAvObject(key, aobj);
				}
				if (this.playlistSizeExceeded) {
					break;
				}
			}

			// When the limit flag is set, playback waits for the CLEAR_PLAYLIST_NOTIFICATION
			// message sent 4000 ms later. Otherwise the selection plays immediately.
			if (this.playlistSizeExceeded) {
				this.handler.sendEmptyMessageDelayed(EventType.CLEAR_PLAYLIST_NOTIFICATION.ordinal(), 4000);
			} else {
				this.playSelection();
			}
			break;
		}
		// Enters SELECT mode with an empty selection and zeroed limit state. The action layout is
		// replaced by the select-mode bar, and all adapters redraw so cells show their selection
		// state.
		case R.id.la_right_button: {
			this.browseMode = BrowserMode.SELECT;
			final String udn = this.selectionManager.rendererUdn;

			this.handler.removeMessages(EventType.CLEAR_PLAYLIST_NOTIFICATION.ordinal());
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.maxPlaylistsMessage);

			if (udn != null) {
				final AppDevice dev = this.getEngine().activityManager.findDeviceByDmrId(udn);
				if (dev != null) {
					this.playbackController = (RendererController) dev.getCapability(ServiceType.PLAYBACK_CONTROLLER);
				}
			}
			this.playlistItemCount = 0;
			this.playlistSizeExceeded = false;
			this.selectionManager.clearAvObjects();

			this.listActionLayout.setVisibility(View.GONE);
			this.selectModeBar.setVisibility(0);

			this.imageAdapter.notifyDataSetChanged();
			this.videoAdapter.notifyDataSetChanged();
			this.contentAdapter.notifyDataSetChanged();

			break;
		}
		// Leaves SELECT mode, discards the selection and its limit state, and restores the action
		// layout.
		case R.id.select_mode_cancel:
			// Cancel Selection

			this.browseMode = BrowserMode.NA;
			this.selectionManager.clearAvObjects();
			this.playlistItemCount = 0;
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.maxPlaylistsMessage);
			this.playlistSizeExceeded = false;

			this.selectedBar.setVisibility(View.GONE);
			this.listActionLayout.setVisibility(0);
			this.selectModeBar.setVisibility(View.GONE);

			this.imageAdapter.notifyDataSetChanged();
			this.videoAdapter.notifyDataSetChanged();
			this.contentAdapter.notifyDataSetChanged();
			break;
		case R.id.selected_items:
			// play selected items
			this.browseMode = BrowserMode.NA;

			// Plays the selected objects from index 0 and returns to NA mode. The UI is reset only
			// when the array conversion succeeded.
			final Collection collection = this.selectionManager.getAvObjects();
			UPnPAVObject[] objs = null;
			try {
				objs = (UPnPAVObject[]) collection.toArray(new UPnPAVObject[collection.size()]);
			} catch (ClassCastException e) {
				// Ignore
			}
			if (objs != null) {
				final LocalPlayerFragment player = (LocalPlayerFragment) this.launcherActivity
						.getOrCreatePlayerFragment(com.ixdario.philipstvapp.ChannelSource.LOCAL_DLNA, false);

				new StringBuilder("play selected: ").append(this.currentMenu.getValue());
				player.setLocalPlayer(objs, 0, true, false, false);

				this.selectedBar.setVisibility(View.GONE);
				this.listActionLayout.setVisibility(0);
				this.imageAdapter.notifyDataSetChanged();
				this.videoAdapter.notifyDataSetChanged();
				this.contentAdapter.notifyDataSetChanged();

				EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
				EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.maxPlaylistsMessage);
			}
			break;
		// Opens the dialog in ADD_TO_PLAYLIST mode with the existing playlists and the selection
		// count. The outcome comes back through this fragment's dialog callbacks, such as
		// onItemSelected(int) and onCreatePlaylistRequested.
		case R.id.add_to_playlist:
			// add selected items to playlist
			this.playlistDialog.configure((AbstractList) this.playlistManager.playlists,
					this.selectionManager.avObjectCount(), PlaylistAction.ADD_TO_PLAYLIST, null);
			this.playlistDialog.callback = this;
			this.playlistDialog.show(this.getFragmentManager(), "dialog");
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.maxPlaylistsMessage);

			break;
		// Same reset as select_mode_cancel, except that both select bars are hidden.
		case R.id.selected_cancel:
			this.browseMode = BrowserMode.NA;
			this.playlistItemCount = 0;
			this.playlistSizeExceeded = false;
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.maxPlaylistsMessage);
			this.selectionManager.clearAvObjects();
			this.selectModeBar.setVisibility(View.GONE);
			this.selectedBar.setVisibility(View.GONE);
			this.listActionLayout.setVisibility(0);
			this.imageAdapter.notifyDataSetChanged();
			this.videoAdapter.notifyDataSetChanged();
			this.contentAdapter.notifyDataSetChanged();

			break;
		case R.id.playlist_playall:

			// Plays the values of objectsByKey rather than currentMenu, passing true as the fourth
			// flag as onItemClick does for playlists. A playlist of size 0 does nothing.
			if (this.currentMenu.getSize() > 0) {
				final LocalPlayerFragment player = (LocalPlayerFragment) this.launcherActivity
						.getOrCreatePlayerFragment(com.ixdario.philipstvapp.ChannelSource.LOCAL_DLNA, false);

				final PlaylistManager manager = this.playlistManager;
				final Collection collection2 = manager.objectsByKey != null ? manager.objectsByKey.values() : null;

				UPnPAVObject[] objs2 = null;
				try {
					objs2 = (UPnPAVObject[]) collection2.toArray(new UPnPAVObject[collection2.size()]);
				} catch (ClassCastException e) {
					// Ignore
				}

				player.setLocalPlayer(objs2, 0, true, true, false);

				player.mediaItemListener = this;

				this.contentAdapter.notifyDataSetChanged();
			}
			break;
		// Opens the dialog in RENAME mode, prefilled with the current playlist name.
		case R.id.playlist_rename:
			this.playlistDialog.configure((AbstractList) this.playlistManager.playlists,
					this.selectionManager.avObjectCount(), PlaylistAction.RENAME, this.playlistName);
			this.playlistDialog.callback = this;
			this.playlistDialog.show(this.getFragmentManager(), "dialog");
			break;
		case R.id.playlist_edit: {
			// Enters PLAYLIST_EDIT, where taps mark items in removedKeys. The edit bar replaces
			// the playlist bar and its counter starts at 0.
			if (this.getView() != null) {
				this.browseMode = BrowserMode.PLAYLIST_EDIT;

				this.playlistBar.setVisibility(View.GONE);
				this.playlistEditBar.setVisibility(0);

				this.imageAdapter.notifyDataSetChanged();
				this.videoAdapter.notifyDataSetChanged();
				this.contentAdapter.notifyDataSetChanged();

				this.resetRemoveBar();
			}
		}
			break;
		case R.id.playlist_delete:
			// Opens the dialog in DELETE mode for playlistName; confirmation arrives through
			// onConfirmChoice.
			this.playlistDialog.configure((AbstractList) this.playlistManager.playlists,
					this.selectionManager.avObjectCount(), PlaylistAction.DELETE, this.playlistName);
			this.playlistDialog.callback = this;
			this.playlistDialog.show(this.getFragmentManager(), "dialog");
			this.contentAdapter.notifyDataSetChanged();
			break;
		case R.id.playlist_remove:
			// Leaves edit mode. savePlaylist builds the menu that replaces currentMenu, and that
			// menu is shown again in PLAYLIST mode.
			this.browseMode = BrowserMode.PLAYLIST;
			this.playlistEditBar.setVisibility(View.GONE);
			this.playlistBar.setVisibility(0);

			this.currentMenu = this.playlistManager.savePlaylist(this.playlistName);
			new StringBuilder("onPlaylistRemoveClicked==> ").append(
					(this.currentMenu == null) ? "NULL" : this.currentMenu.getPath());
			this.applyMenu(this.currentMenu);
			break;
		case R.id.playlist_cancel:
			// Discards every mark and returns to the playlist bar without saving anything.
			this.playlistManager.removedKeys.clear();
			this.browseMode = BrowserMode.PLAYLIST;
			this.playlistEditBar.setVisibility(View.GONE);
			this.playlistBar.setVisibility(0);

			this.contentAdapter.notifyDataSetChanged();
			this.imageAdapter.notifyDataSetChanged();
			this.videoAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the current menu so the header and bars are rebuilt for the new configuration.
		if (this.launcherActivity != null && this.currentMenu != null) {
			this.applyMenu(this.currentMenu);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Binds every view field, creates the three adapters and registers this fragment as the
		// click and scroll listener. It must run before onActivityCreated, which uses these
		// fields.
		final View curr_view = inflater.inflate(R.layout.content_browser_main_panel, container, false);

		this.noContentIcon = (ImageView) curr_view.findViewById(R.id.no_content_icon);
		this.contentAlert = (TextView) curr_view.findViewById(R.id.content_alert);
		this.browseFolderLayout = (RelativeLayout) curr_view.findViewById(R.id.browse_folder);

		this.contentList = (ListView) curr_view.findViewById(R.id.content_list);
		this.imageGrid = (GridView) curr_view.findViewById(R.id.image_grid);
		this.videoGrid = (GridView) curr_view.findViewById(R.id.video_grid);

		this.imageAdapter = new BrowserEnvironment(this);
		this.videoAdapter = new BrowserEnvironment(this);
		this.contentAdapter = new ItemEnvironment(this);

		this.imageGrid.setOnItemClickListener(this);
		this.videoGrid.setOnItemClickListener(this);
		this.contentList.setOnItemClickListener(this);

		this.imageGrid.setOnScrollListener(this);
		this.videoGrid.setOnScrollListener(this);
		this.contentList.setOnScrollListener(this);

		this.contentList.setAdapter(this.contentAdapter);
		// The list carries the tag -1 from the start; showListView sets it back to -1 each time
		// the list is shown.
		this.contentList.setTag(-1);
		this.imageGrid.setAdapter(this.imageAdapter);
		this.videoGrid.setAdapter(this.videoAdapter);

		this.listActionBar = (RelativeLayout) curr_view.findViewById(R.id.list_action_bar);
		this.listActionLayout = (LinearLayout) curr_view.findViewById(R.id.list_action_layout);
		this.selectModeBar = (LinearLayout) curr_view.findViewById(R.id.la_select_mode);
		this.playlistBar = (LinearLayout) curr_view.findViewById(R.id.la_playlist_bar);
		this.playlistEditBar = (LinearLayout) curr_view.findViewById(R.id.la_playlist_edit_bar);
		this.selectedBar = (LinearLayout) curr_view.findViewById(R.id.la_selected_bar);
		this.topBarLayout = (RelativeLayout) curr_view.findViewById(R.id.content_browser_top_bar);

		final Button rightButton = (Button) curr_view.findViewById(R.id.la_right_button);
		final Button leftButton = (Button) curr_view.findViewById(R.id.la_left_button);

		final Button selectedCancelButton = (Button) curr_view.findViewById(R.id.selected_cancel);
		final Button selectedCreateButton = (Button) curr_view.findViewById(R.id.playlist_playall);
		final Button renameButton = (Button) curr_view.findViewById(R.id.playlist_rename);
		final Button editButton = (Button) curr_view.findViewById(R.id.playlist_edit);
		final Button deleteButton = (Button) curr_view.findViewById(R.id.playlist_delete);
		// playlist_remove and selected_items are RelativeLayouts acting as buttons, and onClick
		// handles them by id like the rest.
		final RelativeLayout removeButton = (RelativeLayout) curr_view.findViewById(R.id.playlist_remove);
		final Button cancelButton = (Button) curr_view.findViewById(R.id.playlist_cancel);
		final RelativeLayout confirmButton = (RelativeLayout) curr_view.findViewById(R.id.selected_items);
		final Button addToPlaylistButton = (Button) curr_view.findViewById(R.id.add_to_playlist);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		selectedCancelButton.setOnClickListener(this);
		selectedCreateButton.setOnClickListener(this);
		renameButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		addToPlaylistButton.setOnClickListener(this);

		final Button cancelSelectionButton = (Button) curr_view.findViewById(R.id.select_mode_cancel);
		cancelSelectionButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		return curr_view;
	}

	@Override
	public void onDetach() {
		// Both notices are created together in onActivityCreated, so testing one is enough to know
		// that both can be withdrawn.
		if (this.playlistLimitMessage != null) {
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.playlistLimitMessage);
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE, this.maxPlaylistsMessage);
		}
		this.launcherActivity = null;
		// Unregisters with the same type array used in onAttach, before the base class detaches.
		EventBus.unregister(this.handler, notificationTypes);
		super.onDetach();
	}

	@Override
	public void onItemClick(final AdapterView av, final View item, final int position, final long id) {
		// Adapter positions skip the menu's child entries. With childCount 2, tapping position 0
		// refers to item index 2.
		final int itemIndex = position + this.currentMenu.getChildCount();

		// Outside SELECT and PLAYLIST_EDIT, the player opens on the menu's full value array at
		// itemIndex, with the playlist flag set from playlistSelected. This happens before the
		// switch below, for grids as well as the list.
		if ((this.browseMode != BrowserMode.SELECT) && this.browseMode != BrowserMode.PLAYLIST_EDIT) {

			final LocalPlayerFragment player = (LocalPlayerFragment) this.launcherActivity.getOrCreatePlayerFragment(
					com.ixdario.philipstvapp.ChannelSource.LOCAL_DLNA, false);

			new StringBuilder("from onitemclick: ").append(this.currentMenu.getValue());
			this.contentAdapter.notifyDataSetChanged();

			if (this.playlistSelected) {
				player.setLocalPlayer(this.currentMenu.getValue(), itemIndex, false, true, true);
				this.contentAdapter.notifyDataSetChanged();
			} else {
				player.setLocalPlayer(this.currentMenu.getValue(), itemIndex, false, false, true);
				this.contentAdapter.notifyDataSetChanged();
			}

			player.mediaItemListener = this;

		}
		final UPnPAVObject myObject = (UPnPAVObject) this.currentMenu.getItem(itemIndex);
		// The media type comes from integer value 9 of the object. Type 1, or a MIXED menu, is
		// what makes the row text recolour below.
		final int type = BasePlayerView.getMediaType(myObject.getIntegerValue(9));
		switch (av.getId()) {
		case R.id.content_list:
			// In SELECT mode the tapped object is toggled in the selection. Both select boxes and,
			// for recoloured rows, the three text views follow the result, and the selected-count
			// bar is updated.
			if (this.browseMode == BrowserMode.SELECT) {
				// handle item select here
				final ImageView imageView = (ImageView) item.findViewById(R.id.la_select_box);
				final ImageView mixedimageView = (ImageView) item.findViewById(R.id.mixed_media_select_box);
				final boolean selected = this.toggleSelectItem(itemIndex);
				imageView.setSelected(selected);
				mixedimageView.setSelected(selected);

				if (type == 1 || this.currentMenu.getType() == ItemType.MIXED) {
					final TextView menuItemPosition = (TextView) item.findViewById(R.id.menu_item_position);
					final TextView menuItemHeaderTxt = (TextView) item.findViewById(R.id.menu_item_header_text);
					final TextView menuItemSubtext = (TextView) item.findViewById(R.id.menu_item_subtext);
					if (selected) {
						final int selectedColor = com.ixdario.philipstvapp.utils.AppUtils.getColor(this.getResources(),
								R.color.la_selected_item);
						menuItemPosition.setTextColor(selectedColor);
						menuItemHeaderTxt.setTextColor(selectedColor);
						menuItemSubtext.setTextColor(selectedColor);
					} else {
						menuItemPosition.setTextColor(Color.WHITE);
						menuItemHeaderTxt.setTextColor(Color.WHITE);
						menuItemSubtext.setTextColor(Color.WHITE);
					}
				}
				this.updateSelectedCount();
			} else if (this.browseMode == BrowserMode.PLAYLIST_EDIT) {
				final ImageView imageView = (ImageView) item.findViewById(R.id.la_select_box);
				final ImageView mixedimageView = (ImageView) item.findViewById(R.id.mixed_media_select_box);

				final boolean added = this.togglePlaylistItem(itemIndex);

				imageView.setSelected(added);
				mixedimageView.setSelected(added);

				if (type == 1 || this.currentMenu.getType() == ItemType.MIXED) {
					final TextView menuItemPosition = (TextView) item.findViewById(R.id.menu_item_position);
					final TextView menuItemHeaderTxt = (TextView) item.findViewById(R.id.menu_item_header_text);
					final TextView menuItemSubtext = (TextView) item.findViewById(R.id.menu_item_subtext);
					if (added) {
						final int selectedColor = com.ixdario.philipstvapp.utils.AppUtils.getColor(this.getResources(),
								R.color.la_selected_item);
						menuItemPosition.setTextColor(selectedColor);
						menuItemHeaderTxt.setTextColor(selectedColor);
						menuItemSubtext.setTextColor(selectedColor);
					} else {
						menuItemPosition.setTextColor(Color.WHITE);
						menuItemHeaderTxt.setTextColor(Color.WHITE);
						menuItemSubtext.setTextColor(Color.WHITE);
					}
				}
			} else {
				// In normal mode the tapped index becomes the menu's selected index.
				this.currentMenu.setSelectedIndex(itemIndex);
				this.contentAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.video_grid:
		case R.id.image_grid:
			// Grid cells have only one select box and no text to recolour; otherwise they follow
			// the same rules as the list.
			if (this.browseMode == BrowserMode.SELECT) {
				// handle item select here
				final ImageView imageView = (ImageView) item.findViewById(R.id.la_select_box);
				final boolean selected = this.toggleSelectItem(itemIndex);
				imageView.setSelected(selected);
				this.updateSelectedCount();
			} else if (this.browseMode == BrowserMode.PLAYLIST_EDIT) {
				final ImageView imageView = (ImageView) item.findViewById(R.id.la_select_box);

				final boolean added = this.togglePlaylistItem(itemIndex);
				imageView.setSelected(added);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		new StringBuilder("onScrollStateChanged()==> ").append(scrollState).append(", ").append(this.scrolling);
		// State 0 is SCROLL_STATE_IDLE. It records the first visible position and posts an
		// AdapterRefreshTask so that thumbnails skipped during the scroll can be drawn. Any other
		// state marks a scroll as in progress.
		if (scrollState == 0) {
			this.scrolling = false;
			this.scrollPosition = view.getFirstVisiblePosition();
			if (this.launcherActivity != null) {
				this.launcherActivity.runOnUiThread(new AdapterRefreshTask(this));
			}
		} else {
			this.scrolling = true;
		}
	}

	@Override
	public boolean isSearchable() {
		// Reports true only while a list or grid is scrolling.
		return this.scrolling;
	}

	public void showListView() {
		// Sets the list tag back to -1 each time the list is shown.
		this.imageGrid.setVisibility(View.GONE);
		this.videoGrid.setVisibility(View.GONE);
		this.contentList.setVisibility(0);
		this.contentList.setTag(-1);
		this.contentAdapter.notifyDataSetChanged();
	}

	public void updatePlaylistBar() {
		// Shows the list action bar with the playlist bar and hides the other bars. The play-all
		// button is greyed out and disabled for an empty playlist. A null menu only hides the
		// playlist bar.
		if (this.getView() != null) {
			if (this.currentMenu != null) {
				final View mListActionBar = (View) this.getView().findViewById(R.id.list_action_bar);
				mListActionBar.setVisibility(0);

				this.listActionLayout.setVisibility(View.GONE);
				this.selectModeBar.setVisibility(View.GONE);
				this.selectedBar.setVisibility(View.GONE);

				final Button selectMenu = (Button) mListActionBar.findViewById(R.id.playlist_playall);
				if (this.currentMenu.getSize() == 0) {
					selectMenu.setTextColor(Color.GRAY);
					selectMenu.setEnabled(false);
					selectMenu.setClickable(false);
				} else {
					selectMenu.setTextColor(Color.BLACK);
					selectMenu.setEnabled(true);
					selectMenu.setClickable(true);
				}
				this.playlistBar.setVisibility(0);
				this.playlistEditBar.setVisibility(View.GONE);
				this.contentAdapter.notifyDataSetChanged();

			} else {
				this.playlistBar.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onCreatePlaylistRequested() {
		// Swaps the open dialog for one in CREATE_NEW mode, prefilled with the next default
		// playlist name.
		this.playlistDialog.dismiss();
		this.playlistDialog.configure((AbstractList) this.playlistManager.playlists,
				this.selectionManager.avObjectCount(), PlaylistAction.CREATE_NEW,
				this.playlistManager.nextDefaultPlaylistName());
		this.playlistDialog.callback = this;
		this.playlistDialog.show(this.getFragmentManager(), "dialog");

		this.contentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlaylistLimitReached() {
		// Closes the dialog and shows the maximum-playlists notice.
		this.playlistDialog.dismiss();
		EventBus.post(EventType.APP_NOTIFICATION_DATA_UPDATE, this.maxPlaylistsMessage);
	}
}
