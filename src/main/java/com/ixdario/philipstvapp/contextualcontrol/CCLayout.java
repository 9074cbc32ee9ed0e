/*
 * Hosts the contextual-control panel and lets it collapse. The collapsed flag is set from outside
 * and carried across recreation by CCLayout$SavedState. It decides whether the child with id
 * swipe_cc gets its full dimension height or zero when the view attaches, and whether onMeasure
 * resizes and re-margins the layout as an overlay. Dimensions read in onAttachedToWindow feed
 * onMeasure. Before attachment the activity is null, so onMeasure keeps the plain LinearLayout
 * result. The layout reports every touch as handled.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.widgets.PanelState;

/**
 * The Class CCLayout.
 */
public class CCLayout extends LinearLayout {

    /** The swipe cc view. */
    View swipeCcView;

    /** The activity. */
    private JeevesLauncherActivity activity;

    /** The content width. */
    private int contentWidth;

    /** The max overlay height. */
    private int maxOverlayHeight;

    /** The bottom margin. */
    private int overlayBottomMargin;

    /** The top bar height. */
    private int topBarHeight;

    /**
     * Collapsed state of the panel. It is written by the fragment's screen-mode button and by
     * onRestoreInstanceState, and read on attach and on measure. Changing it does not itself
     * request a new layout.
     */
    boolean collapsed = false;

    /**
     * Instantiates a new cC layout.
     * 
     * @param context
     *            the context
     */
    public CCLayout(Context context) {
        super(context);
    }

    /**
     * Instantiates a new cC layout.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public CCLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * New Style only API.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    @SuppressLint("NewApi")
    public CCLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the view to be inflated in a JeevesLauncherActivity; any other context
        // throws ClassCastException here.
        activity = (JeevesLauncherActivity) getContext();
        // The height is written into the child's existing layout params and takes effect on the
        // next layout pass: the full contextual-control height when expanded, zero when collapsed.
        swipeCcView = findViewById(R.id.swipe_cc);
        if (swipeCcView != null) {
            ViewGroup.LayoutParams p = swipeCcView.getLayoutParams();
            if (!collapsed) {
                p.height = getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
            } else {
                p.height = 0;
            }
        }
        // Cached here so onMeasure does not read resources on every pass; until attachment these
        // stay 0.
        overlayBottomMargin = getResources().getDimensionPixelSize(R.dimen.control_overlay_bottom_margin);
        maxOverlayHeight = getResources().getDimensionPixelSize(R.dimen.max_overlay_height);
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.content_playing_top_bar_height);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.LinearLayout#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overlay sizing applies only on phones while the three-panel mode is open. In every other
        // case the first super.onMeasure result stands unchanged.
        boolean usePartScreen = !DeviceUtils.isTablet() && activity != null && activity.isThreePanelOpen();
        if (usePartScreen) {
            ViewGroup.LayoutParams p = getLayoutParams();
            // open requires the right container to exist and report the EXPANDED panel state.
            boolean open = activity.rightContainer != null && activity.rightContainer.panelState == PanelState.EXPANDED;
            if (!collapsed) {
                if (!isInEditMode()) {
                    Resources resources = getResources();
                    if (DeviceUtils.isTablet()) {
                        // Overlay width is the measured width minus the dock margin on tablets, or
                        // a fixed dimension otherwise.
                        contentWidth = getMeasuredWidth() - resources.getDimensionPixelSize(R.dimen.dock_margin);
                    } else {
                        contentWidth = resources.getDimensionPixelOffset(R.dimen.contextual_control_width);
                    }
                }
                // Leave room for the top bar while the right panel is expanded.
                if (p != null && open && activity.rightContainer.isExpanded()) {
                    ((RelativeLayout.LayoutParams) p).bottomMargin = overlayBottomMargin + topBarHeight;
                } else {
                    // The casts assume this layout sits in a RelativeLayout, whose params carry
                    // the bottom margin.
                    if (p != null) {
                        ((RelativeLayout.LayoutParams) p).bottomMargin = overlayBottomMargin;
                    }
                }

                // The available height leaves room for the bottom margin and the top bar, then is
                // capped. Example: measured 1200, margin 40 and top bar 100 give 1060; with a
                // maximum of 800, h becomes 800.
                int h = getMeasuredHeight() - overlayBottomMargin - topBarHeight;
                if (h > maxOverlayHeight) {
                    h = maxOverlayHeight;
                }
                // AT_MOST lets children come out smaller than the cap. This second super.onMeasure
                // replaces the first measurement.
                int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
                super.onMeasure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), heightSpec);
            } else {
                // When collapsed, the bottom margin is dropped and the first measurement is kept.
                if (p != null) {
                    ((RelativeLayout.LayoutParams) p).bottomMargin = 0;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not produced by onSaveInstanceState below go straight to the parent
        // implementation.
        if (!(state instanceof CCLayout$SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        CCLayout$SavedState savedState = (CCLayout$SavedState) state;
        // The parent's own state must be unwrapped and restored before this layout's flag is
        // applied.
        super.onRestoreInstanceState(savedState.getSuperState());

        // The restored flag takes effect on the next attach or measure, not immediately.
        collapsed = savedState.collapsed;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onSaveInstanceState()
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // The parent state is wrapped so the collapsed flag is written into the same Parcel by
        // CCLayout$SavedState.
        Parcelable superState = super.onSaveInstanceState();
        CCLayout$SavedState ss = new CCLayout$SavedState(superState);
        ss.collapsed = collapsed;
        return ss;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true regardless of the superclass result keeps touches from reaching views
        // underneath the overlay.
        super.onTouchEvent(event);
        return true;
    }
}
