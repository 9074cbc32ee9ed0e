/*
 * Keeps the in-memory registry of a device's TV channel lists: a list of parent lists, each a
 * FavoriteChannelList holding its favorite sublists, and a map of every list, parent or favorite,
 * keyed by its type. onChannelListLoaded reconciles a new set of list descriptors against that
 * map, dropping, refreshing and adding lists, asks the JSON notifier to download channels, and
 * posts the changed descriptors to the channel database. Channels then arrive through
 * onChannelsUpdated, where they are sorted, stored, saved and followed by logo and mapping
 * requests. Readers look up lists, channels, indexes and logo bitmaps. Most members synchronize on
 * the manager, so both collections are normally changed under its lock.
 */
package com.ixdario.philipstvapp.tvdata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixdario.philipstvapp.utils.Checks;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.MetricCategory;
import com.ixdario.philipstvapp.infra.MetricCategory2;
import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.model.FavoriteChannel;
import com.ixdario.philipstvapp.model.ChannelMapping;
import com.ixdario.philipstvapp.model.ChannelNumberComparator;
import com.ixdario.philipstvapp.model.FavoriteChannelList;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.SaveChannelMasterTask;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.InsertFavoriteChannelsTask;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.BitmapCache;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both helpers built in the constructor receive this instance as their ChannelDataListener.
 */
public class ChannelTableManager implements ChannelDataListener {
	/**
	 * Used as the tag for the Checks calls and as the name of retry threads.
	 */
	static final String TAG = ChannelTableManager.class.getSimpleName();
	private final AppDevice settings;
	private final TvDataManager dataManager;
	private final EpgManager epgSupport;
	private final CutvService services;
	private final BitmapCache bitmapCache;
    private final LogoCallback jsonNotifier;
	private final LogoCallback dbHelper;
	/**
	 * Only setDownloadState writes this, and only for the current channel type, so it reflects the
	 * list the user is on.
	 */
	private DownloadState downloadState;
	/**
	 * Counts retries after list request errors. It is shared by all lists and is reset to 0 by any
	 * successful response or by onChannelSelected.
	 */
	private int errorRetryCount = 0;

	// Parent (non-favorite) channel lists.
	private final List parentChannelTableList = new ArrayList();

	// All channel lists, parents and favorites, by list type.
	private final Map channelTableMap = new LinkedHashMap(16);

    /**
     * The bitmap cache is the shared memory cache of the AppEngine singleton, so logos decoded
     * here are visible to other users of that cache. Every use of jsonNotifier checks it for null,
     * so the factory result may be absent.
     */
    public ChannelTableManager(AppDevice appDevice, EpgManager epg, CutvService cutvService, TvDataManager savers) {
        new StringBuilder("ChannelDataHelper()==> ").append(appDevice.toString());
    	settings = appDevice;
        dataManager = savers;
    	epgSupport = epg;
        services = cutvService;
        bitmapCache = AppEngine.getInstance().remoteManager.memoryCache;
        jsonNotifier = DeviceFunctionFactory.createJsonNotifier(settings, this);
        dbHelper = new ChannelDataFetcher(appDevice, this);
    }

    /**
     * Appends {"id": type, "version": v} to output, where v is read from the device attributes
     * under the list type, not from the list itself. Nothing is added when id is null or the
     * attribute is missing. A JSONException is swallowed, so that entry is simply left out.
     */
    private static void addChannelVersion(DeviceInfo deviceInfo, String id, JSONArray output) {
        if (id != null) {
            JSONObject jsonobj = new JSONObject();
            try {
                String version = id != null ? (String) deviceInfo.attributes.get(id) : null;
                if (version != null) {
                    jsonobj.put("id", id);
                    jsonobj.put("version", version);
                    output.put(jsonobj);
                }
            } catch (JSONException e) {
                new StringBuilder("Error adding channelList:").append(e.getMessage());
            }
        }
    }

    /**
     * The state is stored only when type matches the current channel type ignoring case. When
     * there is no current type, equalsIgnoreCase(null) is false and the state stays unchanged.
     */
    private synchronized void setDownloadState(String type, DownloadState state) {
        new StringBuilder("setTVChannelsDownloadState()==> type:").append(type).append(" ,TVChannelsDownloadState:").append(state);
        if (type.equalsIgnoreCase(getCurrentChannelType())) {
            downloadState = state;
            new StringBuilder("setTVChannelsDownloadState()==>update mTVChannelsDownloadState: ").append(downloadState);
        }
    }

    /**
     * Hidden lists are skipped. The type is added only when non-empty, but the name is always
     * added (falling back to AppUtils.getDefaultName), so the two collections can differ in length
     * for a visible list without a type.
     */
    private synchronized void addToUIChannelList(Collection types, Collection names, ChannelList2 table) {
        if (table.config.hidden == false) {
            final String type = table.config.type;
            String displayName = table.config.network;
            new StringBuilder("addToUIChannelList()==> Type: ").append(type).append(", DisplayName: ").append(displayName).append(", Count: ").append(table.size());
            if(type != null && !type.isEmpty())
                types.add(type);

            if ((displayName == null) || displayName.isEmpty()) {
                displayName = AppUtils.getDefaultName(type);
            }
            names.add(displayName);
        }
    }

