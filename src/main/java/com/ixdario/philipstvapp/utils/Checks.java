package com.ixdario.philipstvapp.utils;

import android.util.Log;

/**
 * Checks of the code's own assumptions. A failed check throws, naming the tag of the class
 * that made it.
 */
public final class Checks {

    private static final String TAG = Checks.class.getSimpleName();

    private Checks() {
    }

    /** Fails when the condition does not hold. */
    public static void check(String tag, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(tag + ": check failed");
        }
    }

    /**
     * Logs a state the code does not expect and goes on (StreamThread starts a stream while its proxy is still
     * starting, as TadMediaPlayer does each time it plays).
     */
    public static void verify(String tag, boolean condition) {
        if (!condition) {
            Log.w(TAG, tag + ": unexpected state");
        }
    }

    /** Fails when the value is null. */
    public static void checkNotNull(String tag, Object value) {
        if (value == null) {
            throw new NullPointerException(tag + ": value is null");
        }
    }

    /** Logs a path that should not be taken; the caller goes on with a fallback. */
    public static void report(String message) {
        Log.e(TAG, message);
    }

    /** Logs an instance made (created 1) or released (created 0) and how many are alive. */
    public static void trackInstance(String tag, int created, int count) {
        Log.d(tag, (created == 1 ? "created" : "released") + ", instances alive: " + count);
    }
}
