/*
 * Plain fields of one watch later entry, set directly by package code.
 */
package com.ixdario.philipstvapp.watchlater;

public final class WatchLaterItem {
    String data;
    boolean pinned;
    String title;
    WatchLaterType type;
    String watchId;
    boolean watched;
    String imageUrl;
}