    /**
     * With a device id and IP EPG support, the path comes from ChannelLogoCache, then from the
     * downloader under the parent list id, then under the list's own type; both downloader lookups
     * need the list to be in the map. Otherwise jsonNotifier resolves the logo from the list
     * config. The result is null when no source has a path.
     */
    private String getChannelLogoFilePath(Channel2 item, String channelType) {
        new StringBuilder("getChannelLogoFilePath()==>is IPEPGSupport: ").append(AppUtils.isIpEpgSupported()).append(", DeviceId: ").append(settings.getDeviceId());
        String filePath = null;
        if (!TextUtils.isEmpty(settings.getDeviceId()) && AppUtils.isIpEpgSupported()) {
            filePath = ChannelLogoCache.getCachedLogoPath(item);
            ChannelList2 tableItem = (ChannelList2) channelTableMap.get(channelType);
            if ((filePath == null) && (tableItem != null) && (tableItem.config.parentId != null)) {
                filePath = ChannelLogoDownloader.findLogoPath(settings, item.getId(), tableItem.config.parentId);
            }
            if ((filePath == null) && (tableItem != null)) {
                filePath = ChannelLogoDownloader.findLogoPath(settings, item.getId(), channelType);
            }
        }
        else if (jsonNotifier != null) {
            final ChannelList2 tableItem = (ChannelList2) channelTableMap.get(channelType);
            filePath = tableItem != null ? jsonNotifier.resolveLogo(tableItem.config, item.getId()) : null;
        }
        if (item != null) {
            new StringBuilder("getChannelLogoFilePath(").append(item.getNumber()).append(")==> ").append(filePath);
        }
        return filePath;
    }

    /**
     * Searches the favorite lists of all parent lists for the given type.
     * Returns null if none is found.
     ****/
    private synchronized ChannelList2 findChannelTableItem(String channelType) {
        // Parents are searched in list order, so if two parents hold a favorite of the same type,
        // the earlier parent's favorite is returned.
        for (FavoriteChannelList replicate: (List<FavoriteChannelList>) parentChannelTableList) {
            ChannelList2 channelTableItem = replicate.findFavoriteChannel(channelType);
            if (channelTableItem != null) {
                return channelTableItem;
            }
        }
        return null;
    }

    /**
     * Only favorite lists are searched, so a parent type or an unknown type yields null.
     */
    private synchronized FavoriteChannelList getParentChannelTableItem(String channelId) {
        FavoriteChannel item = (FavoriteChannel) findChannelTableItem(channelId);
        return item != null ? item.parent : null;
    }

    /** Requests the logos of a channel list from the JSON helper when they are not
     * fetched through IP EPG.
     */
    private synchronized void requestChannelLogos(String channelType) {
        // Because && binds tighter than ||, logos are requested here when there is no device id,
        // no IP EPG, an API version below 5, or a version above 5 with secure auth. Example:
        // version 6 with secure auth requests logos; version 6 without it, or exactly 5 with IP
        // EPG and a device id, does not. That case uses the downloader path in
        // getChannelLogoFilePath.
        int version = settings.dbDevice.apiVersion;
        final boolean digestAuth = settings.getAuthSettings().secure;
        if (TextUtils.isEmpty(settings.getDeviceId()) || !AppUtils.isIpEpgSupported() || version < 5 || version > 5 && digestAuth) {
            // The list for channelType is expected in the map; onChannelsUpdated calls this only
            // after looking the same list up there.
            final ChannelList2 channelList = (ChannelList2) channelTableMap.get(channelType);
            final ChannelDbItem dbItem = channelList.config;
            List channels = channelList.channels;
            if (jsonNotifier != null) {
                jsonNotifier.onLogoBatch(dbItem, channels, null);
            }
        }
    }

    /**
     * Refills types and names with the visible lists, each parent followed by its favorites, then
     * returns the position of the current type in types. Example: types [A,B,C] and current "b"
     * gives 1. With current "x", reaching the last element sets position to 0 and 0 is returned.
     * An empty types gives -1. Exceptions are swallowed and the position reached so far is
     * returned.
     */
    public final synchronized int getCurrentChannelTypeIndex(Collection types, Collection names) {

        // The current type comes from dataManager's channel manager here, not from this class's
        // getCurrentChannelType.
        String currentChannelType = dataManager.channelManager.getCurrentChannelType();
        int position = -1;
        types.clear();
        names.clear();
        try {
            for (FavoriteChannelList parItem : (List<FavoriteChannelList>) parentChannelTableList) {
                addToUIChannelList(types, names, parItem);
                for (FavoriteChannel item : (List<FavoriteChannel>) parItem.favoriteChannels) {
                    addToUIChannelList(types, names, item);
                }
            }
            for(Object name : types){
                position++;
                if (!((String)name).equalsIgnoreCase(currentChannelType)) {
                    if (position + 1 == types.size())
                        position = 0;
                } else {
                    return position;
                }
            }
        } catch (Exception e) {
            new StringBuilder("Exception : ").append(e.getMessage());
        }
        return position;
    }

	/**
	 * The memory cache is keyed by file path. On a miss the file is decoded at full size and
	 * cached. The result is null when there is no path or decoding fails.
	 */
	public final synchronized Bitmap getChannelLogo(Channel2 item, String channelType) {
        Checks.checkNotNull(TAG, item);
        Checks.checkNotNull(TAG, channelType);
        Bitmap logo = null;
        final String filePath = getChannelLogoFilePath(item, channelType);
        if (filePath != null) {
            logo = bitmapCache.getBitmap(filePath);
            if (logo == null) {
                logo = BitmapFactory.decodeFile(filePath);
                if (logo != null) {
                    bitmapCache.putBitmap(filePath, logo);
                }
            }
        }
        return logo;
    }

    /**
     * A cached bitmap is returned whatever its size, so a logo cached by getChannelLogo or at
     * another size is reused. Decoding happens only when both width and height are non-zero;
     * otherwise a cache miss returns null.
     */
    public final synchronized Bitmap getChannelLogoScaled(Channel2 item, String channelType, final int width, final int height) {
        Checks.checkNotNull(TAG, item);
        Checks.checkNotNull(TAG, channelType);
        new StringBuilder("getChannelLogo()==> Item: ").append(item.getId()).append(" ").append(item.getNumber());
        Bitmap logo = null;
        final String filePath = getChannelLogoFilePath(item, channelType);
        if (filePath != null) {
            logo = bitmapCache.getBitmap(filePath);
            if (logo == null) {
                if (width != 0 && height != 0) {
                    logo = AppUtils.decodeScaledBitmap(filePath, width, height);
                }
                if (logo != null) {
                    bitmapCache.putBitmap(filePath, logo);
                }
            }
        }
        return logo;
    }

