package com.ixdario.philipstvapp.ontv;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;

/**
 * Holds the views of one Now on TV grid item (kept as the item view's tag).
 */
final class ViewHolder {
    ProgressBar progressBar;
    TextView titleView;
    HybridImageView imageView;
}
