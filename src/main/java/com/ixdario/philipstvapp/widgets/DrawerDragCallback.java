/*
 * Drives a sliding panel through ViewDragHelper: subclasses supply geometry, the current
 * PanelSlideState and the open, close and settle actions, while these callbacks clamp the dragged
 * view horizontally, hold it vertically and pick an action on release. The state selects the rule
 * set: the three LP_ states share one, the three RP_ states another, and any other state settles
 * left on release. Only getDraggedView can be captured, and only while isDragEnabled; capture is
 * reported through onDragStarted.
 */
package com.ixdario.philipstvapp.widgets;

import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.ixdario.philipstvapp.utils.AppUtils;

public abstract class DrawerDragCallback extends ViewDragHelper.Callback {

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        int bound;
        // A leftward move is pinned to 0 whenever left drags are not allowed, before the state is
        // looked at.
        if (dx < 0 && !isLeftDragAllowed()) {
            bound = 0;
        } else if (this.getState() == PanelSlideState.LP_OPENING
                || this.getState() == PanelSlideState.LP_DOCKED
                || this.getState() == PanelSlideState.LP_OPENED) {
            // LP_ states keep the left edge between 0 and getTotalWidth minus getPanelWidth; e.g.
            // total 1000, panel 300: left 800 becomes 700 and left -20 becomes 0.
            if (left > 0) {
                bound = Math.min(left, getTotalWidth() - (getPanelWidth()));
            } else {
                bound = Math.max(0, left);
            }
        } else {
            // Every other state keeps the offset between a negative bound and 0: -getDragRange on
            // the right side, -getRightLimit otherwise; e.g. range 250 turns left -400 into -250
            // and left 30 into 0.
            if (isRightSide()) {
                bound = Math.max(left, -getDragRange());
            } else {
                bound = Math.max(left, -getRightLimit());
            }
            bound = bound < 0 ? bound : 0;
        }
        return bound;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // Returning the child's own top blocks any vertical movement.
        return child.getTop();
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }

    @Override
    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
    }

    @Override
    public void onEdgeTouched(int edgeFlags, int pointerId) {
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        this.onDragStarted();
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        // In RP_ states every move recomputes the panel rectangle from the dragged view's right
        // edge to getRightLimit, between getPanelTop and getPanelBottom.
        if (this.getState() == PanelSlideState.RP_OPENING || this.getState() == PanelSlideState.RP_DOCKED || this.getState() == PanelSlideState.RP_OPENED) {
            this.setPanelRect(new Rect(getDraggedView().getRight(), this.getPanelTop(), this.getRightLimit(), this.getPanelBottom()));
        }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        if (this.getState() == PanelSlideState.LP_OPENING
                || this.getState() == PanelSlideState.LP_DOCKED
                || this.getState() == PanelSlideState.LP_OPENED) {
            // Without a fling, an LP_ panel opens only when its left edge is past half of
            // getTotalWidth; e.g. total 1000: left 600 opens, left 400 or 0 settles left.
            if (xvel == 0.0f) {
                if (getDraggedView().getLeft() != 0) {
                    if (getDraggedView().getLeft() > (getTotalWidth() / 2)) {
                        this.openPanel();
                    } else {
                        this.settleLeftPanel();
                    }
                } else {
                    this.settleLeftPanel();
                }
            } else if (xvel < 0.0f) {
                // A leftward fling settles left and a rightward one opens, whatever the position.
                this.settleLeftPanel();
            } else if (xvel > 0.0f) {
                this.openPanel();
            }
        } else if (this.getState() == PanelSlideState.RP_OPENING || this.getState() == PanelSlideState.RP_DOCKED || this.getState() == PanelSlideState.RP_OPENED) {
            if (xvel == 0.0f) {
                if (getDraggedView().getLeft() != 0) {
                    // Opens when the gap from the view's right edge to getRightLimit exceeds
                    // getDragRange; e.g. limit 1000, range 300: right 600 gives 400 and opens,
                    // right 800 gives 200 and closes.
                    if ((getRightLimit() - getDraggedView().getRight()) > this.getDragRange()) {
                        this.openPanel();
                    } else {
                        this.closePanel();
                    }
                } else {
                    this.settleLeftPanel();
                }
            } else if (xvel < 0.0f) {
                // A leftward fling closes only from RP_OPENING; from RP_DOCKED or RP_OPENED it
                // opens.
                if (this.getState() == PanelSlideState.RP_OPENING) {
                    this.closePanel();
                } else {
                    this.openPanel();
                }
            } else if (xvel > 0.0f) {
                this.settleLeftPanel();
            }
        } else {
            this.settleLeftPanel();
        }
    }

    public abstract void closePanel();

    /**
     * Serves both as the right-side clamp bound and as the RP_ release threshold.
     */
    public abstract int getDragRange();

    public abstract View getDraggedView();

    public abstract int getPanelBottom();

    public abstract int getPanelTop();

    public abstract int getPanelWidth();

    public abstract PanelSlideState getState();

    public abstract int getTotalWidth();

    public abstract boolean isDragEnabled();

    public abstract boolean isLeftDragAllowed();

    public abstract boolean isRightSide();

    public abstract void onDragStarted();

    public abstract void openPanel();

    public abstract void settleLeftPanel();

    public abstract void setPanelRect(Rect panelRect);

    /**
     * Negated, it bounds the offset for panels not on the right side; it is also the right edge of
     * the RP_ panel rectangle.
     */
    public abstract int getRightLimit();

    /**
     * Callback to decide whether to allow panel to be captured and for which pointerId.
     *
     * @param child view that is being captured.
     * @param pointerId i.e. the pointerId for which this view is to be captured.
     *
     * @return true if this panel can be captured, false otherwise.
     */
    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return this.isDragEnabled() && AppUtils.areEqual(child, this.getDraggedView());
    }
}
