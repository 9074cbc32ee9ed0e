package com.ixdario.philipstvapp.tvdata;

/**
 * Request that writes menu settings to the TV (implemented by SettingsUpdateRequest).
 */
public interface SettingsUpdater {
}
