/*
 * Serves channel-page data for the recordings held by the inherited dataManager, always using list
 * index 2. The listId arguments are not consulted. Positions index straight into that list, and
 * getChannelName reads the item back through getChannelItem. No bitmap or logo URL is supplied:
 * null and an empty string are returned.
 */
package com.ixdario.philipstvapp.streaming;

import android.graphics.Bitmap;

import com.ixdario.philipstvapp.model.ContentItem;
import com.ixdario.philipstvapp.model.Recording;

public class TadChannelProvider extends ChannelPageAdapter {

	private static final String tag = TadChannelProvider.class.getSimpleName();

    @Override
    public final int getChannelCount(String listId) {
    	int count = dataManager.getRecordingIndex(2);
        // A count of zero or less is reported as 1, so callers see at least one slot. For example,
        // -1 becomes 1.
        return count <= 0 ? 1 : count;
    }

    @Override
    public final int getChannelPosition(String channelType, String itemId) {

        int position = -1;

        if (dataManager != null) {
            // Any "R_" is removed before lookup. Position stays -1 when dataManager is null.
            itemId = itemId.replace("R_", "");
            position = dataManager.getRecordingPosition(itemId);
        }

        return position;
    }

    @Override
    public final ContentItem getChannelItem(String listId,
            int position, boolean fetch) {
        return dataManager.getScheduledItem(position, 2, fetch);
    }

    @Override
    public final Bitmap getChannelBitmap(String listId,
            int position) {
        return null;
    }

    @Override
    public final String getChannelType(String listId) {
        String channelType = null;

        if (dataManager != null && dataManager.channelManager.getCurrentChannelTableItem() != null) {
            channelType = dataManager.channelManager.getCurrentChannelTableItem().getName();
        }

        return channelType;
    }

    @Override
    public final String getChannelName(String listId,
            int position) {

        String channelName = null;

        // The cast assumes the item at this position is a Recording. Any other ContentItem subtype
        // throws ClassCastException, while null passes through.
        Recording recItem = (Recording)getChannelItem(listId, position, false);

        if (recItem != null) {
            // The concatenation turns a null name into the text "null" rather than returning null.
            channelName = "" + recItem.name;
        }

        return channelName;
    }

    @Override
    public final String getChannelLogoUrl(String listId, int position) {

        return "";
    }
}
