/*
 * Holds the four child views of a favourite grid row so a recycled row can be refilled without
 * looking its views up again.
 */
package com.ixdario.philipstvapp.channels;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
	ImageView selectIndicator = null;
	ImageView icon = null;
	TextView presetText = null;
	TextView programNameText = null;
}
