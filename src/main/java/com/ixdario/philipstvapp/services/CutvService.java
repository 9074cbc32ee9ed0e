/*
 * Holds the app's local database components, each built from the same AppEngine, and gives them to
 * the package's task classes. Most operations wrap their arguments in a Runnable task and post it
 * to the database component that task works on, so the caller only queues the work. start() and
 * stop() go through every component in the same fixed order and then report to the engine.
 * getAmbilightMenu reads cached menu, channel, mapping and recording data and replays it to a
 * ContentListener in a fixed sequence.
 */
package com.ixdario.philipstvapp.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.gcm.CompanionDatabase;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.watchlater.WatchLaterDatabase;

import java.util.List;
import java.util.Map;

public class CutvService implements ControlPointService {

    /**
     * Kept only so that start() and stop() can report this service back to the engine.
     */
    private final AppEngine engine;

    /**
     * All eight components are created here, but none is started until start() runs.
     */
    CutvService(final AppEngine appEngine) {
        this.deviceDatabase = new DeviceDatabase(appEngine);
        this.epgDatabase = new EpgDatabase(appEngine);
        this.cutvVodDatabase = new CutvVodDatabase(appEngine);
        this.menuSettingsDatabase = new MenuSettingsDatabase(appEngine);
        this.channelDatabase = new ChannelDatabase(appEngine);
        this.recordingDatabase = new RecordingDatabase(appEngine);
        this.watchLaterDatabase = new WatchLaterDatabase(appEngine);
        this.companionDatabase = new CompanionDatabase(appEngine);
        this.engine = appEngine;
    }

    /**
     * Passed to the Checks calls so that precondition failures name this class.
     */
    public static final String TAG = CutvService.class.getSimpleName();

    /**
     * The database fields are final and set only in the constructor; tasks read them through their
     * CutvService reference.
     */
    public final DeviceDatabase deviceDatabase;

    public final EpgDatabase epgDatabase;

    public final CutvVodDatabase cutvVodDatabase;

    public final MenuSettingsDatabase menuSettingsDatabase;

    public final ChannelDatabase channelDatabase;

    public final RecordingDatabase recordingDatabase;

    public final WatchLaterDatabase watchLaterDatabase;

    /**
     * Package-private, unlike the other database fields, so only classes in this package reach it.
     */
    final CompanionDatabase companionDatabase;

    /**
     * Static, so the service is passed in explicitly. The order is: menu nodes with their etag,
     * localized strings, English strings, then the channel master table. When no masters are
     * stored, only onStarted is called and nothing later is sent. Otherwise all non-favorite lists
     * are sent before all favorite lists, followed by the rcid mappings and recordings, and
     * finally onFinished.
     */
    static void getAmbilightMenu(final CutvService service, final ContentListener listener) {
        new StringBuilder("getAmbilightMenu() ==> cb: ").append(listener);
        Map menuSettings = service.menuSettingsDatabase.getMenuNodes();
        // The etag comes from preferences rather than from the menu database, and it is sent
        // together with the nodes.
        String etag = Preferences.getString(SettingKey.STRING_MENU_SETTINGS_ETAG);
        if (listener != null) {
            listener.onAmbilightMenuReceived(menuSettings, etag);
        }
        Map menuValues = service.menuSettingsDatabase.getMenuStrings();
        if (listener != null) {
            listener.onStringsReceived(menuValues);
        }
        Map menuOptions = service.menuSettingsDatabase.getEnglishMenuStrings();
        if (listener != null) {
            listener.onEnglishStringsReceived(menuOptions);
        }
        // An empty master table is the only case in which onStarted is called.
        List<ChannelDbItem> channelLists = service.channelDatabase.getChannelMasters();
        if (channelLists.isEmpty()) {
            listener.onStarted();
        } else {
            listener.onChannelMasterTableReceived(channelLists);
            // First pass: non-favorite lists, whose channels are stored in parent_channel_table
            // under their list id.
            for (ChannelDbItem item : channelLists) {
                if (!item.favorite) {
                    String listId = item.listId;
                    ChannelDatabase channelDb = service.channelDatabase;
                    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    builder.setTables("parent_channel_table");
                    // channels of a regular list, ordered by their numeric preset
                    Cursor cursor = builder.query(channelDb.db, null, "CHANNEL_LIST_PARENT_ID=?",
                            new String[]{listId}, null, null, "CAST(CHANNEL_PRESET AS REAL)");
                    List channels;
                    if (cursor != null) {
                        channels = ChannelDatabase.toChannelList(cursor);
                        new StringBuilder("getAllChList:List Size =").append(channels.size());
                    } else {
                        channels = null;
                    }
                    // A list with no channels is reported as null rather than as an empty list.
                    if (!channels.isEmpty()) {
                        listener.onChannelListReceived(listId, channels);
                        continue;
                    }
                    listener.onChannelListReceived(listId, null);
                }
            }
            // Second pass: favorite lists, read through getFavoriteChannels. Every favorite
            // therefore arrives after every regular list.
            for (ChannelDbItem item : channelLists) {
                if (item.favorite) {
                    String listId = item.listId;
                    List channels = service.channelDatabase.getFavoriteChannels(listId);
                    if (!channels.isEmpty()) {
                        listener.onChannelListReceived(listId, channels);
                        continue;
                    }
                    listener.onChannelListReceived(listId, null);
                }
            }
            // An empty mapping is likewise sent as null.
            Map epgEntries = service.epgDatabase.getRcidMappings();
            if (!epgEntries.isEmpty()) {
                listener.onRcidMappingReceived(epgEntries);
            } else {
                listener.onRcidMappingReceived(null);
            }
            // Recordings come last, and onFinished is called only after them.
            listener.onRecordingListReceived(service.recordingDatabase.getRecordings());
            listener.onFinished();
        }
    }

