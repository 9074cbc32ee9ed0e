/*
 * Keeps a SnappingHorizontalListView in step with its adapter. On a change, an empty adapter
 * resets the children. Otherwise each child is rebound in place when its stored slotIndex still
 * matches the item's view type, or is scrapped and replaced at the same left edge when it does
 * not. On invalidation, the observer detaches the list's observer, resets scrolling, drops the
 * adapter, and clears the recycled and laid-out views.
 */
package com.ixdario.philipstvapp.widgets;

import android.database.DataSetObserver;
import android.view.View;

final class SnappingListDataObserver extends DataSetObserver {
    final SnappingHorizontalListView listView;

    private SnappingListDataObserver(SnappingHorizontalListView view) {
        super();
        listView = view;
    }

    SnappingListDataObserver(SnappingHorizontalListView view, byte dummy) {
        this(view);
    }

    @Override
    public final void onChanged() {
        if (listView.getAdapter().isEmptyAdapter()) {
            listView.resetChildren();
        } else if (listView.getAdapter().getCount() > 0) {
            int childcount = listView.getChildCount();
            for (int i = 0; i < childcount; i++) {
                // The getCount() > 0 check above keeps this modulo from dividing by zero.
                // Positions wrap around the item count: with 5 items, first visible position 3 and
                // child 2, the index is (3 + 2) % 5 = 0.
                int adapterIndex = (listView.getFirstVisiblePosition() + i)
                        % listView.getAdapter().getCount();
                View oldView = listView.getChildAt(i);
                AbsSnappingHorizontalListView.ListLayoutParams layoutParams =
                        (AbsSnappingHorizontalListView.ListLayoutParams) oldView.getLayoutParams();
                int previousView = layoutParams.slotIndex;
                listView.updateLayoutState();
                if (previousView == listView.getAdapter().getItemViewType(adapterIndex)) {
                    listView.getAdapter().getView(adapterIndex, oldView, listView);
                } else {
                    // View type changed: recycle the old child and add a new one at the same left edge
                    int newViewType = oldView.getLeft();
                    listView.getViewRecycler().addScrapView(oldView);
                    listView.addViewForPosition(adapterIndex, newViewType);
                }
            }
        }
        // Layout is requested only after all children have been rebound or replaced, so a single
        // pass recomputes their positions.
        super.onChanged();
        listView.requestLayout();
    }

    @Override
    public final void onInvalidated() {
        if (listView.dataSetObserver != null) {
            listView.getAdapter().unregisterDataSetObserver(listView.dataSetObserver);
        }
        listView.resetScrollState();
        listView.setAdapter(null);
        listView.getViewRecycler().clear();
        listView.removeAllViewsInLayout();
        super.onInvalidated();
    }
}
