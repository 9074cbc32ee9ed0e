/*
 * Handles ViewDragHelper dragging of the two color wheel pickers. For each proposed move,
 * computeDragPoint adds the delta to the picker's wheel point and, when both pickers are shown,
 * adjusts the other picker through AmbilightUtils and getLooperWidth, writing its offset back to
 * the layout. onViewPositionChanged then stores the moved point and reports colors through the
 * layout's positionListener. onViewReleased commits the final point and refreshes colors, and
 * tryCaptureView decides which picker may be grabbed. A secondary picker dragged off the wheel is
 * removed and its color cleared.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.opensource.widgets.ColorWheelView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.widgets.CircularColorPickerView;
import com.ixdario.philipstvapp.widgets.ColorCircleImageView;

final class ColorPickerDragCallback extends ViewDragHelper.Callback
{
    final ColorPickerLayout layout;

    ColorPickerDragCallback(ColorPickerLayout layout)
    {
        super();
        this.layout = layout;
    }

    /**
     * Shared by both clamp callbacks. It adds the delta to the picker's current wheel point and
     * adjusts the other picker where needed. When the input is valid it moves the picker itself
     * through movePickerTo, and it returns the point whose x or y becomes the view's new left or
     * top. The horizontal and vertical clamps each call it with the other delta set to zero, so
     * one finger move may run it twice.
     */
    private Point computeDragPoint(View view, int x, int y, int dx, int dy)
    {
        CircularColorPickerView pickerView = (CircularColorPickerView) view;

        // get reference view's point for the coordinates
        Point wheelPoint = layout.getPickerWheelPoint(pickerView);

        // core: apply the new change after dragging
        wheelPoint.x += dx;
        wheelPoint.y += dy;

        ColorWheelView colorWheel = layout.colorWheel;
        // Largest distance a picker centre may be from the wheel centre while the whole picker
        // stays on the wheel; for radius 300 and pickerRadius 20 it is 280.
        int limit = colorWheel.radius - colorWheel.pickerRadius;
        boolean isNotInLimits = AmbilightUtils
                .limitDistanceAxis(colorWheel.center, limit, wheelPoint, dx, dy);

        boolean isValidInput = true;

        switch (view.getId())
        {
            case R.id.primary_circular_color_picker_view:
                // The primary moves while the secondary is shown. If stretchDistance against the
                // secondary point returns true, the secondary point is adjusted. When clampPoint
                // against the primary's new hue index returns true, the primary point is stretched
                // back from it. The secondary offset is then rewritten, so dragging one picker
                // carries the other along.
                if (layout.isSecondaryVisible())
                {
                    //set position of primary picker view with 2 colors

                    int arc = layout.getLooperWidth();
                    Point secondaryPoint = layout.getPickerWheelPoint(layout.secondaryPicker);
                    ColorWheelView colorwheel = layout.colorWheel;
                    int hueIndex = layout.colorWheel.getHueIndex(secondaryPoint);
                    AmbilightUtils.stretchDistance(colorwheel.center, hueIndex, wheelPoint);

                    if (AmbilightUtils.stretchDistance(wheelPoint, arc, secondaryPoint))
                    {
                        if (layout.colorWheel.clampPoint(secondaryPoint,
                                                         layout.colorWheel.getHueIndex(wheelPoint)))
                        {
                            AmbilightUtils.stretchDistance(secondaryPoint, arc, wheelPoint);
                        }
                        layout.setSecondaryPickerOffset(secondaryPoint);
                    }
                }
                break;

            case R.id.secondary_circular_color_picker_view:
                // The secondary picker takes this path only while limitDistanceAxis reports it
                // within limits. It mirrors the primary case, except that the primary point is
                // clamped with the radius-minus-pickerRadius limit before its hue index is read
                // again.
                if (!isNotInLimits)
                {
                    int arc = layout.getLooperWidth();
                    Point primaryPoint = layout.getPickerWheelPoint(layout.primaryPicker);
                    int primaryIndex = layout.colorWheel.getHueIndex(primaryPoint);
                    layout.colorWheel.clampPoint(wheelPoint, primaryIndex);

                    if (AmbilightUtils.stretchDistance(wheelPoint, arc, primaryPoint))
                    {
                        if (layout.colorWheel.clampPoint(primaryPoint,
                                                         layout.colorWheel.radius - layout.colorWheel.pickerRadius))
                        {
                            primaryIndex = layout.colorWheel.getHueIndex(primaryPoint);
                            layout.colorWheel.clampPoint(wheelPoint, primaryIndex);
                            AmbilightUtils.stretchDistance(primaryPoint, arc, wheelPoint);
                        }
                        layout.setPrimaryPickerOffset(primaryPoint);
                    }
                }
                else
                {
                    // Out of limits the secondary is not held back: the proposed x and y are
                    // returned unchanged and movePickerTo is skipped. This lets it be dragged off
                    // the wheel, which onViewPositionChanged treats as removing it.
                    wheelPoint.x = x;
                    wheelPoint.y = y;
                    isValidInput = false;
                }
                break;

            default:
                isValidInput = false;
                String tag = ColorPickerLayout.TAG;
                wheelPoint.x = view.getLeft();
                wheelPoint.y = view.getTop();
        }

        if (isValidInput)
        {
            layout.movePickerTo(pickerView, wheelPoint);
        }
        return wheelPoint;
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int viewLeft, int dx)
    {
        return this.computeDragPoint(view, viewLeft, view.getTop(), dx, 0).x;
    }

    @Override
    public final int clampViewPositionVertical(View view, int top, int dy)
    {
        return this.computeDragPoint(view, view.getLeft(), top, 0, dy).y;
    }

    /**
     * Runs after ViewDragHelper has moved a picker. It stores the picker's wheel point in the
     * layout and reports colors through positionListener, with onTouchStart carrying the primary
     * color and onTouchEnd the secondary one. When the two pickers are closer than
     * getLooperWidth(), it pushes the other picker away.
     */
    @Override
    public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
    {
        int arc = layout.getLooperWidth();

        //current picker view
        CircularColorPickerView pickerView = (CircularColorPickerView) changedView;
        Point wheelPoint = layout.getPickerWheelPoint(pickerView);
        switch (changedView.getId())
        {
            case R.id.primary_circular_color_picker_view:
                if (layout.colorWheel.isInsideWheel(wheelPoint))
                {
                    layout.setPrimaryPickerPoint(wheelPoint);
                    layout.positionListener
                            .onTouchStart(layout.colorWheel.getPrimaryPickerColor());
                }
                else
                {
                    String tag = ColorPickerLayout.TAG;
                    new StringBuilder(
                            "UNEXPECTED: Primary color picker cannot be dragged outside color wheel:")
                            .append(wheelPoint);
                }

                //primary + secondary
                if (layout.isSecondaryVisible())
                {
                    int distance = AmbilightUtils.distance(wheelPoint, layout.getPickerWheelPoint(layout.secondaryPicker));
                    boolean isNotInLimits = distance < arc;

                    if (isNotInLimits)
                    {
                        // distance - arc is negative here, so the secondary shifts up and left by
                        // the shortfall on both axes; with arc 40 and distance 30 it moves 10
                        // pixels left and 10 up.
                        layout.secondaryPicker.offsetTopAndBottom(distance - arc);
                        layout.secondaryPicker.offsetLeftAndRight(distance - arc);

                        Point secondaryWheelPoint = layout.getPickerWheelPoint(layout.secondaryPicker);
                        layout.setSecondaryPickerPoint(secondaryWheelPoint);
                        layout.positionListener.onTouchEnd(layout.colorWheel.getSecondaryPickerColor());
                    }
                }
                break;

            case R.id.secondary_circular_color_picker_view:
                if (layout.colorWheel.isInsideWheel(wheelPoint))
                {
                    layout.setSecondaryPickerPoint(wheelPoint);
                    layout.positionListener.onTouchEnd(layout.colorWheel.getSecondaryPickerColor());

                    int distance = AmbilightUtils.distance(wheelPoint, layout.getPickerWheelPoint(layout.primaryPicker));
                    boolean isNotInLimits = distance < arc;

                    if (isNotInLimits)
                    {
                        layout.primaryPicker.offsetTopAndBottom(distance - arc);
                        layout.primaryPicker.offsetLeftAndRight(distance - arc);

                        Point primaryWheelPoint = layout.getPickerWheelPoint(layout.primaryPicker);
                        layout.setPrimaryPickerPoint(primaryWheelPoint);
                        layout.positionListener.onTouchStart(layout.colorWheel.getPrimaryPickerColor());
                    }
                }
                else
                {
                    // Dragged off the wheel, the secondary picker is dropped: its point is set to
                    // null, its preview circle is filled with color 0 (fully transparent), and the
                    // picker colors are refreshed.
                    String tag = ColorPickerLayout.TAG;
                    layout.setSecondaryPickerPoint(null);
                    ColorCircleImageView imageView = (ColorCircleImageView) layout
                            .findViewById(R.id.secondary_color_picker_image_view);
                    imageView.fillPaint.setColor(0);
                    imageView.postInvalidateOnAnimation();
                    layout.refreshPickerColors(true);
                }
                break;

            default:
                String tag = ColorPickerLayout.TAG;
        }
    }

    /**
     * Commits the released picker's point and refreshes colors only when the picker ended inside
     * the wheel; a secondary that moved off the wheel was already cleared in
     * onViewPositionChanged.
     */
    @Override
    public final void onViewReleased(View releasedChild, float xvel, float yvel)
    {
        CircularColorPickerView pickerView = (CircularColorPickerView) releasedChild;
        Point wheelPoint = layout.getPickerWheelPoint(pickerView);
        if (layout.colorWheel.isInsideWheel(wheelPoint))
        {
            switch (releasedChild.getId())
            {
                case R.id.primary_circular_color_picker_view:
                    layout.setPrimaryPickerPoint(wheelPoint);
                    break;

                case R.id.secondary_circular_color_picker_view:
                    layout.setSecondaryPickerPoint(wheelPoint);
                    break;

                default:
                    String tag = ColorPickerLayout.TAG;
            }

            layout.refreshPickerColors(true);
        }
        else if (releasedChild.getVisibility() == View.VISIBLE)
        {
            String tag = ColorPickerLayout.TAG;
            new StringBuilder(
                    "UNEXPECTED: color picker cannot be released outside color wheel:")
                    .append(wheelPoint);
        }
    }

    /**
     * The primary picker can always be grabbed, the secondary only while it is shown, and no other
     * child at all.
     */
    @Override
    public final boolean tryCaptureView(View child, int pointerId)
    {
        boolean canCaptureView;
        switch (child.getId())
        {
            case R.id.primary_circular_color_picker_view:
                canCaptureView = true;
                break;

            case R.id.secondary_circular_color_picker_view:
                canCaptureView = layout.isSecondaryVisible();
                break;

            default:
                canCaptureView = false;
                break;
        }
        return canCaptureView;
    }
}
