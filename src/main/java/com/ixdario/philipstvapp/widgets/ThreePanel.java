/*
 * Arranges exactly three children (a left panel, a main panel and a right panel) and slides the
 * main panel sideways to show one side panel at a time. Children get their roles from
 * layout_gravity in onAttachedToWindow, which must run before measuring, layout or touch handling,
 * since those use all three fields. dispatchTouchEvent first feeds each event to a
 * GestureDetector, whose onScroll and onFling callbacks move panelState into an opening state. It
 * then routes the event to the panel under the finger and hands unclaimed events to a
 * ViewDragHelper. settlePanels, closePanels and dockRightPanel pick the main panel's final offset
 * from panelState and start a slide that computeScroll advances frame by frame, while onLayout and
 * drawChild place the panels around that offset.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.MainPanel;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

public class ThreePanel extends ViewGroup implements GestureDetector.OnGestureListener {

    private static final String TAG = ThreePanel.class.getSimpleName();

    /**
     * Drag callback for the ViewDragHelper. As a field initializer it exists before the
     * constructor bodies pass it to ViewDragHelper.create.
     */
    private final ThreePanelHost dragCallback = new ThreePanelHost(this, (byte) 0);

    public View leftPanel;

    public View rightPanel;

    /**
     * Width of the docked right panel: on phones the measured width minus dock_margin, otherwise
     * tablet_player_width. It is refreshed on every measure and size change.
     */
    int rightPanelWidth;

    /**
     * Measured width of the descendant with id shadow. The main panel is measured this much wider
     * than the view and placed this much further left, so every main-panel target offset subtracts
     * it.
     */
    public int shadowWidth;

    /** How much of the main panel stays in sight beside a full-width left panel. */
    public int mainPanelPeekWidth;

    public MainPanel mainPanel;

    /**
     * Recorded on each ACTION_DOWN: true only if panelState was MP_OPENED when the touch began.
     */
    boolean wasMainOpen = true;

    /**
     * Holds a single attribute, so the LayoutParams constructor reads gravity at index 0.
     */
    static final int[] LAYOUT_ATTRS = new int[]{android.R.attr.layout_gravity};

    private boolean layoutBlocked;

    /**
     * Removal is refused because the three panel fields are assigned only on attach and would keep
     * pointing at removed children.
     */
    private static void throwUnsupported(String method) {
        throw new IllegalAccessError(method + " not suported");
    }

    @Override
    public void removeAllViews() {
        throwUnsupported("removeAllViews");
    }

    @Override
    public void removeAllViewsInLayout() {
        throwUnsupported("removeAllViewsInLayout");
    }

    @Override
    public void removeView(final View view) {
        throwUnsupported("removeView");
    }

    @Override
    public void removeViewAt(final int index) {
        throwUnsupported("removeViewAt");
    }

    @Override
    public void removeViewInLayout(final View view) {
        throwUnsupported("removeViewInLayout");
    }

    @Override
    public void removeViews(final int start, final int count) {
        throwUnsupported("removeViews");
    }

    /**
     * Runs after the super call, so a fourth child has already been added when the exception is
     * thrown.
     */
    private void checkChildCount() {
        if (getChildCount() > 3) {
            throw new IllegalStateException("There can be only three views");
        }
    }

    @Override
    public void addView(final View child) {
        super.addView(child);
        checkChildCount();
    }

    @Override
    public void addView(final View child, final int index) {
        super.addView(child, index);
        checkChildCount();
    }

    @Override
    public void addView(final View child, final int width, final int height) {
        super.addView(child, width, height);
        checkChildCount();
    }

    @Override
    public void addView(final View child, final int index, final LayoutParams params) {
        super.addView(child, index, params);
        checkChildCount();
    }

    @Override
    public void addView(final View child, final LayoutParams params) {
        super.addView(child, params);
        checkChildCount();
    }

    @Override
    protected boolean addViewInLayout(final View child, final int index, final LayoutParams params) {
        final boolean ret = super.addViewInLayout(child, index, params);
        checkChildCount();
        return ret;
    }

    @Override
    protected boolean addViewInLayout(final View child, final int index, final LayoutParams params,
                                      final boolean preventRequestLayout) {
        final boolean ret = super.addViewInLayout(child, index, params, preventRequestLayout);
        checkChildCount();
        return ret;
    }

    /**
     * Set by onScroll and onFling for horizontal gestures that began on the main panel. It is
     * false when the listener reports no open panel and the finger moves left, and true otherwise.
     * ACTION_UP and closePanels clear it.
     */
    boolean shouldSettle = false;
    /**
     * Whether the current touch point lies inside the main panel's frame. It is set on
     * ACTION_DOWN, updated on every event, and gates onScroll and onFling.
     */
    private boolean touchStartedOnMain = false;
    /**
     * True until the first onLayout, which uses it to report the starting panelState to the
     * listener once.
     */
    private boolean firstLayout = true;
    /**
     * Whether a child consumed the latest event. While true, only ACTION_DOWN events reach the
     * drag helper. It is also passed to the listener's toggle callbacks.
     */
    private boolean touchHandled = false;

    public final ViewDragHelper dragHelper;
    public boolean fullWidthLeftPanel = false;

    /**
     * Set by prepareDrag when the drag helper captures a view, and reset on ACTION_DOWN. On
     * ACTION_UP without a drag, an opening state falls back to MP_OPENED.
     */
    boolean dragStarted = false;


    /**
     * Set when ACTION_DOWN lands on the right panel. If a later event of that gesture falls inside
     * the main panel, the right panel gets a synthetic ACTION_UP and the flag is cleared.
     * ACTION_UP also clears it.
     */
    private boolean edgeTapPending = false;

    /**
     * Minimum fling velocity is display density times minimum_drag_velocity; for example, 300 at
     * density 2.0 gives 600 pixels per second. Sensitivity is 0.5 and only the left edge is
     * tracked. The other constructors repeat this setup.
     */
    public ThreePanel(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final float minVel = getResources().getDisplayMetrics().density
                * getResources().getInteger(R.integer.minimum_drag_velocity);
        dragHelper = ViewDragHelper.create(this, 0.5f, dragCallback);
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        dragHelper.setMinVelocity(minVel);
    }

    public ThreePanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final float minVel = getResources().getDisplayMetrics().density
                * getResources().getInteger(R.integer.minimum_drag_velocity);
        dragHelper = ViewDragHelper.create(this, 0.5f, dragCallback);
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        dragHelper.setMinVelocity(minVel);
    }

    public ThreePanel(final Context context) {
        super(context);
        final float minVel = getResources().getDisplayMetrics().density
                * getResources().getInteger(R.integer.minimum_drag_velocity);
        dragHelper = ViewDragHelper.create(this, 0.5f, dragCallback);
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        dragHelper.setMinVelocity(minVel);
    }

    /**
     * Acts only in the three RP states and targets left = -rightPanelWidth - shadowWidth. With
     * width 1080, rightPanelWidth 980 and shadow 10, the 1090-wide main panel spans -990 to 100,
     * leaving 100 pixels of it beside the right panel. The invalidate lets computeScroll run the
     * slide.
     */
    final void dockRightPanel() {
        if (panelState == PanelSlideState.RP_OPENING || panelState == PanelSlideState.RP_DOCKED
                || panelState == PanelSlideState.RP_OPENED) {
            dragHelper.smoothSlideViewTo(mainPanel, -rightPanelWidth - shadowWidth, getTop());
            setPanelState(PanelSlideState.RP_DOCKED);

            if(panelListener != null){
            	panelListener.onRightPanelToggled(touchHandled);
            }
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final Rect hitRect = new Rect();

        final int action = MotionEventCompat.getActionMasked(event);
        // The detector sees each event before routing, so onScroll or onFling can change
        // panelState and panel visibility before the dispatch below.
        gestureDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
                edgeTapPending = false;
                // A release with no captured drag leaves nothing to settle, so a pending opening
                // state returns to MP_OPENED.
                if (!dragStarted) {
                    if (panelState == PanelSlideState.RP_OPENING || panelState == PanelSlideState.LP_OPENING) {
                        setPanelState(PanelSlideState.MP_OPENED);
                    }
                }
                // The release goes to all three panels so each can end a press. Only the right
                // panel's copy is shifted into its own coordinates.
                mainPanel.dispatchTouchEvent(event);
                leftPanel.dispatchTouchEvent(event);
                final MotionEvent event2 = MotionEvent.obtain(event);
                event2.setLocation(event2.getX() - rightPanel.getLeft(), event2.getY() - rightPanel.getTop());
                rightPanel.dispatchTouchEvent(event2);
                event2.recycle();
                shouldSettle = false;

                break;
            case MotionEvent.ACTION_DOWN:
            	
                // A new gesture clears the drag and handled flags, notifies the listener, and
                // records whether the main panel was open and whether the press began on it.
                dragStarted = false;
                if (panelListener != null) {
                    panelListener.onPanelClosed();
                }
                touchHandled = false;
                if (panelState == PanelSlideState.MP_OPENED) {
                    wasMainOpen = true;
                } else {
                    wasMainOpen = false;
                }

                mainPanel.getHitRect(hitRect);
                if (hitRect.contains((int) x, (int) y)) {
                    touchStartedOnMain = true;
                } else {
                    touchStartedOnMain = false;
                }
                break;
        }

        // The hit test uses the main panel's current frame, which moves as it slides.
        mainPanel.getHitRect(hitRect);
        if (hitRect.contains((int) x, (int) y)) {
            touchStartedOnMain = true;
            final MotionEvent event2 = MotionEvent.obtain(event);
            event2.setLocation(event2.getX() - mainPanel.getLeft(), event2.getY() - mainPanel.getTop());
            // The main panel gets events only while it is open or a side panel is starting to
            // open. Once a side panel is opened or docked, touches on the visible strip of the
            // main panel only feed the gesture detector and the drag helper.
            if (panelState == PanelSlideState.MP_OPENED || panelState == PanelSlideState.RP_OPENING
                    || panelState == PanelSlideState.LP_OPENING) {

                touchHandled = mainPanel.dispatchTouchEvent(event2);
                // while the main panel is busy its touches do not count as handled
                if(mainPanel.isBusy()){
                	touchHandled = false;
                }

            }
            event2.recycle();

            // A press that began on the right panel has moved onto the main panel, so the right
            // panel is sent an ACTION_UP copy to end it.
            if (edgeTapPending) {
                edgeTapPending = false;
                final MotionEvent event3 = MotionEvent.obtain(event);
                event3.setAction(MotionEvent.ACTION_UP);
                rightPanel.dispatchTouchEvent(event3);
                event3.recycle();
            }
        } else {
            touchStartedOnMain = false;
            rightPanel.getHitRect(hitRect);
            if (hitRect.contains((int) x, (int) y)) {
                // remember a press that started on the right panel so it can be released later
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    edgeTapPending = true;
                }
                final MotionEvent event2 = MotionEvent.obtain(event);
                event2.setLocation(event2.getX() - rightPanel.getLeft(), event2.getY() - rightPanel.getTop());
                touchHandled = rightPanel.dispatchTouchEvent(event2);

                event2.recycle();
            } else {
                // Outside both the main and right panels, the event goes to the left panel
                // unchanged.
                touchHandled = leftPanel.dispatchTouchEvent(event);
            }
        }

        // Every ACTION_DOWN reaches the drag helper so it can record where a drag would start.
        // Later events reach it only while no child claimed the latest one. Returning true keeps
        // the whole gesture coming to this view.
        if (!touchHandled || (event.getAction() == MotionEvent.ACTION_DOWN)) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
            	final StringBuilder sb = new StringBuilder();
            	sb.append(e.getMessage());
            }

            // explicit repaint on API level 14 and below
            if (Build.VERSION.SDK_INT <= 14) {
                invalidate();
            }
        }
        return true;
    }

    /**
     * Receives panel notifications. onFling, onScroll and openRightPanel call isPanelOpen on it
     * directly, so it must be set before touches arrive.
     */
    public PanelCallbacks panelListener;

    private final GestureDetector gestureDetector = new GestureDetector(getContext(), this);

    @Override
    public boolean onDown(final MotionEvent event) {
        return false;
    }

    /**
     * Acts only on mostly horizontal flings that began on the main panel while swiping is
     * unlocked. From MP_OPENED, a rightward fling (positive velocityX) starts opening the left
     * panel and a leftward fling starts opening the right panel. Either way the other side panel
     * is hidden.
     */
    @Override
    public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX,
                           final float velocityY) {
        if (mainPanel.isSwipeLocked()) {
            return false;
        }
        if (touchStartedOnMain) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (panelState == PanelSlideState.MP_OPENED) {
                    if (velocityX > 0) {
                        setPanelState(PanelSlideState.LP_OPENING);
                        rightPanel.setVisibility(View.GONE);
                        leftPanel.setVisibility(View.VISIBLE);

                    } else {
                        setPanelState(PanelSlideState.RP_OPENING);
                        rightPanel.setVisibility(View.VISIBLE);
                        leftPanel.setVisibility(View.GONE);
                    }
                }
                if ((!panelListener.isPanelOpen())
                        && velocityX < 0) {
                    shouldSettle = false;
                } else {
                    shouldSettle = true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent event) {

    }

    /**
     * distanceX is the previous x minus the current x, so a negative value means the finger moved
     * right and starts the left panel opening. The right panel needs more than 10 pixels of
     * leftward motion in one step. A left panel still holding a zero frame is laid out first.
     */
    @Override
    public boolean onScroll(final MotionEvent event1, final MotionEvent event2, final float distanceX,
                            final float distanceY) {
        if (mainPanel.isSwipeLocked()) {
            return false;
        }
        if (touchStartedOnMain) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (panelState == PanelSlideState.MP_OPENED) {
                    if (distanceX < 0) {
                        setPanelState(PanelSlideState.LP_OPENING);
                        rightPanel.setVisibility(View.GONE);
                        leftPanel.setVisibility(View.VISIBLE);
                        if (leftPanel.getRight() == 0) {
                            layoutLeftPanel();
                        }
                    } else {
                        if (distanceX > 10) {
                            setPanelState(PanelSlideState.RP_OPENING);
                            rightPanel.setVisibility(View.VISIBLE);
                            leftPanel.setVisibility(View.GONE);
                        }
                    }
                }
                if ((!panelListener.isPanelOpen())
                        && distanceX > 0) {
                    shouldSettle = false;
                } else {
                    shouldSettle = true;
                }
                // Once the gesture is a horizontal drag, a cancel event goes to both side panels,
                // and to the main panel when it is busy, so they drop pressed states and pending
                // clicks.
                final long now = SystemClock.uptimeMillis();
                final MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, event2.getX(),
                    event2.getY(), 21);
                leftPanel.dispatchTouchEvent(cancelEvent);
                rightPanel.dispatchTouchEvent(cancelEvent);
                if(mainPanel.isBusy()){
                	// a busy main panel also gets the cancel event
                	mainPanel.dispatchTouchEvent(cancelEvent);
                }

                if (cancelEvent != null) {
                    cancelEvent.recycle();
                }
            }
        }
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent event) {

    }

    /**
     * Tapping the uncovered part of the main panel in any state other than MP_OPENED closes the
     * side panels.
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
        if (panelState != PanelSlideState.MP_OPENED) {
            final Rect hitRect = new Rect();
            mainPanel.getHitRect(hitRect);
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                closePanels();
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRightPanelWidth();
    }

    /**
     * Width is saved per orientation. When nothing is saved, it comes from the measured width:
     * 1080 pixels at a left_panel_width_percentage of 80 gives 864. That value is clamped between
     * minimum_left_width and miximum_left_width, then stored. Full-width mode returns the measured
     * width without touching the stored value. The measured width must already be set, as
     * onMeasure does first.
     */
    public int getLeftPanelWidth() {
        final int o = getContext().getResources().getConfiguration().orientation;
        SettingKey key;
        // orientation value 7 is treated as portrait as well
        if (o == Configuration.ORIENTATION_PORTRAIT || o == 7) {
            key = SettingKey.INT_TP_LP_PR_WIDTH;
        } else {
            key = SettingKey.INT_TP_LP_LS_WIDTH;
        }

        final int savedWidth = isInEditMode() ? 0 : Preferences.getInt(key);
        int width = savedWidth;
        if (savedWidth == 0) {
            width = 0;
            final int min = getResources().getDimensionPixelSize(R.dimen.minimum_left_width);
            final int max = getResources().getDimensionPixelSize(R.dimen.miximum_left_width);
            int percentage = getResources().getInteger(R.integer.left_panel_width_percentage);
            width = (getMeasuredWidth() * percentage) / 100;
            if ((width <= max)) {
                if (width < min) {
                    width = min;
                }
            } else {
                width = max;
            }
            if (!isInEditMode()) {
                Preferences.putInt(key, width);
            }
        }
        if (fullWidthLeftPanel) {
            width = getMeasuredWidth();
        }
        return width;
    }

    /**
     * Places the panels from panelState. In left states the main panel starts where the left panel
     * ends, minus shadowWidth. In the RP_OPENED and RP_DOCKED cases its right edge meets the right
     * panel's left edge. Otherwise it sits at its margin minus shadowWidth. Hidden panels get a
     * zero frame, which layoutLeftPanel and drawChild later replace.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

        final int leftWidth = leftPanel.getMeasuredWidth();
        final int leftHeight = leftPanel.getMeasuredHeight();
        final int mainWidth = mainPanel.getMeasuredWidth();
        final int mainHeight = mainPanel.getMeasuredHeight();
        final int rightWidth = rightPanel.getMeasuredWidth();
        final int rightHeight = rightPanel.getMeasuredHeight();

        final ThreePanel$LayoutParams lp = (ThreePanel$LayoutParams) leftPanel.getLayoutParams();
        final ThreePanel$LayoutParams rp = (ThreePanel$LayoutParams) mainPanel.getLayoutParams();
        final ThreePanel$LayoutParams rpp = (ThreePanel$LayoutParams) rightPanel.getLayoutParams();



        int mainLeft;
        switch (panelState) {
            case LP_OPENED:
            case LP_DOCKED:
                mainLeft = lp.leftMargin + leftWidth - shadowWidth;
                rightPanel.layout(0, 0, 0, 0);
                leftPanel.layout(lp.leftMargin, lp.topMargin, leftWidth + lp.leftMargin, lp.topMargin + leftHeight);
                mainPanel.layout(mainLeft, rp.topMargin, mainLeft + mainWidth, rp.topMargin + mainHeight);
                break;
            case RP_OPENED:
                rightPanel.layout(rpp.leftMargin, rpp.topMargin, rightWidth + rpp.leftMargin,
                        rpp.topMargin + rightHeight);

                leftPanel.layout(0, 0, 0, 0);
                mainPanel.layout(rightPanel.getLeft() - mainWidth, rp.topMargin, rightPanel.getLeft(), rp.topMargin
                    + mainHeight);
                break;
            case RP_DOCKED:
                rightPanel.layout(getMeasuredWidth() - rightWidth, rpp.topMargin, rightWidth, rpp.topMargin
                    + rightHeight);
                leftPanel.layout(0, 0, 0, 0);
                mainPanel.layout(rightPanel.getLeft() - mainWidth, rp.topMargin, rightPanel.getLeft(), rp.topMargin
                    + mainHeight);

                break;
            default:
                rightPanel.layout(0, 0, 0, 0);
                leftPanel.layout(lp.leftMargin, lp.topMargin, leftWidth + lp.leftMargin, lp.topMargin + leftHeight);
                mainPanel.layout(rp.leftMargin - shadowWidth, rp.topMargin, rp.leftMargin - shadowWidth + mainWidth,
                    rp.topMargin + mainHeight);
        }

        // The first layout reports the current state once to the listener, including a state
        // restored from saved instance state, then calls onPanelDocked.
        if (firstLayout) {
            if (panelListener != null) {
                switch (panelState) {
                    case LP_OPENED:
                        panelListener.onLeftPanelToggled(touchHandled);
                        break;
                    case RP_DOCKED:
                        panelListener.onRightPanelToggled(touchHandled);
                        break;
                    case RP_OPENED:
                    	panelListener.onMiddlePanelToggled(touchHandled);
                        break;
                    default:
                        panelListener.onPanelOpened();
                }
                panelListener.onPanelDocked();
            }
            firstLayout = false;

        }
    }

    /**
     * Current slide state. It is changed through setPanelState and drives measuring, layout,
     * settling and touch routing.
     */
    PanelSlideState panelState = PanelSlideState.MP_OPENED;

    /**
     * Roles are assigned only while all three fields are null. Each child's gravity must equal
     * START, END or NO_GRAVITY exactly, so LEFT or RIGHT gravity throws, and the NO_GRAVITY child
     * must be a MainPanel. Exactly one of each is required. On failure the fields are cleared
     * first, so a later attach scans again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ((leftPanel == null) && (mainPanel == null) && (rightPanel == null)) {
            if (getChildCount() == 3) {
                int startCount, endCount, noGravityCount;
                startCount = endCount = noGravityCount = 0;

                final int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = getChildAt(i);
                    final ThreePanel$LayoutParams lp = (ThreePanel$LayoutParams) child.getLayoutParams();
                    switch (lp.gravity) {
                        case Gravity.START:
                            startCount++;
                            leftPanel = child;
                            break;
                        case Gravity.END:
                            endCount++;
                            rightPanel = child;
                            break;
                        case Gravity.NO_GRAVITY:
                            noGravityCount++;
                            mainPanel = (MainPanel) child;
                            break;
                        default:
                            leftPanel = null;
                            mainPanel = null;
                            rightPanel = null;
                            throw new IllegalStateException("Can not have gravity other than Start, End, NO_Gravity");
                    }
                }
                if ((noGravityCount != 1) || (startCount != 1) || (endCount != 1)) {
                    leftPanel = null;
                    mainPanel = null;
                    rightPanel = null;
                    throw new IllegalStateException(
                        "There can be only three views with gravity as end, start, nogravity each");
                }
            } else {
                throw new IllegalStateException("Parent can have only three children");
            }
        }
    }

    /**
     * Takes the sizes from both specs whatever their modes. The left panel gets getLeftPanelWidth
     * and the main panel gets the full width plus shadowWidth. The right panel gets
     * rightPanelWidth while opening or docked, and otherwise its own layout width. The shadow view
     * must exist; its width is read before this pass measures the children, so it is the previous
     * pass's value.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Runs after setMeasuredDimension so the phone width uses the new measured width.
        updateRightPanelWidth();
        shadowWidth = findViewById(R.id.shadow).getMeasuredWidth();
        final ThreePanel$LayoutParams lp = (ThreePanel$LayoutParams) leftPanel.getLayoutParams();
        final int leftWidth = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, getLeftPanelWidth());

        final int leftHeight = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
        leftPanel.measure(leftWidth, leftHeight);
        final ThreePanel$LayoutParams rp = (ThreePanel$LayoutParams) mainPanel.getLayoutParams();
        final int rightHeight = getChildMeasureSpec(heightMeasureSpec, rp.topMargin + rp.bottomMargin, rp.height);
        final int childWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int rightWidth = getChildMeasureSpec(widthMeasureSpec, rp.leftMargin + rp.rightMargin, childWidthSize
                + shadowWidth);

        mainPanel.measure(rightWidth, rightHeight);

        final ThreePanel$LayoutParams rpp = (ThreePanel$LayoutParams) rightPanel.getLayoutParams();
        int rightPanelWidth;
        switch (panelState) {
        case RP_OPENING:
        case RP_DOCKED:
            rightPanelWidth = getChildMeasureSpec(widthMeasureSpec, rpp.leftMargin + rpp.rightMargin, this.rightPanelWidth);
            break;
        default:
            rightPanelWidth = getChildMeasureSpec(widthMeasureSpec, rpp.leftMargin + rpp.rightMargin, rpp.width);
        }
        final int rppHeightSpec = getChildMeasureSpec(heightMeasureSpec, rpp.topMargin + rpp.bottomMargin, rpp.height);

        rightPanel.measure(rightPanelWidth, rppHeightSpec);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ThreePanel$LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new ThreePanel$LayoutParams(getContext(), attrs);
    }

    /**
     * Margins are kept from any MarginLayoutParams. Gravity is kept only when copying this class's
     * own parameters.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof ThreePanel$LayoutParams ? new ThreePanel$LayoutParams((ThreePanel$LayoutParams) p)
            : p instanceof MarginLayoutParams ? new ThreePanel$LayoutParams((MarginLayoutParams) p)
            : new ThreePanel$LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof ThreePanel$LayoutParams && super.checkLayoutParams(p);
    }

    /**
     * Slides the main panel back to left = -shadowWidth, the MP_OPENED offset, and sets MP_OPENED
     * while the slide is still running.
     */
    public final void closePanels() {
        if (mainPanel != null) {
            dragHelper.smoothSlideViewTo(mainPanel, 0 - shadowWidth, mainPanel.getTop());
            invalidate();
            shouldSettle = false;
            if (panelListener != null) {
                panelListener.onPanelOpened();
            }
            setPanelState(PanelSlideState.MP_OPENED);
        }
    }

    /**
     * Sets an opening state so that settlePanels takes its left-panel branch.
     */
    public final void openLeftPanel() {
        setPanelState(PanelSlideState.LP_OPENING);
        settlePanels();
    }

    /**
     * Docks the right panel only when the listener reports an open panel. Otherwise nothing
     * changes.
     */
    public final void openRightPanel() {
        if (panelListener.isPanelOpen()) {
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.VISIBLE);
            setPanelState(PanelSlideState.RP_OPENING);
            dockRightPanel();
        }
    }

    /**
     * Skipped in edit mode, which leaves both widths at their previous values.
     */
    private void updateRightPanelWidth() {
        if (!isInEditMode()) {
            final Resources resources = getResources();
            mainPanelPeekWidth = resources.getDimensionPixelSize(R.dimen.dock_margin);
            if (DeviceUtils.isPhone()) {
                rightPanelWidth = getMeasuredWidth() - resources.getDimensionPixelSize(R.dimen.dock_margin);
            } else {
                rightPanelWidth = resources.getDimensionPixelOffset(R.dimen.tablet_player_width);
            }
        }
    }

    /**
     * Turns the current state into a final one. Left states slide the main panel to the left
     * panel's width minus shadowWidth and become LP_OPENED. Right states slide it to -getWidth() -
     * shadowWidth (with width 1080 and shadow 10 it spans -1090 to 0, fully off screen) and become
     * RP_OPENED.
     */
    public final void settlePanels() {
        if (leftPanel == null || mainPanel == null || rightPanel == null) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("mPanelState is:").append(panelState);

        if ((panelState == PanelSlideState.LP_OPENING) || (panelState == PanelSlideState.LP_DOCKED)
                || (panelState == PanelSlideState.LP_OPENED)) {

            dragHelper.smoothSlideViewTo(mainPanel, leftPanel.getMeasuredWidth() - shadowWidth, getTop());
            setPanelState(PanelSlideState.LP_OPENED);
            leftPanel.setVisibility(View.VISIBLE);
            // The left panel may still hold the zero frame from a right-state layout, so it is
            // laid out before the slide shows it.
            if (leftPanel.getRight() == 0) {
                layoutLeftPanel();
            }
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(leftPanel.getWindowToken(), 0);
            }

            rightPanel.setVisibility(View.GONE);

            if(panelListener != null){
            	panelListener.onLeftPanelToggled(touchHandled);
            }
        } else {
            if ((panelState == PanelSlideState.RP_OPENING) || (panelState == PanelSlideState.RP_DOCKED)
                    || (panelState == PanelSlideState.RP_OPENED)) {

                dragHelper.smoothSlideViewTo(mainPanel, -getWidth() - shadowWidth, getTop());
                setPanelState(PanelSlideState.RP_OPENED);
            	leftPanel.setVisibility(View.GONE);
                rightPanel.setVisibility(View.VISIBLE);
                // Gives the left panel the same zero frame that onLayout gives it in right states.
                leftPanel.layout(0, 0, 0, 0);

                if(panelListener != null){
                	panelListener.onMiddlePanelToggled(touchHandled);
                }
                
            }
        }
        invalidate();
    }

    // The main panel was captured by the drag helper: the touch is a drag now, not a tap
    final void prepareDrag() {
        dragStarted = true;
        // A visible left panel with a zero frame is laid out so that the drag reveals it.
        if (leftPanel.getVisibility() == View.VISIBLE && leftPanel.getRight() == 0) {
            layoutLeftPanel();
        }
    }

    /**
     * Lays the left panel out at its margins with its measured size, outside a normal layout pass.
     */
    private void layoutLeftPanel() {
        final ThreePanel$LayoutParams lp = (ThreePanel$LayoutParams) leftPanel.getLayoutParams();
        final int leftHeight = leftPanel.getMeasuredHeight();
        final int leftWidth = leftPanel.getMeasuredWidth();
        leftPanel.layout(lp.leftMargin, lp.topMargin, leftWidth + lp.leftMargin, lp.topMargin + leftHeight);
    }

    /**
     * During opening states none of these four checks is true.
     */
    public final boolean isLeftPanelOpen() {
        return panelState == PanelSlideState.LP_OPENED;
    }

    public final boolean isRightPanelOpen() {
        return panelState == PanelSlideState.RP_OPENED;
    }

    public final boolean isMainPanelOpen() {
        return panelState == PanelSlideState.MP_OPENED;
    }

    public final boolean isRightPanelDocked() {
        return panelState == PanelSlideState.RP_DOCKED;
    }

    @Override
    public void requestLayout() {
        if (!layoutBlocked) {
            super.requestLayout();
        }
    }

    public void setPanelChangeListener(final PanelCallbacks panelCallbacks) {
        panelListener = panelCallbacks;
    }

    /**
     * Every call notifies AppUtils whether the right panel is open, even when the state is
     * unchanged.
     */
    public void setPanelState(final PanelSlideState setState) {
        panelState = setState;
        if (isRightPanelOpen()) {
            AppUtils.onRightPanelOpened(ThreePanel.this);
        } else {
            AppUtils.onRightPanelClosed(ThreePanel.this);
        }
    }

    /**
     * continueSettling returns true while a slide from smoothSlideViewTo is still moving. The
     * posted invalidation brings the next computeScroll on the following frame.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            this.postInvalidateOnAnimation();
        }
    }

    /**
     * Before each draw, the right panel is re-measured and laid out to start at the main panel's
     * right edge. With width 1080 and rightPanelWidth 980, a main panel ending at 50 leaves a gap
     * wider than 980, so the panel fills 50 to 1080. Ending at 500, it takes 980 pixels, from 500
     * to 1480.
     */
    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        if (isInEditMode()) {
            return super.drawChild(canvas, child, drawingTime);
        }

        if (AppUtils.areEqual(child, rightPanel)) {

            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            final int left = mainPanel.getRight();
            final int top = 0;
            final ThreePanel$LayoutParams rp = (ThreePanel$LayoutParams) rightPanel.getLayoutParams();
            if (left < width - rightPanelWidth) {
                child.measure(MeasureSpec.makeMeasureSpec(width - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - rp.topMargin, MeasureSpec.EXACTLY));
                child.layout(left, top + rp.topMargin, left + (width - left), getBottom());
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(rightPanelWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - rp.topMargin, MeasureSpec.EXACTLY));
                child.layout(left, top + rp.topMargin, left + rightPanelWidth, getBottom());
            }
        }
        final boolean result = super.drawChild(canvas, child, drawingTime);

        return result;
    }

    /**
     * Only the ordinal of panelState is saved. Restoring indexes PanelSlideState.values() with it,
     * so the enum order must match between save and restore.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final ThreePanel$SavedState ss = new ThreePanel$SavedState(superState);
        ss.state = panelState.ordinal();
        return ss;
    }

    /**
     * Only panelState is restored; panels move to match it on a later measure and layout pass.
     */
    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (!(state instanceof ThreePanel$SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final ThreePanel$SavedState ss = (ThreePanel$SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setPanelState(PanelSlideState.values()[ss.state]);
    }

}
