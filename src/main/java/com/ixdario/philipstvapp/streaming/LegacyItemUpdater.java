/*
 * Resolves list names and item ids into an ItemListInfo using the same name-to-list-id and type
 * mapping as ItemInfoUpdater. Id trimming here applies to every list, not only recordings.
 * resolveUrl works in the other direction: it rebuilds a prefixed reference from a stored list
 * type and a channel id, and unknown types fall back to the all-TV form. Both methods keep no
 * state between calls.
 */
package com.ixdario.philipstvapp.streaming;

import android.util.Log;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.IdResolver;
import com.ixdario.philipstvapp.tvdata.ItemListInfo;
import com.ixdario.philipstvapp.tvdata.ItemListType;

/**
 * Class responsible for parsing current item type and item id.
 *
 */
public class LegacyItemUpdater implements IdResolver {

    private final static String tag = LegacyItemUpdater.class.getSimpleName();

    @Override
    public final int resolveId(AppDevice sm, String itemId, String lid,
            ItemListInfo info) {
        int updated = 0;

        String itemType = lid;

        // Both inputs must be non-empty; otherwise 0 is returned and info is not modified.
        if (itemId != null && !itemId.isEmpty() && itemType != null
                && !itemType.isEmpty()) {

            if (itemType.equalsIgnoreCase("WatchTv")) {
                itemType = "alltv";
                Log.i(tag, tag + "--Jory");
                info.setType(ItemListType.CHANNEL);
            } else if (itemType.equalsIgnoreCase("FavTV")) {
                itemType = "favtv";
                Log.i(tag, tag + "--Jory");
                info.setType(ItemListType.CHANNEL);
            } else if (itemType.equalsIgnoreCase("WatchSatellite")) {
                itemType = "allsat";
                Log.i(tag, tag + "--Jory");
                info.setType(ItemListType.CHANNEL);
            }
            else if (itemType.equalsIgnoreCase("FavSatellite")) {
                itemType = "favsat";
                Log.i(tag, tag + "--Jory");
                info.setType(ItemListType.CHANNEL);
            }
            else if (itemType.equalsIgnoreCase("R")) {
                itemType = "R";
                Log.i(tag, tag + "--Jory");
                info.setType(ItemListType.PVR_RECORDING);
            }
            else if (itemType.equalsIgnoreCase("Analog")) {
                itemType = "Analog";
                Log.i(tag, tag + "--Jory");
                info.setType(ItemListType.ANALOG);
            }
            Log.i(tag, tag + "--Jory");
            // This runs for any list type, not only "R". Example: "R_42" has its underscore at
            // index 1, so the id becomes "42".
            if (itemId.startsWith("R_")){
                itemId = itemId.substring(itemId.indexOf("_")+1);
                Log.i(tag, tag + "--Jory");
            }

            // The letters may appear anywhere in the id. Example: "S12_ONID5" contains "S" and
            // "_ONID", so it is cut at its first underscore (index 3) to "S12". An underscore at
            // index 0 leaves the id whole.
            if ((itemId.contains("S") || itemId.contains("C") || itemId.contains("L")) && itemId.contains("_ONID") ) {
                int index = itemId.indexOf("_");
                Log.i(tag, tag + "--Jory");
                if (index > 0) {
                	itemId = itemId.substring(0, index);
                    Log.i(tag, tag + "--Jory");
                }
            }

            // An unmatched list name is stored as given, and the type set earlier on info is kept.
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

        String url = "";
        // A null type on dbItem throws NullPointerException at the first equalsIgnoreCase call.
        String type = dbItem.type;

        if (type.equalsIgnoreCase("allsat")) {
            url = "WatchSatellite_A_"+ channel.getChannelId();
        } else if (type.equalsIgnoreCase("alltv")) {
            url = "WatchTV_A_"+ channel.getChannelId();
        } else if (type.equalsIgnoreCase("favsat")) {
            url = "WatchSatellite_F_"+ channel.getChannelId();
        } else if (type.equalsIgnoreCase("favtv")) {
            url = "WatchTV_F_"+ channel.getChannelId();
        } else {
            // Any type other than the four listed, including "R" and "Analog", maps to the all-TV
            // form.
            url = "WatchTV_A_"+ channel.getChannelId();
        }

        return url;
    }

}
