/*
 * Gives a device's database API version as its lookup index, or 0 for anything that is not an
 * AppDevice or has no record.
 */
package com.ixdario.philipstvapp.tvdata;

final class CountExtractor implements IndexLookup {
	@Override
	public final int indexOf(Object device) {
		int count = 0;
		if (device instanceof AppDevice) {
			final AppDevice dev = (AppDevice) device;
			if (dev.dbDevice != null) {
				count = dev.dbDevice.apiVersion;
			}
		}

		return count;
	}
}
