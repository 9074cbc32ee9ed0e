/*
 * Caches the three child views of one inflated watch later row as that row's tag, so the adapter
 * can rebind a recycled row without searching its view tree again.
 */
package com.ixdario.philipstvapp.watchlater;

import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;

final class WatchLaterViewHolder {
    final WatchLaterAdapter adapter;
    final HybridImageView icon;
    final TextView title;
    final ImageView pinIcon;

    public WatchLaterViewHolder(WatchLaterAdapter watchListAdapter, HybridImageView
            watchLaterIcon, TextView watchLaterProgramName, ImageView watchLaterPinIcon) {
        this.adapter = watchListAdapter;
        this.icon = watchLaterIcon;
        this.title = watchLaterProgramName;
        this.pinIcon = watchLaterPinIcon;
    }
}
