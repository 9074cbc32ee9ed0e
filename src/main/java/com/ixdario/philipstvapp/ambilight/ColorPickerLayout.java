/*
 * Hosts a color wheel with two draggable circular picker views and turns their positions into
 * colors reported to a PickerListener. Picker positions are kept in the wheel as wheel-local
 * points, while the picker views are shifted by pixel offsets to match and shifted again whenever
 * a picker is laid out. Taps on the two color circle views show, place or hide pickers; showing
 * the secondary puts it opposite the primary and switches the wheel to a two-color arc. Initial
 * colors and loop speed given through the setters wait for the wheel's onColorWheelUpdated
 * callback, and a saved PickerState is applied once on attach.
 */
package com.ixdario.philipstvapp.ambilight;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.opensource.widgets.ArcMode;
import com.opensource.widgets.ColorWheelCallback;
import com.opensource.widgets.ColorWheelView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.widgets.CircularColorPickerView;
import com.ixdario.philipstvapp.widgets.ColorCircleImageView;

public class ColorPickerLayout extends RelativeLayout implements View.OnClickListener, View.OnLayoutChangeListener, ColorWheelCallback {
    /**
     * Shared do-nothing listener used whenever no real listener is set, so callbacks can be
     * invoked without null checks.
     */
    private static final PickerListener NO_OP_LISTENER = new NoOpPickerListener();
    final static String TAG = ColorPickerLayout.class.getSimpleName();
    /**
     * Receives every color change; setPositionChangeListener swaps null for NO_OP_LISTENER, so it
     * is never null after construction.
     */
    PickerListener positionListener;
    CircularColorPickerView secondaryPicker;
    CircularColorPickerView primaryPicker;
    ColorWheelView colorWheel;
    /**
     * Snapshot of picker points, widths and mode handed in before attach; onAttachedToWindow
     * applies it and then clears it, so it takes effect once.
     */
    @Nullable
    private PickerState restoreState = null;
    /**
     * Color to select once the wheel reports it is ready; onColorWheelUpdated applies it and sets
     * it back to null.
     */
    private HsvColor initialPrimaryColor;
    /**
     * Applied only together with initialPrimaryColor; a pending secondary with no pending primary
     * is not applied by onColorWheelUpdated.
     */
    private HsvColor initialSecondaryColor;
    /**
     * Zero means no pending loop; any other value starts a loop from onColorWheelUpdated and is
     * then reset to zero.
     */
    private int initialLoopSpeed;
    /**
     * Must stay declared before dragHelper: field initializers run in declaration order, and
     * dragHelper's initializer passes this callback to ViewDragHelper.create.
     */
    private final ColorPickerDragCallback dragCallback = new ColorPickerDragCallback(this);
    final ColorAnimationHandler loopHandler = new ColorAnimationHandler(this);
    /**
     * A sensitivity of 0.5f makes the helper slower to detect the start of a drag than
     * ViewDragHelper's normal 1.0f.
     */
    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, 0.5f, dragCallback);

    public ColorPickerLayout(final Context context) {
        super(context);
        // The resource integer is multiplied by screen density to turn it into pixels per second,
        // the unit ViewDragHelper uses for its fling threshold.
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * getResources().getInteger(R.integer.minimum_drag_velocity));
        // update the position listener
        positionListener = NO_OP_LISTENER;
    }

    public ColorPickerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * getResources().getInteger(R.integer.minimum_drag_velocity));
        positionListener = NO_OP_LISTENER;
    }

    public ColorPickerLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * getResources().getInteger(R.integer.minimum_drag_velocity));
        positionListener = NO_OP_LISTENER;
    }

    /**
     * Maps a 0–10 step index linearly onto 25..255: 0 gives 25, 5 gives 140, 10 gives 255.
     * setHueIndex compares the result with the wheel's tableBrightness.
     */
    public static int indexToHue(final int hue) {
        return hue * 23 + 25;
    }

    /**
     * Converts the picker's color point to wheel-local coordinates: the view's left/top plus the
     * color position inside the picker, minus the wheel's left/top within this layout.
     */
    Point getPickerWheelPoint(CircularColorPickerView picker) {
        final int x = picker.getLeft() + picker.getColorXPosition() - colorWheel.getLeft();
        final int y = picker.getTop() + picker.getColorYPosition() - colorWheel.getTop();

        return new Point(x, y);
    }

    /**
     * The angle is in radians around the wheel center; screen y grows downward, so positive sines
     * land below the center. Example: radius 100 and angle π give (center.x - 100, center.y). The
     * view is moved there, but the point is not stored in the wheel.
     */
    private Point wheelPointAt(CircularColorPickerView picker, int radius, double angle) {
        final ColorWheelView wheel = colorWheel;
        Point pickerPoint = new Point();
        // polar coordinates around the wheel center
        pickerPoint.x = (int) (Math.cos(angle) * radius) + wheel.center.x;
        final int yOffset = (int) (Math.sin(angle) * radius);
        pickerPoint.y = wheel.center.y + yOffset;

        movePickerTo(picker, pickerPoint);

        return pickerPoint;
    }

    /**
     * Moves the view, then stores the point in the wheel and makes the view visible through
     * setPrimaryPickerPoint, and finally reports the new color as a touch start.
     */
    void placePrimaryPicker(int radius, double angle) {
        // find the point
        final Point p = wheelPointAt(primaryPicker, radius, angle);
        setPrimaryPickerPoint(p);
        positionListener.onTouchStart(colorWheel.getPrimaryPickerColor());
    }

    /**
     * The target is wheel-local, so the wheel's left/top is added before subtracting the picker's
     * current color point in layout coordinates, and the view is shifted by the difference without
     * a layout pass. Example: color point at (150, 90), wheel at (20, 10), target (100, 100)
     * shifts by (-30, +20).
     */
    void movePickerTo(CircularColorPickerView picker, Point point) {
        // move the circular pickers
        int left = picker.getLeft() + picker.getColorXPosition();
        int top = picker.getTop() + picker.getColorYPosition();

        int xOffset = point.x + colorWheel.getLeft() - left;
        int yOffset = point.y + colorWheel.getTop() - top;

        picker.offsetLeftAndRight(xOffset);
        picker.offsetTopAndBottom(yOffset);
    }

    /**
     * Maps a 0–10 index onto 0..255 with integer division, using 1 in place of 0: index 0 gives 1,
     * 3 gives 76, 10 gives 255.
     */
    public static int indexToColorValue(final int i) {
        final int value = (255 * i) / 10;
        return value == 0 ? 1 : value;
    }

    /**
     * Mirror of placePrimaryPicker for the secondary picker, reporting its color as a touch end.
     */
    void placeSecondaryPicker(int radius, double angle) {
        final Point p = wheelPointAt(secondaryPicker, radius, angle);
        setSecondaryPickerPoint(p);
        positionListener.onTouchEnd(colorWheel.getSecondaryPickerColor());
    }

    /**
     * Inverse of indexToColorValue with truncating division, so the round trip is not exact: 76
     * maps back to 2, not 3, and 1 maps to 0.
     */
    public static int colorValueToIndex(final int value) {
        return (value * 10) / 255;
    }

    /**
     * The primary picker's measured width is passed to the wheel as the picker width for both
     * pickers; before the view is measured it is 0.
     */
    final int getLooperWidth() {
        return primaryPicker.getMeasuredWidth();
    }

    /**
     * Moves the view, stores the point in the wheel and notifies the listener; unlike
     * setPrimaryPickerPoint it leaves visibility unchanged.
     */
    final void setPrimaryPickerOffset(final Point point) {
        movePickerTo(primaryPicker, point);
        colorWheel.updatePrimaryPicker(point, getLooperWidth());

        positionListener.onTouchStart(colorWheel.getPrimaryPickerColor());
    }

    /**
     * Stores the point in the wheel and syncs visibility without moving the view. Null clears both
     * wheel points, hides both pickers and removes the arc.
     */
    final void setPrimaryPickerPoint(final Point point) {
        colorWheel.updatePrimaryPicker(point, getLooperWidth());

        if (point == null) {
            // if the point is null that loop needs to stop
            colorWheel.updateSecondaryPicker(null, getLooperWidth());

            primaryPicker.setVisibility(View.INVISIBLE);
            secondaryPicker.setVisibility(View.INVISIBLE);

            colorWheel.setNoArc();
        } else {
            primaryPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as setPrimaryPickerOffset for the secondary picker, notifying through onTouchEnd.
     */
    final void setSecondaryPickerOffset(final Point point) {
        movePickerTo(secondaryPicker, point);
        colorWheel.updateSecondaryPicker(point, getLooperWidth());
        positionListener.onTouchEnd(colorWheel.getSecondaryPickerColor());
    }

    /**
     * Also called from the fragment with null to collapse the selection to one color; a non-null
     * point shows the picker and switches the wheel to the two-color arc.
     */
    void setSecondaryPickerPoint(final Point point) {
        colorWheel.updateSecondaryPicker(point, getLooperWidth());

        if (point == null) {
            // if the point is null that arc needs to collapse down to single color
            secondaryPicker.setVisibility(View.INVISIBLE);
            colorWheel.setNoArc();
        } else {
            secondaryPicker.setVisibility(View.VISIBLE);
            colorWheel.setTwoColorArc();
        }
    }

    /**
     * A running loop is given startAnimation again, then pending initial values are applied in the
     * order primary, secondary, loop speed, each cleared after use so a later wheel update does
     * not reapply them. Starting the loop needs a visible primary picker, which setPrimaryColor
     * has just ensured when it found a point.
     */
    @Override
    public final void onColorWheelUpdated() {
        if (loopHandler.isAnimating()) {
            loopHandler.startAnimation();
        }

        if (initialPrimaryColor != null) {
            new StringBuilder("onColorWheelUpdated:").append(initialPrimaryColor).append(", sec:").append(initialSecondaryColor);

            setPrimaryColor(initialPrimaryColor);
            initialPrimaryColor = null;

            if (initialSecondaryColor != null) {
                setSecondaryColor(initialSecondaryColor);
                initialSecondaryColor = null;
            }

            if (initialLoopSpeed != 0) {
                startColorLoop(initialLoopSpeed, false);
                initialLoopSpeed = 0;
            }
        }
    }

    /**
     * Each non-null point moves its view and notifies the listener; a running loop is given
     * startAnimation again afterwards.
     */
    @Override
    public final void onPositionUpdated(final Point primary, @Nullable final Point secondary) {
        new StringBuilder("onPositionUpdated:").append(primary).append(", sec:").append(secondary);

        if (primary != null) {
            setPrimaryPickerOffset(primary);
        }

        if (secondary != null) {
            setSecondaryPickerOffset(secondary);
        }

        if (loopHandler.isAnimating()) {
            loopHandler.startAnimation();
        }
    }

    /**
     * Reports the full selection: both colors when the secondary picker is visible, otherwise the
     * primary color alone as a single selection.
     */
    final void refreshPickerColors(boolean stopAnimation) {
        if (isSecondaryVisible()) {
            positionListener.onPositionChanged(colorWheel.getPrimaryPickerColor(), colorWheel.getSecondaryPickerColor(), stopAnimation);
        } else {
            positionListener.onSelectionChanged(colorWheel.getPrimaryPickerColor(), stopAnimation);
        }
    }

    public int getPrimaryPickerWidth() {
        return colorWheel.getPrimaryPickerWidth();
    }

    public int getSecondaryPickerWidth() {
        return colorWheel.getPrimaryPickerWidth();
    }

    /**
     * Returns false when the wheel finds no point for the color, leaving the pickers untouched;
     * callers can then defer the color with setInitialPrimaryColor. The point is stored before the
     * view is moved, and the listener is not notified.
     */
    public final boolean setPrimaryColor(final HsvColor hsv) {
        final Point point = colorWheel.findColorPoint(hsv);

        if (point != null) {
            setPrimaryPickerPoint(point);
            movePickerTo(primaryPicker, point);
            return true;
        }

        return false;
    }

    public int getPrimaryPickerColor() {
        return colorWheel.getPrimaryPickerColor();
    }

    public Point getPrimaryPickerPoint() {
        return colorWheel.getPrimaryPickerPoint();
    }

    /**
     * The same visibility check decides between two-color and single-color reporting in
     * refreshPickerColors and picks the arc restored by stopColorLoop.
     */
    public final boolean isSecondaryVisible() {
        return secondaryPicker.getVisibility() == View.VISIBLE;
    }

    /**
     * The step delay is speed / 180, e.g. 3600 gives 20 ms and anything under 180 gives 0. Returns
     * true only when a loop starts or a running loop's delay changes; a running loop with the same
     * delay, or a hidden primary picker, gives false.
     */
    public final boolean startColorLoop(final int speed, final boolean stopCurrent) {
        final int delayMillis = speed / 180;

        if (loopHandler.isAnimating()) {
            // A running loop only has its delay replaced; no new handler or message is created.
            if (loopHandler.delayMillis != delayMillis) {
                loopHandler.delayMillis = delayMillis;

                if (stopCurrent) {
                    refreshPickerColors(true);
                }

                return true;
            }
        } else {
            if (primaryPicker.getVisibility() == View.VISIBLE) {
                loopHandler.delayMillis = delayMillis;
                loopHandler.startAnimation();
                // the loop is driven by messages on the main thread
                loopHandler.handler = new Handler(Looper.getMainLooper(), loopHandler);
                // The first message, with what set to 1000, goes to loopHandler as the handler's
                // Callback and starts the cycle.
                loopHandler.handler.sendEmptyMessage(1000);

                if (stopCurrent) {
                    refreshPickerColors(true);
                }

                return true;
            }
        }

        return false;
    }

    public int getSecondaryPickerColor() {
        return colorWheel.getSecondaryPickerColor();
    }

    public final boolean setSecondaryColor(final HsvColor hsv) {
        final Point point = colorWheel.findColorPoint(hsv);
        if (point != null) {
            setSecondaryPickerPoint(point);
            movePickerTo(secondaryPicker, point);
            return true;
        }

        return false;
    }

    public Point getSecondaryPickerPoint() {
        return colorWheel.getSecondaryPickerPoint();
    }

    /**
     * Does nothing unless a loop is running; otherwise reports the current colors without the stop
     * flag and restores the arc that matches the visible pickers.
     */
    public final void stopColorLoop() {
        if (loopHandler.isAnimating()) {
            loopHandler.stopAnimation();
            refreshPickerColors(false);

            if (isSecondaryVisible()) {
                colorWheel.setTwoColorArc();
            } else {
                colorWheel.setNoArc();
            }
        }
    }

    public ArcMode getArcMode() {
        return colorWheel.getArcMode();
    }

    @Override
    public void computeScroll() {
        // continueSettling advances a settle animation started by the drag helper; invalidating on
        // each animation frame keeps this method called until it reports completion.
        if (dragHelper.continueSettling(true)) {
            this.postInvalidateOnAnimation();
        }
    }

    /**
     * Moves the primary picker to the given color and sets the wheel brightness step from that
     * color: hsv[2] is scaled by 10 and truncated, so 0.75 becomes step 7, which indexToHue turns
     * into 186. Returns the step.
     */
    public final int applyBrightness(int colorResource) {
        int colorValue = colorResource;
        final HsvColor grColorHsv = new HsvColor(colorValue);
        setPrimaryColor(grColorHsv);

        final float brightness = grColorHsv.hsv[2];

        final int applyBri = (int) (brightness * 10);
        setHueIndex(applyBri, true);
        return applyBri;
    }

    /**
     * Rebuilds the color table only when none exists or its brightness differs, e.g. index 5 needs
     * 140 and a repeat call with 5 does nothing. The listener hears about it only when a rebuild
     * happened and notifyChange is true.
     */
    public final void setHueIndex(final int index, final boolean notifyChange) {
        final ColorWheelView wheel = colorWheel;
        final int value = indexToHue(index);
        final boolean changed;

        // only rebuild the wheel colors when the value differs
        if (wheel.colorTable != null && value == wheel.tableBrightness) {
            changed = false;
        } else {
            wheel.buildColorTable(wheel.tableSize, value);
            changed = true;
        }

        if (changed && notifyChange) {
            refreshPickerColors(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // handles the global touch events
        dragHelper.processTouchEvent(ev);

        // Every event reaches the drag helper before normal dispatch, so drags are tracked even
        // when a child consumes the event.
        return super.dispatchTouchEvent(ev);
    }

    public void setInitialLoopSpeed(final int speed) {
        initialLoopSpeed = speed;
    }

    public void setInitialPrimaryColor(final HsvColor colorHsv) {
        initialPrimaryColor = colorHsv;
    }

    public void setInitialSecondaryColor(final HsvColor colorHsv) {
        initialSecondaryColor = colorHsv;
    }

    /**
     * Tapping the primary circle shows a hidden primary picker, or collapses a visible two-color
     * selection to one color; tapping the secondary circle adds a secondary picker only while the
     * primary is visible and the secondary is not. Collapsing leaves isPositionUpdated false, so
     * that path sends no selection refresh.
     */
    @Override
    public void onClick(View view) {
        boolean isPositionUpdated = false;

        switch (view.getId()) {
            case R.id.primary_color_picker_image_view:
                if (primaryPicker.getVisibility() != VISIBLE) {
                    primaryPicker.setVisibility(VISIBLE);

                    // place the primary picker halfway out on the left side of the wheel
                    final double radAngle = Math.toRadians(180);
                    placePrimaryPicker(colorWheel.getColorWheelRadius() / 2, radAngle);
                    isPositionUpdated = true;
                } else if (secondaryPicker.getVisibility() == VISIBLE) {
                    setSecondaryPickerPoint(null);
                }
                break;
            case R.id.secondary_color_picker_image_view:
                // reveal the secondary picker if only the primary one is shown
                final boolean wantToHideSecondary = isSecondaryVisible();
                if (!wantToHideSecondary && primaryPicker.getVisibility() == VISIBLE) {
                    secondaryPicker.setVisibility(VISIBLE);

                    // place it opposite the primary picker
                    final Point startPoint = getPickerWheelPoint(primaryPicker);
                    final double angle = colorWheel.getAngle(startPoint);
                    // The value from getHueIndex serves as the radius, and adding π turns the
                    // primary's angle half a circle, putting the secondary across the center from
                    // the primary.
                    final int radius = colorWheel.getHueIndex(startPoint);
                    final double oppositeAngle = angle + Math.PI;
                    placeSecondaryPicker(radius, oppositeAngle);
                    isPositionUpdated = true;
                }
                break;
        }

        // Only the branches that placed a picker send a full selection refresh.
        if (isPositionUpdated) {
            refreshPickerColors(false);
        }
    }

    /**
     * Child views are looked up here, so the inflated layout must contain all five ids. A restore
     * snapshot is applied once, and then the wheel callback, the click and layout listeners and
     * the default brightness step 5 are installed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ColorCircleImageView primaryView = (ColorCircleImageView) this.findViewById(R.id.primary_color_picker_image_view);
        final ColorCircleImageView secondaryView = (ColorCircleImageView) this.findViewById(R.id.secondary_color_picker_image_view);
        final CircularColorPickerView secondaryPicker = (CircularColorPickerView) this.findViewById(R.id.secondary_circular_color_picker_view);
        final CircularColorPickerView primaryPicker = (CircularColorPickerView) this.findViewById(R.id.primary_circular_color_picker_view);
        final ColorWheelView wheel = (ColorWheelView) this.findViewById(R.id.color_wheel_view);

        this.secondaryPicker = secondaryPicker;
        this.primaryPicker = primaryPicker;
        colorWheel = wheel;

        // if we have a class, add it
        if (restoreState != null) {
            // the position and colors data
            final Point primaryPoint = restoreState.primaryPoint;
            final Point secondaryPoint = restoreState.secondaryPoint;
            final int primaryWidth = restoreState.primaryWidth;
            final int secondaryWidth = restoreState.secondaryWidth;

            if (primaryPoint != null) {
                primaryPicker.setVisibility(VISIBLE);
            }

            if (secondaryPoint != null) {
                secondaryPicker.setVisibility(VISIBLE);
            }

            wheel.updatePrimaryPicker(primaryPoint, primaryWidth);
            wheel.updateSecondaryPicker(secondaryPoint, secondaryWidth);

            // adjust the view based on the internal settings of the wheel based on the restore class
            final ArcMode wheelMode = getArcMode();

            // The switch re-applies whichever arc mode the wheel reports after its picker points
            // were replaced.
            switch (wheelMode) {
                case NONE:
                    wheel.setNoArc();
                    break;
                case SINGLE_COLOR_LOOP:
                    wheel.setSingleColorLoop();
                    break;
                case TWO_COLOR_ARC:
                    wheel.setTwoColorArc();
                    break;
            }
        }

        // reset the reference variable
        restoreState = null;

        // we need to listen for touch events on the wheel picker
        wheel.setCallback(this);

        // add on click listeners to all the color views
        primaryView.setOnClickListener(this);
        secondaryPicker.setOnClickListener(this);
        secondaryView.setOnClickListener(this);

        // add listener to get notified when their positions are set and stored
        primaryPicker.addOnLayoutChangeListener(this);
        // A layout pass positions a picker from its layout params and drops the offsets
        // movePickerTo applied, so each picker layout re-applies the stored point.
        secondaryPicker.addOnLayoutChangeListener(this);

        // set default diameter
        primaryView.setColorCircleRadius(this.getResources().getDimensionPixelSize(R.dimen.color_picker_diameter) / 2);
        secondaryView.setColorCircleRadius(this.getResources().getDimensionPixelSize(R.dimen.color_picker_diameter) / 2);

        // Default value
        setHueIndex(5, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the color loop before the view leaves the window.
        loopHandler.stopAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Runs after a picker view is laid out; re-applies the wheel's stored point through
     * setPrimaryPickerOffset or setSecondaryPickerOffset, which also reports the color to the
     * listener again.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (view.getId()) {
            case R.id.primary_circular_color_picker_view: {
                // at this moment we can access the radius for the primary picker
                Point primaryPickerPoint = colorWheel.getPrimaryPickerPoint();

                if (primaryPickerPoint != null) {
                    setPrimaryPickerOffset(primaryPickerPoint);
                }
                break;
            }
            case R.id.secondary_circular_color_picker_view: {
                Point secondaryPickerPoint = colorWheel.getSecondaryPickerPoint();

                if (secondaryPickerPoint != null) {
                    setSecondaryPickerOffset(secondaryPickerPoint);
                }
                break;
            }
        }
    }

    /**
     * Returns the pending snapshot; null once onAttachedToWindow has consumed it.
     */
    @Nullable
    public PickerState getRestoreClass() {
        return restoreState;
    }

    public void setPositionChangeListener(PickerListener pickerListener) {
        // update the position listener
        if (pickerListener == null) {
            positionListener = NO_OP_LISTENER;
        } else {
            positionListener = pickerListener;
        }
    }

    /**
     * Takes effect only when set before the view is attached, since onAttachedToWindow reads and
     * clears it.
     */
    public void setRestoreClass(@Nullable PickerState restoreClass) {
        restoreState = restoreClass;
    }
}
