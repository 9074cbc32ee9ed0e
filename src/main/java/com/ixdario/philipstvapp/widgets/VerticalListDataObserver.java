/*
 * Updates a VerticalList when its adapter data changes by rebuilding its items while holding a
 * lock on the list, or resets the list on invalidation. Both paths then invalidate and request
 * layout.
 */
package com.ixdario.philipstvapp.widgets;

import android.database.DataSetObserver;

final class VerticalListDataObserver extends DataSetObserver {
    final VerticalList list;
    VerticalListDataObserver(VerticalList list) {
        super();
        this.list = list;
    }
    
    @Override
    public final void onChanged() {
        synchronized (this.list) {
            list.refreshItems();
        }
        list.invalidate();
        list.requestLayout();
    }
    
    @Override
    public final void onInvalidated() {
        list.resetList();
        list.invalidate();
        list.requestLayout();
    }
}
