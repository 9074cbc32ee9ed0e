/*
 * Holds the channel-list and favorite-list selections plus the id of the currently selected list.
 */
package com.ixdario.philipstvapp.tvdata;

public class ItemListSelection {
	private String TAG = ItemListSelection.class.getSimpleName();

	public ItemListInfo channelListItem = new ItemListInfo();
	public ItemListInfo favoriteListItem = new ItemListInfo();
	public String selectedListId = null;



	public final void setChannelListId(String channelListId) {
		// Stores the argument in the item's name, not its listId; the same holds in
		// setFavoriteListId.
		channelListItem.name = channelListId;
	}

	public final void setFavoriteListId(String channelListId) {
		favoriteListItem.name = channelListId;
	}
}
