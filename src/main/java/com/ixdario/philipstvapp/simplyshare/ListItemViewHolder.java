/*
 * Caches the child views of one list row. MediaListAdapter fills every field when it inflates a
 * row and reads them back from the view tag on each bind.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;

/**
 * The view holder, which holds the reference to the list item layout view components
 *
 */
public final class ListItemViewHolder
{
	@SuppressWarnings("all")
	ProgressBar loadingBar = null;

	@SuppressWarnings("all")
	HybridImageView thumbnail = null;

	@SuppressWarnings("all")
	TextView    titleText = null;

	@SuppressWarnings("all")
	TextView subtitleText = null;

	@SuppressWarnings("all")
	ImageView selectBox = null;

	@SuppressWarnings("all")
	TextView positionText = null;

	@SuppressWarnings("all")
	ImageView nowPlayingIcon = null;

	/**
	 * Non-audio rows use the two mixed views in place of selectBox and nowPlayingIcon.
	 */
	ImageView mixedSelectBox ;

    ImageView mixedNowPlaying ;
}
