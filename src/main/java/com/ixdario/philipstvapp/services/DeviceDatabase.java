/*
 * Stores discovered TVs in one SQLite table and reads them back as TvDevice objects, while also
 * acting as a single-worker task queue by forwarding each WorkerQueue call to its own
 * ManagedThreadPool. The constructor opens the writable database at once, so the table exists
 * before getAllDevices or getOldestSelectedDevice use the shared database field. onCreate and
 * onUpgrade build the same table schema; an upgrade from schema 5 or below drops that table along
 * with a set of other tables and recreates it empty. Reads turn each row into a TvDevice, mapping
 * stored integers and labels back to enums and parsing the stored feature JSON.
 */
package com.ixdario.philipstvapp.services;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.tvdata.EpgMode;
import com.ixdario.philipstvapp.tvdata.ServiceSource;
import com.ixdario.philipstvapp.utils.Country;
import com.ixdario.philipstvapp.utils.FeatureParser;

public class DeviceDatabase extends SQLiteOpenHelper implements WorkerQueue {
    private static final String TAG = DeviceDatabase.class.getSimpleName();
    /**
     * Opened once in the constructor and used by both query methods; it is package-private, so
     * other classes in this package can reach it too.
     */
    final SQLiteDatabase database;
    /**
     * Backlog of 256 waiting tasks: once the single worker is busy and 256 tasks are queued,
     * further posts go to the pool's rejection handler instead of running.
     */
    private final WorkerQueue taskExecutor = new ManagedThreadPool(TAG, 256);

    public DeviceDatabase(Context context) {
        // Schema version 6: opening a file created at version 5 or lower runs onUpgrade, which
        // recreates the device table empty.
        super(context, "com.ixdario.philipstvapp.db", null, 6);
        // getWritableDatabase creates or upgrades the file here, so onCreate or onUpgrade runs
        // synchronously on the thread that constructs this object.
        this.database = this.getWritableDatabase();
    }

    @Override
    public final void start() {
        // Must run before post, because the pool drops tasks posted while it has no executor.
        this.taskExecutor.start();
    }

    @Override
    public final void post(Runnable task) {
        this.taskExecutor.post(task);
    }

    @Override
    public final void stop() {
        this.taskExecutor.stop();
    }

    @Override
    public final boolean isAlive() {
        return this.taskExecutor.isAlive();
    }

    @Override
    public final void clear() {
        // Delegates to ThreadPoolExecutor.purge, which removes only cancelled tasks from the
        // queue; tasks not cancelled stay queued.
        this.taskExecutor.clear();
    }

