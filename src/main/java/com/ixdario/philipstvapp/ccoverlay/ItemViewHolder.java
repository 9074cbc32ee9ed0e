/*
 * Holds the six views of one list row so row binders can set texts and visibility without looking
 * them up again. The constructor casts four of its arguments to TextView, so those must be
 * TextViews or null, or construction throws ClassCastException.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.view.View;
import android.widget.TextView;

/**
 * Used to provide a means of updating the view title when it's being bound.
 */
public final class ItemViewHolder {
    TextView primaryText = null;
    TextView secondaryText = null;
    View primaryContainer = null;
    TextView tertiaryText = null;
    TextView quaternaryText = null;
    View secondaryContainer = null;

    public ItemViewHolder(View view, View view1, View view2, View view3,
            View view4, View view5) {
        primaryText = (TextView) view;
        secondaryText = (TextView) view1;
        primaryContainer = view2;
        tertiaryText = (TextView) view3;
        quaternaryText = (TextView) view4;
        secondaryContainer = view5;
    }
}
