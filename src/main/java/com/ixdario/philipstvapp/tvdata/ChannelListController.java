/*
 * Loads channel lists for a device and reports them to a ChannelDataListener. It also gives
 * channels in a favourite list the ids of the same channels in the full list. When a favourite
 * list arrives, ids are copied from channels that TvDataManager already holds for that channel
 * type. If none are held yet, the favourite list is parked in pendingChannels until the next
 * non-favourite list supplies the ids. Channels are matched by their key without its first two
 * characters. Logo downloaders are tracked in sessions so that onLogoError can flag them all as
 * cancelled, and every method touching shared state is synchronized on this object.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.request.ChannelListRequest;
import com.ixdario.philipstvapp.request.ChannelListRequest2;
import com.ixdario.philipstvapp.request.CurrentChannelRequest;
import com.ixdario.philipstvapp.utils.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListController implements LogoCallback, DetailListener, ListUpdateListener, ChannelActionListener {

	/**
	 * The favourite list most recently received. It is paired with pendingChannels while that list
	 * waits for ids.
	 */
	private ChannelDbItem currentChannelList;
	/**
	 * A favourite list whose channels still lack ids; it is null when nothing is waiting.
	 */
	private List pendingChannels;
	private final AppDevice device;
	private final ChannelDataListener callback;
	private static final String logTag = ChannelListController.class.getSimpleName();
	private final List<ChannelLogoDownloader> sessions = new ArrayList<>();

	public ChannelListController(AppDevice appDevice, ChannelDataListener callback) {
		this.callback = callback;
		if (this.callback == null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
		this.device = appDevice;
	}

	/**
	 * Copies the id of each known channel onto the channel of the new list with the same key.
	 * 
	 * @param knownChannels Channels as returned by {@link #indexByNumber(List)}.
	 * @param newChannelList Channels that receive the ids.
	 */
	private static void copyChannelIds(Map knownChannels, List newChannelList) {
		// Channels with no match keep their current id. A key shorter than two characters throws
		// StringIndexOutOfBoundsException.
		for (Object o : newChannelList) {
			Channel2 channel = (Channel2) o;
			String key = channel.getKey();
			// For example, the key "ch12" is looked up as "12".
			Channel2 found = (Channel2) knownChannels.get(key.substring(2, key.length()));
			if (found != null) {
				channel.setId(found.getId());
			}
		}
	}

	/**
	 * Utility for generating map from list.
	 * 
	 * @param list List of {@code Channel2} instances.
	 * @return Map keyed by the channel key without its first two characters, with the {@code Channel2} instance as value.
	 */
	private static Map indexByNumber(List list) {
		// If two channels share a trimmed key, the later one in the list replaces the earlier one.
		Map map = new HashMap();
		for (Object o : list) {
			Channel2 channel = (Channel2) o;
			String key = channel.getKey();
			map.put(key.substring(2, key.length()), channel);
		}
		return map;
	}

	// ----------- Data Listeners

	@Override
	public final String resolveLogo(ChannelDbItem table, String ch) {
		return ChannelLogoDownloader.findLogoPath(device, ch, table.id);
	}

	@Override
	public final void onLogoRequest(ChannelDbItem channelDbItem) {
		// The same list-loading request is also used by onLogoDone.
		ChannelListRequest2 request = new ChannelListRequest2(device, ChannelListController.this);
		request.loadChannelList(channelDbItem);
	}

	@Override
	public final synchronized void onSetup(ChannelDbItem channelDbItem, List newchannelList, String currentLabel, String allLabel, String favoriteLabel) {

		// The manager is read from the device's capabilities and cast without a null check, but it
		// is only used in the favourite branch.
		TvDataManager tvDataManager = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);
		if (channelDbItem.favorite) {

			// If there are any pre-existing channels on this table.
			List list = tvDataManager.getChannelListOf(channelDbItem.channelType);
			// Only a non-empty stored list can supply ids. An empty or absent list sends the
			// favourite list to the waiting branch.
			if (list != null && list.size() > 0) {

				copyChannelIds(indexByNumber(list), newchannelList);
				currentChannelList = channelDbItem;
				// In the three label slots, the list's own label comes first, followed by
				// currentLabel and allLabel; favoriteLabel is not forwarded.
				callback.onChannelsUpdated(currentChannelList, newchannelList, currentChannelList.label, currentLabel, allLabel);
				// Clearing here stops an older parked list from being matched against a later full
				// list.
				pendingChannels = null;
			} else {

				// Keep the list until the ids can be copied from the next list.
				pendingChannels = newchannelList;
				currentChannelList = channelDbItem;
			}
		} else {

			if (pendingChannels != null && ! channelDbItem.favorite) {

				// An empty full list can supply no ids, so both lists stay unreported and the
				// favourite list stays parked.
				if (newchannelList.size() > 0) {

					// The index is built from the full list, and the ids flow into the parked
					// favourite channels.
					copyChannelIds(indexByNumber(newchannelList), pendingChannels);
					callback.onChannelsUpdated(channelDbItem, newchannelList, channelDbItem.label, currentLabel, allLabel);
					// pendingChannels is not set to null after this report, so a later
					// non-favourite list repeats the copy and reports the favourite list again.
					callback.onChannelsUpdated(currentChannelList, pendingChannels, currentChannelList.label, currentLabel, allLabel);
				}
			} else {

				callback.onChannelsUpdated(channelDbItem, newchannelList, channelDbItem.label, currentLabel, allLabel);
				new StringBuilder("Channels for the ChannelList Received:").append(channelDbItem.id);
			}
		}
	}

	@Override
	public final synchronized void onLogoBatch(ChannelDbItem channelDbItem, List items, Map mLogoItems) {
		ChannelLogoDownloader downloader = new ChannelLogoDownloader(device, channelDbItem);
		sessions.add(downloader);
		downloader.start(channelDbItem, items, mLogoItems);
	}

	@Override
	public final void onDetail(String channelName, String table, Channel2 channel) {
		callback.onChannelName(channelName);
	}

	@Override
	public final void onListUpdate(List channelDbItems) {
		callback.onChannelListLoaded(channelDbItems);
	}

	@Override
	public final void onLogoStart() {
		// Starts from the current channel, with this controller as the listener for the reply.
		CurrentChannelRequest request = new CurrentChannelRequest(device, ChannelListController.this);
		request.onBegin();
	}

	@Override
	public final void onUpdate(ChannelDbItem channelDbItem) {
		new StringBuilder("Channel Database Not Changed:").append(channelDbItem.id);
		callback.onChannelSelected(channelDbItem);
	}

	@Override
	public final void onLogoStop() {
		// The request is set up as a GET with no body and a requested response before it is
		// submitted.
		ChannelListRequest request = new ChannelListRequest(device, ChannelListController.this);
		request.requestInfo.method = HttpMethod.GET;
		request.requestInfo.sendResponse = true;
		request.requestInfo.body = null;
		request.submitRequest();
	}

	@Override
	public final void onRemove(ChannelDbItem channelDbItem) {
		new StringBuilder("Channel List Error:").append(channelDbItem.id);
		callback.onChannelChanged(channelDbItem, -1);
	}

	@Override
	public final void onClearItems() {
		callback.onRefreshRequested();
	}

	@Override
	public final void onLogoDone(ChannelDbItem channelDbItem) {

		new StringBuilder("Json Request for getChannelsForFavoriteList:").append(channelDbItem.id);
		ChannelListRequest2 request = new ChannelListRequest2(device, this);
		request.loadChannelList(channelDbItem);
	}

	@Override
	public final synchronized void onLogoError() {
		// Only flags each downloader as cancelled; none is removed.
		for (Object session : sessions) {
			ChannelLogoDownloader downloader = (ChannelLogoDownloader) session;
			downloader.cancelled = true;
		}
	}

	@Override
	public final void onPrepare() {
		callback.onSync();
	}

}
