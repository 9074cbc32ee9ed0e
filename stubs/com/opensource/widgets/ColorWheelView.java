// Stand-in for com.opensource.widgets.ColorWheelView (third-party, not served): an HSV colour wheel (hue =
// angle, saturation = distance from the centre, one brightness for the whole table) that keeps a primary and a
// secondary picker point, reports the colour under each, moves the primary picker where it is touched, and
// draws a loop or the arc between the pickers. Points are in the view's own coordinates.
package com.opensource.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdario.philipstvapp.ambilight.HsvColor;

public class ColorWheelView extends View {

    private static final String TAG = ColorWheelView.class.getSimpleName();

    public Point center = new Point();
    public int radius;
    /** Half the picker's width: how far inside the rim a picker centre may go. */
    public int pickerRadius;
    /** ARGB colours of the wheel, tableSize x tableSize, row by row; 0 outside the wheel. */
    public int[] colorTable;
    public int tableSize;
    /** Brightness (0-255) the table was built with. */
    public int tableBrightness = 255;

    private Bitmap wheelBitmap;
    private Point primaryPoint;
    private Point secondaryPoint;
    private int primaryWidth;
    private ArcMode arcMode = ArcMode.NONE;
    private ColorWheelCallback callback;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public ColorWheelView(Context context) {
        this(context, null);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCallback(ColorWheelCallback wheelCallback) {
        callback = wheelCallback;
    }

    /** Rebuilds the wheel's colours for a table of size x size pixels at the given brightness (0-255). */
    public void buildColorTable(int size, int brightness) {
        tableSize = size;
        tableBrightness = brightness;
        colorTable = new int[size * size];
        final float half = size / 2f;
        final float[] hsv = new float[]{0, 0, brightness / 255f};
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final float dx = x + 0.5f - half;
                final float dy = y + 0.5f - half;
                final double distance = Math.sqrt(dx * dx + dy * dy);
                if (distance <= half) {
                    hsv[0] = (float) toHueDegrees(Math.atan2(dy, dx));
                    hsv[1] = (float) Math.min(1.0, distance / half);
                    colorTable[y * size + x] = Color.HSVToColor(hsv);
                }
            }
        }
        wheelBitmap = size > 0 ? Bitmap.createBitmap(colorTable, size, size, Bitmap.Config.ARGB_8888) : null;
        invalidate();
        if (size > 0 && callback != null) {
            callback.onColorWheelUpdated();
        }
    }

    private static double toHueDegrees(double angle) {
        final double degrees = Math.toDegrees(angle);
        return degrees < 0 ? degrees + 360 : degrees;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int oldRadius = radius;
        final Point oldCenter = new Point(center);
        center = new Point(w / 2, h / 2);
        radius = Math.min(w, h) / 2;
        buildColorTable(radius * 2, tableBrightness);
        if (oldRadius > 0 && (primaryPoint != null || secondaryPoint != null)) {
            primaryPoint = rescale(primaryPoint, oldCenter, oldRadius);
            secondaryPoint = rescale(secondaryPoint, oldCenter, oldRadius);
            if (callback != null) {
                callback.onPositionUpdated(getPrimaryPickerPoint(), getSecondaryPickerPoint());
            }
        }
    }

    private Point rescale(Point point, Point oldCenter, int oldRadius) {
        if (point == null) {
            return null;
        }
        return new Point(center.x + (point.x - oldCenter.x) * radius / oldRadius,
                center.y + (point.y - oldCenter.y) * radius / oldRadius);
    }

    /** Colour of the wheel at point, 0 for none. */
    private int colorAt(Point point) {
        if (point == null || colorTable == null || tableSize == 0) {
            return 0;
        }
        final int x = point.x - (center.x - tableSize / 2);
        final int y = point.y - (center.y - tableSize / 2);
        if (x < 0 || y < 0 || x >= tableSize || y >= tableSize) {
            return 0;
        }
        return colorTable[y * tableSize + x];
    }

    public int getPrimaryPickerColor() {
        return colorAt(primaryPoint);
    }

    public int getSecondaryPickerColor() {
        return colorAt(secondaryPoint);
    }

    public Point getPrimaryPickerPoint() {
        return primaryPoint == null ? null : new Point(primaryPoint);
    }

    public Point getSecondaryPickerPoint() {
        return secondaryPoint == null ? null : new Point(secondaryPoint);
    }

    public int getPrimaryPickerWidth() {
        return primaryWidth;
    }

    /** @param point the picker's centre, null when the picker is hidden */
    public void updatePrimaryPicker(Point point, int pickerWidth) {
        primaryPoint = point == null ? null : new Point(point);
        primaryWidth = pickerWidth;
        pickerRadius = pickerWidth / 2;
        invalidate();
    }

    public void updateSecondaryPicker(Point point, int pickerWidth) {
        secondaryPoint = point == null ? null : new Point(point);
        invalidate();
    }

    /** Distance of point from the centre: the ring (saturation) it lies on. */
    public int getHueIndex(Point point) {
        final int dx = point.x - center.x;
        final int dy = point.y - center.y;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** Angle of point around the centre, in radians (0 = right, clockwise on screen). */
    public double getAngle(Point point) {
        return Math.atan2(point.y - center.y, point.x - center.x);
    }

    public int getColorWheelRadius() {
        return radius;
    }

    public boolean isInsideWheel(Point point) {
        return point != null && radius > 0 && getHueIndex(point) <= radius;
    }

    /**
     * Pulls point in along its angle so that it is at most limit from the centre.
     *
     * @return true if the point was moved
     */
    public boolean clampPoint(Point point, int limit) {
        final int distance = getHueIndex(point);
        if (distance <= limit || distance == 0) {
            return false;
        }
        final double angle = getAngle(point);
        point.x = center.x + (int) Math.round(Math.cos(angle) * limit);
        point.y = center.y + (int) Math.round(Math.sin(angle) * limit);
        return true;
    }

    /** Where the wheel shows the hue and saturation of hsv, or null before the wheel has a size. */
    public Point findColorPoint(HsvColor hsv) {
        if (radius == 0) {
            return null;
        }
        final double angle = Math.toRadians(hsv.hsv[0]);
        final int distance = Math.min((int) (hsv.hsv[1] * radius), radius - pickerRadius);
        return new Point(center.x + (int) Math.round(Math.cos(angle) * distance),
                center.y + (int) Math.round(Math.sin(angle) * distance));
    }

    public ArcMode getArcMode() {
        return arcMode;
    }

    public void setNoArc() {
        arcMode = ArcMode.NONE;
        invalidate();
    }

    public void setSingleColorLoop() {
        arcMode = ArcMode.SINGLE_COLOR_LOOP;
        invalidate();
    }

    public void setTwoColorArc() {
        arcMode = ArcMode.TWO_COLOR_ARC;
        invalidate();
    }

    /** The colour loop runs with one picker: show its ring. */
    public void onLoopStarted() {
        setSingleColorLoop();
    }

    public void onLoopStopped() {
        setNoArc();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (primaryPoint == null || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return super.onTouchEvent(event);
        }
        final Point touched = new Point((int) event.getX(), (int) event.getY());
        if (action == MotionEvent.ACTION_DOWN && !isInsideWheel(touched)) {
            return false;
        }
        clampPoint(touched, radius - pickerRadius);
        primaryPoint = touched;
        invalidate();
        if (callback != null) {
            callback.onPositionUpdated(new Point(touched), null);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wheelBitmap != null) {
            canvas.drawBitmap(wheelBitmap, center.x - tableSize / 2, center.y - tableSize / 2, null);
        }
        if (primaryPoint == null) {
            return;
        }
        final int ring = getHueIndex(primaryPoint);
        arcBounds.set(center.x - ring, center.y - ring, center.x + ring, center.y + ring);
        if (arcMode == ArcMode.SINGLE_COLOR_LOOP) {
            canvas.drawOval(arcBounds, arcPaint);
        } else if (arcMode == ArcMode.TWO_COLOR_ARC && secondaryPoint != null) {
            final float start = (float) toHueDegrees(getAngle(primaryPoint));
            float sweep = (float) toHueDegrees(getAngle(secondaryPoint)) - start;
            if (sweep > 180) {
                sweep -= 360;
            } else if (sweep < -180) {
                sweep += 360;
            }
            canvas.drawArc(arcBounds, start, sweep, false, arcPaint);
        }
    }
}
