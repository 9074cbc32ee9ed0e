/*
 * Tracks whether the screen is on. The constructor registers a
 * JeevesPowerManager$PowerBroadcastReceiver on the given context, and from then on the receiver
 * keeps screenOn current and posts events. The starting value is read from PowerManager, using the
 * call the running API level supports.
 */
package com.ixdario.philipstvapp.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

/**
 * Tracking power state
 * Publishing events on changes
 */
public class JeevesPowerManager {

    static final String TAG = JeevesPowerManager.class.getSimpleName();

    /**
     * Package-private so the receiver can write it; it holds the constructor's reading until the
     * first screen broadcast.
     */
    boolean screenOn;

    public JeevesPowerManager(Context ctx) {
        BroadcastReceiver powerBroadcastReceiver = new JeevesPowerManager$PowerBroadcastReceiver(this);
        IntentFilter powerIntentFilter = new IntentFilter();

        powerIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        powerIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        powerIntentFilter.addAction(Intent.ACTION_USER_PRESENT);

        // The receiver stays registered with ctx for as long as that context keeps it.
        ctx.registerReceiver(powerBroadcastReceiver, powerIntentFilter);

        PowerManager powerManager = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
        // isScreenOn is deprecated since API 20, isInteractive replaces it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // isInteractive exists from API 20 (KITKAT_WATCH); older versions fall back to
            // isScreenOn.
            screenOn = powerManager.isInteractive();
        } else {
            screenOn = powerManager.isScreenOn();
        }
    }
}
