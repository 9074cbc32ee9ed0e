/*
 * Browse item that lists playlist names, with a PlaylistEntry child for each name. Requests go out
 * through EventBus with this object as the callback. onNamesLoaded rebuilds the name and entry
 * lists side by side, so index i in one matches index i in the other. onObjectsLoaded fills the
 * entry at the given index and tells the listener. The constructor and setExpanded request names;
 * setSelected and loadPlaylistByName request the items of one playlist.
 */
package com.ixdario.philipstvapp.services;

import android.util.Log;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.simplyshare.PlaylistLoadListener;
import com.ixdario.philipstvapp.simplyshare.PlaylistRequest;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVObject;

import java.util.ArrayList;
import java.util.List;

public class PlaylistBrowser implements BrowseItem, PlaylistLoadListener {

	/** Tag string for logging. */
	private static final String TAG = PlaylistBrowser.class.getSimpleName();
	/**
	 * List of playlist names.
	 */
	private List playlistNames = null;
	
	/**
	 * The list of playlists.
	 */
	private List playlistEntries = null;
	
	/**
	 * The parent item.
	 */
	private BrowseItem parent = null;
	
	/**
	 * Listener to listen for changes in the data.
	 */
	private ItemListener listener = null;
	
	/**
	 * Whether the playlist names were (re)loaded the first time.
	 */
	public boolean loaded = false;
	
	/**
	 * Title of the view.
	 */
	String title = null;
	
	/**
	 * Indicate whether onitemChanged events should be triggered.
	 */
	private boolean notifyEnabled = true;
	
	/**
	 * Index of the selected item.
	 */
	private int position;
	

	public PlaylistBrowser() {
		// Names are requested only when an AppEngine instance exists; otherwise the lists stay
		// null until setExpanded asks for them.
		if (AppEngine.getInstance() != null) {
			PlaylistRequest req = new PlaylistRequest();
			req.callback = this;
			this.loaded = false;
			EventBus.post(EventType.GET_PLAYLIST_NAMES, req);
		}
	}

	@Override
	public final BrowseItem getParent() {
		return this.parent;
	}

	@Override
	public final void setSelectedIndex(final int selectedIndex) {
		this.position = selectedIndex;
	}

	@Override
	public final void setSelected(final int header, final boolean selected) {
		// header must index a loaded name; before the first load, or after an empty one,
		// playlistNames is null.
		final String name = (String) this.playlistNames.get(header);

		PlaylistRequest req = new PlaylistRequest();
		req.name = name;
		req.callback = this;
		
		EventBus.post(EventType.GET_PLAYLIST_ITEMS, req, header, 0);
	}

	@Override
	public final void setImage(final HybridImageView image, final int index) {
		// Do nothing
	}

	@Override
	public final void addChild(final BrowseItem child) {
		// Stores the argument as the parent, so getParent returns whatever was last passed here.
		this.parent = child;
	}

