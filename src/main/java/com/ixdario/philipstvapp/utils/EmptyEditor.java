/*
 * SharedPreferences.Editor that throws away every change. Each put, remove and clear returns the
 * same editor, so call chains still run, apply does nothing, and commit reports failure.
 */
package com.ixdario.philipstvapp.utils;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Has no state, so one instance can serve any number of edits.
 */
final class EmptyEditor implements SharedPreferences.Editor {
    @Override
    public final SharedPreferences.Editor putString(String key, String value) {
        return this;
    }

    @Override
    public final SharedPreferences.Editor putStringSet(String key, Set values) {
        return this;
    }

    @Override
    public final SharedPreferences.Editor putInt(String key, int value) {
        return this;
    }

    @Override
    public final SharedPreferences.Editor putLong(String key, long value) {
        return this;
    }

    @Override
    public final SharedPreferences.Editor putFloat(String key, float value) {
        return this;
    }

    @Override
    public final SharedPreferences.Editor putBoolean(String key, boolean value) {
        return this;
    }

    @Override
    public final SharedPreferences.Editor remove(String key) {
        return this;
    }

    @Override
    public final SharedPreferences.Editor clear() {
        return this;
    }

    /**
     * Returning false tells callers that check commit's result that nothing was stored.
     */
    @Override
    public final boolean commit() {
        return false;
    }

    @Override
    public final void apply() {
    }
}
