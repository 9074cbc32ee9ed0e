/*
 * Keeps watch later entries in one SQLite table and also acts as a WorkerQueue by forwarding
 * start, post, stop, isAlive and clear to a ManagedThreadPool, so database work can be posted to
 * run away from the caller. The writable database is opened during construction, and
 * getWatchLaterItems reads every row into WatchLaterItem objects ordered by WATCH_ID.
 */
package com.ixdario.philipstvapp.watchlater;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.services.DatabaseTableHelper;
import com.ixdario.philipstvapp.services.ManagedThreadPool;
import com.ixdario.philipstvapp.services.WorkerQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for watch later items; queue operations are delegated to an internal task queue.
 */
public class WatchLaterDatabase extends SQLiteOpenHelper implements WorkerQueue {

    private static final String TAG = WatchLaterDatabase.class.getSimpleName();
    /**
     * Each WorkerQueue method below forwards unchanged to this pool; the class adds no queuing of
     * its own.
     */
    private final WorkerQueue taskQueue = new ManagedThreadPool(TAG, 256);
    /**
     * Field initializers run after the SQLiteOpenHelper constructor, so the name and version are
     * set before getWritableDatabase opens the file, which runs onCreate when the file is first
     * created; the open happens on the constructing thread.
     */
    public final SQLiteDatabase database = getWritableDatabase();

    public WatchLaterDatabase(final Context context) {
        super(context, "watch_later_database", null, 1);
    }

    /**
     * starts task queue execution
     */
    @Override
    public final void start() {
        this.taskQueue.start();
    }

    /**
     * post runnable for execution
     *
     * @param runnable runnable to be executed
     */
    @Override
    public final void post(final Runnable runnable) {
        this.taskQueue.post(runnable);
    }

    /**
     * stops task queue execution
     */
    @Override
    public final void stop() {
        this.taskQueue.stop();
    }


    /**
     * returns true if task queue is alive, false otherwise
     */
    @Override
    public final boolean isAlive() {
        return this.taskQueue.isAlive();
    }

    /**
     * clears task queue for execution
     */
    @Override
    public final void clear() {
        this.taskQueue.clear();
    }

    /**
     * Returns the watch later items ordered by WATCH_ID, or null if the query fails.
     */
    public final List getWatchLaterItems() {
        // Stays null unless the read completes, so both a null cursor and an SQLException yield
        // null rather than an empty list, while an empty table yields an empty list.
        List watchLaterItemList = null;
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("watch_later_table");
        final String orderBy = "WATCH_ID ASC";

        final Cursor cursor = queryBuilder.query(this.database, null, null, null, null, null,
                orderBy);
        if (cursor != null) {
            try {
                final List recordingList = new ArrayList(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        final String watchId = cursor.getString(cursor.getColumnIndex("WATCH_ID"));
                        // valueOf needs the exact constant name, such as VOD, and throws
                        // IllegalArgumentException otherwise; only SQLException is caught below,
                        // although finally still closes the cursor.
                        final WatchLaterType type = WatchLaterType.valueOf(cursor.getString(cursor
                                .getColumnIndex("TYPE")));
                        final int pinned = cursor.getInt(cursor.getColumnIndex("PINNED"));
                        final int watched = cursor.getInt(cursor.getColumnIndex("WATCHED"));
                        final String data = cursor.getString(cursor.getColumnIndex("DATA"));
                        final WatchLaterItem item = new WatchLaterItem();
                        item.watchId = watchId;
                        item.type = type;
                        // BOOLEAN columns are read as integers: only 1 gives true, so 0 or any
                        // other number gives false.
                        item.pinned = pinned == 1;
                        item.watched = watched == 1;
                        // Only the five table columns are filled; title and imageUrl keep null.
                        item.data = data;
                        recordingList.add(item);
                    }
                    while (cursor.moveToNext());
                }
                new StringBuilder("getRecordingList:List Size =").append(recordingList.size());
                watchLaterItemList = recordingList;
            }
            catch (final SQLException ex) {
                new StringBuilder("getRecordingList:Excpetion while checking ").append(ex
                        .getMessage());
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return watchLaterItemList;
        }
        else {

            if (cursor != null) {
                cursor.close();
            }

            return watchLaterItemList;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // WATCH_ID is the primary key, so SQLite rejects a second row with the same id; IF NOT
        // EXISTS makes a repeated create harmless.
        final StringBuilder stringBuilder = new StringBuilder(
                "CREATE TABLE IF NOT EXISTS watch_later_table(").append("WATCH_ID CHAR(32) ")
                .append("PRIMARY KEY,").append
                ("TYPE CHAR(32),").append("PINNED BOOLEAN,")
                .append("WATCHED BOOLEAN,").append("DATA TEXT").append(")");
        DatabaseTableHelper.createTable(db, stringBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