    /**
     * Returns null for a null type, an unknown list or a negative position; the upper bound is
     * left to ChannelList2.getChannel. With isForTad, a found channel is also passed with its list
     * config to the take-away display listener, when the device has that capability.
     */
    public final synchronized Channel2 getChannelItem(String type, int position, final boolean isForTad) {
        new StringBuilder("getChannelItem() called, type: ").append(type).append(" ,position:").append(position).append(" , isForTad:").append(isForTad);
        Channel2 ch2 = null;
        if (type != null) {
            ChannelList2 channelList = (ChannelList2) channelTableMap.get(type);
            if (channelList != null && position >= 0) {
                ch2 = channelList.getChannel(position);
                if (isForTad) {
                    new StringBuilder("getChannelItem()==> DisplayName: ").append(channelList.config.network);
                    new StringBuilder("                ==>      DbItem: ").append(channelList.config);
                    new StringBuilder("                ==> ChannelItem: ").append(channelList.getChannel(position));
                    new StringBuilder("                ==>     Version: ").append(channelList.config.version);
                    new StringBuilder("                ==>    ParentID: ").append(channelList.config.parentId);
                    new StringBuilder("                ==>         URL: ").append(channelList.getChannel(position) != null ? channelList.getChannel(position).getUrl() : null);
                    new StringBuilder("                ==>    ListType: ").append(channelList.config.listType);
                    if (channelList.channels != null) {
                        new StringBuilder("                ==>   List size: ").append(channelList.channels.size());
                    }
                    if (ch2 != null) { // notify the take-away display of the channel
                        final ChannelEventListener listener = (ChannelEventListener) settings.getCapability(ServiceType.TAKE_AWAY_DISPLAY);
                        if (listener != null) {
                            listener.onChannelChanged(channelList.config, ch2);
                        }
                    }
                }
            }
            else {
                new StringBuilder("getChannelItem()==> tableItem: ").append(channelList).append(" ,position: ").append(position);
            }
        }
        return ch2;
    }

    /**
     * Looks the channel up by scid in the given list. Returns null when the list is unknown or its
     * channels are not loaded, for example after onChannelListLoaded cleared them for a version
     * change.
     */
    public final synchronized Channel2 getChannelItemOfType(final String type, final String scid) {
        Checks.checkNotNull(TAG, type);
        Channel2 channel = null;
        final ChannelList2 channelList = (ChannelList2) channelTableMap.get(type);
        if ((channelList != null) && (channelList.channels != null)) {
			channel = channelList.getChannelById(scid);
        }

        return channel;
    }

    /**
     * Walks the parent list rather than the map. It returns a parent whose type equals the
     * argument, or the first favorite of that type found under any parent, and null when neither
     * exists. Lists in the map but not attached to a parent are not found here.
     */
    public final synchronized ChannelList2 getChannelTableItem(String type) {
        FavoriteChannelList channelList;
        ChannelList2 replicateItem;
        Iterator channelIterator = parentChannelTableList.iterator();
        do {
            if (!channelIterator.hasNext())
                return null;
            channelList = (FavoriteChannelList) channelIterator.next();
            if (channelList.config.type.equals(type)) {
                return channelList;
            }
            replicateItem = channelList.findFavoriteChannel(type);
        } while (replicateItem == null);
        return replicateItem;
    }

	@SuppressWarnings("unchecked")
	final Collection getChannelTableItems() {
		return channelTableMap.values();
	}

	/**
	 * Serializes the versions of the available channel and favorite lists.
	 */
	@SuppressWarnings("unchecked")
	public final synchronized JSONObject buildChannelListsJson(DeviceInfo appDevice) throws JSONException {
		JSONObject channelListsJson = new JSONObject();
		JSONArray channelListJson = new JSONArray();
		JSONArray favoriteListsJson = new JSONArray();
		for (final ChannelList2 item : (Collection<ChannelList2>) getChannelTableItems()) {
            if(!item.config.favorite) {
                addChannelVersion(appDevice, item.config.type, channelListJson);
            } else {
                addChannelVersion(appDevice, item.config.type, favoriteListsJson);
            }
		}
		channelListsJson.put("channelLists", channelListJson);
		channelListsJson.put("favoriteLists", favoriteListsJson);
		return channelListsJson;
	}

	@Override
    public final synchronized void onChannelSelected(ChannelDbItem request) {
		new StringBuilder("Database not changed for channel List:").append(request.type);
		if (request.type != null) {
			errorRetryCount = 0;// reset channel list retry count
			if (epgSupport.isSignOnCompleted()) {
				ChannelList2 channelTableItem = (ChannelList2)channelTableMap.get(request.type);
				epgSupport.requestChannelMapping(request.type, channelTableItem.config.country);
			}
		}
	}

	@Override
    public final synchronized void onChannelChanged(ChannelDbItem channelDbItem, int errorCode) {
		new StringBuilder("On Channels Request Error:").append(channelDbItem.type).append(",errorcode:").append(errorCode);
		EventBus.post(EventType.CHANNEL_LIST_REQUEST_ERROR, channelDbItem.type);
		setDownloadState(channelDbItem.type,DownloadState.DOWNLOAD_ERROR);
		if( errorRetryCount < 3){
			errorRetryCount ++;
			new Thread(new ChannelUpdateTask(this,channelDbItem), TAG).start();
		}
    }

