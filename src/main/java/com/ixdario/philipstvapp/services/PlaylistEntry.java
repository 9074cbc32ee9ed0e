/*
 * Leaf browse item holding the UPnP objects of one playlist, filled by setItems. Size, names,
 * titles and items are all read from that array. The content type comes from property 9 when every
 * item has the same value for it. The load callbacks do nothing.
 */
package com.ixdario.philipstvapp.services;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.simplyshare.PlaylistLoadListener;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVObject;

public final class PlaylistEntry implements BrowseItem, PlaylistLoadListener {
	
	private int position = -1;
	private UPnPAVObject[] items = null;
	private String name = null;
	private ItemListener listener = null;

	@Override
	public BrowseItem getParent() {
		return null;
	}

	@Override
	public void setSelectedIndex(final int selectedIndex) {

	}

	@Override
	public void setSelected(final int header, final boolean selected) {
		// header is compared with the length of the name string. For example, with the name "Mix"
		// a request is posted only for header 0, 1 or 2.
		if ((this.name != null) && (header < this.name.length())) {
			EventBus.post(EventType.GET_PLAYLIST_ITEMS, name);
		}
	}

	@Override
	public void setImage(final HybridImageView image, final int index) {
		// Do nothing
	}

	@Override
	public void addChild(final BrowseItem child) {
		
	}

	@Override
	public void setListener(final ItemListener listener) {
		this.listener = listener;
	}

	@Override
	public void setData(final Object data) {
		
	}
	
	
	
	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public String getName(final int index) {
		// Property 0 serves as the name; index must lie within items once they are set.
		return (this.items != null) ? this.items[index].getStringValue(0) : null;
	}

	@Override
	public String getPath() {
		return this.name;
	}

	@Override
	public int getSize() {
		return (this.items == null) ? 0 : this.items.length;
	}

	@Override
	public Object getItem(final int index) {
		return (this.items != null && index < this.items.length) ? this.items[index] : null;
	}

	@Override
	public String getTitle(final int index) {
		// Property 14 serves as the title; returns null when index is past the end or nothing is
		// loaded.
		return (this.items != null && index < this.items.length) ? this.items[index].getStringValue(14) : null;
	}

	@Override
	public boolean isSelectableAt(final int index) {
		return true;
	}

	@Override
	public int getOffset(final int index) {
		return 0;
	}

	@Override
	public int getLevel(final int index) {
		return 0;
	}

	@Override
	public Object getValue() {
		// Returns a copy of the array, so callers cannot change the stored order; the objects
		// themselves are shared.
		return (this.items == null) ? null : this.items.clone(); 
	}

	@Override
	public ItemType getType() {
		ItemType ret = ItemType.MIXED;
		// Property value 4 gives IMAGE, 2 gives AUDIO and 3 gives VIDEO. -1 (mixed contents or
		// never set) and any other value give MIXED. For example, if every item has property 9
		// equal to 2, the result is AUDIO.
		switch(this.position) {
		case 4:
			ret = ItemType.IMAGE;
			break;
		case 2:
			ret = ItemType.AUDIO;
			break;
		case 3:
			ret = ItemType.VIDEO;
			break;
		case -1:
		default:
			ret = ItemType.MIXED;
			break;
		}
		return ret;
	}

	@Override
	public Object getTag() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void setExpanded(final boolean expanded) {
	}

	@Override
	public void onObjectsLoaded(final UPnPAVObject[] obj, final String guid, final int index) {
	}

	@Override
	public void onNamesLoaded(final String[] names) {
	}
	
	public void setItems(final UPnPAVObject[] objects, final String playlstName) {
		// Copies the caller's array. When the array is empty, position keeps its value from the
		// earlier call.
		this.items = objects.clone();
		name = playlstName;
		//determine type based on content: the shared value of property 9, or -1 when items differ
		if (this.items != null && this.items.length > 0) {
			position = this.items[0].getIntegerValue(9);
			for (int i = 0; i < this.items.length; i++) {
				// Any item that differs from the first one makes the content mixed. For example,
				// property values 2, 2, 3 end with position -1.
				if (position != this.items[i].getIntegerValue(9)) {
					position = -1;
					break;
				}
			}
		}
	}

	@Override
	public int getSelectedIndex() {
		return 0;
	}

	@Override
	public BrowseItem getChildAt(final int index) {
		return null;
	}

}