	@Override
	public final void setListener(final ItemListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setData(final Object data) {
	}
	
	/**
	 * Uses a linear search for the first exact match and does nothing for names that are unknown
	 * or not yet loaded. Example: with names ["Party","Chill"], "Chill" gives index 1, and items
	 * are requested for index 1.
	 */
	public final void loadPlaylistByName(final String name) {
		int index = -1;
		if ((this.playlistNames == null) || (this.playlistNames.size() <= 0)) {
			return;
		}
		for (int idx = 0; idx < this.playlistNames.size(); idx++) {
			if (name.equals(this.playlistNames.get(idx))) {
				index = idx;
				break;
			}
		}
		if (index != -1) {
			PlaylistRequest req = new PlaylistRequest();
			req.name = name;
			req.callback = this;
			
			EventBus.post(EventType.GET_PLAYLIST_ITEMS, req, index, 0);
		}
	}	

	/**
	 * Always reloads the names. Passing false suppresses the listener for the next onNamesLoaded
	 * only, because that callback sets notifyEnabled back to true.
	 */
	@Override
	public final void setExpanded(final boolean expanded) {

		PlaylistRequest req = new PlaylistRequest();
		req.callback = this;
		this.loaded = false;
		EventBus.post(EventType.GET_PLAYLIST_NAMES, req);
		notifyEnabled = expanded;
	}

	@Override
	public final void onObjectsLoaded(final UPnPAVObject[] obj, final String guid, final int index) {
		UPnPAVObject[] objects = obj; 
		// A null result becomes an empty array, so the entry is always given a non-null array.
		if (objects == null) {
			objects = new UPnPAVObject[]{};
		}
		synchronized(objects) {
			// -1 means no entry to fill; any other index must lie within playlistEntries.
			if (index != -1) {
				((PlaylistEntry) this.playlistEntries.get(index)).setItems(objects, guid);
				if (this.listener != null) {
					this.listener.onItemChanged((BrowseItem) this.playlistEntries.get(index));
				}
			}
		}
	}

	@Override
	public final void onNamesLoaded(final String[] names) {
		Log.d(TAG, "onPLaylist Name Retrieved: "+ names.length);
		synchronized(names) {
			this.loaded = true;
			
			// An empty result clears both lists, so getChildCount and getSize then return 0.
			if (names.length == 0) {
				this.playlistNames = null;
				this.playlistEntries = null;
			} else { 
				final int numItems = names.length;
				// Both lists are rebuilt from scratch, so items loaded into earlier entries are
				// discarded.
				this.playlistNames = new ArrayList();
				this.playlistEntries = new ArrayList();
				for (int i = 0; i < numItems; i++) {
					this.playlistNames.add(i, names[i]);
					this.playlistEntries.add(i, new PlaylistEntry());
				}
			}
			
			if (this.listener != null && this.notifyEnabled) {
				this.listener.onItemChanged(this);
			}
			
			// Restores notification after a one-time suppression requested by setExpanded(false).
			if (!this.notifyEnabled) {
				this.notifyEnabled = true;
			}
			
		}
	}

	@Override
	public final int getChildCount() {
		return (this.playlistNames != null) ?  this.playlistNames.size() : 0;
	}

	
	@Override
	public final String getName(final int idx) {
		String ret = null;
		if ((this.playlistNames != null) && (idx < this.playlistNames.size())) {
			synchronized (this.playlistNames) {
				ret = (String) this.playlistNames.get(idx);
			}
			
		}
		return ret;
	}

	@Override
	public final String getPath() {
		return this.title;
	}

	@Override
	public final int getSize() {
		return (this.playlistNames != null) ? this.playlistNames.size() : 0;
	}

	@Override
	public final Object getItem(final int index) {
		return (this.playlistNames != null && index < this.playlistNames.size()) ? this.playlistNames.get(index) : null;
	}

	@Override
	public final boolean isSelectableAt(final int index) {
		return true;
	}

	/**
	 * Both getLevel and getOffset return drawable resource ids rather than numbers, and the same
	 * id for every index.
	 */
	@Override
	public final int getLevel(final int index) { 
		return R.drawable.mn_ic_cb_phone_hl;
		
	}

	@Override
	public final Object getValue() {
		return null;
	}

	@Override
	public final ItemType getType() {
		return null;
	}

	@Override
	public final Object getTag() {
		return null;
	}

	/**
	 * Returns true whatever has been loaded.
	 */
	@Override
	public final boolean isEmpty() {
		return true;
	}

	@Override
	public final int getOffset(final int index) {
		return R.drawable.mn_ic_cb_phone;
	}

	@Override
	public final String getTitle(final int index) { 
		return null;
	}

	@Override
	public final int getSelectedIndex() {
		return this.position;
	}

	@Override
	public final BrowseItem getChildAt(final int index) {
		// Entries share indexes with playlistNames, so index i is the entry for name i.
		if ((this.playlistEntries != null) && (index < this.playlistEntries.size())) {
			return (BrowseItem) this.playlistEntries.get(index);
		}
		return null;
	}
}
