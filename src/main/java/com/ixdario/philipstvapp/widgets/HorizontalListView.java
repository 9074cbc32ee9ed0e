/*
 * Shows a sideways-scrolling row of adapter items and creates child views only for the items
 * inside the visible window. A single scrollOffset drives the row: drags, flings (run by the
 * Scroller and read back in computeScroll) and setSelectedIndex all go through scrollToOffset,
 * which clamps it and lays the children out again. Each layout pass hands the current children to
 * the recycler, removes them, and then adds views from the first item under the offset until one
 * reaches the right edge. The first item measured fixes itemWidth, and a selection made before
 * that is held in selectionPending until the item is placed.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontal row of the adapter's items, each itemWidth wide. It scrolls and flings sideways;
 * a tap selects an item and reports it to the ItemListener.
 */
public class HorizontalListView extends ViewGroup {

    private static final String TAG = HorizontalListView.class.getSimpleName();

    ListAdapter adapter;

    /** Width of one item, taken from the first item's measured width. */
    public int itemWidth;

    /** The selected item, -1 for none. */
    public int selectedIndex = -1;
    /**
     * Set by setSelectedIndex and cleared in layoutChildren when the selected item is placed,
     * which then calls selectItem so the listener is told as for a tap.
     */
    private boolean selectionPending;

    private ItemListener itemListener;

    private final ListDataObserver dataObserver = new ListDataObserver(this);
    private final ViewRecycler recycler = new ViewRecycler(this, (byte) 0);
    /**
     * Runs flings only; computeScroll copies its current x into scrollOffset each frame.
     */
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Pixels of the row scrolled past the left edge, kept between 0 and getMaxOffset() by
     * scrollToOffset; item i starts at left padding + i * itemWidth - scrollOffset.
     */
    private int scrollOffset = 0;

    /**
     * Becomes true once a drag gesture starts and false on the next down; onInterceptTouchEvent
     * returns it, so a drag takes the touch stream away from the children.
     */
    private boolean scrolling = false;

    public HorizontalListView(final Context context) {
        this(context, null);
    }

