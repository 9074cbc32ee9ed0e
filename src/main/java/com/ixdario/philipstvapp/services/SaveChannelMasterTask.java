/*
 * Applies a list of ChannelDbItem entries to channel_master_table in one transaction. An entry
 * with master data is written with replace(), using ChannelDatabase.toContentValues. An entry
 * without master data has its master row deleted, along with its channels from favorities_table or
 * parent_channel_table, depending on whether it is a favorite.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.database.SQLException;

import com.ixdario.philipstvapp.model.ChannelDbItem;

import java.util.List;

public final class SaveChannelMasterTask implements Runnable {

    public SaveChannelMasterTask(final CutvService cut, final List<ChannelDbItem> dbItems) {
        this.service = cut;
        this.dbItems = dbItems;
    }

    @Override
    public final void run() {
        ChannelDatabase db = service.channelDatabase;
        List<ChannelDbItem> channelTableItems = this.dbItems;
        db.db.beginTransaction();
        final ChannelDatabase channelDb = db;
        try {
            for (ChannelDbItem tableItem : channelTableItems) {
                if (tableItem.master != null) {
                    StringBuilder builder = new StringBuilder("Inserting New Table  to DB: ");
                    builder.append(tableItem.listId);

                    final ContentValues values = ChannelDatabase
                            .toContentValues(tableItem);

                    // replace() overwrites an existing row that conflicts on a unique key instead
                    // of adding a duplicate.
                    final long result = channelDb.db.replace("channel_master_table",
                            null, values);

                    if (result == -1) {
                    }
                } else {
                    // a list without master data is removed together with its channels
                    db.db.delete("channel_master_table",
                            "CHANNEL_LIST_ID=?", new String[]{tableItem.listId});
                    // Favorite channels are keyed by CHANNEL_FAV_ID and regular ones by
                    // CHANNEL_LIST_PARENT_ID, so the favorite flag picks the table.
                    if (tableItem.favorite) {
                        db.db.delete("favorities_table",
                                "CHANNEL_FAV_ID=?", new String[]{tableItem.listId});
                    } else {
                        db.db.delete("parent_channel_table",
                                "CHANNEL_LIST_PARENT_ID=?", new String[]{tableItem.listId});
                    }
                }
            }
            // Committed only after all entries are processed. Any SQLException rolls back the
            // whole batch.
            db.db.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder("insertChannelMasterTable:Error inserting details: ")
                    .append(e.getMessage());
        } finally {
            db.db.endTransaction();
        }
    }

    final List<ChannelDbItem> dbItems;

    final CutvService service;
}
