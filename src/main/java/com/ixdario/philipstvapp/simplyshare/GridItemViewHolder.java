/*
 * Keeps the loading bar, thumbnail and select box of one grid tile, so a recycled tile skips
 * repeated view lookups.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.opensource.widgets.HybridImageView;

public final class GridItemViewHolder
{
    ProgressBar loadingBar;
    HybridImageView thumbnail;
    ImageView selectBox;
}
