package com.ixdario.philipstvapp.appgallery;

import android.widget.TextView;

import com.opensource.widgets.HybridImageView;

/**
 * Caches a grid cell's icon and label views for reuse.
 */
public final class GridItemHolder {
	
	/**
	 * The image of this {@link GridItemHolder}.
	 */
	HybridImageView	image;
	
	/**
	 * The label of this {@link GridItemHolder}.
	 */
	TextView	label;
}
