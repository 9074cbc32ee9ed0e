/*
 * Holds the four child views of one inflated channel cell, so an adapter can refill a recycled
 * cell without looking its views up again.
 */
package com.ixdario.philipstvapp.channels;

import android.widget.ImageView;
import android.widget.TextView;

final class ChannelItemViewHolder {

    final ImageView icon;
    final TextView preset;
    final TextView programName;
    final TextView iconName;

    public ChannelItemViewHolder(
            final ImageView icon,
            final TextView preset,
            final TextView programName,
            final TextView iconName) {
        this.icon = icon;
        this.preset = preset;
        this.programName = programName;
        this.iconName = iconName;
    }
}
