/*
 * Runnable that reports the first visible position and first child to the list's page listener
 * with the given animate flag. It then records that position as pendingPosition so a later settle
 * does not report it again.
 */
package com.ixdario.philipstvapp.widgets;

final class SnapTask implements Runnable
{
    final AbsSnappingHorizontalListView listView;
    final boolean animate;

    SnapTask(final AbsSnappingHorizontalListView listView, final boolean animate) {
        super();
        this.listView = listView;
        this.animate = animate;
    }

    @Override
    public final void run()
    {
        // Does nothing when the list has no children or no page listener.
        if (this.listView.getChildCount() > 0 && this.listView.pageChangeListener != null)
        {
            this.listView.pageChangeListener.onItemRefreshed(this.listView, this.listView.firstVisiblePosition, this.listView.getChildAt(0), this.animate);
            this.listView.pendingPosition = this.listView.firstVisiblePosition;
        }
    }
}
