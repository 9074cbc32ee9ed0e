/*
 * Keeps the objects of the playlist being edited, keyed by their field-7 string, along with the
 * saved playlist names. It turns save, rename, create and name-list operations into EventBus
 * posts, or into a save on a new thread. Replies arrive through PlaylistLoadListener: a name list
 * rebuilds playlists and triggers one item request per name, and loaded contents refill the object
 * map and start PlaylistGroupingTask. A Handler registered in the constructor re-runs that task
 * when a server capability is added or lost, so resource URLs follow server addresses.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class helps to interact with playlist
 */

public class PlaylistManager implements Handler.Callback, PlaylistLoadListener {
    static final String TAG = PlaylistManager.class.getSimpleName();

    /**
     * One PlaylistRequest per saved name, in the order onNamesLoaded received them; a list
     * position is the index posted with GET_PLAYLIST_ITEMS.
     */
    final List playlists;

    /**
     * Insertion-ordered, so the arrays built for save and rename keep the order objects were
     * added; an object with an existing key replaces the earlier one.
     */
    final Map objectsByKey;

    /**
     * Keys dropped from objectsByKey at the next savePlaylist; only the keys are used.
     */
    final Map removedKeys;

    final Map replaceGroups;

    private final Handler handler;

    private final Context context;

    public PlaylistManager(Context context) {
        this.playlists = new ArrayList<>();
        this.objectsByKey = new LinkedHashMap<>();
        this.removedKeys = new LinkedHashMap<>();
        this.replaceGroups = new LinkedHashMap<>();
        // Handler(Callback) binds to the constructing thread's looper, where handleMessage runs; a
        // thread without a looper makes this throw.
        this.handler = new Handler(this);
        this.context = context;

        EventBus.register(this.handler, capabilityEvents);
    }

    public final BrowseItem savePlaylist(String userName) {
        UPnPObjectListItem playlist;
        if (removedKeys != null) {
            // Removals are applied just before saving, so the posted array and the returned item
            // both lack them.
            for (String key : (Set<String>) removedKeys.keySet()) {
                if (objectsByKey.containsKey(key))
                    objectsByKey.remove(key);
            }

            removedKeys.clear();

            Collection values = objectsByKey.values();
            // The returned item uses this same array, while the request holds its own copy because
            // setObjects clones.
            final UPnPAVObject[] array = (UPnPAVObject[]) values.toArray(new UPnPAVObject[values.size()]);
            final PlaylistRequest request = new PlaylistRequest();
            request.setObjects(array);
            request.name = userName;
            request.callback = this;

            EventBus.post(EventType.SAVE_PLAYLIST, request);
            playlist = new UPnPObjectListItem(array, userName);
        } else {
            playlist = null;
        }

        return playlist;
    }

    public final BrowseItem renamePlaylist(String oldName, String newName) {
        UPnPObjectListItem playlist = null;

        // A null or empty new name skips the rename post and returns null, but still refreshes the
        // name list.
        if (newName != null && newName.length() > 0) {
            PlaylistRequest request = new PlaylistRequest();
            request.name = newName;
            request.oldName = oldName; // init class member for old name
            request.callback = this;

            EventBus.post(EventType.RENAME_PLAYLIST, request);

            Collection values = objectsByKey.values();
            UPnPAVObject[] array = null;

            try {
                array = (UPnPAVObject[]) values.toArray(new UPnPAVObject[values.size()]);
            } catch (ClassCastException ignored) {
            }

            playlist = new UPnPObjectListItem(array, newName);

            requestPlaylistNames();
        } else {
            requestPlaylistNames();
        }

        return playlist;
    }

    public final BrowseItem createPlaylist(Collection avObjects, String name) {
        // The map is not cleared first. Of objects with equal field-7 strings, only the last stays
        // in the map, while the request below still carries all of them.
        for (UPnPAVObject obj : (Collection<UPnPAVObject>) avObjects) {
            String key = obj.getStringValue(7);
            StringBuilder append = new StringBuilder("putting key : ").append(key).append(" to saved playlist");
            objectsByKey.put(key, obj);
        }

        PlaylistRequest request = new PlaylistRequest();
        request.name = name;
        UPnPAVObject[] avObjectArray = (UPnPAVObject[]) avObjects.toArray(new UPnPAVObject[avObjects.size()]);
        request.setObjects(avObjectArray);
        request.callback = this;


        // The save runs on a new thread; names are requested at once below and again by the
        // runnable after its save.
        final PlaylistPushRunnable thread = new PlaylistPushRunnable(this, request);
        try {
            new Thread(thread).start();
        } catch (Exception exception) {
            StringBuilder append = new StringBuilder("Exception : ").append(exception.getMessage());
        }

        final UPnPObjectListItem playlist = new UPnPObjectListItem(avObjectArray, name);

        requestPlaylistNames();

        return playlist;
    }

