/*
 * Keeps a horizontal list in step with its adapter. A data change runs the list's change handling,
 * an invalidation resets the list, and both then redraw and request a new layout.
 */
package com.ixdario.philipstvapp.widgets;

import android.database.DataSetObserver;

final class ListDataObserver extends DataSetObserver
{
    final HorizontalListView list;

    ListDataObserver(final HorizontalListView list) {
        super();
        this.list = list;
    }

    public final void onChanged()
    {
        HorizontalListView.access$2900(this.list);
        this.list.invalidate();
        this.list.requestLayout();
    }

    public final void onInvalidated()
    {
        this.list.resetList();
        this.list.invalidate();
        this.list.requestLayout();
    }
}
