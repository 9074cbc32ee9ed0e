/*
 * Rewrites the stored channels of one non-favorite list. The task updates the list's master entry,
 * removes the list's rows from parent_channel_table, and inserts one row per channel. The delete
 * and the inserts share one transaction, so if an SQLException occurs during the inserts, the
 * transaction rolls back and the rows that were there before remain.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.database.SQLException;

import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelList2;

final class SaveChannelListTask implements Runnable {

    SaveChannelListTask(final CutvService cut, final ChannelList2 list) {
        this.service = cut;
        this.channelList = list;
    }

    @Override
    public final void run() {

        service.channelDatabase.updateChannelMaster(channelList.config);

        ChannelDatabase db = service.channelDatabase;
        ChannelDbItem dbItem = this.channelList.config;
        @SuppressWarnings("unchecked")
                Iterable<? extends Channel2> channelList = this.channelList.channels;
        // The transaction begins before the delete, so the old rows are removed only if the new
        // ones are committed.
        db.db.beginTransaction();

        db.db.delete("parent_channel_table",
                "CHANNEL_LIST_PARENT_ID=?", new String[]{dbItem.listId});
        db.updateChannelMaster(dbItem);
        try {
            for (Channel2 data : channelList) {
                // Every element must be a Channel. Only SQLException is caught, so a
                // ClassCastException here leaves this method.
                Channel channelData = (Channel) data;
                ContentValues values = new ContentValues();
                // Each row is tagged with the list id; getAmbilightMenu selects by this column and
                // sorts by CHANNEL_PRESET.
                values.put("CHANNEL_LIST_PARENT_ID", dbItem.listId);
                values.put("CHANNEL_CCID", channelData.ccid);
                values.put("CHANNEL_PRESET", channelData.preset);
                values.put("CHANNEL_FINGER_PRINT", channelData.fingerPrint);
                values.put("CHANNEL_PLAYABLE_URL", channelData.playableUrl);
                values.put("CHANNEL_NAME", channelData.name);
                values.put("CHANNEL_LOGO_VERSION", channelData.logoVersion);
                values.put("CHANNEL_SCID", channelData.scid);
                values.put("CHANNEL_LOGOID", channelData.logoId);
                values.put("CHANNEL_SERVICE_TYPE", channelData.serviceType);
                values.put("CHANNEL_STREAM_TYPE", channelData.streamType);

                // The booleans are stored as the integers 1 and 0.
                if (channelData.epg) {
                    values.put("CHANNEL_IS_EPG_DEFAULT", 1);
                } else {
                    values.put("CHANNEL_IS_EPG_DEFAULT", 0);
                }

                if (channelData.recommended) {
                    values.put("CHANNEL_IS_RECOMMEND", 1);
                } else {
                    values.put("CHANNEL_IS_RECOMMEND", 0);
                }

                // A failed row only produces a message, and the loop goes on to the next channel.
                final long result = db.db.replace("parent_channel_table", null, values);

                if (result == -1) {
                    StringBuilder builder = new StringBuilder("insertALLChData:Failed to insert ccid:");
                    builder.append(channelData.ccid);
                    builder.append(",name:");
                    builder.append(channelData.name);
                    builder.append(",preset:");
                    builder.append(channelData.preset);
                }
            }
            // Reached only after every channel has been written. An SQLException skips it, so
            // endTransaction rolls back the delete as well.
            db.db.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder("insertALLChData:Error inserting ALL Ch Data  details: ")
                    .append(e.getMessage());
        } finally {
            db.db.endTransaction();
        }
    }

    final ChannelList2 channelList;
    final CutvService service;
}
