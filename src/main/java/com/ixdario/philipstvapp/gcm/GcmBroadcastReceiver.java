/*
 * Forwards each push message to GcmIntentService under a partial wake lock. Each intent gets an
 * id, and its lock is kept under that id in a shared table until the service passes the intent
 * back to completeWakefulIntent, which releases it.
 */
package com.ixdario.philipstvapp.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives the push messages and hands them to {@link GcmIntentService}, keeping the device awake
 * until the service calls {@link #completeWakefulIntent(Intent)}.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();
    private static final String EXTRA_WAKE_LOCK_ID = "com.ixdario.philipstvapp.gcm.wakelockid";

    private static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(-1);
    }

    static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (activeWakeLocks) {
            int id = nextId++;
            // When the counter overflows to a negative value it restarts at 1, so no id is ever 0
            // or negative; 0 is what completeWakefulIntent reads as no lock.
            if (nextId <= 0) {
                nextId = 1;
            }
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName comp = context.startService(intent);
            if (comp == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gcm:" + comp.flattenToShortString());
            // Not reference counted, so one release ends it; the 60-second timeout lets the lock
            // lapse by itself if the intent is never completed.
            wl.setReferenceCounted(false);
            wl.acquire(60 * 1000);
            activeWakeLocks.put(id, wl);
            return comp;
        }
    }

    /** Releases the wake lock taken when the intent was handed to the service. */
    public static boolean completeWakefulIntent(Intent intent) {
        // A null intent or one without the extra reads as id 0 and returns false; a known id
        // returns true even when no lock is found for it.
        int id = intent != null ? intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0) : 0;
        if (id == 0) {
            return false;
        }
        synchronized (activeWakeLocks) {
            PowerManager.WakeLock wl = activeWakeLocks.get(id);
            if (wl != null) {
                wl.release();
                activeWakeLocks.remove(id);
            }
            return true;
        }
    }
}
