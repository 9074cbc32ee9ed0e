/*
 * Click listener for one "more" row of the search adapter. It captures the row's views and indices
 * when created and, on click, passes them unchanged to the adapter's static onMoreRowClicked.
 */
package com.ixdario.philipstvapp.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class SearchResultClickListener implements View.OnClickListener
{
    final SearchExpandableAdapter owner;
    final boolean enabled;
    final TextView titleView;
    final ProgressBar progressBar;
    final ImageView iconView;
    final int index;
    final int position;

    /**
     * All values are fixed at construction, so a row rebound with other views or indices needs a
     * new listener.
     */
    SearchResultClickListener(SearchExpandableAdapter searchexpandableadapter, boolean flag, TextView textview, ProgressBar progressbar, ImageView imageview, int i, int j)
    {
        owner = searchexpandableadapter;
        enabled = flag;
        titleView = textview;
        progressBar = progressbar;
        iconView = imageview;
        index = i;
        position = j;
    }

    public final void onClick(View view)
    {
        SearchExpandableAdapter.onMoreRowClicked(owner, enabled, titleView, progressBar, iconView, index, position);
    }
}
