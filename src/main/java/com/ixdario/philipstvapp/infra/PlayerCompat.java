package com.ixdario.philipstvapp.infra;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;

/**
 * Picks the player for a TAD stream: ExoPlayer, or the platform MediaPlayer behind the local StreamProxy.
 */
public final class PlayerCompat {

    private PlayerCompat() {
    }

    /**
     * Only the API 6 TVs (TadService) serve a stream ExoPlayer plays directly; the streams of older TVs
     * go through the StreamProxy, which only the MediaPlayer uses.
     */
    public static boolean needsMediaPlayer(AppDevice device) {
        return !DeviceFunctionFactory.isModelSix(device);
    }
}
