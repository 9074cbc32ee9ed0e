/*
 * Cache of one conflict row's child views, filled once when the row is inflated and kept in the
 * row's tag.
 */
package com.ixdario.philipstvapp.recordings;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public final class ConflictViewHolder {
    RadioButton radioSelect = null;
    TextView resolutionMsg = null;
    TextView actionText = null;
    TextView overlapTime = null;
    ImageView partialBar = null;
}
