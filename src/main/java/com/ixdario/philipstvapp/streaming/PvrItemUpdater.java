/*
 * Resolves item ids like a channel resolver, but works with ids that carry an "A_" or "F_" marker.
 * resolveId fills an ItemListInfo's list type, list id and item id from a written id and type. It
 * returns 0 only when either is empty, and 1 otherwise. "R" and "Analog" types are handled
 * directly. Any other type is lower-cased and matched against the TV data manager's channel tables
 * to find the list scid. resolveUrl builds the matching prefixed id for a channel.
 */
package com.ixdario.philipstvapp.streaming;

import android.text.TextUtils;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelItem;
import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.IdResolver;
import com.ixdario.philipstvapp.tvdata.ItemListInfo;
import com.ixdario.philipstvapp.tvdata.ItemListType;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

import java.util.Locale;

public class PvrItemUpdater implements IdResolver {

	private static final String TAG = PvrItemUpdater.class.getSimpleName();

	@Override
	public final int resolveId(AppDevice tvDevice, String writtenId, String currentItemType, ItemListInfo targetList) {
		String typeName = null;
		String itemId = null;
		new StringBuilder().append(TAG).append("--Dario");
		new StringBuilder("updateCurrentItemInfo(").append(currentItemType).append(") ");

		// An empty or null type or id returns 0 before targetList is touched.
		if (TextUtils.isEmpty(currentItemType) || TextUtils.isEmpty(writtenId)) {
			new StringBuilder("updateCurrentItemInfo() called, Invalid ItemType:").append(currentItemType).append(",ItemID:")
					.append(writtenId);
			return 0;
		} else if (currentItemType.equalsIgnoreCase("R")) {
			typeName = "R";
			itemId = writtenId;
			targetList.setType(ItemListType.PVR_RECORDING);
			new StringBuilder().append(TAG).append("--Dario");
			// Strips everything before the first "R" and then every "R_", so "x_R_12" becomes
			// "12".
			int startIndex = writtenId.indexOf("R");
			if (startIndex > 0) {
				itemId = writtenId.substring(startIndex, writtenId.length());
			}
			itemId = itemId.replace("R_", "");
		} else if (currentItemType.equalsIgnoreCase("Analog")) {
			typeName = "Analog";
			itemId = writtenId;
			targetList.setType(ItemListType.ANALOG);
			new StringBuilder().append(TAG).append("--Dario");

		} else {
			itemId = writtenId;
			typeName = null;
			TvDataManager tvDataManager;
			if (tvDevice != null && (tvDataManager = (TvDataManager) tvDevice.getCapability(ServiceType.TV_DATA_MANAGER)) != null) {
				// The type and both markers are lower-cased with the same default locale, so
				// contains() ignores case. Because contains() is not a prefix test, a marker may
				// appear anywhere in the type, and the analog test wins when both markers are
				// present.
				String lowerType = currentItemType.toLowerCase(Locale.getDefault());
				String analogPrefix = "A_".toLowerCase(Locale.getDefault());
				String digitalPrefix = "F_".toLowerCase(Locale.getDefault());
				if (lowerType.contains(analogPrefix)) {

					// The whole lower-cased type, marker included, is handed to the channel
					// manager.
					ChannelList2 selectedList = tvDataManager.channelManager.findChannelTableItemByTypes(lowerType);
					if (selectedList != null) {
						typeName = selectedList.config.scid;
					}

				} else if (lowerType.contains(digitalPrefix)) {
					// Removes the first two characters (the length of "f_"), so "f_s1" gives "s1",
					// which is then looked up as a table.
					String tempId = lowerType.substring(digitalPrefix.length(), lowerType.length());
					ChannelList2 selectedList = tvDataManager.getChannelTable(tempId);
					// The scid is used only if the remaining text contains that table's scid in
					// lower case. Otherwise listId stays null.
					if (selectedList != null && tempId.contains(selectedList.config.scid.toLowerCase(Locale.getDefault()))) {
						typeName = selectedList.config.scid;
					}
				}
			}
			targetList.setType(ItemListType.CHANNEL);
			new StringBuilder().append(TAG).append("--Dario");
		}
		new StringBuilder("updateCurrentItemInfo()==>currentItemType: ").append(currentItemType).append(" ,ItemListId:")
				.append(typeName).append(" ,ItemID:").append(itemId).append("\n");
		targetList.listId = typeName;
		targetList.itemId = itemId;
		return 1;
	}

	@Override
	public final String resolveUrl(ChannelDbItem channelInfo, Channel2 channelItem) {
		StringBuilder sb = new StringBuilder();
		// A ChannelItem gets "F_" plus the scid, and any other Channel2 gets "A_" plus tsId and
		// serviceId. For example, scid "S1" with id "7" gives "F_S1_7", while tsId 3, serviceId 4
		// and id 7 give "A_3_4_7".
		if (channelItem instanceof ChannelItem) {
			sb.append("F_");
			sb.append(channelInfo.scid);
		} else {
			sb.append("A_");
			sb.append(channelInfo.tsId);
			sb.append("_");
			sb.append(channelInfo.serviceId);
		}
		sb.append("_");
		sb.append(channelItem.getId());
		return sb.toString();
	}
}
