/*
 * Turns a list name and an item id into fields on an ItemListInfo. Four recognised list names,
 * matched case-insensitively, become short list ids and set the CHANNEL type. "R" sets
 * PVR_RECORDING and also trims the item id, and "Analog" sets ANALOG. Any other name is stored
 * unchanged, with no type set. resolveUrl ignores the database entry and builds the reference from
 * the channel alone.
 */
package com.ixdario.philipstvapp.streaming;

import android.util.Log;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelItem;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.IdResolver;
import com.ixdario.philipstvapp.tvdata.ItemListInfo;
import com.ixdario.philipstvapp.tvdata.ItemListType;

/**
 * Class responsible for parsing current item type and item id.
 *
 */
public class ItemInfoUpdater implements IdResolver {

    private final static String tag = ItemInfoUpdater.class.getSimpleName();

    @Override
    public final int resolveId(AppDevice sm, String itemId, String lid,
            ItemListInfo info) {
        int updated = 0;
        String itemType = lid;

        // Both the id and the list name must be non-empty; otherwise info is left untouched and 0
        // is returned.
        if (itemId != null && !itemId.isEmpty() && itemType != null
                && !itemType.isEmpty()) {

            if (itemType.equalsIgnoreCase("WatchTv")) {
                itemType = "alltv";
                info.setType(ItemListType.CHANNEL);
                Log.i(tag, tag + "--Jory");
            } else if (itemType.equalsIgnoreCase("FavTV")) {
                itemType = "favtv";
                info.setType(ItemListType.CHANNEL);
                Log.i(tag, tag + "--Jory");
            } else if (itemType.equalsIgnoreCase("WatchSatellite")) {
                itemType = "allsat";
                info.setType(ItemListType.CHANNEL);
                Log.i(tag, tag + "--Jory");
            }
            else if (itemType.equalsIgnoreCase("FavSatellite")) {
                itemType = "favsat";
                info.setType(ItemListType.CHANNEL);
                Log.i(tag, tag + "--Jory");
            }else if (itemType.equalsIgnoreCase("R")) {
            	itemType = "R";
            	// Example: "xR_12" has its first "R" at index 1, so it is cut to "R_12" and then
            	// becomes "12". When "R" is at index 0 the cut is skipped, but every "R_" is still
            	// removed.
            	int index = itemId.indexOf("R");
            	  if (index > 0)
            	  {
            		  itemId = itemId.substring(index,itemId.length());
            	  }
            	itemId = itemId.replace("R_", "");
                info.setType(ItemListType.PVR_RECORDING);
                Log.i(tag, tag + "--Jory");
            }
            else if (itemType.equalsIgnoreCase("Analog")) {
                itemType = "Analog";
                info.setType(ItemListType.ANALOG);
                Log.i(tag, tag + "--Jory");
            }

            // A list name that matched none of the branches reaches here unchanged, and info keeps
            // whatever type it already had.
            info.listId = itemType;
            info.itemId = itemId;
            updated = 1;

            Log.d(tag, "updateCurrentItemInfo() called, ItemType:"+itemType+",ItemID:"+itemId);
        } else {
            Log.e(tag, "updateCurrentItemInfo() called, Invalid ItemType:"+itemType+",ItemID:"+itemId);
        }
        return updated;
    }

    @Override
    public final String resolveUrl(ChannelDbItem dbItem, Channel2 channel) {
        // The prefix depends only on the runtime class of channel: "F_" for a ChannelItem and "A_"
        // for any other Channel2.
        return channel instanceof ChannelItem ? "F_"+channel.getCcid() : "A_"+ channel.getCcid();
    }

}
