/*
 * Turns a written item id and item type into the list type, list id and item id held by an
 * ItemListInfo, and builds a channel's id string from its database record. resolveId returns 0 and
 * leaves the target untouched when the type or id is empty, and returns 1 otherwise. "R" marks a
 * recording and "Analog" an analog item. Any other type is looked up as a channel table on the
 * device, and that table's scid becomes the list id.
 */
package com.ixdario.philipstvapp.streaming;

import android.text.TextUtils;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.IdResolver;
import com.ixdario.philipstvapp.tvdata.ItemListInfo;
import com.ixdario.philipstvapp.tvdata.ItemListType;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

public class ChannelItemUpdater implements IdResolver {

	private static final String logTag = ChannelItemUpdater.class.getSimpleName();

	@Override
	public final int resolveId(AppDevice tvDevice, String writtenId, String currentItemType, ItemListInfo targetList) {
		// TextUtils.isEmpty is true for both null and "", so either kind of missing input takes
		// this early exit.
		if (TextUtils.isEmpty(currentItemType) || TextUtils.isEmpty(writtenId)) {
			new StringBuilder("updateCurrentItemInfo() called, Invalid ItemType:").append(currentItemType).append(",ItemID:")
					.append(writtenId);
			return 0;
		}
		String itemType = null;
		String itemId = null;

		if (currentItemType.equalsIgnoreCase("R")) {
			itemType = "R";
			itemId = writtenId;
			targetList.setType(ItemListType.PVR_RECORDING);
			// Drops any text before the first "R" and then every "R_". For "x_R_12", indexOf gives
			// 2, the substring is "R_12" and the result is "12".
			int startIndex = writtenId.indexOf("R");
			if (startIndex > 0) {
				itemId = writtenId.substring(startIndex, writtenId.length());
			}
			itemId = itemId.replace("R_", "");
		} else if (currentItemType.equalsIgnoreCase("Analog")) {
			itemType = "Analog";
			itemId = writtenId;
			targetList.setType(ItemListType.ANALOG);
		} else {
			itemId = writtenId;
			itemType = null;
			TvDataManager tvDataManager;
			ChannelList2 selectedList;
			// listId stays null if the device, its TV data manager capability or the named table
			// is missing. The list type is still set to CHANNEL.
			if (tvDevice != null && (tvDataManager = (TvDataManager) tvDevice.getCapability(ServiceType.TV_DATA_MANAGER)) != null
					&& (selectedList = tvDataManager.getChannelTable(currentItemType)) != null) {
				itemType = selectedList.config.scid;
			}
			targetList.setType(ItemListType.CHANNEL);
		}
		targetList.listId = itemType;
		targetList.itemId = itemId;
		new StringBuilder("updateCurrentItemInfo() called,currentItemType:").append(currentItemType).append(",ItemType:")
				.append(itemType).append(",ItemID:").append(itemId);
		return 1;
	}

	/**
	 * Joins scid and channel id with an underscore, so scid "S1" and id "5" give "S1_5".
	 */
	@Override
	public final String resolveUrl(ChannelDbItem channelInfo, Channel2 channelItem) {
		StringBuilder sb = new StringBuilder();
		sb.append(channelInfo.scid);
		sb.append("_");
		sb.append(channelItem.getId());
		return sb.toString();
	}
}
