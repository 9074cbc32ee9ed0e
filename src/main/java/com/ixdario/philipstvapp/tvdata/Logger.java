package com.ixdario.philipstvapp.tvdata;

import android.util.Log;

/**
 * Debug log calls of the TV notification code, written to the Android log.
 */
final class Logger {

    private Logger() {
    }

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
