/*
 * Tests Preferences, a typed store keyed by SettingKey. Writes land in the app's SharedPreferences
 * file jeeves_preferences under the key's enum name, and keys that were never written read
 * defaults that differ from key to key.
 */
package com.ixdario.philipstvapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void writtenValueIsKeptInTheAppsSharedPreferences() {
        Preferences.putInt(SettingKey.INT_VOICE_LANGUAGE, 3);
        Preferences.put(SettingKey.STRING_SETTINGS_DEVICE_NAME, "Living room");

        // Reads the raw file directly to show where and under which key name the value is stored,
        // not only that Preferences reads back its own writes.
        int stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("jeeves_preferences", Context.MODE_PRIVATE)
                .getInt(SettingKey.INT_VOICE_LANGUAGE.name(), 0);
        assertEquals(3, stored);
        assertEquals(3, Preferences.getInt(SettingKey.INT_VOICE_LANGUAGE));
        assertEquals("Living room", Preferences.getString(SettingKey.STRING_SETTINGS_DEVICE_NAME));
    }

    @Test
    public void keyReadsItsDefaultUntilWrittenAndAgainOnceCleared() {
        // Neither key has been written, so these are their defaults: true for this boolean and -1
        // for this int.
        assertTrue(Preferences.getBoolean(SettingKey.BOOL_TVGUIDE_FIRST_TIME));
        assertEquals(-1, Preferences.getInt(SettingKey.INT_CONTAINER_UPDATE_ID));

        Preferences.putString(SettingKey.GN_TOKEN, "token");
        // Writing null over a stored value leaves the key reading null again.
        Preferences.putString(SettingKey.GN_TOKEN, null);
        assertNull(Preferences.getString(SettingKey.GN_TOKEN));
    }
}