	/*************************************************
	 * ChannelDataListener
	 *************************************************/
	@Override
    @SuppressWarnings("unchecked")
    public final synchronized void onChannelsUpdated(ChannelDbItem request, List channels, String channelFreq,
    																String channelCountry, String channelOperator) {
		new StringBuilder("Channel List Received from Json for type:").append(request.type).append(" Total channels: ").append(channels.size());
        Analytics.record(MetricCategory.CHANNEL_COUNT, MetricCategory2.CHANNEL_TV,
				request.network, channels.size());
        errorRetryCount=0;// reset channel list retry count
        EventBus.post(EventType.CHANNEL_LIST_RECEIVED, request.type);
        setDownloadState(request.type, DownloadState.DOWNLOAD_COMPLETE);

        ChannelList2 channelTableItem = (ChannelList2) channelTableMap.get(request.type);
        // The channels are sorted before setList, so the stored list and later position lookups
        // use the PresetVersionComparator order.
        Collections.sort(channels, new PresetVersionComparator(this));
        new StringBuilder("onChannelListResponse()==> set ChannelTableItem ").append(request.network);
        channelTableItem.setList(channels);
        channelTableItem.setNetwork(request.network);
        channelTableItem.setLogoUrl(channelCountry);
        channelTableItem.setName(channelOperator);
        if (settings.dbDevice != null) {
            channelTableItem.setFrequency(channelFreq);
            if (request.favorite) {
                new StringBuilder("onChannelListResponse()==> insertFavChannelData size: ").append(channels.size());
                Checks.check(CutvService.TAG, request.favorite);
                services.channelDatabase.post(new InsertFavoriteChannelsTask(services, request, channels));
            } else {
            	new StringBuilder("onChannelListResponse() called ,channelCountry").append(channelCountry).append(" ,channelOperator:").append(channelOperator);
                services.saveChannelList(channelTableItem);// update database after channels
                // have received
                // fetch the channel logo
                requestChannelLogos(request.type);
                if (epgSupport.isSignOnCompleted()) {
                    // only when sign on completed go ahead to make
                    // mapping request
                    epgSupport.requestChannelMapping(request.type, channelTableItem.config.country);
                }
            }
        }

    }

    /**
     * Mapping results go to the ChannelDataFetcher with the mapping. requestChannelLogos instead
     * passes a null mapping to the JSON helper.
     */
    public final synchronized void onChannelRcidMapReceived(ChannelDbItem request, List channels, Map mapping) {
        dbHelper.onLogoBatch(request, channels, mapping);
    }

    /**
     * Ignores a parent whose type is already present. It does not touch the map, so lookups by
     * type need a separate putChannelTableItem.
     */
    public final synchronized void addParentChannelTableItem(FavoriteChannelList newMasterTableItem) {
        new StringBuilder("addParentChannelTableListItem()==> ChannelMasterTableItem: ").append(newMasterTableItem.config.type);
        for (ChannelList2 parent : (List<FavoriteChannelList>) parentChannelTableList) {
            if (parent.config.type.equals(newMasterTableItem.config.type)) {
				new StringBuilder("addParentChannelTableListItem()==> replicate id will not added to table: ").append(newMasterTableItem.config.type);
                return;
            }
        }
        parentChannelTableList.add(newMasterTableItem);
    }

    /**
     * Replaces any list already stored under channelType.
     */
    public final synchronized void putChannelTableItem(String channelType, ChannelList2 parent) {
        new StringBuilder("putChannelTableMapItem()==> ID: ").append(channelType).append(", Item: ").append(parent);
        channelTableMap.put(channelType, parent);
    }

