/*
 * A ScrollView that can lock out dragging and that tracks flags for its scroll position.
 * setTouchEnabled(false) installs a ScrollerTouchListener and makes onInterceptTouchEvent return
 * false, so children keep their touches; re-enabling removes that listener. onScrollChanged sets
 * scrolling, atBottom and atTop, and each touch-down clears scrolling again. Below API 11, legacy
 * mode also computes peripheralWidth and parentCenter while measuring and saves a canvas layer
 * before drawing.
 */
package com.ixdario.philipstvapp.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.ixdario.philipstvapp.R;

public final class Scroller extends ScrollView {

    /**
     * Visible width of peripheral children
     */
    private int peripheralWidth;

    private int parentCenter;

    /**
     * Flag which is set on Android versions below API 11
     */
    private boolean legacyScroll = false;

    private boolean atBottom = false;

    private boolean atTop = false;

    private boolean touchEnabled = true;

    /**
     * Becomes true on any vertical scroll change and goes back to false on each ACTION_DOWN.
     */
    public boolean scrolling = false;

    public Scroller(final Context context) {
        super(context);
        initialize();
    }

    public Scroller(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Scroller(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Update the touch listener and enable the legacy mode on old platforms.
     */
    private void initialize() {
        updateTouchListener();

        if (Build.VERSION.SDK_INT < 11) {
            legacyScroll = true;
        }
    }

    /**
     * Update the touch listener.
     */
    private void updateTouchListener() {
        // The logic is inverted: touch is locked when touchEnabled is false, and that is when the
        // custom listener is installed.
        if (isTouchLocked()) {
            super.setOnTouchListener(new ScrollerTouchListener(this));
        } else {
            super.setOnTouchListener(null);
        }
    }

    /**
     * Whether dragging is currently locked, based on the value of touchEnabled.
     *
     * @return True if dragging is currently locked, false otherwise
     */
    private boolean isTouchLocked() {
        return !touchEnabled;
    }

    /**
     * Get the number of device pixels that any peripheral items should be visible for when scrolled
     * to the edge.
     *
     * @return Width in device pixels of any peripheral views that should be visible when scrolled to
     *         their edges
     */
    private int getVisibleWidthOfPeripheralChild() {
        // Linearly interpolates between two reference screen widths, after converting the measured
        // width to density-independent units. For example, with references of 320 and 800 mapping
        // to 20 and 60, a width of 560 gives 20 + (40/480)×240 = 40.
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int measuredWidth = getMeasuredWidth();
        measuredWidth = (int) (measuredWidth / metrics.density);
        int minScreenWidth = resources.getInteger(R.integer.min_screen_reference);
        int maxScreenWidth = resources.getInteger(R.integer.max_screen_reference);
        int minWidth = resources.getInteger(R.integer.edge_min_screen_reference);
        int maxWidth = resources.getInteger(R.integer.edge_max_screen_reference);

        float scaleRatio = (float) (maxWidth - minWidth) / (maxScreenWidth - minScreenWidth);

        return (int) (minWidth + (scaleRatio * (measuredWidth - minScreenWidth)));
    }

    /**
     * Set the scrolling flag.
     */
    private void setIsScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Whether the view should allow touch events.
     */
    public final void setTouchEnabled(final boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        updateTouchListener();
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev) {
        // A new touch-down clears the scrolling flag before the ScrollView sees the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            setIsScrolling(false);
            atBottom = false;
            atBottom = false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        // In legacy mode a full-canvas layer is saved before normal drawing; both API branches
        // make the same call.
        if (legacyScroll) {
            int left = getLeft();
            int right = getMeasuredWidth();

            if (Build.VERSION.SDK_INT >= 21) {
                canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
            } else {
                canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent e) {
        // While locked, the ScrollView never takes a gesture away from its children.
        if (isTouchLocked()) {
            return false;
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The parent must be a View. parentCenter is half of the parent's left plus its measured
        // width; for example, left 40 and width 600 give 320.
        if (legacyScroll) {
            this.peripheralWidth = getVisibleWidthOfPeripheralChild();
            int parentWidth = ((View) getParent()).getLeft();
            parentWidth += ((View) getParent()).getMeasuredWidth();
            this.parentCenter = parentWidth / 2;
        }
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Any vertical change counts as scrolling; a horizontal-only change leaves the flag as it
        // was.
        if (t != oldt) {
            setIsScrolling(true);
        }

        // Assumes at least one child. The value is the distance from the last child's bottom to
        // the visible bottom edge. For example, child bottom 2000, height 800 and scrollY 1200
        // give 0, so atBottom is set.
        int bottom = getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY());
        if (bottom <= 0) {
            atBottom = true;
            new StringBuilder("scroll ended ").append(t).append(" ").append(oldt).append(" ").append(getScrollY());
        } else {
            atBottom = false;
        }

        // Also true when the view is overscrolled above 0.
        if (getScrollY() <= 0) {
            atTop = true;
        } else {
            atTop = false;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }
}
