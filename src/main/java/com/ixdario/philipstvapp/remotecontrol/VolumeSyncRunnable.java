/*
 * Runnable that pushes a volume reading into the fragment's contextual control. It sets the volume
 * item's value to volume plus one (20 becomes 21), then updates that item with the current volume,
 * passing false.
 */
package com.ixdario.philipstvapp.remotecontrol;

import com.ixdario.philipstvapp.ccoverlay.OverlayType;

final class VolumeSyncRunnable implements Runnable {

    final RemoteControlFragment fragment;
    final int volume;
    final int currentVolume;

    VolumeSyncRunnable(final RemoteControlFragment f, final int vol,
            final int currentVol) {
        fragment = f;
        volume = vol;
        currentVolume = currentVol;
    }

    @Override
    public final void run() {
        String localString = RemoteControlFragment.TAG;
        new StringBuilder("setting mac volume: ").append(volume)
                .append(" current volume: ").append(currentVolume);
        fragment.contextualControl.setItemValue(OverlayType.VOLUME, volume + 1);
        fragment.contextualControl.updateItem(OverlayType.VOLUME, currentVolume, false);
    }
}
