/*
 * Shows adapter items as a horizontal strip of equal-width children that scrolls by pixel offset
 * and, when cyclicMotionMode is set, wraps from the last item back to the first. The base class
 * holds the state shared here: the scroll offset in pixels, the first visible adapter position and
 * the child width, where the first visible position roughly equals the offset divided by the child
 * width. onMeasure fixes the child width, and layoutChildren fills an empty strip from the right
 * edge leftwards. scrollByDistance shifts the attached children, scraps those that leave the view
 * and fills the exposed side from the adapter.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

public class SnappingHorizontalListView extends AbsSnappingHorizontalListView {

    /**
     * Registered on the current adapter by setAdapter and replaceAdapter, and kept so it can be
     * unregistered from that same adapter before another takes its place.
     */
    DataSetObserver dataSetObserver;

    private static final String logTag = SnappingHorizontalListView.class.getSimpleName();
    private int orientation;
    private int dividerWidth;
    private Drawable divider;
    /**
     * When true, the next layoutChildren scraps and removes every child before refilling; it is
     * set on an orientation flip and cleared at the end of each layout.
     */
    boolean layoutDirty;

    public SnappingHorizontalListView(Context context) {
        super(context);
    }

    public SnappingHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappingHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gets a view for an adapter position, attaches it at one end of the strip and places it
     * against offset. With right true it is appended with its left edge at offset; otherwise it is
     * inserted first with its right edge there. For example, offset 400 and a 200-wide child give
     * 400..600 or 200..400. Callers read the returned child's edge to place the next one.
     */
    private View obtainChildView(int index, int offset, boolean right) {
        View child = obtainView(index);

        AbsSnappingHorizontalListView.ListLayoutParams params = (AbsSnappingHorizontalListView.ListLayoutParams) child.getLayoutParams();

        if (params == null) {
            params = new AbsSnappingHorizontalListView.ListLayoutParams((byte) 0);
        }

        params.slotIndex = getAdapter().getItemViewType(index);

        // Index -1 appends after the last child and index 0 inserts before the first, keeping
        // child order equal to left-to-right order.
        addViewInLayout(child, right ? -1 : 0, params);

        int childWidthMeasureSpec = 0;
        int childHeightMeasureSpec = 0;

        if (getAdapter().createLayoutParams() == ViewMode.PAGE) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        } else {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
            // Outside page mode the height spec uses mode 0, which is MeasureSpec.UNSPECIFIED, so
            // the child picks its own height.
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), 0);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        // Bottom-aligns the child: its top is the list's measured height minus the child's height.
        int childTop = (getMeasuredHeight() - child.getMeasuredHeight());
        int childBottom = childTop + child.getMeasuredHeight();

        int childWidth = child.getMeasuredWidth();
        int childLeft;
        int childRight;

        if (right) {
            childLeft = offset;
            childRight = offset + childWidth;
        } else {
            childLeft = offset - childWidth;
            childRight = offset;
        }

        child.layout(childLeft, childTop, childRight, childBottom);

        return child;
    }

    private void drawDivider(Canvas canvas, Rect bounds) {

        if(divider!= null) {
            divider.setBounds(bounds);
            divider.draw(canvas);
        }

    }


    /**
     * Drops children lying wholly outside the visible area on the side the content moves away
     * from; each goes to scrap, is detached and is reported to the page-change listener. When
     * right is true the removed children were the leftmost ones, so the first visible position
     * advances by their count. In cyclic mode it then wraps past the adapter count: with 10 items,
     * first 9 plus 2 removed gives 11, then 1.
     */
    private void recycleOffscreenViews(boolean right) {
        int viewsRemoved = 0;
        int childCount = getChildCount();

        // scrolling towards the right drops views past the left edge, otherwise past the right edge
        if (!right) {

            int rightEdge = getWidth() - getPaddingRight();

            // Walks down from the last child so detaching index i leaves the indexes still to be
            // visited unchanged.
            for (int i = childCount - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getLeft() >= rightEdge) {
                    viewsRemoved++;
                    getViewRecycler().addScrapView(child);
                    detachViewFromParent(i);
                    int realPosition = getFirstVisiblePosition() + i;

                    if (getPageChangeListener() != null) {
                        getPageChangeListener().onItemLeft(this, realPosition, child);
                    }

                }
            }

        } else {

            int edge = getPaddingLeft();

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getRight() <= edge) {

                    viewsRemoved++;
                    getViewRecycler().addScrapView(child);

                    detachViewFromParent(i);

                    int realPosition = getFirstVisiblePosition() - i;

                    if (getPageChangeListener() != null) {
                        getPageChangeListener().onItemLeft(this, realPosition, child);
                    }

                    // Detaching shifts later children down one index, so the same index is checked
                    // again and the count shrinks to match.
                    i--;
                    childCount--;
                }
            }
        }

        if (right) {
            setFirstVisiblePosition(getFirstVisiblePosition() + viewsRemoved);

            if (cyclicMotionMode) {
                if (getFirstVisiblePosition() >= getAdapter().getCount())
                    setFirstVisiblePosition(getFirstVisiblePosition() - getAdapter().getCount());
            }
        }

    }

    /**
     * Appends children after the last attached one until the list's right edge is covered or, when
     * not cyclic, the adapter runs out. With no children it starts over from scrollTopos: for
     * offset 500 and child width 200 the first visible position is 2, and that child's left edge
     * is 2*200-500 = -100.
     */
    private void fillToListRight(int scrollTopos) {


        int childWidth = 0;
        int listRight = getRight() - getLeft() - getPaddingRight();
        int edge = listRight;

        int childCount = getChildCount();
        int position = 0;
        int adapterCount = getAdapter().getCount();

        int lastIndex;
        View lastChild = getChildAt(childCount - 1);

        if (lastChild != null) {
            lastIndex = childCount - 1;
            childWidth = lastChild.getRight();
            new StringBuilder("fillToListRight()==> prevIterationView ").append(lastIndex);
        } else {
            new StringBuilder("fillToListRight()==> getChildWidth: ").append(getChildWidth());
            new StringBuilder("fillToListRight()==> Position: ").append(scrollTopos / getChildWidth());


            setFirstVisiblePosition(scrollTopos / getChildWidth());

            childWidth = getFirstVisiblePosition() * getChildWidth() - scrollTopos;

        }
        if (!cyclicMotionMode) {

            if (getFirstVisiblePosition() < 0)
                setFirstVisiblePosition(0);

            position = getFirstVisiblePosition() + childCount;

            if (position < 0) {
                position = 0;

            }

        } else {
            position = (getFirstVisiblePosition() + childCount) % adapterCount;
        }

        while (childWidth < edge && (cyclicMotionMode || position < adapterCount)) {

            // In cyclic mode the position wraps back to 0 once it passes the last item.
            if (cyclicMotionMode && position >= getAdapter().getCount())
                position = 0;

            View child = obtainChildView(position, childWidth, true);
            childWidth = child.getRight();

            // The selected state is set both ways so each added child reflects only the current
            // selection.
            if (getSelectedItemPosition() == position) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
            position++;
        }

    }

    /**
     * Prepends children before the first attached one until the left padding is reached or, when
     * not cyclic, position 0 is added; each one moves the first visible position back by one. With
     * no children it starts at the item under the right edge: width 800, offset 500 and child
     * width 200 give position 6 with left edge 700, then positions 5, 4, 3 and 2 are added.
     */
    private void fillToListLeft(int scrollTopos) {
        int listLeft = getPaddingLeft();
        int edge = listLeft;

        int adapterCount = getAdapter().getCount();


        int childRight = 0;

        View firstChild = getChildAt(0);

        if (firstChild != null) {
            childRight = firstChild.getLeft();
        } else {
            new StringBuilder("fillToListLeft()==> getChildWidth: ").append(getChildWidth());
            int listRight = getRight() - getLeft() - getPaddingRight();
            new StringBuilder("fillToListLeft()==> scrollTopos+edge: ").append((scrollTopos + listRight) / getChildWidth());

            setFirstVisiblePosition((listRight + scrollTopos) / getChildWidth());
            // The clamp makes the loop, when not cyclic, begin prepending from the last item.
            if (getFirstVisiblePosition() >= adapterCount)
                setFirstVisiblePosition(adapterCount);

            childRight = getFirstVisiblePosition() * getChildWidth() - scrollTopos;
        }

        while (childRight > edge && (cyclicMotionMode || getFirstVisiblePosition() > 0)) {
            new StringBuilder("fillToListLeft(while1)==> ").append(getAdapter().getCount() - 1);
            setFirstVisiblePosition(getFirstVisiblePosition() - 1);
            // In cyclic mode, stepping back past position 0 wraps to the last item.
            if (cyclicMotionMode && getFirstVisiblePosition() < 0) {
                new StringBuilder("fillToListLeft(while2)==> ").append(getAdapter().getCount() - 1);
                setFirstVisiblePosition(getAdapter().getCount() - 1);
            }
            View child = obtainChildView(getFirstVisiblePosition(), childRight, false);
            childRight = child.getLeft();

            if (getSelectedItemPosition() == getFirstVisiblePosition()) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }

    }


    /**
     * Swaps the adapter and moves the existing observer over to it, without the child and offset
     * reset that setAdapter performs. An exception from unregistering or registering, such as one
     * caused by there being no current adapter, is caught so the swap still completes.
     */
    public final void replaceAdapter(SnappingAdapter adapter) {
        try {
            getAdapter().unregisterDataSetObserver(dataSetObserver);
        } catch (Exception e) {
            new StringBuilder("unregisterDataSetObserver Exception : ").append(e.getMessage());
        }
        super.setAdapter(adapter);
        try {
            getAdapter().registerDataSetObserver(dataSetObserver);
        } catch (Exception e) {
            new StringBuilder("registerDataSetObserver Exception : ").append(e.getMessage());
        }
    }

    @Override
    protected final boolean scrollByDistance(final int scrollByPixels) {
        boolean limitsReached = false;
        if (scrollByPixels != 0) {
            boolean scrollToRightMost = scrollByPixels < 0;
            int maxScrollX = getChildWidth() * getAdapter().getCount();
            int scrollToX = getCurrentXPosition() - scrollByPixels;

            new StringBuilder("handleScrolling()==> ").append(scrollByPixels).append(">>> ").append(getCurrentXPosition()).append(" to ").append(scrollToX);

            if (!cyclicMotionMode && (scrollToX < 0 || scrollToX > maxScrollX - getMeasuredWidth())) {
                limitsReached = true;
            }

            // Children are shifted first so recycling and filling see their new positions.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                child.offsetLeftAndRight(scrollByPixels);
            }

            recycleOffscreenViews(scrollToRightMost);



            if (scrollToRightMost) {
                fillToListRight(scrollToX);

            } else {

                fillToListLeft(scrollToX);
            }

            // Stored only after filling, which is why the fill methods take the new offset as a
            // parameter while the stored value is still the old one.
            setCurrentXPosition(scrollToX);
        }
        return limitsReached;
    }

    @Override
    protected final void layoutChildren() {

        if (layoutDirty) {
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                getViewRecycler().addScrapView(getChildAt(i));
            }

            detachAllViewsFromParent();
            removeAllViewsInLayout();
        }

        if (getAdapter() != null && getAdapter().getCount() > 0) {

            int scrollToX = getCurrentXPosition();
            int startLeft = 0, edge = 0;

            // do not fill if already filled
            if (getChildCount() == 0) {

                startLeft = getPaddingLeft();
                edge = getRight() - getLeft() - getPaddingRight();

                // Skipped while the child width is zero, which avoids dividing by it and leaves
                // the previous first visible position.
                if (getChildWidth() > 0)
                    setFirstVisiblePosition((edge + scrollToX) / getChildWidth());

                if (getAdapter() != null && getAdapter().createLayoutParams() != ViewMode.PAGE) {
                    // Outside page mode, and when canScroll is false, the start is capped at the
                    // adapter count, so the fill begins from the last item.
                    if (!canScroll()) {
                        if (getFirstVisiblePosition() > getAdapter().getCount())
                            setFirstVisiblePosition(getAdapter().getCount());
                    }
                }

                int childFrontEdge = getFirstVisiblePosition() * getChildWidth() - scrollToX;

                if (cyclicMotionMode) {
                    // Brings the start position into the adapter's range, either by modulo or by
                    // adding the count to a negative value.
                    if (getFirstVisiblePosition() >= getChildCount() && getAdapter().getCount() > 0) {
                        setFirstVisiblePosition(getFirstVisiblePosition() % getAdapter().getCount());
                    } else if (getFirstVisiblePosition() < 0) {
                        setFirstVisiblePosition(getFirstVisiblePosition() + getAdapter().getCount());
                    }
                }

                while (childFrontEdge > startLeft && (cyclicMotionMode || getFirstVisiblePosition() > 0)) {

                    setFirstVisiblePosition(getFirstVisiblePosition() - 1);
                    if (cyclicMotionMode && getFirstVisiblePosition() < 0) {
                        setFirstVisiblePosition(getAdapter().getCount() - 1);
                    }
                    int pos = getFirstVisiblePosition() % getAdapter().getCount();
                    View child = obtainChildView(pos, childFrontEdge, false);
                    childFrontEdge = child.getLeft();

                    if (getSelectedItemPosition() == getFirstVisiblePosition()) {
                        child.setSelected(true);
                    } else {
                        child.setSelected(false);
                    }

                }
            }
        }

        layoutDirty = false;

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (divider == null || dividerWidth == 0) {
            return;
        }

        int count = getChildCount();
        Rect bounds = new Rect();

        for (int i = 0; i < count; i++) {

            final View child = getChildAt(i);
            child.getHitRect(bounds);
            int left = bounds.left;

            bounds.left = bounds.right-dividerWidth;
            drawDivider(canvas,bounds);

            if(i==0) {
                bounds.left = left;
                bounds.right = left + dividerWidth;
                drawDivider(canvas,bounds);
            }

        }

    }

    @Override
    public final void resetChildren() {
        setCurrentXPosition(0);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            getViewRecycler().addScrapView(child);

            if (getPageChangeListener() != null) {
                getPageChangeListener().onItemDetached(this, child);
            }

        }

        detachAllViewsFromParent();
        removeAllViewsInLayout();
        requestLayout();
    }

    // The children are rebound in place: the next layout keeps them
    final void updateLayoutState() {
        layoutDirty = false;
    }

    // Puts a fresh view for the adapter position in place of the child whose left edge is left
    final void addViewForPosition(int position, int left) {
        // If no child has that left edge, the new view is appended at the end.
        int index = getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getLeft() == left) {
                index = i;
                removeViewInLayout(getChildAt(i));
                break;
            }
        }
        View child = obtainView(position);
        AbsSnappingHorizontalListView.ListLayoutParams params = new AbsSnappingHorizontalListView.ListLayoutParams((byte) 0);
        params.slotIndex = getAdapter().getItemViewType(position);
        addViewInLayout(child, index, params);
        child.measure(MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        // Bottom-aligned like the children from obtainChildView, but measured to the list's full
        // height exactly.
        int childTop = getMeasuredHeight() - child.getMeasuredHeight();
        child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
    }

    /**
     * Returns to the start of the list: offset and first visible position are set to 0 and the
     * scrolling flag is cleared.
     */
    final void resetScrollState() {
        setCurrentXPosition(0);
        setFirstVisiblePosition(0);
        scrolling = false;
    }

    /**
     * Reports every attached child to the page-change listener as detached, without removing any
     * of them.
     */
    public final void notifyChildrenChanged() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (getPageChangeListener() != null) {
                getPageChangeListener().onItemDetached(this, child);
            }

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getAdapter() != null) {

            if (getAdapter().createLayoutParams() == ViewMode.CONTINUOUS) {

                View child = getChildAt(0);

                if (child != null) {
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), 0));
                    setMeasuredDimension(getMeasuredWidth(), child.getMeasuredHeight());
                } else if (getAdapter() != null && getAdapter().getCount() > 0) {


                    child = obtainView(0);

                    if (child != null) {
                        AbsSnappingHorizontalListView.ListLayoutParams viewLayoutParams = (AbsSnappingHorizontalListView.ListLayoutParams) child.getLayoutParams();

                        if (viewLayoutParams == null) {
                            viewLayoutParams = new AbsSnappingHorizontalListView.ListLayoutParams((byte) 0);
                            child.setLayoutParams(viewLayoutParams);
                        }

                        int adapterViewType = getAdapter().getItemViewType(0);
                        viewLayoutParams.slotIndex = adapterViewType;

                        int childWidthMeasureSpec = 0;
                        int childHeightMeasureSpec = 0;

                        if (getAdapter().createLayoutParams() == ViewMode.PAGE) {
                            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
                            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
                        } else {
                            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
                            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), 0);
                        }

                        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                        int measuredHeight = child.getMeasuredHeight();
                        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
                        getViewRecycler().addScrapView(child);
                    }

                }

            }


            if (getAdapter().createLayoutParams() == ViewMode.PAGE) {
                setChildrenWidth(getMeasuredWidth());
            } else {
                if (getChildDisplayCount() > 0) {
                    setChildrenWidth(getMeasuredWidth() / getChildDisplayCount());
                } else if (getChildWidth() == 0) {
                    setChildrenWidth(getMeasuredWidth());
                }
            }

        }

        // Re-lays the attached children side by side from the first child's current left edge,
        // centered vertically.
        if (getChildCount() > 0) {

            View child = getChildAt(0);

            int currentLeft = child.getLeft();
            for (int i = 0; i < getChildCount(); i++) {
                final View childInner = getChildAt(i);
                childInner.measure(
                        MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight() - childInner.getPaddingTop() - childInner.getPaddingTop(),
                                MeasureSpec.EXACTLY));

                int childWidth = childInner.getMeasuredWidth();
                int childHeight = childInner.getMeasuredHeight();
                int childTop = (getMeasuredHeight() - childHeight) / 2;
                int childBottom = childTop + childHeight;
                childInner.layout(currentLeft, childTop, currentLeft + childWidth, childBottom);
                currentLeft += childWidth;
            }
        }
        // Offset that puts the first visible position at the left edge; position 3 with width 300
        // gives 900. With children present and an adapter reporting isEmptyAdapter, the first
        // child's left edge is subtracted, so a left edge of -100 gives 1000.
        int scrollX = getFirstVisiblePosition() * getChildWidth();

        if (getChildCount() <= 0 || !getAdapter().isEmptyAdapter())
            setCurrentXPosition(scrollX);
        else
            setCurrentXPosition(scrollX - getChildAt(0).getLeft());

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SnappingHorizontalListView$SavedState) {
            SnappingHorizontalListView$SavedState ss = (SnappingHorizontalListView$SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            setFirstVisiblePosition(ss.firstVisiblePosition);
            scrollToPosition(getFirstVisiblePosition(), false);

        } else {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SnappingHorizontalListView$SavedState ss = new SnappingHorizontalListView$SavedState(superState);
        ss.firstVisiblePosition = getFirstVisiblePosition();
        return ss;
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > h && orientation != Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            layoutDirty = true;

        } else if (h > w && orientation != Configuration.ORIENTATION_PORTRAIT) {
            layoutDirty = true;
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter((SnappingAdapter)adapter);
    }

    @Override
    public void setAdapter(SnappingAdapter adapter) {
        setCurrentXPosition(0);
        if (getAdapter() != null) {
            if (dataSetObserver != null) {
                try {
                    getAdapter().unregisterDataSetObserver(dataSetObserver);
                } catch (Exception e) {
                    new StringBuilder("setAdapter Exception : ").append(e.getMessage());
                }
            }
            dataSetObserver = null;
            resetChildren();
        }
        super.setAdapter(adapter);
        if (getAdapter() != null) {
            dataSetObserver = new SnappingListDataObserver(this, (byte) 0);
            getAdapter().registerDataSetObserver(dataSetObserver);
            if (getViewRecycler() != null) {
                getViewRecycler().clear();
                if (getAdapter().getViewTypeCount() > 0) {
                    getViewRecycler().setViewTypeCount(getAdapter().getViewTypeCount());
                }
            }
            requestLayout();
        } else {
            if (getViewRecycler() != null) {
                getViewRecycler().setViewTypeCount(1);
            }
        }
    }

    /**
     * The drawable's intrinsic width becomes the divider width; null sets it to 0, which turns
     * divider drawing off.
     */
    public void setDivider(Drawable divider) {
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
        } else {
            dividerWidth = 0;
        }
        this.divider = divider;
    }


}
