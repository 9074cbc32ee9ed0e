/*
 * Shows one adapter row at a time, each as tall as the list's inner height; scrollOffset, in
 * pixels, decides which one or two rows are visible. layoutChildren scraps the current children
 * into the recycler and asks the adapter for the visible rows again. A finger drag moves the
 * offset through trackMotionScroll, and the release calls onScrollFinished, which snaps to the
 * nearest row with the fling runnable before reporting it. Only selectedPosition is saved; layout
 * rebuilds the offset from it.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.ixdario.philipstvapp.simplyshare.CyclicListControl;

import java.util.ArrayList;

/**
 * A vertical picker: each adapter row is as tall as the list, a drag scrolls the rows and the release
 * snaps to the nearest one. A tap reports the shown position through onPositionChanged, a finished
 * scroll through onPositionChangedAnimated.
 */
public class VerticalList extends ViewGroup implements CyclicListControl {

    private static final String TAG = VerticalList.class.getSimpleName();

    ListAdapter adapter;

    private final VerticalListDataObserver dataObserver = new VerticalListDataObserver(this);
    private final VerticalListRecycler recycler = new VerticalListRecycler(this);
    private final VerticalListFlingRunnable flingRunnable = new VerticalListFlingRunnable(this);

    private PositionListener positionListener;

    /** How far the rows are scrolled, in pixels from the top of row 0. */
    private int scrollOffset = 0;
    private int selectedPosition = 0;
    /**
     * Second argument of onPositionChangedAnimated: true after slides and finger releases, false
     * after jumps and cancelled touches.
     */
    private boolean notifyFlag = false;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging = false;
    private boolean cyclicMotion = true;

    public VerticalList(final Context context) {
        this(context, null);
    }

