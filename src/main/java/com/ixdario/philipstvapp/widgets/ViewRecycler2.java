/*
 * Holds scrap views for AbsSnappingHorizontalListView in one list per view type, built by
 * setViewTypeCount, which has to run before addScrapView or clear use the lists. addScrapView
 * files a view under its layout params' slotIndex, and clear hands every stored view back through
 * removeScrapView, last first, then drops the per-type lists.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The recycler used by the AbsSnappingHorizontalListView class.
 */
final class ViewRecycler2 {

    final AbsSnappingHorizontalListView listView;

    private final View[] emptyViews;

    List defaultScrapViews;
    List scrapViewsByType;
    int viewTypeCount;

    ViewRecycler2(AbsSnappingHorizontalListView list) {
        this.listView = list;
        this.emptyViews = new View[0];
    }

    final void clear() {
        int j;
        int i;
        if (this.viewTypeCount == 1) {
            List scrap = this.defaultScrapViews;
            j = scrap.size();
            for (i = 0; i < j; i++) {
                // Removing index j-1-i takes the current last element each time, so indexes stay
                // valid as the list shrinks.
                this.listView.removeScrapView((View) scrap.remove(j - 1 - i));
            }
            scrap.clear();
        } else {
            AbstractList scrap2;
            j = this.viewTypeCount;
            if (this.scrapViewsByType != null) {
                for (i = 0; i < j; i++) {
                    scrap2 = (AbstractList) this.scrapViewsByType.get(i);
                    int scrapCount = scrap2.size();
                    for (int j2 = 0; j2 < scrapCount; j2++) {
                        this.listView.removeScrapView((View) scrap2.remove(scrapCount - 1 - j2));
                    }
                    scrap2.clear();
                }
            }
        }
        // A later setViewTypeCount can then build new lists; defaultScrapViews still points at the
        // old, emptied first list.
        this.scrapViewsByType = null;
    }

    public final void setViewTypeCount(int count) {
        int count2;
        // Only takes effect while no lists exist, that is after construction or clear; other calls
        // are ignored.
        if (this.scrapViewsByType == null) {
            if (count <= 0) {
                throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
            }
            List scrapViews = new ArrayList(count);
            count2 = 0;

            while (count2 < count) {
                scrapViews.add(count2, new ArrayList());
                ++count2;
            }


            this.viewTypeCount = count;
            // List 0 doubles as the single-type list.
            this.defaultScrapViews = ((List) scrapViews.get(0));
            this.scrapViewsByType = scrapViews;
        }
    }

    final void addScrapView(View child) {
        child.setSelected(false);
        child.setPressed(false);
        AbsSnappingHorizontalListView.ListLayoutParams lp = (AbsSnappingHorizontalListView.ListLayoutParams) child.getLayoutParams();
        if (lp != null) {
            int slotIndex = lp.slotIndex;
            // Views without layout params or with a negative slotIndex are not kept.
            if ((slotIndex >= 0 ? 1 : 0) != 0) {
                // With one type everything goes to the default list; otherwise slotIndex picks the
                // list and must be below viewTypeCount.
                if (this.viewTypeCount == 1) {
                    this.defaultScrapViews.add(child);
                } else if (this.scrapViewsByType != null) {
                    ((ArrayList) this.scrapViewsByType.get(slotIndex)).add(child);
                }
            }
        }
    }
}
