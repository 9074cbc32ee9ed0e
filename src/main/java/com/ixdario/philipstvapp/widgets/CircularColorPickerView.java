/*
 * A view that draws one antialiased stroked circle centred in its measured area. Its stroke width
 * and colour are read from resources at construction and can be changed later. The centre getters
 * feed onDraw, and each setter changes the shared Paint and schedules a redraw on the next
 * animation frame.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

public class CircularColorPickerView extends View {
    private final Paint strokePaint;

    public CircularColorPickerView(final Context context) {
        super(context);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.default_color_picker_stroke_width));
        strokePaint.setColor(AppUtils.getColor(getResources(), R.color.default_color_picker_color));
    }

    public CircularColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.default_color_picker_stroke_width));
        strokePaint.setColor(AppUtils.getColor(getResources(), R.color.default_color_picker_color));
    }

    public CircularColorPickerView(final Context context, final AttributeSet attrs,
                                    final int defaultStyle) {
        super(context, attrs, defaultStyle);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.default_color_picker_stroke_width));
        strokePaint.setColor(AppUtils.getColor(getResources(), R.color.default_color_picker_color));
    }

    /**
     * These are integer halves of the measured size, so they are zero until the view has been
     * measured, and an odd width of 101 gives 50.
     */
    public int getColorXPosition() {
        return getMeasuredWidth() / 2;
    }

    public int getColorYPosition() {
        return getMeasuredHeight() / 2;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int colorXPosition = getColorXPosition();
        final int colorYPosition = getColorYPosition();
        // A stroke is painted centred on the circle's path, so the radius is reduced by half the
        // stroke width, rounded up, to keep it inside the view. In a 100 by 80 view with a 6 px
        // stroke, min(50, 40) = 40 and (6 + 1) / 2 = 3, giving radius 37 with the outer edge at
        // 40.
        final int colorPickerRadius = Math.min(colorXPosition, colorYPosition)
                - ((int) strokePaint.getStrokeWidth() + 1) / 2;
        // Nothing is drawn when the view is too small for the stroke, for example before it has
        // been measured.
        if (colorPickerRadius > 0) {
            canvas.drawCircle(colorXPosition, colorYPosition, colorPickerRadius, strokePaint);
        }
    }

    public void setStrokeColor(final int strokeColor) {
        strokePaint.setColor(strokeColor);
        this.postInvalidateOnAnimation();
    }

    public void setStrokeWidth(final int strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        this.postInvalidateOnAnimation();
    }
}