    public VerticalList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(final ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        // Drops the old adapter's views, scrap and scroll state, so no old row view is reused by
        // the new adapter.
        resetList();
        positionListener = null; // the owner listens again once it has selected its row (SelectorAttachTask)
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
            // One empty scrap list per view type of the new adapter.
            final ArrayList scrap = new ArrayList();
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                scrap.add(new ArrayList());
            }
            recycler.scrapViews = scrap;
        }
        requestLayout();
    }

    public void setOnItemSelectedListener(final PositionListener listener) {
        positionListener = listener;
    }

    /** Shows the given row: jumpTo puts it there at once, otherwise it slides there. */
    public void selectItem(final int position, final boolean jumpTo) {
        scrollToPosition(position, !jumpTo);
    }

    public void setCyclicMotion(final boolean cyclic) {
        cyclicMotion = cyclic;
    }

    public void reset() {
        refresh();
    }

    public void setActive(final boolean active) {
        setEnabled(active);
    }

    private int getItemHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getMaxOffset() {
        // Offset of the last row: e.g. 5 rows of 100 px give 400, and an empty adapter gives 0
        // instead of -100.
        return adapter == null ? 0 : Math.max(0, (adapter.getCount() - 1) * getItemHeight());
    }

    /**
     * Shows the given row, sliding to it when animate is set. The position is reported
     * (onPositionChangedAnimated) when the row shown changes, as a list's selection is.
     */
    public void scrollToPosition(final int position, final boolean animate) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        // Stops a running slide so it cannot move the offset after this call.
        flingRunnable.stopScroll();
        notifyFlag = animate;
        // E.g. 100 px rows at offset 150: position 2 gives 50 and slides. Position 0 from offset
        // 200 gives -200, so the list jumps there instead.
        final int distance = position * getItemHeight() - scrollOffset;
        // the fling moves less than a row a step (VerticalListFlingRunnable keeps delta % height): a row
        // farther than the next one is jumped to, or the list stops short of it
        if (animate && distance != 0 && getItemHeight() > 0 && Math.abs(distance) <= getItemHeight()) {
            flingRunnable.startScroll(distance);
        } else {
            // A jump to the row already selected reports nothing.
            final boolean moved = position != selectedPosition;
            scrollOffset = position * getItemHeight();
            selectedPosition = position;
            layoutChildren();
            if (moved) {
                onScrollFinished();
            }
        }
    }

    /** Moves the rows by delta pixels (positive moves them down). */
    void trackMotionScroll(final int delta) {
        // A finger moving down (positive delta) lowers the offset and brings earlier rows in,
        // clamped to 0..getMaxOffset; e.g. offset 150 and delta 30 give 120.
        scrollOffset = Math.max(0, Math.min(getMaxOffset(), scrollOffset - delta));
        layoutChildren();
        invalidate();
    }

    void onScrollFinished() {
        final int itemHeight = getItemHeight();
        if (adapter == null || itemHeight <= 0) {
            return;
        }
        // Offset 160 with 100 px rows rounds to row 2, so a 40 px snap starts and this call
        // reports nothing.
        final int position = Math.round((float) scrollOffset / itemHeight);
        if (scrollOffset != position * itemHeight) {
            flingRunnable.startScroll(position * itemHeight - scrollOffset);
            return;
        }
        selectedPosition = position;
        if (positionListener != null) {
            positionListener.onPositionChangedAnimated(position, notifyFlag);
        }
    }

    void refreshItems() {
        // After the adapter shrank, the selection moves to the last row: 3 rows with selection 5
        // give 2, and an empty adapter gives 0.
        if (adapter != null && selectedPosition >= adapter.getCount()) {
            selectedPosition = Math.max(0, adapter.getCount() - 1);
        }
        scrollOffset = selectedPosition * getItemHeight();
    }

    void resetList() {
        flingRunnable.stopScroll();
        // removeAllViewsInLayout does not request a layout; callers such as setAdapter request one
        // themselves.
        removeAllViewsInLayout();
        if (recycler.scrapViews != null) {
            for (Object views : recycler.scrapViews) {
                ((ArrayList) views).clear();
            }
        }
        scrollOffset = 0;
        selectedPosition = 0;
    }

    /** Binds the shown rows again, e.g. after their colours changed. */
    public void refresh() {
        layoutChildren();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running slide, so the finger takes over from the current
                // offset.
                flingRunnable.stopScroll();
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    // Past the slop the parent may no longer intercept this gesture, so a
                    // scrolling parent cannot take over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moves by the change since the previous event, so each bit of finger travel
                    // is applied once.
                    trackMotionScroll((int) (y - lastY));
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    notifyFlag = true;
                    onScrollFinished();
                } else if (positionListener != null) {
                    // A tap reports the row already selected, not the row under the finger.
                    positionListener.onPositionChanged(selectedPosition);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag still snaps to a row, but its report carries false.
                    notifyFlag = false;
                    onScrollFinished();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // During a drag or a slide the current offset is kept; otherwise a layout would pull the
        // rows back to the selected one.
        if (!dragging && flingRunnable.scroller.isFinished()) {
            scrollOffset = selectedPosition * getItemHeight();
        }
        layoutChildren();
    }

    // Lays out the rows that show between scrollOffset and scrollOffset + the row height
    private void layoutChildren() {
        // Each child is scrapped before removal, so getScrapView can hand it back to the adapter
        // below.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycler.addScrapView(getChildAt(i));
        }
        removeAllViewsInLayout();
        final int itemHeight = getItemHeight();
        if (adapter == null || itemHeight <= 0 || adapter.getCount() == 0) {
            return;
        }
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Rows that overlap [offset, offset + height): height 100 and offset 150 give rows 1 and
        // 2, with row 1's top at padding - 50, while offset 200 gives row 2 alone.
        final int first = scrollOffset / itemHeight;
        final int last = Math.min(adapter.getCount() - 1, (scrollOffset + itemHeight - 1) / itemHeight);
        for (int position = first; position <= last; position++) {
            final View child = adapter.getView(position, recycler.getScrapView(position), this);
            final VerticalListLayoutParams params = new VerticalListLayoutParams();
            params.viewType = adapter.getItemViewType(position);
            // With preventRequestLayout true, adding a child during layout does not schedule
            // another layout pass.
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            final int top = getPaddingTop() + position * itemHeight - scrollOffset;
            child.layout(getPaddingLeft(), top, getPaddingLeft() + width, top + itemHeight);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        // Only the row index is saved; the next layout rebuilds the pixel offset from it.
        ss.position = selectedPosition;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        selectedPosition = ss.position;
        requestLayout();
    }

    /**
     * Layout params that fill the list and carry the row's adapter view type.
     */
    static class VerticalListLayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        VerticalListLayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new VerticalListSavedStateCreator();

        int position;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            // Read after the superclass state, in the order writeToParcel writes it.
            position = in.readInt();
        }

        SavedState(final Parcel in, final byte b) {
            this(in);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }
    }
}
