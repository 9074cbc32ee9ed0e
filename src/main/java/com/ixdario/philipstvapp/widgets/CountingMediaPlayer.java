/*
 * Keeps a running count of live media players: each construction adds one to a static counter
 * shared by all instances and each release subtracts one, passing the new count to
 * Checks.trackInstance.
 */
package com.ixdario.philipstvapp.widgets;

import android.media.MediaPlayer;

import com.ixdario.philipstvapp.utils.Checks;

public class CountingMediaPlayer extends MediaPlayer {
    private static final String TAG = CountingMediaPlayer.class.getSimpleName();

    private static int instanceCount = 0;

    public CountingMediaPlayer() {
        super();
        instanceCount++;
        Checks.trackInstance(TAG, 1, instanceCount);
    }

    @Override
    public void release() {
        instanceCount--;
        Checks.trackInstance(TAG, 0, instanceCount);
        super.release();
    }
}