    /**
     * Returns one TvDevice per row in query order, an empty list for an empty table, or null when
     * the query gives no cursor or throws SQLException. Columns are looked up by name, so their
     * order in the table does not matter.
     */
    public final List getAllDevices() {
        try {
            SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
            sqlBuilder.setTables("jeeves_device_table");
            Cursor cursor = sqlBuilder.query(this.database, null, null, null, null, null, null);
            if (cursor != null) {
                // Sized to the row count so the list does not grow while filling.
                List tvDeviceList = new ArrayList(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        TvDevice byIp = new TvDevice();
                        byIp.serialNumber = cursor.getString(cursor.getColumnIndex("TV_UID"));
                        byIp.dmsUdn = cursor.getString(cursor.getColumnIndex("TV_DMS_ID"));
                        byIp.dmrUdn = cursor.getString(cursor.getColumnIndex("TV_DMR_ID"));
                        byIp.deviceId = cursor.getString(cursor.getColumnIndex("TV_DEVICE_ID"));
                        (new StringBuilder("TV Device id: ")).append(cursor.getString(cursor.getColumnIndex("TV_DEVICE_ID")));
                        (new StringBuilder("TV MAC: ")).append(cursor.getString(cursor.getColumnIndex("TV_MAC_ADDRESS")));
                        byIp.mac = cursor.getString(cursor.getColumnIndex("TV_MAC_ADDRESS"));
                        byIp.modelName = cursor.getString(cursor.getColumnIndex("TV_BSS_ID"));
                        byIp.friendlyName = cursor.getString(cursor.getColumnIndex("TV_DEVICE_NAME"));
                        (new StringBuilder("TV Device name: ")).append(cursor.getString(cursor.getColumnIndex("TV_DEVICE_NAME")));
                        byIp.displayName = cursor.getString(cursor.getColumnIndex("TV_DISPLAY_NAME"));
                        (new StringBuilder("TV display name: ")).append(cursor.getString(cursor.getColumnIndex("TV_DISPLAY_NAME")));
                        // getColumnIndex returns -1 for an absent column, so the service name and
                        // source are read only when the table has those columns; otherwise the
                        // fields keep their TvDevice defaults.
                        if (-1 != cursor.getColumnIndex("TV_SERVICE_NAME")) {
                            byIp.deviceName = cursor.getString(cursor.getColumnIndex("TV_SERVICE_NAME"));
                            (new StringBuilder("TV service name: ")).append(cursor.getString(cursor.getColumnIndex("TV_SERVICE_NAME")));
                        }

                        if (-1 != cursor.getColumnIndex("TV_SERVICE_SOURCE")) {
                            // The stored integer is used as a ServiceSource ordinal, so a stored 1
                            // decodes to the second constant and reordering that enum changes what
                            // existing rows mean.
                            byIp.deviceInfo = ServiceSource.values()[cursor.getInt(cursor.getColumnIndex("TV_SERVICE_SOURCE"))];
                            (new StringBuilder("TV service source: ")).append(byIp.deviceInfo);
                        }

                        byIp.softwareVersion = cursor.getString(cursor.getColumnIndex("TV_DEVICE_SOFTWARE_VERSION"));
                        byIp.nettvVersion = cursor.getString(cursor.getColumnIndex("TV_NETTV_SOFTWARE_VERSION"));
                        (new StringBuilder("TV JsonVersion: ")).append(cursor.getInt(cursor.getColumnIndex("TV_JSON_VERSION")));
                        byIp.apiVersion = cursor.getInt(cursor.getColumnIndex("TV_JSON_VERSION"));
                        byIp.minorVersion = cursor.getInt(cursor.getColumnIndex("TV_JSON_MINOR_VERSION"));
                        byIp.buildNumber = cursor.getInt(cursor.getColumnIndex("TV_JSON_PATCH_VERSION"));
                        // The country is stored by its display name rather than an ordinal.
                        byIp.country = Country.fromDisplayName(cursor.getString(cursor.getColumnIndex("TV_INSTALL_COUNTRY")));
                        byIp.modelName = cursor.getString(cursor.getColumnIndex("TV_MENU_LANGUAGE"));
                        byIp.firmware = cursor.getString(cursor.getColumnIndex("TV_MODEL_NUMBER"));
                        byIp.usageId = cursor.getString(cursor.getColumnIndex("VOICE_SEARCH_FIRST_USE_DATE"));
                        byIp.usageName = cursor.getString(cursor.getColumnIndex("VOICE_SEARCH_BILLED_USE_DATE"));
                        // getOldestSelectedDevice picks the row with the smallest of these stored
                        // values.
                        byIp.lastUsed = cursor.getLong(cursor.getColumnIndex("TV_LAST_SELECTED_TIME"));
                        String certName = cursor.getString(cursor.getColumnIndex("TV_SSL_CERTIFICATE_NAME"));
                        // An empty or NULL certificate name becomes null, so callers need only a
                        // null check; the host name below follows the same rule.
                        if (TextUtils.isEmpty(certName)) {
                            byIp.certificate = null;
                        } else {
                            byIp.certificate = certName;
                        }

                        String certHostName = cursor.getString(cursor.getColumnIndex("TV_SSL_CERT_HOST_NAME"));
                        if (TextUtils.isEmpty(certHostName)) {
                            byIp.hostname = null;
                        } else {
                            byIp.hostname = certHostName;
                        }

                        // Only the exact value 1 sets connected; 0, NULL or any other number
                        // leaves the field as TvDevice initialises it.
                        if (cursor.getInt(cursor.getColumnIndex("IS_TV_MANUALLY_ADDED")) == 1) {
                            byIp.connected = true;
                        }

                        byIp.ipAddress = cursor.getString(cursor.getColumnIndex("TV_DEVICE_IP"));
                        (new StringBuilder("TV IP address: ")).append(cursor.getString(cursor.getColumnIndex("TV_DEVICE_IP")));
                        byIp.port = cursor.getString(cursor.getColumnIndex("TV_DEVICE_PORT"));
                        // TV_AUTH_TYPE holds an AuthenticationType ordinal.
                        int authTypeInt = cursor.getInt(cursor.getColumnIndex("TV_AUTH_TYPE"));
                        // Values outside 0..length-1, such as -1, skip setAuthParams, so the user
                        // name and password columns are not read for that row.
                        if (authTypeInt >= 0 && authTypeInt < AuthenticationType.values().length) {
                            AuthenticationType authenticationType = AuthenticationType.values()[authTypeInt];
                            byIp.setAuthParams(authenticationType, cursor.getString(cursor.getColumnIndex("TV_AUTH_USER_NAME")), cursor.getString(cursor.getColumnIndex("TV_AUTH_PASSWORD")));
                        }

                        // The EPG source is stored as a label string and mapped back through
                        // EpgMode.fromLabel.
                        byIp.setEpgSource(EpgMode.fromLabel(cursor.getString(cursor.getColumnIndex("TV_EPG_SOURCE"))));
                        String currentActiveListType = cursor.getString(cursor.getColumnIndex("TV_CURRENT_ACTIVE_LIST_TYPE"));
                        // setSessionId is called only when the column holds a value.
                        if (currentActiveListType != null) {
                            byIp.setSessionId(currentActiveListType);
                        }

                        String rawJson = cursor.getString(cursor.getColumnIndex("TV_DEVICE_FEATURES"));
                        TvFeatures features = new TvFeatures();
                        // Features are assigned only when the stored JSON parses; a NULL column or
                        // malformed text leaves byIp.features untouched, and the row is still
                        // added to the list.
                        if (rawJson != null) {
                            try {
                                JSONObject json = new JSONObject(rawJson);
                                features.rawJson = json;
                                // FeatureParser fills the remaining TvFeatures fields from the
                                // same JSONObject kept in rawJson.
                                FeatureParser.parse(features, features.rawJson);
                                byIp.features = features;
                            } catch (JSONException e) {
                                // unparsable feature JSON leaves the device without features
                            }
                        }

                        tvDeviceList.add(byIp);
                    } while (cursor.moveToNext());
                }

                cursor.close();
                return tvDeviceList;
            }
        } catch (SQLException e) {
            (new StringBuilder("getAllDevicesSync:")).append("Exception while trying to read display name form DB").append(e.getMessage());
        }

