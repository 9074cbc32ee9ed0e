/*
 * Connects channel-database requests to the app's ChannelDataListener. Each listener method either
 * passes its arguments straight to the callback, or builds and submits the next request with this
 * controller as its listener. Logo downloaders started in onLogoBatch are kept in sessions so that
 * onLogoError can flag every one of them as cancelled. Both of those methods are synchronized on
 * this object, so a batch cannot be added while the list is being walked. The favourite-list
 * request path is built by hand from the device API version and the list id.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.request.ActiveChannelRequest;
import com.ixdario.philipstvapp.request.ChannelDbRequest;
import com.ixdario.philipstvapp.request.ChannelDbRequest2;
import com.ixdario.philipstvapp.request.PresetChannelListRequest;
import com.ixdario.philipstvapp.utils.HttpMethod;

import com.ixdario.philipstvapp.utils.Checks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelDatabaseController implements LogoCallback, DetailListener, ListUpdateListener, ChannelActionListener {
	private final AppDevice device;
	private final ChannelDataListener callback;
	private static final String logTag = ChannelDatabaseController.class.getSimpleName();
	/**
	 * Holds every downloader started by onLogoBatch. Entries are never removed in this class, so a
	 * later onLogoError also flags downloaders that have already finished.
	 */
	private final List<ChannelLogoDownloader> sessions = new ArrayList<>();

	/**
	 * A null callback is rejected because every forwarding method dereferences it without a check;
	 * appDevice is stored without a check.
	 */
	public ChannelDatabaseController(AppDevice appDevice, ChannelDataListener callback) {
		this.callback = callback;
		if (this.callback == null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
		this.device = appDevice;
	}

	// ----------- Data Listeners

	@Override
	public final String resolveLogo(ChannelDbItem table, String ch) {
		// Delegates to the downloader's static lookup, which takes the channel before the table
		// id, the reverse of this method's parameter order.
		return ChannelLogoDownloader.findLogoPath(device, ch, table.id);
	}

	@Override
	public final void onLogoRequest(ChannelDbItem channelDbItem) {
		ChannelDbRequest2 request = new ChannelDbRequest2(device, this);
		// The request gets this controller as its listener and is given null as the second
		// argument.
		request.fetchChannelList(channelDbItem, null);
	}

	@Override
	public final void onSetup(ChannelDbItem channelDbItem, List items, String currentLabel, String allLabel, String favoriteLabel) {
		new StringBuilder("Channels for the ChannelList Received:").append(channelDbItem.id);
		callback.onChannelsUpdated(channelDbItem, items, currentLabel, allLabel, favoriteLabel);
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
		ActiveChannelRequest request = new ActiveChannelRequest(device, this);
		request.onBegin();
	}

	@Override
	public final void onUpdate(ChannelDbItem channelDbItem) {
		new StringBuilder("Channel Database Not Changed:").append(channelDbItem.id);
		callback.onChannelSelected(channelDbItem);
	}

	@Override
	public final void onLogoStop() {
		ChannelDbRequest request = new ChannelDbRequest(device, this);
		// The request is set up as a GET with no body and sendResponse set, and all of this is
		// done before submitRequest is called.
		request.requestInfo.method = HttpMethod.GET;
		request.requestInfo.sendResponse = true;
		request.requestInfo.body = null;
		request.submitRequest();
	}

	@Override
	public final void onRemove(ChannelDbItem channelDbItem) {
		new StringBuilder("Channel List Error:").append(channelDbItem.id);
		// Reports the list through onChannelChanged with a fixed second argument of -1.
		callback.onChannelChanged(channelDbItem, -1);
	}

	@Override
	public final void onClearItems() {
		callback.onRefreshRequested();
	}

	@Override
	public final void onLogoDone(ChannelDbItem channelDbItem) {

		new StringBuilder("Json Request for getChannelsForFavoriteList:").append(channelDbItem.id);
		PresetChannelListRequest request = new PresetChannelListRequest(device, this);
		// The item is checked before it is stored as the query and before its id is used in the
		// path.
		Checks.checkNotNull(PresetChannelListRequest.TAG, channelDbItem);
		request.query = channelDbItem;
		int apiVersion = request.device.dbDevice.apiVersion;
		request.requestInfo.method = HttpMethod.GET;
		// For example, API version 6 and list id "1" give the path
		// "/6/channeldb/tv/favoriteLists/1".
		request.path = "/" + apiVersion + "/channeldb/tv/favoriteLists/" + channelDbItem.id;
		request.requestInfo.sendResponse = true;
		request.requestInfo.body = null;
		request.requestInfo.body = null;
		request.submitRequest();
	}

	@Override
	public final synchronized void onLogoError() {
		// Only sets each downloader's cancelled flag. Nothing is removed from sessions and no
		// thread is interrupted here.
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
