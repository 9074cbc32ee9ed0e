/*
 * Polls the current channel on the service's main-thread handler. run asks DeviceFunctionFactory
 * for a playback function bound to this listener and begins it. onPrepare or onDetail then
 * reschedule the next run. onDetail stores a complete id, label and channel in the shared
 * notification state before notifying the device of a channel change.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;

final class ChannelPollTask implements DetailListener, Runnable {
	final JsonNotificationService service;
	ChannelPollTask(final JsonNotificationService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onPrepare() {
		refresh();
	}

	@Override
	public final void onDetail(final String id, final String label, final Channel2 channel) {
		if (id != null && label != null && channel != null) {
			new StringBuilder("TvChannelControl: id:").append(id).append(':').append(label).append(",:-").append(channel)
					;
			service.notificationState.authToken = id;
			service.notificationState.macAddress = label;
			service.notificationState.credentials = channel;

		} else {
			new StringBuilder("TvChannelControl: Error id:").append(id).append(':').append(label).append(",Channel:-").append(channel)
					;
		}

		service.tv.notifyChannelChanged();
		refresh();
	}

	@Override
	public void run() {
		// A null factory result starts nothing, and no later run is scheduled from here, because
		// only onPrepare and onDetail call refresh.
		BeginListener playback = DeviceFunctionFactory.createPlaybackFunction(service.tv, this);
		if (playback != null) {
			playback.onBegin();
		}
	}

	private void refresh() {
		// Clearing pending runs first means a repeated call replaces the queued poll instead of
		// adding another. Once isActive turns false, polling ends.
		service.handler.removeCallbacks(this);
		if (service.isActive()) {
			// poll again in 3 seconds while the service is active
			service.handler.postDelayed(this, 3000L);
		}
	}
}
