/*
 * A full-screen overlay that places a draggable circular colour picker over the enlarged gallery
 * image. Drags are driven by a ViewDragHelper through GalleryDragCallback, and positions go to
 * colorChangedListener as view coordinates. Child views are looked up in onAttachedToWindow, so
 * they must exist by then, and the listener must be set before placeGalleryPicker or a drag runs.
 */
package com.ixdario.philipstvapp.ambilight;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.BuildConfig;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.widgets.CircularColorPickerView;
import com.ixdario.philipstvapp.widgets.ColorCircleImageView;

public class GalleryPicker extends RelativeLayout {
    private static final String TAG = GalleryPicker.class.getSimpleName();
    CircularColorPickerView colorPickerView;
    HybridImageView enlargedImage;
    private ColorCircleImageView selectedColorView;
    DragPositionListener colorChangedListener;
    /**
     * Must be declared before dragHelper, because field initialisers run in order and dragHelper
     * needs this callback.
     */
    private final GalleryDragCallback dragCallback = new GalleryDragCallback(this);
    int offsetX = 0;
    int offsetY = 0;
    /**
     * A sensitivity below 1 makes ViewDragHelper need a larger movement before it treats a touch
     * as a drag.
     */
    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, 0.5f, dragCallback);

    public GalleryPicker(Context context) {
        super(context);
    }

    public GalleryPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Centers the color picker in the layout and reports its center as the
     * picked position.
     */
    static void placeGalleryPicker(GalleryPicker picker) {
        // A 1080x1920 layout with a 200x200 picker gives left 440 and top 860, and reports the
        // centre (540, 960).
        int centerX = picker.getWidth() / 2;
        int centerY = picker.getHeight() / 2;
        int left = centerX - picker.colorPickerView.getWidth() / 2;
        int top = centerY - picker.colorPickerView.getHeight() / 2;
        if (BuildConfig.DEBUG)
            Log.d(TAG, "inside place gallery picker, left: " + left + " top : " + top);
        picker.colorPickerView.layout(left, top, picker.colorPickerView.getWidth() + left,
                picker.colorPickerView.getHeight() + top);
        picker.colorChangedListener.onDragMoved(left + picker.colorPickerView.getWidth() / 2,
                top + picker.colorPickerView.getHeight() / 2);
        picker.colorPickerView.setVisibility(VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect centerRect = new Rect();
        selectedColorView.getHitRect(centerRect);
        // A press inside the selected-colour circle reveals the picker. That press is then
        // dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            if (centerRect.contains((int) ev.getX(), (int) ev.getY())){
                colorPickerView.setVisibility(VISIBLE);
            }
        }
        boolean res = super.dispatchTouchEvent(ev);
        // Every event goes to the drag helper after normal dispatch, and invalidate forces a
        // redraw of the moved picker.
        dragHelper.processTouchEvent(ev);
        invalidate();
        return res;
    }

    /**
     * Finds the picker views and sets up the selected color circle
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        colorPickerView = (CircularColorPickerView) findViewById(R.id.gallery_circular_color_picker_view);
        enlargedImage = (HybridImageView) findViewById(R.id.enlarged_image);
        selectedColorView = (ColorCircleImageView) findViewById(R.id.gallery_selected_color);
        selectedColorView.setColorCircleRadius(
                getResources().getDimensionPixelSize(R.dimen.color_picker_diameter) / 2);
        // Taps on the circle are handled by GalleryPickerClickListener with this layout.
        selectedColorView.setOnClickListener(new GalleryPickerClickListener(this));
    }

    public void setColorChangedListener(DragPositionListener externalListener) {
        colorChangedListener = externalListener;
    }
}
