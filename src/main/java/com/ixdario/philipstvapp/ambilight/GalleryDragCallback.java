/*
 * Keeps the gallery color picker inside the enlarged image while it is dragged and reports where
 * its centre sits on that image. The clamp methods bound the picker's left and top to the image
 * edges. onViewPositionChanged turns the picker position into an offset from the image's top-left
 * corner, stores it on the GalleryPicker and sends it to colorChangedListener. onViewReleased
 * sends the stored offset once more, followed by a release event.
 */
package com.ixdario.philipstvapp.ambilight;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.widgets.CircularColorPickerView;

final class GalleryDragCallback extends ViewDragHelper.Callback
{
    final GalleryPicker picker;

    GalleryDragCallback(GalleryPicker picker)
    {
        super();
        this.picker = picker;
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int viewLeft, int dx)
    {
        // With the image spanning 0 to 500 and a 40-pixel-wide picker, a left of -10 becomes 0,
        // and a left of 480 (right edge 520, past 500) becomes 460.
        int enlargedLeft = picker.enlargedImage.getLeft();
        int enlargedRight = picker.enlargedImage.getRight();
        int viewRight = viewLeft + picker.colorPickerView.getWidth();
        viewLeft = viewLeft < enlargedLeft ? enlargedLeft : viewLeft;
        return viewRight > enlargedRight ? enlargedRight - picker.colorPickerView.getWidth() : viewLeft;
    }

    @Override
    public final int clampViewPositionVertical(View view, int top, int dy)
    {
        int enlargedTop = picker.enlargedImage.getTop();
        int enlargedBottom = picker.enlargedImage.getBottom();
        int viewBottom = top + picker.colorPickerView.getHeight();
        int newTop = top < enlargedTop ? enlargedTop : top;
        return viewBottom > enlargedBottom ? enlargedBottom - picker.colorPickerView.getHeight() : newTop;
    }

    /**
     * Returning a non-zero range equal to the image size lets ViewDragHelper treat the picker as
     * draggable on both axes.
     */
    @Override
    public final int getViewHorizontalDragRange(View view)
    {
        return picker.enlargedImage.getWidth();
    }

    @Override
    public final int getViewVerticalDragRange(View view)
    {
        return picker.enlargedImage.getHeight();
    }

    @Override
    public final void onViewCaptured(View capturedChild, int activePointerId)
    {
        super.onViewCaptured(capturedChild, activePointerId);
    }

    @Override
    public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
    {
        super.onViewPositionChanged(changedView, left, top, dx, dy);
        if (changedView.getId() == R.id.gallery_circular_color_picker_view)
        {
            CircularColorPickerView pickerView = (CircularColorPickerView) changedView
                    .findViewById(R.id.gallery_circular_color_picker_view);
            // Adding half the picker's size gives its centre: a picker at left 120 on an image at
            // left 100, with width 40, yields offsetX 40.
            int offsetX = changedView.getLeft() - picker.enlargedImage.getLeft() + pickerView.getWidth() / 2;
            int offsetY = changedView.getTop() - picker.enlargedImage.getTop() + pickerView.getHeight() / 2;
            picker.offsetX = offsetX;
            picker.offsetY = offsetY;

            if (picker.colorChangedListener != null)
            {
                picker.colorChangedListener.onDragMoved(offsetX, offsetY);
            }
        }
    }

    @Override
    public final void onViewReleased(View releasedChild, float xvel, float yvel)
    {
        super.onViewReleased(releasedChild, xvel, yvel);
        if (releasedChild.getId() == R.id.gallery_circular_color_picker_view)
        {
            if (picker.colorChangedListener != null)
            {
                picker.colorChangedListener.onDragMoved(picker.offsetX, picker.offsetY);
            }

            if (picker.colorChangedListener != null)
            {
                picker.colorChangedListener.onDragReleased(picker.offsetX, picker.offsetY);
            }
        }
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId)
    {
        return child.getId() == picker.colorPickerView.getId();
    }
}
