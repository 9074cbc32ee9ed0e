package com.ixdario.philipstvapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdario.philipstvapp.DeviceUtils;

/**
 * The ETag of each downloaded channel logo, by logo id, kept across runs.
 */
public final class LogoEtagStore {

    private static final String FILE_NAME = "channel_logo_etags";

    private LogoEtagStore() {
    }

    /** Keeps the logo's ETag; null forgets it (the logo was removed). */
    public static void save(String logoId, String etag) {
        SharedPreferences preferences = DeviceUtils.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (etag == null) {
            preferences.edit().remove(logoId).apply();
        } else {
            preferences.edit().putString(logoId, etag).apply();
        }
    }
}
