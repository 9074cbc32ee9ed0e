/*
 * Finds parent channels whose name contains the given text, ignoring case, and passes the list
 * with that text to the TitledListListener.
 */
package com.ixdario.philipstvapp.services;

import android.database.Cursor;

import java.util.List;

public final class SearchChannelsByNameTask implements Runnable {
    final CutvService service;
    final String name;
    final TitledListListener callback;

    public SearchChannelsByNameTask(CutvService service, String name,
            TitledListListener callback) {
        this.service = service;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {
        List allChannelListByName = null;
        ChannelDatabase channelDatabase = service.channelDatabase;
        String query = " select * from parent_channel_table WHERE CHANNEL_NAME like ? COLLATE NOCASE";
        // The text is bound inside %…%, so "bbc" matches "BBC One"; a % or _ in the text acts as a
        // LIKE wildcard, and NOCASE folds only ASCII letters.
        Cursor cursor = channelDatabase.db.rawQuery(query, new String[]{"%" + name + "%"});
        if (cursor != null) {
            allChannelListByName = ChannelDatabase.toChannelList(cursor);
            new StringBuilder("getAllChannelListByName Size =").append(allChannelListByName.size());
        }
        // A null cursor leaves the list null, and the listener receives it that way.
        callback.onTitledList(allChannelListByName, name);
    }
}
