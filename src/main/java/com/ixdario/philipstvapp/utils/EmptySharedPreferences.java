/*
 * SharedPreferences that holds no data: every read returns null, zero or false, and edits go to an
 * EmptyEditor that throws them away.
 */
package com.ixdario.philipstvapp.utils;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

public final class EmptySharedPreferences implements SharedPreferences {
    /**
     * One editor, returned by every edit call.
     */
    private Editor editor;

    public EmptySharedPreferences() {
        this.editor = new EmptyEditor();
    }

    /**
     * Returns null rather than an empty map, so callers that iterate the result must handle null.
     */
    @Override
    public final Map getAll() {
        return null;
    }

    @Nullable
    @Override
    public final String getString(String key, String defValue) {
        // Returns null rather than defValue, so callers' defaults are ignored; likewise,
        // getInt(key, 5) yields 0.
        return null;
    }

    @Nullable
    @Override
    public final Set getStringSet(String key, Set defValues) {
        return null;
    }

    @Override
    public final int getInt(String key, int defValue) {
        return 0;
    }

    @Override
    public final long getLong(String key, long defValue) {
        return 0;
    }

    @Override
    public final float getFloat(String key, float defValue) {
        return 0;
    }

    @Override
    public final boolean getBoolean(String key, boolean defValue) {
        return false;
    }

    @Override
    public final boolean contains(String key) {
        return false;
    }

    @Override
    public final Editor edit() {
        return this.editor;
    }

    /**
     * No data ever changes, so listeners are not kept and could never fire.
     */
    @Override
    public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }
}