        // Reached when the query returns no cursor or throws SQLException.
        return null;
    }

    /**
     * Finds the TV_DEVICE_ID of the row with the smallest TV_LAST_SELECTED_TIME using two queries:
     * first the minimum, then a row holding exactly that value. Example: stored times 1500, 1200
     * and 1800 give 1200 and the id of that row. Returns null when the minimum is zero or less, no
     * row matches, or SQLException is thrown.
     */
    final String getOldestSelectedDevice() {
        Cursor cursor = null;
        String tvDeviceId = null;

        try {
            SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
            sqlBuilder.setTables("jeeves_device_table");
            cursor = this.database.rawQuery("SELECT MIN(TV_LAST_SELECTED_TIME) FROM jeeves_device_table", null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                long lastSelectedTime = cursor.getLong(0);
                // A minimum of zero or less counts as no selection and leaves the result null.
                if (lastSelectedTime > 0L) {
                    cursor.close();
                    // The minimum is a long read from the table and concatenated into the
                    // selection; if several rows share it, moveToFirst takes the first row the
                    // query returns.
                    cursor = sqlBuilder.query(this.database, null, "TV_LAST_SELECTED_TIME=" + lastSelectedTime, null, null, null, null);

                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        tvDeviceId = cursor.getString(cursor.getColumnIndex("TV_DEVICE_ID"));
                    }

                    cursor.close();
                }
            }
        } catch (SQLException e) {
            (new StringBuilder("getLastSelectedDevice:Exception while reading last selected time: ")).append(e.getMessage());
        } finally {
            // Closes whichever cursor is still referenced on both the normal and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }

        }

        return tvDeviceId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TV_UID is the primary key, so the table holds one row per serial number; this column
        // list must stay identical to the one in onUpgrade.
        DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS jeeves_device_table(TV_UID CHAR(32) PRIMARY KEY,TV_DMS_ID CHAR(32),TV_DMR_ID CHAR(32),TV_EPG_SOURCE CHAR(32),TV_DEVICE_ID CHAR(32),TV_MAC_ADDRESS CHAR(32),TV_BSS_ID CHAR(32),TV_DEVICE_NAME VARCHAR,TV_DISPLAY_NAME VARCHAR,TV_SERVICE_NAME VARCHAR,TV_SERVICE_SOURCE INTEGER,TV_DEVICE_SOFTWARE_VERSION CHAR(32),TV_NETTV_SOFTWARE_VERSION CHAR(32),TV_JSON_VERSION INTEGER,TV_JSON_MINOR_VERSION INTEGER,TV_JSON_PATCH_VERSION INTEGER,TV_MENU_LANGUAGE CHAR(32),TV_MODEL_NUMBER CHAR(32),VOICE_SEARCH_FIRST_USE_DATE CHAR(32),VOICE_SEARCH_BILLED_USE_DATE CHAR(32),TV_LAST_SELECTED_TIME LONG,TV_CURRENT_ACTIVE_LIST_TYPE CHAR(32),TV_INSTALL_COUNTRY CHAR(32),TV_SSL_CERTIFICATE_NAME CHAR(32),TV_SSL_CERT_HOST_NAME CHAR(32),TV_AUTH_TYPE INTEGER,TV_AUTH_USER_NAME CHAR(32),TV_AUTH_PASSWORD TEXT,TV_DEVICE_FEATURES TEXT,IS_TV_MANUALLY_ADDED INTEGER,TV_DEVICE_IP CHAR(32),TV_DEVICE_PORT CHAR(32))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade starting at version 5 or lower, e.g. 5 to 6, drops every listed table
        // including the device table and recreates it empty, so saved TVs are lost; upgrades
        // starting at 6 or above change nothing here.
        if (oldVersion <= 5) {
            DatabaseTableHelper.dropTable(db, "persons_table");
            DatabaseTableHelper.dropTable(db, "program_table");
            DatabaseTableHelper.dropTable(db, "server_channel_mappings");
            DatabaseTableHelper.dropTable(db, "cutv_broadcasters_table");
            DatabaseTableHelper.dropTable(db, "cutv_programs_table");
            DatabaseTableHelper.dropTable(db, "vod_programs_table");
            DatabaseTableHelper.dropTable(db, "vod_person_table");
            DatabaseTableHelper.dropTable(db, "vod_store_table");
            DatabaseTableHelper.dropTable(db, "vod_genre_table");
            DatabaseTableHelper.dropTable(db, "now_on_tv_table");
            DatabaseTableHelper.dropTable(db, "menu_structure_master_table");
            DatabaseTableHelper.dropTable(db, "menu_strings_table");
            DatabaseTableHelper.dropTable(db, "menu_english_strings_table");
            DatabaseTableHelper.dropTable(db, "oil_table");
            DatabaseTableHelper.dropTable(db, "channel_master_table");
            DatabaseTableHelper.dropTable(db, "parent_channel_id_table");
            DatabaseTableHelper.dropTable(db, "favorities_table");
            DatabaseTableHelper.dropTable(db, "channel_all_rec");
            DatabaseTableHelper.dropTable(db, "channel_fav_rec");
            DatabaseTableHelper.dropTable(db, "recording_table");
            DatabaseTableHelper.dropTable(db, "reminder_program_table");
            DatabaseTableHelper.dropTable(db, "jeeves_device_table");
            // Same schema as onCreate.
            DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS jeeves_device_table(TV_UID CHAR(32) PRIMARY KEY,TV_DMS_ID CHAR(32),TV_DMR_ID CHAR(32),TV_EPG_SOURCE CHAR(32),TV_DEVICE_ID CHAR(32),TV_MAC_ADDRESS CHAR(32),TV_BSS_ID CHAR(32),TV_DEVICE_NAME VARCHAR,TV_DISPLAY_NAME VARCHAR,TV_SERVICE_NAME VARCHAR,TV_SERVICE_SOURCE INTEGER,TV_DEVICE_SOFTWARE_VERSION CHAR(32),TV_NETTV_SOFTWARE_VERSION CHAR(32),TV_JSON_VERSION INTEGER,TV_JSON_MINOR_VERSION INTEGER,TV_JSON_PATCH_VERSION INTEGER,TV_MENU_LANGUAGE CHAR(32),TV_MODEL_NUMBER CHAR(32),VOICE_SEARCH_FIRST_USE_DATE CHAR(32),VOICE_SEARCH_BILLED_USE_DATE CHAR(32),TV_LAST_SELECTED_TIME LONG,TV_CURRENT_ACTIVE_LIST_TYPE CHAR(32),TV_INSTALL_COUNTRY CHAR(32),TV_SSL_CERTIFICATE_NAME CHAR(32),TV_SSL_CERT_HOST_NAME CHAR(32),TV_AUTH_TYPE INTEGER,TV_AUTH_USER_NAME CHAR(32),TV_AUTH_PASSWORD TEXT,TV_DEVICE_FEATURES TEXT,IS_TV_MANUALLY_ADDED INTEGER,TV_DEVICE_IP CHAR(32),TV_DEVICE_PORT CHAR(32))");
        }
    }
}