	/**
	 * Compares the received channel lists with the known ones and updates them.
	 */
	@Override
    @SuppressWarnings("unchecked")
    public final synchronized void onChannelListLoaded(List jsonModel) {
		new StringBuilder(TAG).append("--Orla");
		new StringBuilder("onChannelDbResponse()==> ChannelDbItem size: ").append(jsonModel.size());
        for (int i = 0; i < jsonModel.size(); ++i) {
            new StringBuilder().append(i + 1).append(": ").append(jsonModel.get(i)).append("==> isFav: ").append(((ChannelDbItem) jsonModel.get(i)).favorite);
        }
		boolean needsSync = false;
        @SuppressWarnings("unchecked")
		List<ChannelDbItem> updateItems = new ArrayList<ChannelDbItem>(); 
		  // see which items are present in master table
        if (jsonModel.isEmpty()) {
        	// An empty input still runs the steps below, so every known list ends up removed.
        	EventBus.post(EventType.NO_CHANNELS_DETECTED);
        }
        Collection<ChannelList2> tableItems = channelTableMap.values(); 
		Collection<String> removable = new ArrayList<String>(tableItems.size());
        Collection<ChannelDbItem> commonItems = new ArrayList<ChannelDbItem>(tableItems.size());
		   
        	for (ChannelList2 tableItem: tableItems){
				final String type = tableItem.config.type;

				boolean found=false;
				for(int i = 0; i < jsonModel.size(); ++i) {
					ChannelDbItem nmodel = (ChannelDbItem) jsonModel.get(i);
					// A match needs both the same type and the same favorite flag. Example: a
					// stored parent "tv" and an incoming favorite "tv" do not match, so the parent
					// is removed and the descriptor is handled as new.
					if(nmodel.type.equals(type))   { 
						if(nmodel.favorite == tableItem.config.favorite) {
							// Removing the match leaves jsonModel holding only descriptors without
							// an existing list, which the two add loops below rely on. The
							// immediate break keeps the indexed loop from skipping an element.
							jsonModel.remove(nmodel);
							//put common item
							commonItems.add(nmodel);
							found = true;
							break;
						}
					}
				}
				if (!found) {
					removable.add(type);
				}
        	}

			// remove each item
			for (String type: removable) {
				// Null when a parent removed earlier in this loop already took this favorite out
				// of the map.
				ChannelList2 table = (ChannelList2) channelTableMap.remove(type);
				if (table != null) {
					//set version=null
					table.config.version = null;
					updateItems.add(table.config);
					if(!table.config.favorite) {
						// Remove the item from parentchannel list
						final Iterator iterator = ((FavoriteChannelList) table).favoriteChannels.iterator();
						for (; iterator.hasNext();) {
							final FavoriteChannel replicate = (FavoriteChannel)iterator.next();
							new StringBuilder("Channel list is removed for ").append(replicate.config.type);
							channelTableMap.remove(replicate.config.type);
							replicate.config.version = null;
							updateItems.add(replicate.config);
						}
						parentChannelTableList.remove(table);
					}
					else {
						String parentId = table.config.parentId;
						// The parent is looked up in the map, so when the parent was removed in
						// this same loop there is nothing to detach from.
						FavoriteChannelList parent = (FavoriteChannelList) channelTableMap.get(parentId);
						if (parent != null) {
							parent.removeFavoriteChannel(type);
						}
					}
				}
			}// end for each: removable

			//Update  ChannelTableMap for commonItems 
    		for (ChannelDbItem nItem : commonItems) {
    			ChannelList2 table = (ChannelList2) channelTableMap.get(nItem.type);
    			if (table != null) {
    				// The incoming version must be non-null. Example: a stored "7" and an incoming
    				// "8" clear the channels and service type and start a new download; equal
    				// versions keep the loaded channels.
    				if(!nItem.version.equals(table.config.version)) {
    					new StringBuilder("Version is Changed, update channel list:").append(table.config.type);
						table.config.version = nItem.version;
						table.config.listVersion = nItem.version;
						table.setServiceType(null);
						// Until onChannelsUpdated delivers the new list, getChannelItems and the
						// channel lookups see no channels for this type.
						table.setList(null);
						fetchChannelsForChannelList(table.config);
						setDownloadState(table.config.type, DownloadState.DOWNLOADING);
    				}

    				if(null != nItem.network) { // do not update network if null
    					table.setNetwork(nItem.network);
    				}
    				if(null != nItem.logoUrl) { // do not update logo URL if null
    					table.setLogoUrl(nItem.logoUrl);
    				}
					if(null != nItem.name) { // do not update name if null
						table.setName(nItem.name);
					}
    				if(null != nItem.listType) { // do not update list type if null
    					String nListType = nItem.listType;
						table.config.listType = nListType;
    				}
    				if(null != nItem.medium) { // do not update medium if null
    					String nMedium = nItem.medium;
						table.config.medium = nMedium;
    				}

    				// Every matched list is added even when nothing changed, so any match causes a
    				// save below.
    				updateItems.add(table.config);

    			}
    			else{
    				new StringBuilder("Channel list update ERROR for ").append(nItem.type);
    			}

    		}

    		// create ChannelTableItem for new items and update ChannelTableMap
			for (ChannelDbItem nItem : (List<ChannelDbItem>) jsonModel) {
				// A list can already exist here only when the input repeats a type, as the earlier
				// steps removed or matched all stored types.
				ChannelList2 table = (ChannelList2) channelTableMap.get(nItem.type);
    			if(table == null) {
					// Favorites are skipped in this loop and handled in the next one.
					if(!nItem.favorite) {// a new non-favorite item becomes a parent list
						table = new FavoriteChannelList(nItem);
						new StringBuilder("Masterchannel mAllChannelTableMap add: ").append(table.config.type).append(" ,version: ").append(table.config.version);
						channelTableMap.put(nItem.type, table);
						new StringBuilder("Masterchannel mParentChannelTableList add: ").append(table.config.type);
						parentChannelTableList.add(table);
						// Channel list is needed, fetch it
						fetchChannelsForChannelList(table.config);
						setDownloadState(table.config.type,DownloadState.DOWNLOADING);
						updateItems.add(table.config);
						// A missing network name triggers a channel sync at the end.
						if (nItem.network == null) {
							needsSync = true;
						}
					}
    			}// end if
    			else {
    				new StringBuilder("Channel list add ERROR for ").append(nItem.type);
    			}
    		} // end for each: jsonModel (new items)

			// pick up new favorite channels
			for (ChannelDbItem nItem : (List<ChannelDbItem>) jsonModel) {
    			// lookup existing table
				ChannelList2 table = (ChannelList2) channelTableMap.get(nItem.type);
    			
    			// This loop runs after the parent loop, so a favorite can attach to a parent added
    			// in the same call. Its parent must be a FavoriteChannelList in the map.
    			if (table == null && nItem.favorite) {
					final String parentId = nItem.parentId;
					if (parentId != null) {
						final FavoriteChannelList masterItem = (FavoriteChannelList) channelTableMap.get(parentId);
						if (masterItem != null) {
							masterItem.addFavoriteChannel(nItem);
							// The favorite object created by addFavoriteChannel is fetched back,
							// so the map and the parent share the same instance.
							table = masterItem.findFavoriteChannel(nItem.type);
							new StringBuilder("Favorite channel mAllChannelTableMap add: ").append(nItem.type).append(" ").append(nItem.network);
							channelTableMap.put(nItem.type, table);
							fetchChannelsForChannelList(table.config);
							setDownloadState(table.config.type,DownloadState.DOWNLOADING);
							updateItems.add(table.config);
							if (nItem.network == null) {
								needsSync = true;
							}
						}
						else {
							new StringBuilder("No parent channel for ").append(nItem.type);
						}
					}
					else {
						// A favorite without a parent id is not stored and only triggers a sync.
						needsSync = true;
					}
				}
			} // end for each: jsonModel (new items)

        sortChannelItems();
    	//  Serialize to database
        if(!updateItems.isEmpty() || dataManager.state != UpdateState.READY) {
			services.channelDatabase.post(new SaveChannelMasterTask(services, updateItems));

        	EventBus.post(EventType.CHANNEL_MASTER_TABLE_UPDATED);
        	settings.refreshIfSelected();
        	dataManager.state = UpdateState.READY;
        	EventBus.post(EventType.TV_DATA_MANAGER_READY);
        }
        // The sync starts after the save has been posted and readiness announced.
        if (needsSync) {
        	startChannelSync();
        }
	}

