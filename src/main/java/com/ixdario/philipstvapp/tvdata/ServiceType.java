/*
 * Keys for service kinds; TV_DATA_MANAGER is used to look up a TvDataManager capability from a
 * device.
 */
package com.ixdario.philipstvapp.tvdata;

public enum ServiceType {
    PLAYBACK_CONTROLLER,
    CONTENT_PROVIDER,
    JSON_NOTIFICATION,
    TV_DATA_MANAGER,
    TAKE_AWAY_DISPLAY
}
