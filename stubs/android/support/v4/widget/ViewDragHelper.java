// Stand-in for android.support.v4.widget.ViewDragHelper (support library 22+, not in support-v4 r7):
// drags a child of a ViewGroup with the touch and settles it with an OverScroller. Written from its callers
// (widgets/ThreePanel, ambilight/ColorPickerLayout and GalleryPicker, ambilighthue/HueBulbPlacementOverlay).
package android.support.v4.widget;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Unlike the library class, this stub has no shouldInterceptTouchEvent, so it only sees events
 * passed to processTouchEvent.
 */
public class ViewDragHelper {

    private static final String TAG = "ViewDragHelper";

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    /**
     * Only the left edge exists here; the library also defines right, top, bottom and all-edges
     * flags.
     */
    public static final int EDGE_LEFT = 1;

    private static final int INVALID_POINTER = -1;
    private static final int EDGE_SIZE_DP = 20;
    private static final int BASE_SETTLE_DURATION = 256;
    private static final int MAX_SETTLE_DURATION = 600;

    /** Ease-out: fast at first, slowing into the final position. */
    private static final Interpolator SETTLE_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            final float u = t - 1.0f;
            return u * u * u * u * u + 1.0f;
        }
    };

    public abstract static class Callback {

        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public void onEdgeTouched(int edgeFlags, int pointerId) {
        }

        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        }

        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public abstract boolean tryCaptureView(View child, int pointerId);

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }
    }

    private final ViewGroup parent;
    private final Callback callback;
    private final OverScroller scroller;
    private final int touchSlop;
    private final int edgeSize;
    private final float maxVelocity;
    private float minVelocity;

    private int dragState = STATE_IDLE;
    private View capturedView;
    private int activePointerId = INVALID_POINTER;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int trackingEdges;
    private boolean edgeTouched;
    private boolean edgeDragReported;

    private final Runnable setIdleRunnable = new Runnable() {
        @Override
        public void run() {
            setDragState(STATE_IDLE);
        }
    };

    private ViewDragHelper(ViewGroup parent, float sensitivity, Callback callback) {
        this.parent = parent;
        this.callback = callback;
        final ViewConfiguration config = ViewConfiguration.get(parent.getContext());
        touchSlop = (int) (config.getScaledTouchSlop() / sensitivity);
        edgeSize = (int) (EDGE_SIZE_DP * parent.getResources().getDisplayMetrics().density + 0.5f);
        maxVelocity = config.getScaledMaximumFlingVelocity();
        minVelocity = config.getScaledMinimumFlingVelocity();
        scroller = new OverScroller(parent.getContext(), SETTLE_INTERPOLATOR);
    }

    /**
     * @param sensitivity 1 is normal; lower values need a longer move before a drag starts
     */
    public static ViewDragHelper create(ViewGroup forParent, float sensitivity, Callback cb) {
        return new ViewDragHelper(forParent, sensitivity, cb);
    }

    /** Release velocities below this (pixels per second) are reported as 0. */
    public void setMinVelocity(float minVel) {
        minVelocity = minVel;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    public boolean isViewUnder(View view, int x, int y) {
        return view != null && x >= view.getLeft() && x < view.getRight()
                && y >= view.getTop() && y < view.getBottom();
    }

    /**
     * Animates child to (finalLeft, finalTop); call continueSettling from computeScroll to move it.
     *
     * @return true while there is a distance left to travel
     */
    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        capturedView = child;
        activePointerId = INVALID_POINTER;
        final int startLeft = child.getLeft();
        final int startTop = child.getTop();
        final int dx = finalLeft - startLeft;
        final int dy = finalTop - startTop;
        // If the helper is already idle, setDragState changes nothing, so capturedView keeps
        // child; the library clears it in that case.
        if (dx == 0 && dy == 0) {
            scroller.abortAnimation();
            setDragState(STATE_IDLE);
            return false;
        }
        scroller.startScroll(startLeft, startTop, dx, dy, settleDuration(child, dx, dy));
        setDragState(STATE_SETTLING);
        return true;
    }

    private int settleDuration(View child, int dx, int dy) {
        final int distance = Math.max(Math.abs(dx), Math.abs(dy));
        int range = Math.abs(dx) >= Math.abs(dy) ? callback.getViewHorizontalDragRange(child)
                : callback.getViewVerticalDragRange(child);
        if (range <= 0) {
            range = Math.max(1, Math.max(parent.getWidth(), parent.getHeight()));
        }
        final int duration = (int) (BASE_SETTLE_DURATION * (1.0f + (float) distance / range));
        return Math.min(duration, MAX_SETTLE_DURATION);
    }

    /**
     * Moves the settling view one animation step.
     *
     * @param deferCallbacks report the end (STATE_IDLE) from a posted runnable rather than from here
     * @return true if the view is still on its way
     */
    public boolean continueSettling(boolean deferCallbacks) {
        if (dragState != STATE_SETTLING) {
            return false;
        }
        boolean keepGoing = scroller.computeScrollOffset();
        final int x = scroller.getCurrX();
        final int y = scroller.getCurrY();
        final int dx = x - capturedView.getLeft();
        final int dy = y - capturedView.getTop();
        if (dx != 0) {
            capturedView.offsetLeftAndRight(dx);
        }
        if (dy != 0) {
            capturedView.offsetTopAndBottom(dy);
        }
        if (dx != 0 || dy != 0) {
            callback.onViewPositionChanged(capturedView, x, y, dx, dy);
        }
        if (keepGoing && x == scroller.getFinalX() && y == scroller.getFinalY()) {
            scroller.abortAnimation();
            keepGoing = false;
        }
        if (!keepGoing) {
            if (deferCallbacks) {
                parent.post(setIdleRunnable);
            } else {
                setDragState(STATE_IDLE);
            }
        }
        // This returns keepGoing, so a deferred finish returns false at once. The library returns
        // whether the state is still settling, which stays true until the posted runnable runs.
        return keepGoing;
    }

    public void processTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancel();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerId = ev.getPointerId(0);
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                activePointerId = pointerId;
                // Only the EDGE_LEFT bit is tested. Any other flag passed to
                // setEdgeTrackingEnabled is stored but never reported, unlike the library, which
                // tracks all four edges.
                if ((trackingEdges & EDGE_LEFT) != 0 && downX < edgeSize) {
                    edgeTouched = true;
                    callback.onEdgeTouched(EDGE_LEFT, pointerId);
                }
                tryCaptureViewForDrag(findTopChildUnder((int) downX, (int) downY), pointerId);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                final float x = ev.getX(index);
                final float y = ev.getY(index);
                if (dragState == STATE_DRAGGING) {
                    final int idx = (int) (x - lastX);
                    final int idy = (int) (y - lastY);
                    dragTo(capturedView.getLeft() + idx, capturedView.getTop() + idy, idx, idy);
                } else {
                    final float dx = x - downX;
                    final float dy = y - downY;
                    if (edgeTouched && !edgeDragReported && dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        edgeDragReported = true;
                        callback.onEdgeDragStarted(EDGE_LEFT, activePointerId);
                    }
                    final View toCapture = findTopChildUnder((int) x, (int) y);
                    if (!passesTouchSlop(toCapture, dx, dy) || !tryCaptureViewForDrag(toCapture, activePointerId)) {
                        break;
                    }
                }
                lastX = x;
                lastY = y;
                break;
            }
            // Lifting the active finger always ends the drag here. The library first looks for
            // another finger still on the captured view and continues the drag with it.
            case MotionEvent.ACTION_POINTER_UP: {
                if (ev.getPointerId(ev.getActionIndex()) == activePointerId) {
                    if (dragState == STATE_DRAGGING) {
                        releaseWithVelocity();
                    }
                    activePointerId = INVALID_POINTER;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragState == STATE_DRAGGING) {
                    releaseWithVelocity();
                }
                cancel();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (dragState == STATE_DRAGGING) {
                    dispatchViewReleased(0, 0);
                }
                cancel();
                break;
            }
            // ACTION_POINTER_DOWN lands here and is ignored, so a second finger can never capture
            // a view; the library tries to capture with it.
            default:
                break;
        }
    }

    private void cancel() {
        activePointerId = INVALID_POINTER;
        edgeTouched = false;
        edgeDragReported = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean passesTouchSlop(View child, float dx, float dy) {
        if (child == null) {
            return false;
        }
        final boolean horizontal = callback.getViewHorizontalDragRange(child) > 0;
        final boolean vertical = callback.getViewVerticalDragRange(child) > 0;
        if (horizontal && vertical) {
            return dx * dx + dy * dy > touchSlop * touchSlop;
        } else if (horizontal) {
            return Math.abs(dx) > touchSlop;
        } else if (vertical) {
            return Math.abs(dy) > touchSlop;
        }
        return false;
    }

    private boolean tryCaptureViewForDrag(View child, int pointerId) {
        if (child == null) {
            return false;
        }
        if (child == capturedView && dragState == STATE_DRAGGING) {
            return true;
        }
        if (!callback.tryCaptureView(child, pointerId)) {
            return false;
        }
        capturedView = child;
        activePointerId = pointerId;
        callback.onViewCaptured(child, pointerId);
        setDragState(STATE_DRAGGING);
        return true;
    }

    private View findTopChildUnder(int x, int y) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (isViewUnder(child, x, y)) {
                return child;
            }
        }
        return null;
    }

    private void dragTo(int left, int top, int dx, int dy) {
        final int oldLeft = capturedView.getLeft();
        final int oldTop = capturedView.getTop();
        int clampedX = left;
        int clampedY = top;
        if (dx != 0) {
            clampedX = callback.clampViewPositionHorizontal(capturedView, left, dx);
            capturedView.offsetLeftAndRight(clampedX - oldLeft);
        }
        if (dy != 0) {
            clampedY = callback.clampViewPositionVertical(capturedView, top, dy);
            capturedView.offsetTopAndBottom(clampedY - oldTop);
        }
        if (dx != 0 || dy != 0) {
            callback.onViewPositionChanged(capturedView, clampedX, clampedY, clampedX - oldLeft, clampedY - oldTop);
        }
    }

    private void releaseWithVelocity() {
        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
        final float xvel = clampVelocity(velocityTracker.getXVelocity(activePointerId));
        final float yvel = clampVelocity(velocityTracker.getYVelocity(activePointerId));
        dispatchViewReleased(xvel, yvel);
    }

    private float clampVelocity(float velocity) {
        final float magnitude = Math.abs(velocity);
        if (magnitude < minVelocity) {
            return 0;
        }
        return magnitude > maxVelocity ? Math.signum(velocity) * maxVelocity : velocity;
    }

    private void dispatchViewReleased(float xvel, float yvel) {
        callback.onViewReleased(capturedView, xvel, yvel);
        // the callback may have started a settle; if not, the drag simply ends here
        if (dragState == STATE_DRAGGING) {
            setDragState(STATE_IDLE);
        }
    }

    private void setDragState(int state) {
        parent.removeCallbacks(setIdleRunnable);
        if (dragState != state) {
            dragState = state;
            callback.onViewDragStateChanged(state);
            if (state == STATE_IDLE) {
                capturedView = null;
            }
        }
    }
}