    public final void requestPlaylistNames() {
        boolean isSuccess = false;
        PlaylistRequest request = new PlaylistRequest();
        request.callback = this;
        try {
            isSuccess = EventBus.post(EventType.GET_PLAYLIST_NAMES, request);
        } catch (Exception error) {
            StringBuilder append = new StringBuilder("error => ").append(error.toString());
        }

        // A false or throwing post is retried once; the retry's outcome is not acted on.
        if (!isSuccess) {
            StringBuilder append = new StringBuilder("send GET_PLAYLIST_NAMES message again, isSuccess => ").append(isSuccess = EventBus.post(EventType.GET_PLAYLIST_NAMES, request));
        }
    }

    public final void onPlaylistsLoaded(BrowseItem aItem) {
        // Both maps are reset so the object map mirrors only the loaded playlist.
        objectsByKey.clear();
        removedKeys.clear();

        // The value must be a UPnPAVObject array at runtime for this cast; a null value leaves the
        // map empty but grouping still runs.
        Object[] arr = (Object[]) aItem.getValue();
        UPnPAVObject[] array = (UPnPAVObject[]) arr;

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                final UPnPAVObject object = array[i];
                final String key = array[i].getStringValue(7);
                objectsByKey.put(key, object);
            }
        }

        new PlaylistGroupingTask(this).execute(new UPnPAVObject[0][]);
    }

    @Override
    public final void onObjectsLoaded(UPnPAVObject[] aList, String aUdn, int aPos) {
        // A position past the current list is ignored.
        if (aPos < playlists.size()) {
            PlaylistRequest rpr = (PlaylistRequest) playlists.get(aPos);
            rpr.setObjects(aList);
        }
    }

    @Override
    public final void onNamesLoaded(String[] playlists) {
        // A null array keeps the previous list; otherwise the list is rebuilt, dropping objects
        // stored on earlier entries.
        if (playlists != null) {
            StringBuilder append = new StringBuilder("Saved playlist array is not null,size: ").append(playlists.length);
            this.playlists.clear();

            for (int j = 0; j < playlists.length; ++j) {
                final PlaylistRequest request = new PlaylistRequest();
                request.name = playlists[j];
                request.callback = this;
                this.playlists.add(j, request);

                final Object loadNewUiPlaylistTask = this.playlists.get(j);
                // onObjectsLoaded treats its position argument as an index into this list,
                // matching the j posted here.
                EventBus.post(EventType.GET_PLAYLIST_ITEMS, loadNewUiPlaylistTask, j, -1);
            }

        }
    }

    /**
     * Only the object maps are cleared; the name list and replaceGroups are kept.
     */
    public final void clearPlaylists() {
        objectsByKey.clear();
        removedKeys.clear();
    }

    /**
     * Exact, case-sensitive match against names from the last onNamesLoaded.
     */
    public final boolean containsPlaylist(String query) {
        boolean containsPlaylist = false;

        if (this.playlists != null) {
            for (int i = 0; i < this.playlists.size(); ++i) {
                String name = ((PlaylistRequest) this.playlists.get(i)).name;
                if (name != null && name.equals(query)) {
                    return true;
                }
            }
            return containsPlaylist;
        } else
            return containsPlaylist;
    }

    public final Map getRemovedKeys() {
        // Returns the live map, so keys a caller puts in it are removed by the next savePlaylist.
        return removedKeys != null ? removedKeys : null ;
         }

    public final String nextDefaultPlaylistName() {
        String generatedName;
        String defaultName = this.context.getResources().getString(R.string.cop_playlist_default_name);

        if (this.playlists != null) {
            int currentMax = 0;
            for (int i = 0; i < this.playlists.size(); ++i) {
                String name = ((PlaylistRequest) this.playlists.get(i)).name;

                // A name counts if the default name appears anywhere in it; digits are read from
                // character index 7 up to the first non-digit.
                if (name != null && name.contains(defaultName)) { //add length check of 9 to avoid Index out of bound excption here.
                    if (name.length() >= 9) {
                        int end = 7;
                        while (end < name.length() && Character.isDigit(name.charAt(end)))
                            end++;
                        final String substring = name.substring(7, end);
                        if (substring.length() > 0) {
                            try {
                                // A digit run too long for int throws NumberFormatException and
                                // that name is ignored.
                                int index = Integer.parseInt(substring);
                                if (currentMax < index) {
                                    currentMax = index;
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }

            // Example: highest number 3 gives the default name plus "04"; 9 gives "10"; no
            // matching name gives "01".
            ++currentMax;

            if (currentMax <= 9)
                generatedName = defaultName + "0" + currentMax;
            else
                generatedName = defaultName + currentMax;
        } else {
            generatedName = defaultName + "00";
        }

        return generatedName;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Both capability events re-run grouping so URLs follow changed server addresses;
        // returning false lets the Handler's own handleMessage also run.
        EventType type = EventType.fromValue(msg.what);

        switch (type) {
            case ADM_DMS_CAPABILITY_ADDED:
            case ADM_DMS_CAPABILITY_LOST:
                if (objectsByKey != null) {
                    new PlaylistGroupingTask(this).execute(new UPnPAVObject[0][]);
                }
                break;
        }

        return false;
    }

    /**
     * Static, so it exists before the constructor registers it.
     */
    private static final EventType[] capabilityEvents = new EventType[]{
            EventType.ADM_DMS_CAPABILITY_ADDED,
            EventType.ADM_DMS_CAPABILITY_LOST
    };
}