    /***
     * Replaces the channel mapping data of all parent lists.
     */
    public final synchronized void replaceRcidMapping(Map mapping) {
        // for each replicate list
        FavoriteChannelList parent;
        Map sourceChannels;
        Map.Entry channelEntry;

        // Only parent lists are walked. Each channel gets the mapping entry for its scid; without
        // an entry, rcid is cleared, serverUpdateCount is set to 0 and downloadedUpdateCount to
        // -1. Each parent posts CHANNEL_LIST_RECEIVED with its config, where onChannelsUpdated
        // posts the type string.
        for (FavoriteChannelList aParentChannelTableList : (List<FavoriteChannelList>) parentChannelTableList) {
            parent = aParentChannelTableList;
            sourceChannels = parent.channelsById;
            new StringBuilder("replaceRcidMappping()==> Source List Size :").append(sourceChannels.size()).append(",Mapping List Size :").append(mapping.size());

            for (Object aSourceChannels : sourceChannels.entrySet()) {
                channelEntry = (Map.Entry) aSourceChannels;
                Channel ch = (Channel) channelEntry.getValue();
                ChannelMapping rci = (ChannelMapping) mapping.get(ch.scid);
                // modify ccid
                if (rci != null) {
                    ch.rcid = rci.rcid;
                    ch.serverUpdateCount = rci.serverUpdateCount;
                    ch.downloadedUpdateCount = rci.downloadedUpdateCount;
                }
                else {
                    ch.rcid = null;
                    ch.serverUpdateCount = 0;
                    ch.downloadedUpdateCount = -1;
                }
            }
            EventBus.post(EventType.CHANNEL_LIST_RECEIVED, parent.config);
        }
    }

	/**
	 * Collects the recommended channels of the list by scid.
	 */
    @SuppressWarnings("unchecked")
    public final synchronized void fillRecommendedList(Map recommended, List channels) {
        Channel2 ch;
        if (recommended != null && channels != null) {
        	new StringBuilder("fillRecommendedList()==> chList ").append(channels.size());
        	for (int i = 0; i < channels.size(); ++i) {
        		ch = (Channel2)channels.get(i);
        		String scid = ch.getScid();
        		if (scid != null) {
        			new StringBuilder("fillRecommendedList()==> scid: ").append(scid).append(" ,isRecommend: ").append(ch.isRecommended());
        		}
        		if (ch.isRecommended()) {
        			if (scid != null) {
        				recommended.put(ch.getScid(), ch);
        			}
        			else {
        				new StringBuilder("getRecommendedList No SCID for recommended channel:").append(ch);
        			}
        		}
        	}
        }
    }

    /**
     * Finds the channel by id in the list's id map, then its position in the channel list. Returns
     * -1 when the list is unknown, the id is unknown or the channels are not loaded.
     */
    public final synchronized int getChannelIndexOf(String channelType, String itemId) {
		new StringBuilder(TAG).append("--Orla");
		new StringBuilder("getIndexOf(").append(channelType).append(" , ").append(itemId).append(")");
        Checks.checkNotNull(TAG, channelType);
        int c = -1;

        final ChannelList2 channelList = (ChannelList2) channelTableMap.get(channelType);

        if (channelList != null) {
            final Channel2 item = (Channel2) channelList.channelsById.get(itemId);
            if ((item != null) && (channelList.channels != null)) {
				c = channelList.channels.indexOf(item);
				new StringBuilder("getIndexOf()==>").append(c).append(" chItem:").append(item).append(" /").append(channelList.channels.size());
            }
        } else {
			new StringBuilder(TAG).append("--Orla");
        }

        return c;
	}

	/**
	 * Retrieve the current channel table item.
	 * Falls back to the default type and then to the first parent list.
	 */

	public final synchronized ChannelList2 getCurrentChannelTableItem() {
		String defaultChannelType = null;
		ChannelList2 table = null;
		// first fetch the channel type id from database
		String channelTypeId = settings.dbDevice.sessionId;
		if (channelTypeId == null) {
			defaultChannelType = settings.settings.authToken;
			channelTypeId = defaultChannelType;
		}
		if (channelTypeId != null) {
			table = (ChannelList2) channelTableMap.get(channelTypeId);
		} else {
			if (!parentChannelTableList.isEmpty()) {
				table = (ChannelList2) parentChannelTableList.get(0);
			}
		}
		return table;
	}

    /*** Get Table Item by channel list id. */
    public final synchronized ChannelList2 getChannelTableItemById(String channelTypeId) {
        ChannelList2 channelList = null;
        Checks.checkNotNull(null, channelTypeId);
        channelList = (ChannelList2) channelTableMap.get(channelTypeId);
        return channelList;
    }

