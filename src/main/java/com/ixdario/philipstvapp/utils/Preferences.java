/*
 * Reads and writes typed settings in one private preferences file, each under its SettingKey's
 * enum name. A getter falls back to the key's defaultValue when nothing is stored. Writes use
 * Editor.apply, which changes the in-memory values at once and saves to disk in the background.
 */
package com.ixdario.philipstvapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdario.philipstvapp.AppContext;

/**
 * The app's settings, kept in the app's {@link SharedPreferences} under the names of their
 * {@link SettingKey}s, so they outlive the process.
 */
public final class Preferences {

    private static final String FILE_NAME = "jeeves_preferences";

    private Preferences() {
    }

    /**
     * Looked up again on each call; the platform returns the same instance for a file name, so
     * every method sees the same values.
     */
    private static SharedPreferences store() {
        return AppContext.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(SettingKey key) {
        return store().getString(key.name(), (String) key.defaultValue);
    }

    public static int getInt(SettingKey key) {
        // A null default reads as 0 here and as false in getBoolean; a non-null default must be an
        // Integer here (a Boolean there), or the cast throws.
        return store().getInt(key.name(), key.defaultValue == null ? 0 : (Integer) key.defaultValue);
    }

    public static boolean getBoolean(SettingKey key) {
        return store().getBoolean(key.name(), key.defaultValue != null && (Boolean) key.defaultValue);
    }

    /** Stores the value, or removes the key when the value is null. */
    public static void putString(SettingKey key, String value) {
        store().edit().putString(key.name(), value).apply();
    }

    public static void putInt(SettingKey key, int value) {
        store().edit().putInt(key.name(), value).apply();
    }

    public static void putBoolean(SettingKey key, boolean value) {
        store().edit().putBoolean(key.name(), value).apply();
    }

    public static void putLong(SettingKey key, long value) {
        store().edit().putLong(key.name(), value).apply();
    }

    /**
     * These overloads forward to the typed writers, so the argument type picks the one used.
     */
    public static void put(SettingKey key, String value) {
        putString(key, value);
    }

    public static void put(SettingKey key, int value) {
        putInt(key, value);
    }

    public static void put(SettingKey key, boolean value) {
        putBoolean(key, value);
    }
}
