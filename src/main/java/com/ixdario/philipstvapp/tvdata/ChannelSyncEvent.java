package com.ixdario.philipstvapp.tvdata;

public enum ChannelSyncEvent {
	/**
	 * Sync local favourite operations with the device.
	 */
	SET_FAVOURITE_CHANNEL_LIST;

	public static ChannelSyncEvent forOrdinal(int ordinal) {
		// Only ordinal 0 is valid; any other value throws ArrayIndexOutOfBoundsException.
		return ChannelSyncEvent.values()[ordinal];
	}
}
