/*
 * Replaces the channels of one favourites list in favorities_table: inside one transaction it
 * deletes the rows carrying the list's id, then inserts one row per channel with its ccid, preset,
 * fingerprint and playable URL. The work commits only if the loop ends without an SQLException.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;

public final class InsertFavoriteChannelsTask implements Runnable {
    final CutvService service;
    final ChannelDbItem favorite;
    final Iterable entries;

    public InsertFavoriteChannelsTask(CutvService service, ChannelDbItem favorite, Iterable entries) {
        this.service = service;
        this.favorite = favorite;
        this.entries = entries;
    }

    @Override
    public final void run() {
        ChannelDatabase channelDatabase = service.channelDatabase;
        ChannelDbItem favorite = this.favorite;
        Iterable entries = this.entries;
        // The delete and the inserts share this transaction, so a rollback also brings back the
        // old rows of the list.
        channelDatabase.db.beginTransaction();
        channelDatabase.db.delete("favorities_table", "CHANNEL_FAV_ID=?",
                new String[]{String.valueOf(favorite.id)});
        try {
            new SQLiteQueryBuilder().setTables("favorities_table");
            new StringBuilder("insertFavChData()==> FAV_TABLE ").append(favorite.id).append(" ").append(favorite.name);
            // Each element must be a Channel2; any other type fails the cast with a
            // ClassCastException, which the catch below does not handle.
            for (Channel2 channel : (Iterable<Channel2>) entries) {
                ContentValues values = new ContentValues();
                values.put("CHANNEL_FAV_ID", favorite.id);
                values.put("CHANNEL_CCID", channel.getCcid());
                values.put("CHANNEL_PRESET", channel.getPreset());
                values.put("CHANNEL_FINGER_PRINT", channel.getFingerPrint());
                values.put("CHANNEL_PLAYABLE_URL", channel.getPlayableUrl());
                // A row that fails to insert returns -1 and is skipped, not fatal: with 5 channels
                // and one failure, 4 rows are committed.
                if (channelDatabase.db.insert("favorities_table", null, values) == -1L) {
                    new StringBuilder("insertFavChData:Failed to insert ccid:").append(channel.getCcid()).append(",name:")
                            .append(channel.getName()).append(",preset:").append(channel.getPreset());
                    continue;
                }
                new StringBuilder("insertFavChData:Success to insert ccid:").append(channel.getCcid()).append(",name:")
                        .append(channel.getName()).append(",preset:").append(channel.getPreset());
            }
            channelDatabase.db.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder("InsertFavTv:Error inserting FAV TV Data  details: ").append(e.getMessage());
            // The exception skipped setTransactionSuccessful, so endTransaction in finally rolls
            // back the delete and every insert.
            return;
        } finally {
            channelDatabase.db.endTransaction();
        }
    }
}