    public HorizontalListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                // A touch stops a running fling, so the row holds still under the finger.
                scroller.forceFinished(true);
                scrolling = false;
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float dx, final float dy) {
                scrolling = true;
                // Stops the parent from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // dx is the distance since the last scroll event, positive when the finger moves
                // left, so adding it moves the content with the finger.
                scrollToOffset(scrollOffset + (int) dx);
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float vx, final float vy) {
                // Velocity is negated because the offset grows as the content moves left; the
                // 0..getMaxOffset() limits make the fling stop at either end.
                scroller.fling(scrollOffset, 0, (int) -vx, 0, 0, getMaxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    final View child = getChildAt(i);
                    // The hit test looks only at x because every child spans the full height; the
                    // first child whose [left, right) covers the tap wins.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        selectItem(((LayoutParams) child.getLayoutParams()).position, child);
                        return true;
                    }
                }
                // A tap past the last item hits no child and is not consumed.
                return false;
            }
        });
    }

    public void setAdapter(final ListAdapter newAdapter) {
        // The old adapter must stop notifying this list before it is replaced.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        // Drops the children, offset and selection that belong to the old adapter.
        resetList();
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
            // One ScrapBucket per view type of the new adapter.
            recycler.buckets = new ScrapBucket[adapter.getViewTypeCount()];
            for (int i = 0; i < recycler.buckets.length; i++) {
                recycler.buckets[i] = new ScrapBucket((byte) 0);
            }
        }
        requestLayout();
    }

    public void setOnItemSelectedListener(final ItemListener listener) {
        itemListener = listener;
    }

    public int getCurrentIndex() {
        return selectedIndex;
    }

    /**
     * Selects the item at index and scrolls it into view; once it is laid out the listener hears of it as of a tap
     * (ChannelDetails shows the programme selected).
     */
    public void setSelectedIndex(final int index) {
        // An out-of-range index is ignored and the current selection is kept.
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        selectedIndex = index;
        // Without a known width the scroll waits for layoutChildren. Example: itemWidth 200, width
        // 600, offset 0, index 4 gives left 800, past the right edge, so the offset becomes 400
        // and the item shows at 400..600.
        if (itemWidth > 0) {
            final int left = index * itemWidth;
            if (left < scrollOffset) {
                scrollToOffset(left);
            } else if (left + itemWidth > scrollOffset + getWidth()) {
                scrollToOffset(left + itemWidth - getWidth());
            }
        }
        selectionPending = true;
        requestLayout();
    }

    private void selectItem(final int position, final View view) {
        selectedIndex = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == view);
        }
        if (itemListener != null) {
            itemListener.onItemSelected(view, position);
        }
    }

    private int getMaxOffset() {
        // Example: 10 items of 200 in a 600-wide view give 1400; if all items fit, 0.
        return adapter == null ? 0 : Math.max(0, adapter.getCount() * itemWidth - getWidth());
    }

    private void scrollToOffset(final int offset) {
        scrollOffset = Math.max(0, Math.min(getMaxOffset(), offset));
        layoutChildren();
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while a fling is still moving; requesting the next frame makes computeScroll run
        // again.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // The detector also sees the intercepted events so it tracks the gesture from its down;
        // taps still reach the children until a scroll starts.
        gestureDetector.onTouchEvent(event);
        return scrolling;
    }

    // The adapter's data changed: keep the offset and selection inside the new item count
    static void access$2900(final HorizontalListView list) {
        if (list.adapter != null && list.selectedIndex >= list.adapter.getCount()) {
            list.selectedIndex = -1;
        }
        // Removed items can leave the offset past the new end; it is pulled back to
        // getMaxOffset().
        list.scrollOffset = Math.min(list.scrollOffset, list.getMaxOffset());
    }

    void resetList() {
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        scrollOffset = 0;
        selectedIndex = -1;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Children are not measured here; obtainView measures each child as layoutChildren adds
        // it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        layoutChildren();
    }

    private View obtainView(final int position, final int height) {
        // The adapter is offered what the recycler returns for this position as its convert view.
        final View child = adapter.getView(position, ViewRecycler.access$2900(recycler, position), this);
        LayoutParams params = child.getLayoutParams() instanceof LayoutParams ? (LayoutParams) child.getLayoutParams()
                : new LayoutParams(child.getLayoutParams());
        params.viewType = adapter.getItemViewType(position);
        params.position = position;
        // Added without requesting layout, since this runs inside a layout pass.
        addViewInLayout(child, -1, params, true);
        // A fixed width from the layout params is used exactly; otherwise the child may be at most
        // as wide as the list.
        final int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Children are rebuilt on every layout, so the selected state is set again each time.
        child.setSelected(position == selectedIndex);
        return child;
    }

    // Lays out the items that show between scrollOffset and scrollOffset + width
    private void layoutChildren() {
        // Children go to the recycler before removal so obtainView can hand them back to the
        // adapter.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ViewRecycler.access$3000(recycler, getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null || adapter.getCount() == 0 || getMeasuredWidth() == 0) {
            return;
        }
        final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // First item under the offset; e.g. offset 450 with itemWidth 200 starts at item 2, whose
        // left edge is at -50.
        int position = itemWidth > 0 ? scrollOffset / itemWidth : 0;
        while (position < adapter.getCount()) {
            final View child = obtainView(position, height);
            if (itemWidth <= 0) {
                // At least 1 so the division that finds the first item can never divide by zero.
                itemWidth = Math.max(1, child.getMeasuredWidth());
                scrollOffset = Math.min(scrollOffset, getMaxOffset());
                // Example: selectedIndex 5 and itemWidth 200 put the offset at 1000 (clamped) and
                // start the pass again; index 0 needs no scroll.
                if (selectionPending && selectedIndex > 0) { // now that the items' width is known, the selected one shows
                    scrollOffset = Math.min(selectedIndex * itemWidth, getMaxOffset());
                    // This nested pass has a known itemWidth, so it cannot come back to this
                    // branch.
                    layoutChildren();
                    return;
                }
            }
            final int left = getPaddingLeft() + position * itemWidth - scrollOffset;
            child.layout(left, getPaddingTop(), left + itemWidth, getPaddingTop() + height);
            if (selectionPending && position == selectedIndex) {
                selectionPending = false;
                selectItem(position, child);
            }
            // Stops after the first item that reaches or passes the right edge.
            if (left + itemWidth >= getMeasuredWidth()) {
                break;
            }
            position++;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        // Only the selection is saved; the offset starts from 0 again.
        ss.selectedIndex = selectedIndex;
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
        // The item is only marked selected on the next layout; unlike setSelectedIndex this
        // neither scrolls nor tells the listener.
        selectedIndex = ss.selectedIndex;
        requestLayout();
    }

    /**
     * Carries each child's adapter position, which the tap hit test reports, and its view type.
     */
    static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;
        int position;

        LayoutParams(final int width, final int height) {
            super(width, height);
        }

        LayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        LayoutParams(final ViewGroup.LayoutParams source) {
            // A null source gets wrap_content width and match_parent height.
            super(source != null ? source : new ViewGroup.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        }
    }

    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new HorizontalListViewStateCreator();

        int selectedIndex;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the order writeToParcel writes them.
         */
        private SavedState(final Parcel in) {
            super(in);
            selectedIndex = in.readInt();
        }

        SavedState(final Parcel in, final byte b) {
            this(in);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedIndex);
        }
    }
}
