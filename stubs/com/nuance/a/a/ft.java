// Stand-in for the engine of the Nuance speech kit (com.nuance.a.a.ft, obfuscated outside SDK, not served).
// One engine per process; c() starts it. It keeps the earcons and whether a recognition server answered,
// which here is never: no speech cloud service is rebuilt, so recognition is not available.
package com.nuance.a.a;

import android.util.Log;

public final class ft {
    static final String NO_SERVICE = "speech recognition is not available";
    private static final String TAG = "SpeechKit";

    /** Lock guarding the engine start. */
    public static final Object a = new Object();

    static ft instance;

    /** True once the engine is started. */
    public boolean c = false;

    String host;
    a_2 startEarcon;
    a_2 stopEarcon;
    a_2 errorEarcon;
    boolean available = false;

    ft(String host) {
        this.host = host;
    }

    /** Starts the engine. */
    public static void c() {
        synchronized (a) {
            if (instance != null) {
                instance.c = true;
            }
        }
    }

    /** Connects to the recognition server: there is none, so the engine stays unavailable. */
    void connect() {
        available = false;
        Log.w(TAG, NO_SERVICE + " (" + host + ")");
    }
}
