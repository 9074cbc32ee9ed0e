/*
 * Horizontal AdapterView over a SnappingAdapter that lays items out in slots childWidth pixels
 * wide and lets subclasses place them. Every touch passes through a GestureDetector in
 * dispatchTouchEvent: drags become scrollByDistance calls, flings become SnappingFlinger scrolls,
 * taps select the child that was hit, and on finger up the flinger's snapToSlot runs. Subclasses
 * share firstVisiblePosition, currentXPosition (firstVisiblePosition times childWidth) and
 * selectedPosition, implement layoutChildren, scrollByDistance and resetChildren, and take views
 * from obtainView. A jump runs resetChildren, then setPositionOnLayout, then a posted SnapTask.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.List;

public abstract class AbsSnappingHorizontalListView extends AdapterView
        implements GestureDetector.OnGestureListener {

    static final String TAG = AbsSnappingHorizontalListView.class.getSimpleName();
    private GestureDetector gestureDetector;
    private Tagged selectionListener = null;
    private int selectedPosition = 0;
    /**
     * Slot width in pixels, set by setChildDisplayCount, setChildWidth or setChildrenWidth.
     */
    int childWidth = 0;
    /**
     * Slots across the view; it is 0 after setChildWidth, which makes canScroll true and
     * getAllowedDisplayItemCount return 0 for a non-empty adapter.
     */
    private int childDisplayCount = 0;
    SnappingAdapter adapter = null;
    private Rect hitRect = null;
    private final ViewRecycler2 viewRecycler = new ViewRecycler2(this);
    /**
     * True only while onLayout runs layoutChildren; requestLayout ignores calls while it is set.
     */
    private boolean layouting = false;
    /**
     * 0 means no hint, and obtainView then leaves the drawing cache color alone.
     */
    private int cacheColorHint = 0;
    public int firstVisiblePosition = 0;
    int currentXPosition = 0;
    /**
     * -1 means no pending position; scrollToPosition resets it to that.
     */
    public int pendingPosition = -1;
    /**
     * For cyclic page layout
     */
    boolean cyclicMotionMode = false;
    ChildViewListener pageChangeListener = null;
    /**
     * While true, onFling ignores flings.
     */
    public boolean scrolling = false;
    private Refreshable2 userEventListener = null;
    /**
     * Created in each constructor because it needs the context argument.
     */
    private final SnappingFlinger scroller;

    public AbsSnappingHorizontalListView(Context context) {
        super(context);
        scroller = new SnappingFlinger(this, context);
        init(context);
    }

    public AbsSnappingHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new SnappingFlinger(this, context);
        init(context);
    }

    public AbsSnappingHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new SnappingFlinger(this, context);
        init(context);
    }

    private void init(Context context) {
        this.gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Returns the view for the position, reusing a scrap view when one is available.
     */
    protected final View obtainView(final int position) {
        final ViewRecycler2 recycler = this.viewRecycler;
        View viewFromScrap = null;
        View view;

        // Without scrap lists nothing is reused, and the adapter builds a new view.
        if (recycler.scrapViewsByType != null) {
            if (recycler.viewTypeCount == 1) {
                final List scrapViews = recycler.defaultScrapViews;
                int size = scrapViews.size();
                if (size > 0) {
                    size--;
                    viewFromScrap = (View) scrapViews.remove(size);
                }
            }
            else {
                // With several view types, the scrap list is chosen by the item's type; a type
                // outside the known lists gets no reuse.
                final int itemViewType = recycler.listView.adapter.getItemViewType(position);
                if (itemViewType >= 0 && itemViewType < recycler.scrapViewsByType.size()) {
                    final List scrapViews = (List) recycler.scrapViewsByType.get(itemViewType);
                    int size = scrapViews.size();
                    if (size > 0) {
                        size--;
                        viewFromScrap = (View) scrapViews.remove(size);
                    }
                }
            }
        }
        if (viewFromScrap != null) {
            view = this.adapter.getView(position, viewFromScrap, this);
            // If the adapter built a new view instead of reusing the scrap one, the scrap view
            // goes back to the recycler, and only the new view gets the hint.
            if (!AppUtils.areEqual(view, viewFromScrap)) {
                this.viewRecycler.addScrapView(viewFromScrap);
                if (this.cacheColorHint != 0) {
                    view.setDrawingCacheBackgroundColor(this.cacheColorHint);
                }
            }
        }
        else {
            view = this.adapter.getView(position, null, this);
            if (this.cacheColorHint != 0) {
                view.setDrawingCacheBackgroundColor(this.cacheColorHint);
            }
        }
        return view;
    }

    public final void scrollToPosition(int index, boolean isAnimate) {
        // Skipped when there is no adapter, when the index is at or past the count, or when the
        // index is already first visible; a negative index passes and setPositionOnLayout clamps
        // it to 0. Example: with 10 items, index 12 is ignored.
        if ((adapter != null) && index < adapter.getCount() && firstVisiblePosition != index) {
            pendingPosition = -1;
            if (pageChangeListener != null) {
                // The listener hears about the old first item and its view before the children are
                // reset.
                pageChangeListener.onItemLeft(this, firstVisiblePosition, getChildAt(0));
            }
            resetChildren();
            setPositionOnLayout(index);
            // Posted so the snap runs on a later pass of the UI thread's queue, after the new
            // position has been laid out.
            post(new SnapTask(this, isAnimate));
        }
    }

    /** Scrolls to the item and reports it as the page shown (onItemRefreshed), also when it is the one shown. */
    public final void scrollToItem(int index, boolean isAnimate) {
        // When the index is already first visible, only the snap is posted, with no reset and no
        // onItemLeft.
        if ((adapter != null) && index < adapter.getCount() && firstVisiblePosition == index) {
            post(new SnapTask(this, isAnimate));
        } else {
            scrollToPosition(index, isAnimate);
        }
    }

    protected abstract boolean scrollByDistance(int distance);

    protected abstract void layoutChildren();

    public final void smoothScrollToItem(int targetPos) {
        int offset;

        if (targetPos < 0) {
            targetPos = 0;
        }
        // Clamps into 0..count-1; with an empty adapter this second clamp leaves -1.
        if (targetPos >= adapter.getCount()) {
            targetPos = adapter.getCount() - 1;
        }
        new StringBuilder("smoothScrollTo()==> ").append(targetPos).append("/")
                .append(adapter.getCount());

        if (getChildCount() > 0) {
            if (firstVisiblePosition != targetPos) {
                if (targetPos > firstVisiblePosition) {
                    // The offset is the item distance times the slot width, negated when moving
                    // forward. Example: first visible 2, target 5 and width 300 give
                    // scrollBy(-900); a target of 0 would give scrollBy(600).
                    offset = (targetPos - firstVisiblePosition) * childWidth;
                    scroller.scrollBy(-offset);
                } else {
                    offset = (firstVisiblePosition - targetPos) * childWidth;
                    scroller.scrollBy(offset);
                }
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof ListLayoutParams;
    }

    protected final boolean canScroll() {
        // False only when there are more slots than items, for example 4 slots and 3 items; no
        // adapter, an empty adapter or 0 slots all count as scrollable.
        return adapter == null || (adapter.getCount() <= 0 || childDisplayCount <= adapter
                .getCount());

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean handled = true;
        // The detector sees every event first. When it reports a handled scroll or fling, the
        // children receive an ACTION_CANCEL (action 3) at the same point instead, so they drop
        // their pressed state while the list moves.
        if (this.gestureDetector.onTouchEvent(ev)) {
            handled = super.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), 3, ev.getX(), ev.getY(), 0));
        }
        else {
            handled = super.dispatchTouchEvent(ev);
        }
        // On ACTION_UP (action 1) the list snaps, unless a fling is still running or there are
        // more slots than items.
        if (ev.getAction() == 1) {
            if (!this.scroller.flinging) {
                if (canScroll()) {
                    this.scroller.snapToSlot();
                }
            }
        }

        return handled;
    }

    abstract void resetChildren();

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ListLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new ListLayoutParams(this.getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
        return new ListLayoutParams(p);
    }

    @Override
    public SnappingAdapter getAdapter() {
        return adapter;
    }

    protected int getAllowedDisplayItemCount() {
        int allowedCount = childDisplayCount;
        // Caps the slots at the item count when there are fewer items, for example min(4, 3) = 3;
        // with no items the slot count is returned.
        if (adapter != null && (adapter.getCount() > 0 && childDisplayCount > adapter.getCount
                ())) {
            allowedCount = adapter.getCount();
        }
        return allowedCount;
    }

    public int getCacheColorHint() {
        return cacheColorHint;
    }

    public int getChildDisplayCount() {
        return childDisplayCount;
    }

    protected int getChildWidth() {
        return childWidth;
    }

    protected int getCurrentXPosition() {
        return currentXPosition;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public ChildViewListener getPageChangeListener() {
        return pageChangeListener;
    }

    public int getPositionOnLayout() {
        return firstVisiblePosition;
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public int getSolidColor() {
        return cacheColorHint;
    }

    // Stored views are dropped for good: they leave the layout they were detached from
    final void removeScrapView(final View view) {
        removeDetachedView(view, false);
    }

    protected ViewRecycler2 getViewRecycler() {
        return viewRecycler;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (getAdapter() == null || !getAdapter().isSnappingEnabled()) {
            return false;
        }
        boolean handled = false;
        int absVelocityX = (int) Math.abs(velocityX);
        int absVelocityY = (int) Math.abs(velocityY);
        // A fling counts only when it is mostly horizontal, scrolling is possible and no scroll is
        // marked as running; in PAGE mode a single item can't be flung.
        if (adapter != null && absVelocityX >= absVelocityY && canScroll() && !scrolling) {
            if (adapter.createLayoutParams() != ViewMode.PAGE || adapter.getCount() > 1) {
                if (adapter.getCount() > 0) {
                    if (adapter.createLayoutParams() == ViewMode.PAGE) {
                        // PAGE mode moves by whole views. A leftward fling brings the last child's
                        // left edge to 0, and a rightward one moves the first child's right edge
                        // to the view's right edge. Example: width 1000 and first child right 200
                        // give scrollBy(800).
                        if (velocityX < 0.0F) {
                            View lastChild = getChildAt(getChildCount() - 1);
                            if (lastChild != null) {
                                scroller.scrollBy(
                                        lastChild.getLeft() * -1);
                            }
                        } else {
                            View firstChild = getChildAt(0);
                            if (firstChild != null) {
                                scroller.scrollBy(getWidth() -
                                        firstChild.getRight());
                            }
                        }
                    } else {
                        final SnappingFlinger flinger = this.scroller;
                        // Negated so that a leftward finger fling (negative velocityX) drives the
                        // scroller forward.
                        int velocity = (int) -velocityX;
                        if (velocity != 0) {
                            flinger.flinging = true;
                            // a negative velocity starts from the far end so that the fling can run leftwards
                            int startX;
                            if (velocity < 0) {
                                startX = Integer.MAX_VALUE;
                            } else {
                                startX = 0;
                            }
                            flinger.lastFlingX = startX;
                            new StringBuilder("startUsingVelocity()==>mLastFlingX: ").append(flinger.lastFlingX);
                            flinger.scroller.fling(startX, 0, velocity, 0, 0, Integer.MAX_VALUE, 0,
                                    Integer.MAX_VALUE);
                            flinger.scheduleFling();
                        }
                    }
                }
                // Marked handled once the mode check passes, even with zero items, so the detector
                // reports it and dispatchTouchEvent cancels the children's touch.
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int
            b) {
        // Set around layoutChildren so that requestLayout calls made while placing children don't
        // schedule another layout pass.
        this.layouting = true;
        if (this.adapter != null) {
            layoutChildren();
        }
        this.layouting = false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (getAdapter() == null || !getAdapter().isSnappingEnabled()) {
            return false;
        }
        int absX = (int) Math.abs(distanceX);
        int absY = (int) Math.abs(distanceY);
        // distanceX is the old position minus the new one, so negating it follows the finger: a
        // 20px drag to the right gives distanceX -20 and scrollByDistance(20). Horizontal drags
        // return true even when the guards block the scroll, which keeps the gesture for the list.
        if (distanceX != 0.0F && absX > absY) {
            if (canScroll() && adapter != null && (adapter.createLayoutParams() != ViewMode.PAGE
                    || adapter.getCount() > 1) && adapter.getCount() > 0) {
                scrollByDistance((int) -distanceX);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, AbsSnappingHorizontalListView.class.getSimpleName(), -1L);
        if (adapter != null && userEventListener != null) {
            userEventListener.refresh();
        }
        if (adapter != null && adapter.getCount() > 0) {

            // A tap during motion only snaps; it selects nothing.
            if (!scroller.scroller.isFinished()) {
                scroller.snapToSlot();
            }
            else {
                int childCount = getChildCount();
                int eventX = (int) e.getX();
                int eventY = (int) e.getY();

                if (hitRect == null) {
                    hitRect = new Rect();
                }
                Rect itemRect = hitRect;
                int index = -1;

                // Checked from the last child down, so the child drawn on top wins where views
                // overlap.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        child.getHitRect(itemRect);
                        if (itemRect.contains(eventX, eventY)) {
                            index = this.firstVisiblePosition + i;
                            break;
                        }
                    }
                }
                // Wraps positions past the end in cyclic layouts: with 5 items, first visible 4
                // and hit child 2, 6 % 5 = 1. A miss stays -1, because Java's % keeps the sign,
                // and fails the range check.
                index = index % adapter.getCount();
                if (index >= 0 && index < adapter.getCount()) {
                    for (int i = 0; i < childCount; i++) {
                        getChildAt(i).setSelected(false);
                    }
                    selectedPosition = index;
                    int targetChild = index - firstVisiblePosition;
                    if (cyclicMotionMode && canScroll() && targetChild < 0) {
                        // In cyclic mode the wrapped index can fall before firstVisiblePosition,
                        // so counting on from the end finds its child. Example: 5 items, first 4
                        // and index 1 give 1 - 4 = -3, then 5 - 4 + 1 = 2.
                        targetChild = (adapter.getCount() - firstVisiblePosition) + index;
                    }
                    View childPicked = getChildAt(targetChild);

                    if (childPicked != null) {
                        childPicked.setSelected(true);

                    }
                }
            }
        }
        // Returned false so dispatchTouchEvent passes the tap on to the children normally.
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of each gesture after ACTION_DOWN.
        return true;
    }

    @Override
    public void requestLayout() {
        if (!this.layouting) {
            super.requestLayout();
        }
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        // Any other Adapter fails this cast with a ClassCastException.
        setAdapter((SnappingAdapter) adapter);
    }

    public void setAdapter(final SnappingAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCacheColorHint(final int color) {
        this.cacheColorHint = color;
    }

    public void setChildDisplayCount(final int childDisplayCount) {
        // Only CONTINUOUS mode takes slot sizes. The width is the measured width divided by the
        // count in integers, so 1000 / 3 = 333; call it after measuring, since a count of 0 throws
        // an ArithmeticException.
        if (adapter != null && adapter.createLayoutParams() == ViewMode.CONTINUOUS) {
            this.childWidth = getMeasuredWidth() / childDisplayCount;
            this.childDisplayCount = childDisplayCount;
        }
    }

    public void setChildWidth(final int childWidth) {
        if (adapter != null && adapter.createLayoutParams() == ViewMode.CONTINUOUS) {
            this.childWidth = childWidth;
            this.childDisplayCount = 0;
        }
    }

    protected void setChildrenWidth(final int width) {
        this.childWidth = width;
    }

    protected void setCurrentXPosition(final int currentXPosition) {
        this.currentXPosition = currentXPosition;
    }

    /**
     * Sets the cyclic motion (aka wrap around) mode; it is off by default.
     *
     * @param enableCyclicMotion enable true or false.
     */
    public void setCyclicMotionMode(final boolean enableCyclicMotion) {
        this.cyclicMotionMode = enableCyclicMotion;
    }

    /**
     * Used to save the first visible position.
     */
    protected void setFirstVisiblePosition(final int newFirstVisiblePosition) {
        this.firstVisiblePosition = newFirstVisiblePosition;
    }

    /**
     * Sets the listener that is notified before the view jumps to another position.
     *
     * @param listener listener to listen for position change
     */
    public void setOnPageChangeListener(final ChildViewListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnSelectionListener(final Tagged listener) {
        this.selectionListener = listener;
    }

    public void setOnUserEventListener(final Refreshable2 listener) {
        this.userEventListener = listener;
    }

    public void setPositionOnLayout(final int position) {
        if (adapter != null) {
            final SnappingFlinger scroller = this.scroller;
            // Stops any running motion and drops the flinger handler's queued messages with code
            // 1000, so nothing moves the list after the jump.
            if (!scroller.scroller.isFinished()) {
                scroller.scroller.forceFinished(true);
            }
            scroller.handler.removeMessages(1000);

            int tempPosition = position;
            if (tempPosition >= adapter.getCount()) {
                tempPosition = adapter.getCount() - 1;
            }
            if (tempPosition < 0) {
                tempPosition = 0;
            }
            // Without wrap-around, the first visible item is kept at or before the start of the
            // last full page. Example: 10 items, 4 slots and position 8 give first visible 6 and
            // selected 8.
            if (!this.cyclicMotionMode) {
                int lastPageStartPos = adapter.getCount() - getAllowedDisplayItemCount();
                if (tempPosition > lastPageStartPos) {
                    this.firstVisiblePosition = lastPageStartPos;
                }
                else {
                    this.firstVisiblePosition = tempPosition;
                }
            }
            else {
                this.firstVisiblePosition = tempPosition;
            }
            // Can be negative only with an empty adapter, where the last page start is minus the
            // slot count.
            if (this.firstVisiblePosition < 0) {
                this.firstVisiblePosition = 0;
            }
            this.selectedPosition = tempPosition;
            // Example: first visible 6 with 300px slots gives a currentXPosition of 1800.
            this.currentXPosition = this.firstVisiblePosition * this.childWidth;

            new StringBuilder("setPositionOnLayout()==> mFirstVisiblePosition:").append(this
                    .firstVisiblePosition);
            new StringBuilder("setPositionOnLayout()==> mChildWidth:").append(this.childWidth);
            new StringBuilder("setPositionOnLayout()==> mCurrentPosX:").append(this.currentXPosition);

            layoutChildren();

        }
    }

    @Override
    public void setSelection(int position) {
        // Only records the position and redraws; it neither scrolls nor marks any child as
        // selected.
        this.selectedPosition = position;
        invalidate();
    }


    /**
     * The only params checkLayoutParams accepts; ViewGroup converts other params through
     * generateLayoutParams(p), which keeps their width and height.
     */
    public static class ListLayoutParams extends ViewGroup.LayoutParams {
        int slotIndex = 0;

        public ListLayoutParams() {
            // WRAP_CONTENT in both directions.
            super(-2, -2);
        }

        public ListLayoutParams(final byte b) {
            // MATCH_PARENT width and WRAP_CONTENT height.
            super(-1, -2);
            this.slotIndex = 0;
        }

        public ListLayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        public ListLayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
