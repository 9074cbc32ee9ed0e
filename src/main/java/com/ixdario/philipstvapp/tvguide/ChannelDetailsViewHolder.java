/*
 * Bundles the logo, title, subtitle, time, table, scroller, header, footer and loading views of a
 * channel details layout in package-private fields with no logic.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.widgets.Scroller;

public final class ChannelDetailsViewHolder {

    HybridImageView logoView;
    TextView titleView;
    TextView subtitleView;
    TextView timeView;
    TableLayout tableView;
    Scroller scroller;
    View headerView;
    View footerView;
    View loadingView;

}
