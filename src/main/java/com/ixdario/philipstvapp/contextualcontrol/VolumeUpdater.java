/*
 * Runnable that, when run, pushes a captured volume and maximum into a SwipeScreen's contextual
 * control.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import com.ixdario.philipstvapp.ccoverlay.OverlayType;

final class VolumeUpdater implements Runnable {
	final SwipeScreen screen;
	final int  volume;
	final int max;
	VolumeUpdater(SwipeScreen screen, int volume, int max) {
		this.screen = screen;
		this.volume = volume;
		this.max = max;
	}

	public final void run() {
		// message is built but never logged
		new StringBuilder("TVVolume ").append(this.volume).append(" MAX ").append(this.max);
		// The item value is max plus one; for example, max 60 sets 61.
		screen.contextualControl.setItemValue(OverlayType.VOLUME, this.max + 1);
		// The value is set first, then the VOLUME item is updated with the captured volume.
		screen.contextualControl.updateItem(OverlayType.VOLUME, this.volume, true);
	}
}