    /** Fill supplied collection with channel items that need a channel update. */
    public final synchronized void collectChannelItemsNeedingUpdate(final List list) {
        if (list != null) {
            ChannelList2 tableItem;
            Channel2 channel;
            List<Channel2> channels;

            for (ChannelList2 aParentChannelTableList : (List<ChannelList2>) parentChannelTableList) {
                tableItem = aParentChannelTableList;
                channels = tableItem.channels;
                if (channels != null) {
                    for (Channel2 channel1 : channels) {
                        channel = channel1;
                        if (channel != null && channel.getScid() != null && channel.getCcid() != null && channel.needsUpdate()) {
                            if (channel.getRevision() != channel.getDbRevision()) {
                                list.add(channel);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Maps every channel of the parent lists by its scid. */
    public final synchronized void indexChannelItemsById(final Map mappping) {
        ChannelList2 tableItem;
        Channel2 channel;
        List<Channel2> channels;

        for (ChannelList2 aParentChannelTableList : (List<ChannelList2>) parentChannelTableList) {
            tableItem = aParentChannelTableList;
            channels = tableItem.channels;
            if (channels != null) {
                for (Channel2 channel1 : channels) {
                    channel = channel1;
                    if (channel.getScid() != null) {
                        mappping.put(channel.getScid(), channel);
                    }
                }
            }
        }
    }

    /**
	 * Fetch the items of a channel list.
	 */
    protected final synchronized boolean fetchChannelsForChannelList(ChannelDbItem dbItem) {
		boolean ok = false;
		// call the server to get channelList
		if (settings.hasCapability(ServiceType.JSON_NOTIFICATION)) {
			if (jsonNotifier != null && dbItem != null) {
                new StringBuilder("fetchChannelsForChannelList()==> ").append(dbItem.type).append(" ,isFav: ").append(dbItem.favorite);
				if (dbItem.favorite) {
					jsonNotifier.onLogoDone(dbItem);
				}
				else {
					jsonNotifier.onLogoRequest(dbItem);
				}
			}
			ok = true;
		} 
		else {
			new StringBuilder("Channel List can't be downloaded for ").append(dbItem.type);
		}
		return ok;
	}

	/**
	 * Find the parent channel table item for a replicate id or a second level
	 * item.
	 */
	public final synchronized String getParentChannelId(String channelType) {
		String parentChannelId = null;
		ChannelList2 tableItem = getParentChannelTableItem(channelType);
		if (tableItem != null) {
			parentChannelId = tableItem.config.type;
		}
		return parentChannelId;
	}

	/**
	 * The live parent list is returned, so callers share it with this manager.
	 */
	public final synchronized List getParentChannelList() {
		return parentChannelTableList;
	}

	/**
	 * The map is walked in insertion order, so when the id is in several lists the one added
	 * earliest gives the type. Returns null when no list holds the id.
	 */
	public final synchronized String getChannelTypeOfItem(String itemId) {
		String type = null;
		Collection tableItems = channelTableMap.values();
		if (tableItems != null) {
			ChannelList2 tableItem;
			Channel2 channelItem;
			Iterator iterator = tableItems.iterator();

			while (iterator.hasNext()) {
				tableItem = (ChannelList2) iterator.next();
				channelItem = tableItem.getChannelById(itemId);
				if (channelItem != null) {
					type = tableItem.config.type;
					new StringBuilder("getChannelType()==> getId: ").append(type);
					break;
				} else {
					new StringBuilder("  getChannelType()==> ChannelItem is NULL for Item: ").append(tableItem);
				}
			} // end while
		}

		return type;
	}

    /**
     * Clears the ccid of every channel in the parent lists, which keeps them out of
     * collectChannelItemsNeedingUpdate until the ccid is set again.
     */
    public final synchronized void clearChannelItemLinks() {
        for (FavoriteChannelList parItem : (List<FavoriteChannelList>) parentChannelTableList) {
            ChannelList2 tableItem = parItem;
            if (tableItem.channels != null) {
                Channel2 item;
				for (Channel2 channel2 : (List<Channel2>) tableItem.channels) {
					item = channel2;
					item.setCcid(null);

				}
            }
        }// end for
    }

	/**
	 * Returns the channel from the first parent list that holds the id, else null.
	 */
	public final synchronized Channel2 getChannelItemFromParents(String channelId) {
		Channel2 channel = null;
		for (Object aParentChannelTableList : parentChannelTableList) {
			ChannelList2 parent = (ChannelList2) aParentChannelTableList;
			channel = parent.getChannelById(channelId);
			if (channel != null) {
				break;
			}
		}
		return channel;
	}

    /**
     * Only the two collections are emptied; downloadState and errorRetryCount are kept.
     */
    public final synchronized void clearAllChannels() {
        channelTableMap.clear();
        parentChannelTableList.clear();
    }

    /***
     * Find a channel item by scid.
     *
     * @return Item if found
     */
    public final synchronized Channel2 findChannelItemByScid(String scid) {
        Channel2 item = null;
        for (Object aParentChannelTableList : parentChannelTableList) {
            ChannelList2 t = (FavoriteChannelList) aParentChannelTableList;
            if (t != null) {
                if (t.channels != null) {
					for (Channel2 channel : (List<Channel2>) t.channels) {
						if (channel.getScid() != null) {
							if (channel.getScid().equals(scid)) {
								item = channel;
								break;
							}
						}
					}
                }
                if (item != null) {
                    break;
                }
            }
        }
        return item;
    }

    @Override
    public final synchronized void onSync() {
    };

	/**
	 * The version comes from the stored list config, whereas buildChannelListsJson reads device
	 * attributes.
	 */
	public final synchronized String getChannelVersion(final String channelId) {
		Checks.checkNotNull(TAG, channelId);
		final ChannelList2 table = (ChannelList2) channelTableMap.get(channelId);
		return table != null ? table.config.version : null;
	}

    /**
     * Sorts the favorite lists of each parent list.
    */
    public final void sortChannelItems() {
        for (Object aParentChannelTableList : parentChannelTableList) {
            FavoriteChannelList t = (FavoriteChannelList) aParentChannelTableList;
            Collections.sort(t.favoriteChannels, new ChannelNumberComparator(t));
        }
    }

    /**
     * Returns 0 for an unknown type. The map size is read only for the log text.
     */
    public final synchronized int getChannelItemCount(String channelType) {
        Checks.checkNotNull(TAG, channelType);
        int itemCount = 0;
        final int typeCount = channelTableMap.size();
        final ChannelList2 channelList = (ChannelList2) channelTableMap.get(channelType);
        if (channelList != null) {
            itemCount = channelList.size();
        }
        new StringBuilder("getChannelItemCount(").append(channelType).append(")==> From ").append(typeCount).append(" Types get: ").append(channelType).
                append(", channel count: ").append(itemCount);

        return itemCount;
    }

	/**
	 * Marks the data manager as ready.
	 */
    @Override
    public final synchronized void onRefreshRequested() {
    	dataManager.state = UpdateState.READY;
    	settings.refreshIfSelected();
    	EventBus.post(EventType.TV_DATA_MANAGER_READY);
    }

	/**
	 * Get the channel items of an existing list. 
	 */
	@SuppressWarnings("unchecked")
	public final synchronized List getChannelItems(String type) {
		Checks.checkNotNull(TAG, type);
		final ChannelList2 table = (ChannelList2) channelTableMap.get(type);
		return table != null ? (List)table.channels : null;
	}

	/**
	 * After EPG sign-on, requests the channel mapping for each parent that has loaded channels. It
	 * does nothing when there is no EPG support or sign-on is incomplete.
	 */
	protected final synchronized void notifyChannelListChanges() {
		if (epgSupport != null) {
			if (epgSupport.isSignOnCompleted()) {
				for (final Iterator iterator = parentChannelTableList.iterator(); iterator.hasNext();) {
					ChannelList2 tableItem = (FavoriteChannelList) iterator.next();
					if (tableItem.channels != null) {
						epgSupport.requestChannelMapping(tableItem.config.type, tableItem.config.country);
					}
				}// end for
			}
		}
	}

	/**
	 * This is the type setDownloadState compares against.
	 */
	public final synchronized String getCurrentChannelType() {
		final ChannelList2 table = getCurrentChannelTableItem();
		return table != null ? table.config.type : null;
	}

	@Override
    public final synchronized void onChannelName(String mCurrentPlayingChannelName2) {
		dataManager.setActiveChannelList(mCurrentPlayingChannelName2, true);
	}

	/** Gets the parent channel list whose list type and medium are both contained in the given type. */
	public final synchronized ChannelList2 findChannelTableItemByTypes(String channelListType) {
		ChannelList2 channelTableItem = null;
		new StringBuilder(TAG).append("--Orla");
		new StringBuilder("getChannelItemByType( ").append(channelListType).append(" )");
		if (parentChannelTableList.size() == 0) {
			new StringBuilder(TAG).append("--Orla");
			new StringBuilder("getChannelItemByType()==> ParentChannelTableList: ").append(parentChannelTableList.size());
		}
		int index = 0;
		// see for each item in mParentChannelTableList
		for (Object aParentChannelTableList : parentChannelTableList) {
			ChannelList2 item = (FavoriteChannelList) aParentChannelTableList;
			++index;
			String medium = null;
			String listType = null;
			if (item != null) {
				if (item.config.listType != null) {
					listType = item.config.listType.toLowerCase(Locale.getDefault());
				}
				if (item.config.medium != null) {
					medium = item.config.medium.toLowerCase(Locale.getDefault());
				}
			}
			new StringBuilder(TAG).append("--Orla");
			new StringBuilder("getChannelItemByType()==> ParentItem ").append(index).append(" : type:").append(listType).append(" ,medium:").append(medium);
			// compare medium and listType against the parameter
			// channelListType
			if (medium != null && listType != null) {
				if (channelListType.contains(listType)) {
					if (channelListType.contains(medium)) {

						// found item
						channelTableItem = item;
						new StringBuilder(TAG).append("--Orla");
						new StringBuilder("getChannelItemByType()==> set channelTableItem = ").append(channelTableItem);
						break;

					}

				}
			}

		}
		return channelTableItem;
	}

	/** Resets both channel data helpers. */
	public final synchronized void releaseChannelResources() {
        if (jsonNotifier != null) {
            jsonNotifier.onLogoError();
		}
        if (dbHelper != null) {
            dbHelper.onLogoError();
		}
	}

	/** Starts a channel sync when JSON notifications are supported. */
	public final synchronized void startChannelSync() {
		final boolean sync = settings.hasCapability(ServiceType.JSON_NOTIFICATION);
		if (sync && jsonNotifier != null) {
            jsonNotifier.onLogoStart();
            jsonNotifier.onLogoStop();
		}
	}

	/**
	 * Null until a state was set for the current type.
	 */
	public final synchronized DownloadState getTVChannelsDownloadState() {
		return downloadState;
	}

	/**
	 * Count the sum of all assigned channel items.
	 */
	public final synchronized int getTotalChannelCount() {
		int channels = 0;
		for (Object aParentChannelTableList : parentChannelTableList) {
			ChannelList2 item = (FavoriteChannelList) aParentChannelTableList;
			channels += item.size();
			new StringBuilder("getTotalChannelCount()==>----add Item: ").append(item.config.type).append(",count: ").append(item.size());
		}
		new StringBuilder("getTotalChannelCount()==>Total channel count: ").append(channels).append(" / ParentList Size: ").append(parentChannelTableList.size());
		return channels;
	}

	/**
	 * Retrieve the channel items without relation to their parent item.
	 */
	public final synchronized List getAllChannelItems() {
		List channels = new ArrayList();
		for (ChannelList2 tableItem: (List<ChannelList2>) parentChannelTableList) {
			List list = tableItem.channels;
			if(list != null)
				channels.addAll(list);
		}
		return channels;
	}

    public final synchronized void onChannelsReset() {

	}

    /**
     * Only stops the JSON helper; no lists are reloaded here.
     */
    public final synchronized void reloadChannelLists() {
    	if (jsonNotifier != null) {
            jsonNotifier.onLogoStop();
    	}
    }

	/**
	 * Re-announces all known channel lists with a new version so that they are fetched again.
	 */
	public final void refreshChannelListDbs() {
		List newItems = new ArrayList();
		new StringBuilder("refreshChannelListDBsForV1() getChannelTableItems ").append(getChannelTableItems());
		Collection tableItems = getChannelTableItems();

        for (Object tableItem : tableItems) {
            final ChannelList2 tableItem2 = (ChannelList2) tableItem;
            // The current time in milliseconds, written as a string, is used as the new version so
            // that it differs from the stored one.
            final String version = String.valueOf(System.currentTimeMillis());
            ChannelDbItem dbItem = new ChannelDbItem(tableItem2.config.type, version, tableItem2.config.favorite, tableItem2.config.parentId);
            dbItem.network = tableItem2.config.network;
            dbItem.listType = tableItem2.config.listType;
            dbItem.medium = tableItem2.config.medium;
            newItems.add(dbItem);
        }// end for
		new StringBuilder("refreshChannelListDBsForV1() ").append(newItems);
		onChannelListLoaded(newItems);
	}

}
