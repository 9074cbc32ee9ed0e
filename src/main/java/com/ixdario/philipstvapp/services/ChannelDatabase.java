/*
 * Stores TV channel lists in a local SQLite database and also acts as a worker queue by forwarding
 * to a thread pool it wraps. The constructor opens the writable database once, and every query and
 * write uses that one handle. List metadata goes in through updateChannelMaster and comes back
 * through getChannelMasters, both keyed on CHANNEL_LIST_ID. Favorites are read per favorite id,
 * and toChannelList turns a cursor over channel rows into Channel objects. The start, post, stop,
 * isAlive and clear calls pass unchanged to the pool, so its lifecycle rules apply as they are.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelDatabase extends SQLiteOpenHelper
        implements WorkerQueue
{
    private static final String TAG = ChannelDatabase.class.getSimpleName();
    /**
     * Pool that receives every WorkerQueue call made on this object; it is built with the class
     * tag and 256 as its arguments.
     */
    private final WorkerQueue cache = new ManagedThreadPool(TAG, 256);
    /**
     * Opened writable in the constructor and shared by all reads and writes; the db parameters of
     * onCreate and onUpgrade shadow it inside those methods.
     */
    final SQLiteDatabase db;

    public ChannelDatabase(Context context)
    {
        // The schema version is 3. A stored database at version 2 or lower goes through onUpgrade,
        // and a new one goes through onCreate.
        super(context, "channel_database", null, 3);
        // Opening here runs onCreate or onUpgrade synchronously inside the constructor, so the
        // tables exist before any other method runs.
        db = getWritableDatabase();
    }

    /**
     * Builds one channel_master_table row from a list item. Booleans are stored as 1 or 0 because
     * the columns are INTEGER, and getChannelMasters reads them back by comparing with 1. Every
     * column of that table is put, so a replace overwrites the whole row.
     */
    static ContentValues toContentValues(ChannelDbItem channel)
    {
        ContentValues values = new ContentValues();
        values.put("CHANNEL_LIST_ID", channel.listId);
        values.put("CHANNEL_LIST_VERSION", channel.listVersion);
        values.put("CHANNEL_LIST_IS_FAVORITE", Integer.valueOf(channel.isFavorite ? 1 : 0));
        values.put("CHANNEL_LIST_PARENT_ID", channel.parentId);
        values.put("CHANNEL_SCID_LIST_VERSION", channel.scidListVersion);
        values.put("CHANNEL_LIST_DISPLAY_NAME", channel.network);
        values.put("CHANNEL_LIST_INSTALLATION_COUNTRY", channel.installationCountry);
        values.put("CHANNEL_LIST_OPERATOR", channel.operator);
        values.put("CHANNEL_LIST_TYPE", channel.type);
        values.put("CHANNEL_LIST_MEDIUM", channel.medium);
        values.put("CHANNEL_LIST_IS_EDITABLE", Integer.valueOf(channel.modifiable ? 1 : 0));
        values.put("CHANNEL_LIST_IS_VIRTUAL", Integer.valueOf(channel.virtual ? 1 : 0));
        return values;
    }

    /**
     * Reads channel rows (the parent_channel_table columns) into Channel objects in cursor order.
     * Returns null for a null cursor and an empty list for a cursor with no rows. The cursor is
     * closed on every path, so callers must not use it afterwards. If a SQLException stops the
     * loop, the rows read before it are still returned.
     */
    static List toChannelList(Cursor cursor)
    {
        List channelList = null;
        if(cursor != null)
        {
            channelList = new ArrayList(cursor.getCount());
            try
            {
                if(cursor.moveToFirst())
                    do
                    {
                        String ccid = cursor.getString(cursor.getColumnIndex("CHANNEL_CCID"));
                        String preset = cursor.getString(cursor.getColumnIndex("CHANNEL_PRESET"));
                        String finger_print = cursor.getString(cursor.getColumnIndex("CHANNEL_FINGER_PRINT"));
                        String playable_url = cursor.getString(cursor.getColumnIndex("CHANNEL_PLAYABLE_URL"));
                        String name = cursor.getString(cursor.getColumnIndex("CHANNEL_NAME"));
                        String logo_version = cursor.getString(cursor.getColumnIndex("CHANNEL_LOGO_VERSION"));
                        String scid = cursor.getString(cursor.getColumnIndex("CHANNEL_SCID"));
                        String logoId = cursor.getString(cursor.getColumnIndex("CHANNEL_LOGOID"));
                        // Flags are stored as integers and any non-zero value counts as true; for
                        // example, a stored 2 gives epg true.
                        int isEpgDefault = cursor.getInt(cursor.getColumnIndex("CHANNEL_IS_EPG_DEFAULT"));
                        int isRecommend = cursor.getInt(cursor.getColumnIndex("CHANNEL_IS_RECOMMEND"));
                        String service_type = cursor.getString(cursor.getColumnIndex("CHANNEL_SERVICE_TYPE"));
                        String stream_type = cursor.getString(cursor.getColumnIndex("CHANNEL_STREAM_TYPE"));
                        Channel ch = new Channel(ccid, preset, name, logo_version, service_type, stream_type);
                        (new StringBuilder("getChList(")).append(ccid).append(")==> ").append(scid)
                                .append(" , isRecommend: ").append(isRecommend != 0);
                        ch.scid = scid;
                        ch.logoId = logoId;
                        ch.epg = isEpgDefault != 0;
                        ch.recommended = isRecommend != 0;
                        ch.fingerPrint = finger_print;
                        ch.playableUrl = playable_url;
                        channelList.add(ch);
                    } while(cursor.moveToNext());
            }
            catch(SQLException e)
            {
                (new StringBuilder("getChList:Exception while fteching channel list from  DB:"))
                        .append(e.getMessage());
            }
            finally
            {
                cursor.close();
            }
        }
        return channelList;
    }

    /**
     * Returns the favorites stored under one favorite id as ChannelItem objects. Only the CCID,
     * preset, fingerprint and playable URL are set on each. Returns null if the query gives no
     * cursor.
     */
    public final List getFavoriteChannels(final String channelListId)
    {
        // One-element holder; the list is kept in result[0].
        final List result[] = new List[1];
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String where = "CHANNEL_FAV_ID=?";
        qb.setTables("favorities_table");
        // Casting the preset to REAL sorts numerically, so presets 2, 10, 9 come out as 2, 9, 10
        // instead of the text order 10, 2, 9. A null id becomes the text "null" through
        // String.valueOf.
        Cursor cursor = qb.query(db, null, where, new String[] { String.valueOf(channelListId) }, null, null, "CAST(CHANNEL_PRESET AS REAL)");
        if(cursor != null)
        {
            result[0] = new ArrayList(cursor.getCount());
            if(cursor.moveToFirst())
            {
                do
                {
                    String ccid = cursor.getString(cursor.getColumnIndex("CHANNEL_CCID"));
                    String preset = cursor.getString(cursor.getColumnIndex("CHANNEL_PRESET"));
                    String finger_print = cursor.getString(cursor.getColumnIndex("CHANNEL_FINGER_PRINT"));
                    String playable_url = cursor.getString(cursor.getColumnIndex("CHANNEL_PLAYABLE_URL"));
                    Channel2 channel = new ChannelItem(ccid, preset);
                    channel.setFingerPrint(finger_print);
                    channel.setPlayableUrl(playable_url);
                    result[0].add(channel);
                } while(cursor.moveToNext());
            }
            (new StringBuilder("getFavChList:List Size =")).append(((List) (result[0])).size());
            cursor.close();
        }
        return result[0];
    }

    /**
     * The lifecycle and posting methods pass straight to the pool and add no state of their own.
     */
    @Override
    public final void start()
    {
        cache.start();
    }

    @Override
    public final void post(Runnable task)
    {
        cache.post(task);
    }

    @Override
    public final void stop()
    {
        cache.stop();
    }

    /**
     * Inserts or replaces the master row for value.listId. Replace removes any row with the same
     * CHANNEL_LIST_ID primary key first, so two calls with one id leave one row holding the second
     * item's values. Items without a list version are skipped with no write. SQLExceptions are
     * caught, so the method returns normally either way.
     */
    public final void updateChannelMaster(ChannelDbItem value)
    {
        try
        {
            if(value.listVersion != null)
            {
                (new StringBuilder("Updating Table to DB: ")).append(value.listId);
                long id = db.replace("channel_master_table", null, toContentValues(value));
                // replace returns -1 when the row could not be written, and otherwise the new row
                // id.
                if(id != -1L)
                    (new StringBuilder("updateChannelMasterTable:Success for type:")).append(value.listId);
                else
                    (new StringBuilder("updateChannelMasterTable:Failed for Type:")).append(value.listId);
            }
        }
        catch(SQLException e)
        {
            (new StringBuilder("updateChannelMasterTable:Error inserting details: ")).append(e.getMessage());
        }
    }

    @Override
    public final boolean isAlive()
    {
        return cache.isAlive();
    }

    @Override
    public final void clear()
    {
        cache.clear();
    }

    /**
     * Reads every master row into ChannelDbItem objects, in whatever order SQLite returns them
     * because no ordering is given. Returns an empty list, never null, when there are no rows or
     * no cursor.
     */
    public final List getChannelMasters()
    {
        List list = new ArrayList();
        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("channel_master_table");
        cursor = qb.query(db, null, null, null, null, null, null);
        if(cursor != null && cursor.moveToFirst())
            do
            {
                String list_id = cursor.getString(cursor.getColumnIndex("CHANNEL_LIST_ID"));
                String list_version = cursor.getString(cursor.getColumnIndex("CHANNEL_LIST_VERSION"));
                // Only a stored 1 counts as true here, unlike the non-zero test in toChannelList.
                boolean is_favorite = cursor.getInt(cursor.getColumnIndex("CHANNEL_LIST_IS_FAVORITE")) == 1;
                String parent_id = cursor.getString(cursor.getColumnIndex("CHANNEL_LIST_PARENT_ID"));
                String display_name = cursor.getString(cursor.getColumnIndex("CHANNEL_LIST_DISPLAY_NAME"));
                String scid_list_version = cursor.getString(cursor.getColumnIndex("CHANNEL_SCID_LIST_VERSION"));
                String list_type = cursor.getString(cursor.getColumnIndex("CHANNEL_LIST_TYPE"));
                String list_medium = cursor.getString(cursor.getColumnIndex("CHANNEL_LIST_MEDIUM"));
                boolean is_editable = cursor.getInt(cursor.getColumnIndex("CHANNEL_LIST_IS_EDITABLE")) == 1;
                boolean is_virtual = cursor.getInt(cursor.getColumnIndex("CHANNEL_LIST_IS_VIRTUAL")) == 1;
                ChannelDbItem value = new ChannelDbItem(list_id, list_version, is_favorite, parent_id);
                value.scidListVersion = scid_list_version;
                value.network = display_name;
                value.type = list_type;
                value.medium = list_medium;
                value.modifiable = is_editable;
                value.virtual = is_virtual;
                list.add(value);
            } while(cursor.moveToNext());
        if(cursor != null)
            cursor.close();
        return list;
    }

    /**
     * Creates the four tables on a new database; IF NOT EXISTS keeps each statement harmless if
     * the table already exists. channel_master_table is keyed on the list id and
     * parent_channel_table on the channel CCID. favorities_table has no key, so the same channel
     * can appear in it more than once.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS channel_master_table(CHANNEL_LIST_ID CHAR(32) PRIMARY KEY" + "," + "CHANNEL_LIST_VERSION CHAR(32)" + "," + "CHANNEL_LIST_IS_FAVORITE INTEGER" + "," + "CHANNEL_LIST_PARENT_ID CHAR(32)" + "," + "CHANNEL_LIST_DISPLAY_NAME TEXT" + "," + "CHANNEL_SCID_LIST_VERSION CHAR(32)" + "," + "CHANNEL_LIST_TYPE CHAR(32)" + "," + "CHANNEL_LIST_MEDIUM CHAR(32)" + "," + "CHANNEL_LIST_INSTALLATION_COUNTRY TEXT" + "," + "CHANNEL_LIST_OPERATOR TEXT" + "," + "CHANNEL_LIST_IS_EDITABLE INTEGER" + "," + "CHANNEL_LIST_IS_VIRTUAL INTEGER)");

        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS parent_channel_table(CHANNEL_LIST_PARENT_ID CHAR(32)" + "," + "CHANNEL_CCID CHAR(32) PRIMARY KEY" + "," + "CHANNEL_PRESET CHAR(32)" + "," + "CHANNEL_FINGER_PRINT CHAR(32)" + "," + "CHANNEL_NAME TEXT" + "," + "CHANNEL_LOGO_VERSION TEXT" + "," + "CHANNEL_PLAYABLE_URL TEXT" + "," + "CHANNEL_SCID TEXT" + "," + "CHANNEL_LOGOID CHAR(32)" + "," + "CHANNEL_SERVICE_TYPE CHAR(32)" + "," + "CHANNEL_STREAM_TYPE CHAR(32)" + "," + "CHANNEL_IS_EPG_DEFAULT INTEGER" + "," + "CHANNEL_IS_RECOMMEND INTEGER" + ")");

        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS favorities_table(CHANNEL_CCID CHAR(32)" + "," + "CHANNEL_FINGER_PRINT CHAR(32)" + "," + "CHANNEL_PLAYABLE_URL TEXT" + "," + "CHANNEL_PRESET CHAR(32)" + "," + "CHANNEL_FAV_ID CHAR(32)" + ")");

        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS channel_logo_table(CHANNEL_LOGO_ID TEXT" + "," + "CHANNEL_ETAG TEXT)");
    }

    /**
     * With the helper at version 3, every upgrade reaches this branch. The three channel tables
     * are dropped and recreated in the current layout, which discards their rows, and
     * channel_logo_table is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(oldVersion <= 2)
        {
            DatabaseTableHelper.dropTable(db, "channel_master_table");
            DatabaseTableHelper.dropTable(db, "parent_channel_table");
            DatabaseTableHelper.dropTable(db, "favorities_table");
            // These statements repeat the onCreate text exactly; a column change must be made in
            // both places so that upgraded and new databases match.
            DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS channel_master_table(CHANNEL_LIST_ID CHAR(32) PRIMARY KEY" + "," + "CHANNEL_LIST_VERSION CHAR(32)" + "," + "CHANNEL_LIST_IS_FAVORITE INTEGER" + "," + "CHANNEL_LIST_PARENT_ID CHAR(32)" + "," + "CHANNEL_LIST_DISPLAY_NAME TEXT" + "," + "CHANNEL_SCID_LIST_VERSION CHAR(32)" + "," + "CHANNEL_LIST_TYPE CHAR(32)" + "," + "CHANNEL_LIST_MEDIUM CHAR(32)" + "," + "CHANNEL_LIST_INSTALLATION_COUNTRY TEXT" + "," + "CHANNEL_LIST_OPERATOR TEXT" + "," + "CHANNEL_LIST_IS_EDITABLE INTEGER" + "," + "CHANNEL_LIST_IS_VIRTUAL INTEGER)");
            DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS parent_channel_table(CHANNEL_LIST_PARENT_ID CHAR(32)" + "," + "CHANNEL_CCID CHAR(32) PRIMARY KEY" + "," + "CHANNEL_PRESET CHAR(32)" + "," + "CHANNEL_FINGER_PRINT CHAR(32)" + "," + "CHANNEL_NAME TEXT" + "," + "CHANNEL_LOGO_VERSION TEXT" + "," + "CHANNEL_PLAYABLE_URL TEXT" + "," + "CHANNEL_SCID TEXT" + "," + "CHANNEL_LOGOID CHAR(32)" + "," + "CHANNEL_SERVICE_TYPE CHAR(32)" + "," + "CHANNEL_STREAM_TYPE CHAR(32)" + "," + "CHANNEL_IS_EPG_DEFAULT INTEGER" + "," + "CHANNEL_IS_RECOMMEND INTEGER" + ")");
            DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS favorities_table(CHANNEL_CCID CHAR(32)" + "," + "CHANNEL_FINGER_PRINT CHAR(32)" + "," + "CHANNEL_PLAYABLE_URL TEXT" + "," + "CHANNEL_PRESET CHAR(32)" + "," + "CHANNEL_FAV_ID CHAR(32)" + ")");
        }
    }

}
