/*
 * Receives the result of a channel lookup started by NotifyThread.parseCurrentChannel. It copies
 * the channel id, the label from TvDataManager and the looked-up channel into the service's shared
 * notification state, then tells the device that the channel changed.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelList2;

final class ChannelInfoListener implements NodeCallback {
	final NotifyThread owner;
	final TvDataManager channelManager;

	ChannelInfoListener(NotifyThread owner, TvDataManager channelManager) {
		this.owner = owner;
		this.channelManager = channelManager;
	}

	@Override
	public final void onResult(ChannelList2 taskHolder, Channel2 resultEntity) {
		String id = taskHolder.config.id;
		String label = this.channelManager.getChannelLabel(id);
		if (id != null && label != null && resultEntity != null) {
			new StringBuilder("TvChannelControl: id:").append(id).append(':').append(label).append(",:-").append(resultEntity);
			owner.service.notificationState.authToken = id;
			owner.service.notificationState.macAddress = label;
			owner.service.notificationState.credentials = resultEntity;
		} else {
			new StringBuilder("TvChannelControl: Error id:").append(id).append(':').append(label).append(",Channel:-").append(resultEntity);
		}

		// The device is notified even when the id, label or result is missing, so its listeners
		// refresh in both branches.
		owner.service.tv.notifyChannelChanged();
	}
}
