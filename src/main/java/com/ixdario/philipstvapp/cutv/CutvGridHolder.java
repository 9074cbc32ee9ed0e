package com.ixdario.philipstvapp.cutv;

import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;

/**
 * A simple holder for the grid item layout
 */
final class CutvGridHolder {
    /**
     * The views are looked up once at inflation and stored as the cell's tag for reuse.
     */
    final HybridImageView thumbnail;
    final TextView title;
    final ImageView favIcon;
    /**
     * Create a new holder that holds the specified UI elements
     *
     * @param title The title TextView.
     * @param thumbnail The thumbnail HybridImageView.
     * @param favIcon The favorite icon ImageView.
     */
    public CutvGridHolder(TextView title, HybridImageView thumbnail, ImageView favIcon) {
        this.title = title;
        this.thumbnail = thumbnail;
        this.favIcon = favIcon;
    }
}
