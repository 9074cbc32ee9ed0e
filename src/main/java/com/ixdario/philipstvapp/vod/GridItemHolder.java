/*
 * Holds a grid cell's title and thumbnail views so that a recycled cell can be filled without
 * looking them up again.
 */
package com.ixdario.philipstvapp.vod;

import android.widget.TextView;

import com.opensource.widgets.HybridImageView;

final class GridItemHolder {
    final TextView titleView;
    final HybridImageView thumbnailView;

    public GridItemHolder(TextView textview, HybridImageView hybridimageview) {
        titleView = textview;
        thumbnailView = hybridimageview;
    }
}
