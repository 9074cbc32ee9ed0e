/*
 * Entry kinds; the names must match the TYPE column text for valueOf.
 */
package com.ixdario.philipstvapp.watchlater;

enum WatchLaterType {
    CHANNEL,
    VOD,
    TOD,
    MEDIA,
    YOUTUBE,
    RECORDING
}