    @Override
    public final boolean supportsRestart() {
        // A restart is never offered for this service.
        return false;
    }

    @Override
    public final ServiceType getServiceType() {
        return ServiceType.DATA_SERVICE;
    }

    /**
     * The int id is passed as its decimal string, so 42 looks up the program "42".
     */
    public final ProgramInfo getProgramById(final int programId) {
        return epgDatabase.getProgramById(Integer.toString(programId));
    }

    public final void lookupChannelEpg(final Recording recording,
                                       final AdItemListener listener) {
        // The listener is checked on the caller's thread, before any work is queued.
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(TAG, listener);
        epgDatabase.post(new ChannelEpgLookupTask(this, recording, listener));
    }

    /**
     * Deletion runs on the recording database, and its result goes to the callback.
     */
    public final void deleteRecording(final Recording recording, final String quality,
                                      final VodListener callback) {
        recordingDatabase.post(new DeleteRecordingCallbackTask(this, recording, quality, callback));
    }

    public final void notifyCache(final ContentListener listener) {
        epgDatabase.post(new NotifyCacheTask(this, listener));
    }

    /**
     * Deletes a batch of recordings on the recording database and reports to cb.
     */
    public final void deleteRecordings(final Iterable recordings,
                                       final RecordingListener cb) {
        recordingDatabase.post(new RecordingDeleteTask(this, recordings, cb));
    }

    /**
     * Program lists are saved on the CUTV/VOD database together with their filter, broadcaster,
     * all-flag and count.
     */
    public final void saveCutvPrograms(final String filterId,
                                       final List programList,
                                       final String broadcasterId,
                                       final boolean isAll, final long count) {
        cutvVodDatabase.post(new CutvProgramsSaveTask(this, filterId, programList,
                broadcasterId, isAll, count));
    }

    /**
     * Suppliers are queued to the same component as saveCutvPrograms.
     */
    public final void saveList(final List suppliers, final long count) {
        cutvVodDatabase.post(new SaveListTask(this, suppliers, count));
    }

    /**
     * Refreshes a batch of recordings on the recording database.
     */
    public final void refreshRecordings(final Iterable recordings,
                                        final RecordingListener listener) {
        recordingDatabase.post(new RecordingRefreshTask(this, recordings, listener));
    }

    /**
     * Only non-favorite lists that have master data are accepted, and both conditions are checked
     * before queueing. SaveChannelListTask writes into parent_channel_table, which holds the
     * channels of regular lists.
     */
    public final void saveChannelList(final ChannelList2 channelList) {
        com.ixdario.philipstvapp.utils.Checks.check(TAG, !channelList.config.favorite);
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(TAG, channelList.config.master);
        this.channelDatabase.post(new SaveChannelListTask(this, channelList));
    }

    /**
     * Removes the reminder stored for this program.
     */
    public final void deleteReminder(final ProgramInfo program) {
        recordingDatabase.post(new DeleteReminderProgramTask(this, program));
    }

    /**
     * cb must not be null, because the task reports its result through it.
     */
    public final void fetchList(final VodListener cb) {
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(TAG, cb);
        this.recordingDatabase.post(new FetchListTask(this, cb));
    }

    @Override
    public final void start() {
        // The engine is notified only after every component has been started.
        deviceDatabase.start();
        epgDatabase.start();
        cutvVodDatabase.start();
        menuSettingsDatabase.start();
        channelDatabase.start();
        recordingDatabase.start();
        watchLaterDatabase.start();
        companionDatabase.start();
        this.engine.onServiceStarted(this);
    }

    @Override
    public final boolean isRunning() {
        // Only the device database is consulted, so this reports that component's state.
        return this.deviceDatabase.isAlive();
    }

    @Override
    public final void rescan() {

    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void stop() {
        // Components are stopped in the same order they were started, and the engine is told
        // afterwards.
        deviceDatabase.stop();
        epgDatabase.stop();
        cutvVodDatabase.stop();
        menuSettingsDatabase.stop();
        channelDatabase.stop();
        recordingDatabase.stop();
        watchLaterDatabase.stop();
        companionDatabase.stop();
        this.engine.onServiceStopped(this);
    }
}
