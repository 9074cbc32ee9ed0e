package com.ixdario.upnp.log;

import android.util.Log;

/**
 * Log calls of the UPnP layer, written to the Android log.
 */
public final class Alog {

    private Alog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
