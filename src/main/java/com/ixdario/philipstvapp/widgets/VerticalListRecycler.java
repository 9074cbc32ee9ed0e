/*
 * Pool of detached VerticalList child views, kept in one list per item view type, so a view can be
 * reused for another position of the same type.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class VerticalListRecycler {
    final VerticalList list;
    // One list of recycled views per item view type
    List scrapViews;
    
    VerticalListRecycler(VerticalList list) {
        super();
        this.list = list;
    }

    View getScrapView(int position) {
        int itemViewType = list.adapter.getItemViewType(position);
        // An out-of-range type or an empty pool yields null, leaving the caller to create a view.
        // Otherwise the most recently added view of that type is removed and returned.
        if (itemViewType >= 0 && itemViewType < scrapViews.size()) {
            ArrayList views = (ArrayList) scrapViews.get(itemViewType);
            int size = views.size();
            if (size > 0) {
                size--;
                return (View) views.remove(size);
            }
        }
        return null;
    }

    void addScrapView(View view) {
        if (scrapViews != null) {
            int viewType = ((VerticalList.VerticalListLayoutParams) view.getLayoutParams()).viewType;
            ((ArrayList) scrapViews.get(viewType)).add(view);
        }
    }
}
