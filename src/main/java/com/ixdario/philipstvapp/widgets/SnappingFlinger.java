/*
 * Connects FlingScroller to an AbsSnappingHorizontalListView. Geometry queries read the list's
 * fields and children, each scroll step goes to the list's scrollByDistance, and a settle reports
 * a new first visible position to the page listener. pendingPosition, shared with SnapTask, holds
 * the last position reported.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

final class SnappingFlinger extends FlingScroller
{
    final AbsSnappingHorizontalListView view;

    public SnappingFlinger(final AbsSnappingHorizontalListView view, final Context context) {
        super(context);
        this.view = view;
    }

    @Override
    public final int getScrollOffset() {
        return this.view.currentXPosition;
    }

    @Override
    public final int getSlotWidth() {
        return this.view.childWidth;
    }

    @Override
    public final int getViewportWidth() {
        return this.view.getWidth();
    }

    @Override
    public final int getChildCount() {
        return this.view.getChildCount();
    }

    @Override
    public final View getView(final int index) {
        return this.view.getChildAt(index);
    }

    @Override
    public final int getLeftEdge() {
        return this.view.getLeft();
    }

    @Override
    public final int getRightEdge() {
        return this.view.getRight();
    }

    @Override
    public final boolean isEmpty() {
        // Returns cyclicMotionMode, so when that flag is set, snapToSlot skips the bounds checks
        // and only aligns children.
        return this.view.cyclicMotionMode;
    }

    @Override
    public final BaseAdapter getAdapter() {
        return this.view.adapter;
    }

    @Override
    public final boolean isSlotVisible(final int distance) {
        final String tag = AbsSnappingHorizontalListView.TAG;
        // Applies the step through the list. A true result ends a fling early in handleMessage.
        return this.view.scrollByDistance(distance);
    }

    @Override
    public final void onScrollSettled()
    {
        final String tag = AbsSnappingHorizontalListView.TAG;
        new StringBuilder("handlePageChange()==> mLastSentIndex: ").append(this.view.pendingPosition).append(",mFirstVisiblePosition= ")
                .append(this.view.firstVisiblePosition);
        if (this.view.pageChangeListener != null)
        {
            // Skips the report when the first visible position has not changed since the last one
            // sent.
            if (this.view.pendingPosition == this.view.firstVisiblePosition)
            {
                return;
            }
            // Settle reports always pass false for animate, unlike SnapTask, which uses its own
            // flag.
            view.pageChangeListener.onItemRefreshed(this.view, this.view.firstVisiblePosition, this.getView(0), false);
            this.view.pendingPosition = this.view.firstVisiblePosition;
            final String settledTag = AbsSnappingHorizontalListView.TAG;
            new StringBuilder("handlePageChange()==> mLastSentIndex: ").append(this.view.pendingPosition);
        }
    }
}
