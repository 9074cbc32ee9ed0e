/*
 * Caches recommendation data in a local SQLite database: broadcasters, CUTV program lists per
 * filter, VOD program rows per store, VOD cast, the VOD store list and now-on-TV entries. Most
 * writers run inside one transaction on the shared writable handle. They first delete the rows
 * their scope covers, then insert fresh rows that all carry the same expiry time. The readers turn
 * cursor rows back into Channel, Program, Supplier and Person objects. When a fetched list is
 * empty, a marker row with ids "-1" is stored so the filter still has an expiry time, and
 * queryCutvPrograms skips it. The WorkerQueue methods only forward to an internal queue, so
 * callers can post database work to it.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.epg.Channel;
import com.ixdario.philipstvapp.epg.Person;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.epg.ProgramCategory;
import com.ixdario.philipstvapp.epg.ProgramDetails;
import com.ixdario.philipstvapp.epg.Supplier;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CutvVodDatabase extends SQLiteOpenHelper implements WorkerQueue {
    private static final String TAG = CutvVodDatabase.class.getSimpleName();
    /**
     * Queue that start, post, stop, clear and isAlive forward to; this class adds no queueing
     * logic of its own.
     */
    private final WorkerQueue cache = new ManagedThreadPool(TAG, 256);
    /**
     * Opened once in the constructor and shared by every method, so each transaction here runs on
     * this one connection.
     */
    public final SQLiteDatabase database;
    public CutvVodDatabase(Context context) {
        // Schema version 1; raising it would call the empty onUpgrade, leaving existing tables
        // unchanged.
        super(context, "vod_cutv_database", null, 1);
        // Opening here creates the database file and runs onCreate on first use, so the tables
        // exist before any method is called.
        this.database = getWritableDatabase();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, and broadcasters are keyed by id, so replace with a
        // known id overwrites that row.
        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS cutv_broadcasters_table(RECOM_BROADCASTER_ID CHAR(32) PRIMARY KEY,RECOM_BROADCASTER_NAME CHAR(32),RECOM_BROADCASTER_LOGO_URL TEXT,RECOM_EXPIRY_TIME LONG)");
        // The composite key lets one item appear once per filter and broadcaster; a replace with
        // the same triple overwrites the earlier row instead of adding one.
        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS cutv_programs_table(CUTV_ITEM_ID CHAR(32),RECOM_BROADCASTER_ID CHAR(32),RECOM_FILTER_ID CHAR(32),CUTV_PUBLICATIN_DATE LONG,RECOM_LINK TEXT,RECOM_LOGO_URL TEXT,RECOM_PROG_TITLE CHAR(32),RECOM_DESCRIPTION TEXT,CUTV_SERIES_ID CHAR(32),CUTV_SERIES_INDEX INTEGER,CUTV_IS_FAVORITE BOOLEAN,RECOM_IS_ALL BOOLEAN,RECOM_EXPIRY_TIME LONG,PRIMARY KEY (CUTV_ITEM_ID,RECOM_FILTER_ID,RECOM_BROADCASTER_ID))");
        // One row per item, filter and store; an item sold by two stores in the same filter yields
        // two rows that differ only in VOD_STORE_SUPPLIER_ID and element data.
        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS vod_programs_table(RECOM_CLID CHAR(32),RECOM_PROG_TITLE TEXT,RECOM_LOGO_URL TEXT,VOD_STORE_SUPPLIER_ID CHAR(32),VOD_STORE_SUPPIER_ELEMENT_ID CHAR(128),VOD_STORE_SUPPIER_ELEMENT_TITLE TEXT,RECOM_LINK TEXT,RECOM_FILTER_ID CHAR(32),RECOM_DESCRIPTION TEXT,VOD_TUI CHAR(128),VOD_TUI_TAG CHAR(128),RECOM_IS_ALL BOOLEAN,RECOM_EXPIRY_TIME LONG,PRIMARY KEY (RECOM_CLID,RECOM_FILTER_ID,VOD_STORE_SUPPLIER_ID))");
        // This table has no key, so replace acts as a plain insert; duplicates are avoided only
        // because insertVodPersons deletes the clid's rows first.
        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS vod_person_table(RECOM_CLID CHAR(32),RECOM_PERSON_ID CHAR(32),RECOM_PERSON_NAME CHAR(32),RECOM_PERSON_TYPE CHAR(32),RECOM_PERSON_ROLE CHAR(32))");
        // This table has no key either; replaceVodStores empties it before each write, and the
        // store name goes into the RECOM_PERSON_NAME column.
        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS vod_store_table(RECOM_PERSON_NAME TEXT,VOD_STORE_SUPPLIER_ID CHAR(128),RECOM_EXPIRY_TIME LONG)");
        // RECOM_CLID is INTEGER here, unlike the CHAR ids in the other tables, and replaceNowOnTv
        // writes it as an Integer.
        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS now_on_tv_table(RECOM_CLID INTEGER,RECOM_PROG_START_TIME LONG,RECOM_PROG_END_TIME LONG,RECOM_PROG_TITLE TEXT,RECOM_SCID CHAR(32),RECOM_EXPIRY_TIME LONG)");
        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS vod_genre_table(VOD_GENRE_ID CHAR(32) PRIMARY KEY,VOD_GENRE_NAME CHAR(32))");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    @Override
    public final void start() {
        this.cache.start();
    }
    @Override
    public final void post(Runnable runnable) {
        // The runnable is only handed to the internal queue; nothing here runs it directly.
        this.cache.post(runnable);
    }

    /**
     * Sets the favourite flag on every row with this item id, across all filters and broadcasters,
     * so the item shows the same flag in every cached list.
     */
    public final boolean updateCutvFavorite(Program cutvProgram, boolean favourite) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("" + "CUTV_IS_FAVORITE" + "", Boolean.valueOf(favourite));
            String selection = "" + "CUTV_ITEM_ID" + "=?";
            // update returns the number of rows changed, so an id with no rows still falls through
            // to the success branch.
            if (database.update("cutv_programs_table", contentValues, selection, new String[]{String.valueOf(cutvProgram.id)}) != -1) {
                StringBuilder sb = new StringBuilder();
                sb.append("updateCutvItemFavAttribute success while Updating  Cutv Program ,Info:");
                sb.append(cutvProgram);
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Error while Updating  Cutv Program ,Info:");
                sb2.append(cutvProgram);
            }
            // Returns true whenever no SQLException is thrown, including when no row matched.
            return true;
        } catch (SQLException unused) {
            return false;
        }
    }

    /**
     * Replaces the stored cast of one VOD item. The delete and the inserts share a transaction, so
     * a failure rolls back to the previous cast and returns false.
     */
    public final boolean insertVodPersons(ProgramDetails vodItem) {
        this.database.beginTransaction();
        try {
            // Deleting first is what keeps the unkeyed person table free of duplicates when the
            // same item is stored again; an empty cast leaves the item with no person rows.
            this.database.delete("vod_person_table", "RECOM_CLID=?", new String[]{String.valueOf(vodItem.clid)});
            for (Person person : (List<Person>) vodItem.cast) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("" + "RECOM_CLID" + "", vodItem.clid);
                contentValues.put("" + "RECOM_PERSON_ID" + "", person.id);
                contentValues.put("" + "RECOM_PERSON_NAME" + "", person.name);
                contentValues.put("" + "RECOM_PERSON_TYPE" + "", person.type);
                contentValues.put("" + "RECOM_PERSON_ROLE" + "", person.role);
                if (this.database.replace("vod_person_table", null, contentValues) != -1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Inserting VOD Person:");
                    sb.append(person);
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Error while inserting VOD Person ,Info:");
                    sb2.append(person);
                }
            }
            // Without this call, endTransaction in finally rolls back both the delete and the
            // inserts.
            this.database.setTransactionSuccessful();
            return true;
        } catch (SQLException unused) {
            return false;
        } finally {
            this.database.endTransaction();
        }
    }
    /**
     * Refreshes store element id, title and link on rows already in vod_programs_table; update
     * never creates rows, so pairs of clid and store that were never inserted stay absent.
     */
    public final boolean updateVodStores(Iterable<ProgramDetails> iterable) {
        ContentValues contentValues;
        this.database.beginTransaction();
        try {
            for (ProgramDetails details : iterable) {
                for (Supplier vodStore : (List<Supplier>) details.tags) {
                    contentValues = new ContentValues();
                    contentValues.put("VOD_STORE_SUPPIER_ELEMENT_ID", vodStore.supplierElementId);
                    contentValues.put("VOD_STORE_SUPPIER_ELEMENT_TITLE", vodStore.supplierElementTitle);
                    // The supplier's category is kept in RECOM_LINK, the same column
                    // getVodProgramsForClid reads back into Supplier.category.
                    contentValues.put("RECOM_LINK", vodStore.category);
                    String str = "RECOM_CLID=? AND VOD_STORE_SUPPLIER_ID=?";
                    // The selection has no filter id, so every filter's row for this clid and
                    // store gets the new values.
                    int update = this.database.update("vod_programs_table", contentValues, str, new String[]{String.valueOf(details.clid), String.valueOf(vodStore.supplierId)});
                    if (update != -1) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Updating VOD Store Data for vodStore:");
                        sb.append(vodStore);
                    } else {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("Error while Updating VOD Store Data for vodStore:");
                        sb2.append(vodStore);
                    }
                }
            }

            this.database.setTransactionSuccessful();
            return true;
        } catch (SQLException unused) {
            return false;
        } finally {
            this.database.endTransaction();
        }

    }
    /**
     * Rebuilds the broadcaster table from the given channels, all stamped with one expiry time.
     */
    public final boolean replaceBroadcasters(Iterable<Channel> iterable, long expiryTime) {
        this.database.beginTransaction();
        // The delete runs after beginTransaction, so it is rolled back together with the inserts
        // if any insert throws.
        this.database.delete("cutv_broadcasters_table", null, null);
        try {
            for (Channel channel : iterable) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("" + "RECOM_BROADCASTER_ID" + "", channel.id);
                contentValues.put("" + "RECOM_BROADCASTER_NAME" + "", channel.name);
                contentValues.put("" + "RECOM_BROADCASTER_LOGO_URL" + "", channel.logo);
                contentValues.put("" + "RECOM_EXPIRY_TIME" + "", Long.valueOf(expiryTime));
                // The id is the primary key, so a channel id repeated in the input keeps only the
                // last channel.
                if (this.database.replace("cutv_broadcasters_table", null, contentValues) != -1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Inserting broadCaster:");
                    sb.append(channel);
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Error while inserting Broadcaster ,Info:");
                    sb2.append(channel);
                }
            }

            this.database.setTransactionSuccessful();
            return true;
        } catch (SQLException unused) {
            return false;
        } finally {
            this.database.endTransaction();
        }
    }
    /**
     * Replaces the cached VOD list for one filter, either the all-stores list or one supplier's
     * list, and returns true whenever the transaction completes.
     */
    public final boolean replaceVodPrograms(String supplierId, String filterId, Collection<ProgramDetails> vodPrograms, boolean filterAll, long expiryTime) {
        // Quotes are stripped from the filter id before it is stored
        String filter = null;
        if (filterId != null) {
            if (filterId.contains("'")) {
                // For example, a filter id of a'b is stored and matched as ab.
                filter = filterId.replace("'", "");
            } else {
                filter = filterId;
            }
        }
        this.database.beginTransaction();
        // Two delete scopes: with filterAll, every all-stores row of the filter goes; otherwise
        // only rows of this supplier with RECOM_IS_ALL 0. For filter top and supplier s1 without
        // filterAll, rows of other suppliers and the all-stores list stay.
        String where = "RECOM_FILTER_ID" + "=? AND ";
        String[] whereArgs;
        if (filterAll) {
            where = where + "" + "RECOM_IS_ALL" + "='1'";
            whereArgs = new String[]{String.valueOf(filter)};
        } else {
            where = where + "" + "RECOM_IS_ALL" + "='0' AND " + "" + "VOD_STORE_SUPPLIER_ID" + "=?";
            whereArgs = new String[]{String.valueOf(filter), String.valueOf(supplierId)};
        }
        // The delete runs inside the transaction opened above, so a failed insert also restores
        // the deleted rows.
        this.database.delete("vod_programs_table", where, whereArgs);
        boolean inserted;
        try {
            inserted = false;
            if (vodPrograms.isEmpty()) {
                // The supplierId passed here is not stored: with no vodItem, insertVodProgramRow
                // writes "-1" for both clid and supplier, keeping only filter, expiry and the all
                // flag.
                insertVodProgramRow(supplierId, null, null, null, filter, filterAll, expiryTime, null);
                inserted = true;
            } else {
                for (ProgramDetails details : vodPrograms) {
                    // An item with k store tags becomes k rows, one per store; an item without
                    // tags writes nothing but still counts as inserted.
                    if (!details.tags.isEmpty()) {
                        for (Supplier supplier : (List<Supplier>) details.tags) {
                            insertVodProgramRow(supplier.supplierId, supplier.supplierElementId, supplier.supplierElementTitle, supplier.category, filter, filterAll, expiryTime, details);
                        }
                    }
                    inserted = true;
                }
            }
            this.database.setTransactionSuccessful();
        } catch (SQLException unused) {
            return false;
        } finally {
            this.database.endTransaction();
        }
        // Both branches set inserted, so the result is true whenever the transaction committed and
        // false only after an SQLException.
        return inserted;
    }
    /**
     * Builds one vod_programs_table row and writes it with replace, so a row with the same clid,
     * filter and supplier is overwritten.
     */
    private void insertVodProgramRow(String supplierId, String elementId, String elementTitle, String link, String filterId, boolean filterAll, long expiryTime, ProgramDetails vodItem) {
        ContentValues contentValues = new ContentValues();
        if (vodItem == null) {
            // The marker row leaves title, link and description null; only its filter, expiry and
            // all flag carry meaning.
            contentValues.put("" + "RECOM_CLID" + "", "-1");
            contentValues.put("" + "VOD_STORE_SUPPLIER_ID" + "", "-1");
            contentValues.put("" + "RECOM_FILTER_ID" + "", filterId);
            contentValues.put("" + "RECOM_EXPIRY_TIME" + "", Long.valueOf(expiryTime));
            contentValues.put("" + "RECOM_IS_ALL" + "", Boolean.valueOf(filterAll));
        } else {
            contentValues.put("" + "RECOM_PROG_TITLE" + "", vodItem.title);
            contentValues.put("" + "RECOM_CLID" + "", vodItem.clid);
            contentValues.put("" + "RECOM_LOGO_URL" + "", vodItem.imageUrl);
            contentValues.put("" + "VOD_STORE_SUPPLIER_ID" + "", supplierId);
            contentValues.put("" + "VOD_STORE_SUPPIER_ELEMENT_ID" + "", elementId);
            contentValues.put("" + "VOD_STORE_SUPPIER_ELEMENT_TITLE" + "", elementTitle);
            contentValues.put("" + "RECOM_LINK" + "", link);
            contentValues.put("" + "RECOM_FILTER_ID" + "", filterId);
            contentValues.put("" + "RECOM_EXPIRY_TIME" + "", Long.valueOf(expiryTime));
            // genre and year are kept in VOD_TUI and VOD_TUI_TAG; updateVodItemFromDb reads them
            // back into the same fields.
            contentValues.put("" + "VOD_TUI" + "", vodItem.genre);
            contentValues.put("" + "VOD_TUI_TAG" + "", vodItem.year);
            contentValues.put("" + "RECOM_DESCRIPTION" + "", vodItem.description);
            contentValues.put("" + "RECOM_IS_ALL" + "", Boolean.valueOf(filterAll));
        }
        if (this.database.replace("vod_programs_table", null, contentValues) != -1) {
            StringBuilder sb = new StringBuilder();
            sb.append("Inserting vodProgram:");
            sb.append(vodItem);
            sb.append("  for supplierID:");
            sb.append(supplierId);
            sb.append(",expiryTime:");
            sb.append(expiryTime);
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Error while inserting vodProgram:");
            sb2.append(vodItem);
        }
    }

    /**
     * Returns the expiry time of the first matching cached CUTV row, or 0 when no row matches the
     * scope. Rows from one replace share an expiry, and the empty-list marker row has one too, so
     * any row of the scope will do.
     */
    public final long getExpiryTime(String broadcasterId, ProgramCategory programCategory, boolean filterAll) {
        String sql = "SELECT RECOM_EXPIRY_TIME FROM cutv_programs_table WHERE RECOM_FILTER_ID=? AND RECOM_IS_ALL=";
        sql = filterAll ? sql + "'1'" : sql + "'0'";
        String[] args;
        // A null or "-1" broadcaster widens the lookup to the whole filter; for example, "-1"
        // without filterAll runs the query with the category label as its only argument.
        if (broadcasterId != null && !broadcasterId.equalsIgnoreCase("-1")) {
            sql = sql + " AND RECOM_BROADCASTER_ID =?";
            // The category label serves as the filter id, and it is matched as given, with no
            // quote stripping.
            args = new String[]{String.valueOf(programCategory.label), broadcasterId};
        } else {
            args = new String[]{String.valueOf(programCategory.label)};
        }
        Cursor cursor = this.database.rawQuery(sql, args);
        long expiryTime = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                expiryTime = cursor.getLong(cursor.getColumnIndex("RECOM_EXPIRY_TIME"));
            }
            cursor.close();
        }
        return expiryTime;
    }

    /**
     * The caller supplies the builder with its table set and a selection without arguments; every
     * column is read because the projection is null.
     */
    public final List<Program> queryCutvPrograms(SQLiteQueryBuilder builder, String selection) {
        List<Program> programs;
        Cursor cursor = builder.query(this.database, null, selection, null, null, null, null);
        if (cursor != null) {
            programs = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String itemId = cursor.getString(cursor.getColumnIndex("CUTV_ITEM_ID"));
                    String broadcasterId = cursor.getString(cursor.getColumnIndex("RECOM_BROADCASTER_ID"));
                    // Rows with both ids "-1" only mark an empty result for a filter
                    if (!itemId.equalsIgnoreCase("-1") || !broadcasterId.equalsIgnoreCase("-1")) {
                        // The publication date is stored as epoch time and formatted back into
                        // Program.genre with the same pattern insertCutvProgramRow uses to parse
                        // it, so that field round-trips.
                        long publicationDate = cursor.getLong(cursor.getColumnIndex("CUTV_PUBLICATIN_DATE"));
                        // RECOM_LINK maps back into Program.startTime, mirroring the insert.
                        String link = cursor.getString(cursor.getColumnIndex("RECOM_LINK"));
                        String logoUrl = cursor.getString(cursor.getColumnIndex("RECOM_LOGO_URL"));
                        String title = cursor.getString(cursor.getColumnIndex("RECOM_PROG_TITLE"));
                        String description = cursor.getString(cursor.getColumnIndex("RECOM_DESCRIPTION"));
                        String seriesId = cursor.getString(cursor.getColumnIndex("CUTV_SERIES_ID"));
                        int seriesIndex = cursor.getInt(cursor.getColumnIndex("CUTV_SERIES_INDEX"));
                        // A program counts as a series only when a series id was stored; the
                        // series index is read either way.
                        boolean isSeries = seriesId != null;
                        // The Boolean was stored as 1 or 0, so any positive value means favourite.
                        boolean favorite = cursor.getInt(cursor.getColumnIndex("CUTV_IS_FAVORITE")) > 0;
                        Program program = new Program();
                        program.broadcasterId = broadcasterId;
                        program.id = itemId;
                        program.genre = AppUtils.formatTime(publicationDate, "yyyy-MM-dd'T'HH:mm");
                        program.description = description;
                        program.favorite = favorite;
                        program.series = isSeries;
                        program.seriesId = seriesId;
                        program.number = seriesIndex;
                        program.startTime = link;
                        program.thumbnailUrl = logoUrl;
                        program.title = title;
                        programs.add(program);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            // Collections.emptyList is immutable, unlike the list built when a cursor is returned.
            programs = Collections.emptyList();
        }
        return programs;
    }

    /**
     * Lists the stores that carry one VOD item, one Supplier per distinct combination of element
     * id, title, store id and link.
     */
    public final List<Supplier> getVodProgramsForClid(String clid) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("vod_programs_table");
        builder.setDistinct(true); // the item's row of each store, once for all the lists (filters) it is in
        String selection = "RECOM_CLID=?";
        Cursor cursor = builder.query(this.database, new String[]{"VOD_STORE_SUPPIER_ELEMENT_ID", "VOD_STORE_SUPPIER_ELEMENT_TITLE", "VOD_STORE_SUPPLIER_ID", "RECOM_LINK"}, selection, new String[]{String.valueOf(clid)}, null, null, null);
        if (cursor != null) {
            try {
                List<Supplier> vodStores = new ArrayList<>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        String elementId = cursor.getString(cursor.getColumnIndex("VOD_STORE_SUPPIER_ELEMENT_ID"));
                        String elementTitle = cursor.getString(cursor.getColumnIndex("VOD_STORE_SUPPIER_ELEMENT_TITLE"));
                        String supplierId = cursor.getString(cursor.getColumnIndex("VOD_STORE_SUPPLIER_ID"));
                        String link = cursor.getString(cursor.getColumnIndex("RECOM_LINK"));
                        Supplier vodStore = new Supplier();
                        vodStore.supplierElementId = elementId;
                        vodStore.supplierElementTitle = elementTitle;
                        vodStore.supplierId = supplierId;
                        vodStore.category = link;
                        vodStores.add(vodStore);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("getVODProgramsForClid() Size =");
                sb2.append(vodStores.size());
                // Returns from inside try, so the finally block still closes the cursor.
                return vodStores;
            } catch (Exception exception) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Exception caught: ");
                sb3.append(exception.getMessage());
            } finally {
                cursor.close();
            }
        }
        // Reached when the cursor is null or reading it threw, so callers get an empty list in
        // both cases.
        return Collections.emptyList();
    }

    /**
     * Replaces the cached CUTV list for one filter, either the all-broadcasters list or one
     * broadcaster's list; the broadcasterId argument only picks the delete scope, and each
     * inserted row takes its broadcaster from the Program.
     */
    public final boolean replaceCutvPrograms(String broadcasterId, List<Program> cutvPrograms, String filterId, boolean filterAll, long expiryTime) {
        String expiryTimeString = AppUtils.formatTime(expiryTime, "yyyy-MM-dd HH:mm");
        StringBuilder sb = new StringBuilder();
        sb.append("insertCutvProgramsList() called, cutvPrograms size");
        sb.append(cutvPrograms.size());
        sb.append(" ,filterId:");
        sb.append(filterId);
        sb.append(",expiryTimeString:");
        sb.append(expiryTimeString);
        sb.append(" ,isFilterAll:");
        sb.append(filterAll);
        this.database.beginTransaction();
        // Same two scopes as in replaceVodPrograms, with the broadcaster instead of the supplier;
        // the filter id is used as given.
        String where = "RECOM_FILTER_ID" + "=? AND ";
        String[] whereArgs;
        if (filterAll) {
            where = where + "RECOM_IS_ALL" + "='1'";
            whereArgs = new String[]{String.valueOf(filterId)};
        } else {
            where = where + "RECOM_IS_ALL" + "='0' AND " + "RECOM_BROADCASTER_ID" + "=?";
            whereArgs = new String[]{String.valueOf(filterId), String.valueOf(broadcasterId)};
        }
        // Runs inside the transaction, so it is undone if an insert throws.
        this.database.delete("cutv_programs_table", where, whereArgs);
        try {
            if (cutvPrograms.isEmpty()) {
                // An empty list stores one marker row with ids "-1" so getExpiryTime still finds
                // this scope, while queryCutvPrograms skips it.
                insertCutvProgramRow(filterId, filterAll, expiryTime, null);
            } else {
                for (Program program : cutvPrograms) {
                    insertCutvProgramRow(filterId, filterAll, expiryTime, program);
                }
            }
            this.database.setTransactionSuccessful();
        } catch (SQLException unused) {
            return false;
        } finally {
            this.database.endTransaction();
        }
        // Reports false even after a successful insert
        return false;
    }

    /**
     * Writes one cutv_programs_table row with replace, which overwrites a row with the same item,
     * filter and broadcaster. Returns true when replace returned a row id.
     */
    final boolean insertCutvProgramRow(String filterId, boolean filterAll, long expiryTime, Program cutvProgram) {
        ContentValues contentValues = new ContentValues();
        if (cutvProgram == null) {
            contentValues.put("CUTV_ITEM_ID", "-1");
            contentValues.put("RECOM_BROADCASTER_ID", "-1");
            contentValues.put("RECOM_FILTER_ID", filterId);
            contentValues.put("RECOM_EXPIRY_TIME", Long.valueOf(expiryTime));
            contentValues.put("RECOM_IS_ALL", Boolean.valueOf(filterAll));
        } else {
            contentValues.put("CUTV_ITEM_ID", cutvProgram.id);
            contentValues.put("RECOM_BROADCASTER_ID", cutvProgram.broadcasterId);
            contentValues.put("RECOM_FILTER_ID", filterId);
            contentValues.put("CUTV_PUBLICATIN_DATE",
                    Long.valueOf(AppUtils.parseDate(cutvProgram.genre, "yyyy-MM-dd'T'HH:mm")));
            contentValues.put("RECOM_LINK", cutvProgram.startTime);
            contentValues.put("RECOM_LOGO_URL", cutvProgram.thumbnailUrl);
            contentValues.put("RECOM_PROG_TITLE", cutvProgram.title);
            contentValues.put("RECOM_DESCRIPTION", cutvProgram.description);
            // Quotes are removed from the series id before storing; a'1 becomes a1.
            contentValues.put("CUTV_SERIES_ID", cutvProgram.seriesId.replaceAll("'", ""));
            contentValues.put("CUTV_SERIES_INDEX", Integer.valueOf(cutvProgram.number));
            contentValues.put("CUTV_IS_FAVORITE", Boolean.valueOf(cutvProgram.favorite));
            contentValues.put("RECOM_EXPIRY_TIME", Long.valueOf(expiryTime));
            contentValues.put("RECOM_IS_ALL", Boolean.valueOf(filterAll));
        }
        boolean inserted;
        if (this.database.replace("cutv_programs_table", null, contentValues) != -1) {
            inserted = true;
            StringBuilder sb = new StringBuilder();
            sb.append("insertCutvProgram cutvProgram:");
            sb.append(cutvProgram);
            sb.append(",filterId:");
            sb.append(filterId);
        } else {
            inserted = false;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Error while inserting Cutv Program ,Info:");
            sb2.append(cutvProgram);
        }
        return inserted;
    }

    /**
     * Rebuilds the store list from the given suppliers with one shared expiry time; the table has
     * no key, so a duplicate supplier is stored twice.
     */
    public final boolean replaceVodStores(List<Supplier> vodStores, long expiryTime) {
        String expiryTimeString = AppUtils.formatTime(expiryTime, "yyyy-MM-dd HH:mm");
        StringBuilder sb = new StringBuilder();
        sb.append("insertVODStoreList() called, vodStoreList size");
        sb.append(vodStores.size());
        sb.append(",expiryTime:");
        sb.append(expiryTime);
        sb.append(" ,expiryTime:");
        sb.append(expiryTimeString);
        this.database.beginTransaction();
        // Executed after beginTransaction, so a failing insert also brings back the deleted
        // stores.
        this.database.delete("vod_store_table", null, null);
        try {
            for (Supplier vodStore : vodStores) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("RECOM_PERSON_NAME", vodStore.name);
                contentValues.put("VOD_STORE_SUPPLIER_ID", vodStore.supplierId);
                contentValues.put("RECOM_EXPIRY_TIME", Long.valueOf(expiryTime));
                if (this.database.replace("vod_store_table", null, contentValues) != -1) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Inserting VOD Store :");
                    sb2.append(vodStore);
                } else {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("Error while inserting VOD Store ,Info:");
                    sb3.append(vodStore);
                }
            }
            this.database.setTransactionSuccessful();
            return true;
        } catch (SQLException unused) {
            return false;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void stop() {
        this.cache.stop();
    }

    /**
     * Sets one description on every row of the clid, across all stores and filters, so each cached
     * copy of the item shows the same text.
     */
    public final boolean updateVodDescription(ProgramDetails vodItem) {
        this.database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("" + "RECOM_DESCRIPTION" + "", vodItem.description);
            String str = "" + "RECOM_CLID" + "=?";
            if (this.database.update("vod_programs_table", contentValues, str, new String[]{String.valueOf(vodItem.clid)}) != -1) {
                StringBuilder sb = new StringBuilder();
                sb.append("Updating vodItem:");
                sb.append(vodItem);
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Error while Updating  VOD Program ,Info:");
                sb2.append(vodItem);
            }
            this.database.setTransactionSuccessful();
            return true;
        } catch (SQLException unused) {
            return false;
        } finally {
            this.database.endTransaction();
        }
    }
    /**
     * Rebuilds the now-on-TV table from the given broadcasts with one shared expiry time; each
     * broadcast becomes its own row since the table has no key.
     */
    public final boolean replaceNowOnTv(Iterable<Broadcast> iterable, long expiryTime) {
        this.database.beginTransaction();
        this.database.delete("now_on_tv_table", null, null);
        try {
            for (Broadcast recommendedProgram : iterable) {
                ContentValues contentValues = new ContentValues();
                // Stored as an Integer to match the INTEGER column, unlike the text clids of the
                // VOD tables.
                contentValues.put("" + "RECOM_CLID" + "", Integer.valueOf(recommendedProgram.clid));
                contentValues.put("" + "RECOM_PROG_START_TIME" + "", Long.valueOf(recommendedProgram.startMs));
                contentValues.put("" + "RECOM_PROG_END_TIME" + "", Long.valueOf(recommendedProgram.endMs));
                contentValues.put("" + "RECOM_PROG_TITLE" + "", recommendedProgram.title);
                contentValues.put("" + "RECOM_SCID" + "", recommendedProgram.scid);
                contentValues.put("" + "RECOM_EXPIRY_TIME" + "", Long.valueOf(expiryTime));
                if (this.database.replace("now_on_tv_table", null, contentValues) != -1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("insertNowOnTvPrograms() recommendedProgram:");
                    sb.append(recommendedProgram);
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Error while insertNowOnTvPrograms() recommendedProgram:Info:");
                    sb2.append(recommendedProgram);
                }
            }

            this.database.setTransactionSuccessful();
            return true;
        } catch (SQLException unused) {
            return false;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final boolean isAlive() {
        return this.cache.isAlive();
    }

    /**
     * Fills vodItem from its cached rows. The item can have one row per store and filter, and each
     * row overwrites the fields, so the last row returned wins.
     */
    public final boolean updateVodItemFromDb(ProgramDetails vodItem) {
        if (vodItem == null) {
            return false;
        }
        // Only reads happen inside this transaction, so ending it without marking it successful
        // discards nothing.
        this.database.beginTransaction();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("vod_programs_table");
        String selection = "RECOM_CLID=?";
        try {
            Cursor cursor = builder.query(this.database, null, selection, new String[]{String.valueOf(vodItem.clid)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String clid = cursor.getString(cursor.getColumnIndex("RECOM_CLID"));
                        String logoUrl = cursor.getString(cursor.getColumnIndex("RECOM_LOGO_URL"));
                        String description = cursor.getString(cursor.getColumnIndex("RECOM_DESCRIPTION"));
                        String title = cursor.getString(cursor.getColumnIndex("RECOM_PROG_TITLE"));
                        String tui = cursor.getString(cursor.getColumnIndex("VOD_TUI"));
                        String tuiTag = cursor.getString(cursor.getColumnIndex("VOD_TUI_TAG"));
                        vodItem.clid = clid;
                        vodItem.imageUrl = logoUrl;
                        vodItem.description = description;
                        vodItem.title = title;
                        // genre and year come back from VOD_TUI and VOD_TUI_TAG, where
                        // insertVodProgramRow stored them.
                        vodItem.genre = tui;
                        vodItem.year = tuiTag;
                    } while (cursor.moveToNext());
                }
                cursor.close();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("updateVodItemDescriptionFromDB() vodItem =");
                sb2.append(vodItem);
                // True only means a cursor was returned; with no matching rows vodItem keeps its
                // previous values.
                return true;
            }
            return false;
        } catch (SQLException unused) {
            return false;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void clear() {
        this.cache.clear();
    }
    /**
     * Replaces vodItem.cast with the persons stored for its clid, in query order since there is no
     * ORDER BY. A null item returns false.
     */
    public final boolean updateVodPersonsFromDb(ProgramDetails vodItem) {
        boolean z = false;
        // The transaction opened here must be ended on every path, hence endTransaction both in
        // finally and in the null-item branch.
        this.database.beginTransaction();
        List arrayList = new ArrayList();
        if (vodItem != null) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("vod_person_table");
            String selection = "RECOM_CLID=?";
            try {
                Cursor cursor = builder.query(this.database, null, selection, new String[]{String.valueOf(vodItem.clid)}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Person person = new Person();
                            String id = cursor.getString(cursor.getColumnIndex("RECOM_PERSON_ID"));
                            String name = cursor.getString(cursor.getColumnIndex("RECOM_PERSON_NAME"));
                            String type = cursor.getString(cursor.getColumnIndex("RECOM_PERSON_TYPE"));
                            String role = cursor.getString(cursor.getColumnIndex("RECOM_PERSON_ROLE"));
                            person.id = id;
                            person.name = name;
                            person.role = role;
                            person.type = type;
                            arrayList.add(person);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("updateVodItemPersonListFromDB() vodItem =");
                    sb2.append(vodItem);
                    z = true;
                }
                // Assigned even when the cursor is null, so the cast then becomes an empty list
                // while the method returns false.
                vodItem.cast = arrayList;
            } catch (SQLException unused) {
                return false;
            } finally {
                this.database.endTransaction();
            }
        } else {
            this.database.endTransaction();
        }
        return z;
    }

    /**
     * Reads every cached broadcaster in query order; the expiry column is not read, so callers get
     * channels whether or not they have expired.
     */
    public final List<Channel> getCutvBroadcasters() {
        List<Channel> broadcasters;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("cutv_broadcasters_table");
        Cursor cursor = builder.query(this.database, null, null, null, null, null, null);
        if (cursor != null) {
            broadcasters = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("RECOM_BROADCASTER_ID"));
                    String name = cursor.getString(cursor.getColumnIndex("RECOM_BROADCASTER_NAME"));
                    String logoUrl = cursor.getString(cursor.getColumnIndex("RECOM_BROADCASTER_LOGO_URL"));
                    Channel channel = new Channel();
                    channel.id = id;
                    channel.name = name;
                    channel.logo = logoUrl;
                    broadcasters.add(channel);
                } while (cursor.moveToNext());
            }
            cursor.close();
            StringBuilder sb = new StringBuilder();
            sb.append("getCutvBroadcasterList() Size =");
            sb.append(broadcasters.size());
        } else {
            // An immutable empty list, as in queryCutvPrograms.
            broadcasters = Collections.emptyList();
        }
        return broadcasters;
    }
}
