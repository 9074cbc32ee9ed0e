package com.ixdario.philipstvapp.widgets;

import android.view.View;

/**
 * Keeps one ScrapBucket per adapter view type, indexed by type.
 */
final class ViewRecycler
{
    ScrapBucket[] buckets;
    final HorizontalListView listView;

    private ViewRecycler(final HorizontalListView listView) {
        super();
        this.listView = listView;
        this.buckets = null;
    }

    ViewRecycler(final HorizontalListView listView, final byte b) {
        this(listView);
    }

    // Takes a recycled view of the item's view type, or null if none is available
    static View access$2900(final ViewRecycler recycler, final int position) {
        View view = null;
        // Types outside the bucket range, such as negative ones, get null.
        final int itemViewType = recycler.listView.adapter.getItemViewType(position);
        if (itemViewType >= 0 && itemViewType < recycler.buckets.length) {
            final ScrapBucket bucket = recycler.buckets[itemViewType];
            final int size = bucket.views.size();
            if (size > 0) {
                // Takes the most recently stored view, which avoids shifting the list.
                view = (View) bucket.views.remove(size - 1);
            }
        }
        return view;
    }

    // Stores a view in the bucket of its view type
    static void access$3000(final ViewRecycler recycler, final View view) {
        // Does nothing until buckets exist. viewType must be a valid bucket index.
        if (recycler.buckets != null) {
            final int viewType = ((HorizontalListView.LayoutParams) view.getLayoutParams()).viewType;
            recycler.buckets[viewType].views.add(view);
        }
    }
}
