/*
 * Collects local favourite-channel changes and sends them to the device when a
 * SET_FAVOURITE_CHANNEL_LIST message reaches the Handler. Callers fill selectedChannels,
 * addedChannelIds and removedChannelIds, then post a message whose what is the event's ordinal. On
 * that message, added ids of channels already present in the current channel list whose ids are
 * keys of selectedChannels are dropped. Both lists are then passed to a source function built for
 * the current channel type, and both are cleared. All three completion callbacks post the same
 * sync-failed event with the current table's label.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FavouriteChannelSync implements Handler.Callback, VoidCallback, DoneCallback, ResetCallback {

	private static final String logTag = FavouriteChannelSync.class.getSimpleName();
	public final Map selectedChannels = new LinkedHashMap();
	public final ArrayList addedChannelIds = new ArrayList();
	public final ArrayList removedChannelIds = new ArrayList();

	/**
	 * Built during field initialization, so the Handler binds to the Looper of the thread that
	 * constructs this object.
	 */
	final Handler handler = new Handler(this);

	public TvDataManager dataManager = null;
	public AppDevice device = null;

	public FavouriteChannelSync(AppDevice dev, TvDataManager manager) {
		this.device = dev;
		this.dataManager = manager;
	}

	@Override
	public boolean handleMessage(Message msg) {

		// A what value outside the enum's range throws ArrayIndexOutOfBoundsException here.
		ChannelSyncEvent event = ChannelSyncEvent.forOrdinal(msg.what);
		switch (event) {
			case SET_FAVOURITE_CHANNEL_LIST:

				new StringBuilder("add ").append(addedChannelIds.size()).append("   mRemovedChannelList  ").append(removedChannelIds.size());
				boolean noChanges = addedChannelIds.isEmpty() && removedChannelIds.isEmpty();
				// With no changes, or no manager to read channels from, nothing is sent and both
				// lists stay as they are.
				if (noChanges || dataManager == null) {
					break;
				}

				Object obj = dataManager.getChannelListOf(dataManager.channelManager.getCurrentChannelType());
				if (obj != null) {
					List channels = (List) obj;
					int length = channels.size();
					for (int i = 0; i < length; i ++) {
						Channel2 channel = (Channel2) channels.get(i);
						if (channel != null && selectedChannels.containsKey(channel.getId())) {
							new StringBuilder("mSelectedChannelFavList ").append(channel);
							// Wrapping the id in Integer makes remove match by value rather than
							// treat it as an index.
							addedChannelIds.remove(Integer.valueOf(channel.getId()));
						}
					}
				}

				// Send the added and removed channels to the device.
				if (device != null) {

					// This object is passed as the VoidCallback, so the result arrives through
					// onEvent.
					PairListCallback mChannelActionCoordinator = DeviceFunctionFactory.createSourceFunction(device, dataManager.channelManager.getCurrentChannelType(), (VoidCallback) this);
					new StringBuilder("MarkFavourite final Added list").append(addedChannelIds).append(" :: Removed list ")
							.append(removedChannelIds);
					if (mChannelActionCoordinator != null) {
						mChannelActionCoordinator.onLists(addedChannelIds, removedChannelIds);
					}
					// The lists are cleared only when a device is set. Without one, the changes
					// are kept for the next message.
					addedChannelIds.clear();
					removedChannelIds.clear();
				}

				break;
			default:
				break;
		}
		// Returning false reports the message as unhandled.
		return false;
	}

	@Override
	public final void onEvent() {
		EventBus.post(EventType.CHANNEL_FAV_SYNC_FAILED, dataManager.channelManager.getCurrentChannelTableItem().config.label);
	}

	@Override
	public final void onDone() {
		EventBus.post(EventType.CHANNEL_FAV_SYNC_FAILED, dataManager.channelManager.getCurrentChannelTableItem().config.label);
	}

	@Override
	public final void onReset() {
		EventBus.post(EventType.CHANNEL_FAV_SYNC_FAILED, dataManager.channelManager.getCurrentChannelTableItem().config.label);
	}
}
