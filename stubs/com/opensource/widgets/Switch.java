// Stand-in for com.opensource.widgets.Switch (third-party material-style switch, not served): an on/off
// toggle drawn as a track with a thumb; a click toggles it and tells its OnCheckedChangeListener.
// Reads its XML attributes through the app's styleable com.ixdario.philipstvapp.ResourceIds.Switch.
package com.opensource.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixdario.philipstvapp.ResourceIds;

/**
 * Draws a round-capped track between the two thumb centres, then a filled thumb at the right end
 * when checked and at the left end when not, and covers the thumb with a half-transparent white
 * circle when disabled. The requested size is four thumb radii wide and two high, plus padding. A
 * click flips the state through setChecked, which tells the listener only on a real change;
 * setInitialState changes the state without telling it.
 */
public class Switch extends View {

    private static final String TAG = Switch.class.getSimpleName();

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int trackOnColor = 0xFF80CBC4;
    private int trackOffColor = 0xFF9E9E9E;
    private int thumbOnColor = 0xFF009688;
    private int thumbOffColor = 0xFFF1F1F1;
    private int thumbRadius;
    private int trackHeight;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float density = getResources().getDisplayMetrics().density;
        thumbRadius = (int) (10 * density);
        trackHeight = (int) (12 * density);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Switch, defStyleAttr, 0);
            checked = a.getBoolean(ResourceIds.Switch_android_checked, false);
            thumbRadius = a.getDimensionPixelSize(ResourceIds.Switch_sw_thumbRadius, thumbRadius);
            trackHeight = a.getDimensionPixelSize(ResourceIds.Switch_sw_trackSize, trackHeight);
            trackOnColor = a.getColor(ResourceIds.Switch_sw_trackOnColor, trackOnColor);
            trackOffColor = a.getColor(ResourceIds.Switch_sw_trackOffColor, trackOffColor);
            thumbOnColor = a.getColor(ResourceIds.Switch_sw_thumbOnColor, thumbOnColor);
            thumbOffColor = a.getColor(ResourceIds.Switch_sw_thumbOffColor, thumbOffColor);
            a.recycle();
        }
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedListener) {
        listener = checkedListener;
    }

    /** Changes the state and, if it changed, tells the listener. */
    public void setChecked(boolean isChecked) {
        if (checked != isChecked) {
            checked = isChecked;
            invalidate();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    /** Sets the state shown at bind time without telling the listener. */
    public void setInitialState(boolean isChecked) {
        checked = isChecked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = thumbRadius * 4 + getPaddingLeft() + getPaddingRight();
        final int height = thumbRadius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float left = getPaddingLeft() + thumbRadius;
        final float right = getWidth() - getPaddingRight() - thumbRadius;
        final float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(trackHeight);
        paint.setColor(checked ? trackOnColor : trackOffColor);
        canvas.drawLine(left, centerY, right, centerY, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? thumbOnColor : thumbOffColor);
        canvas.drawCircle(checked ? right : left, centerY, thumbRadius, paint);
        if (!isEnabled()) {
            paint.setColor(0x80FFFFFF);
            canvas.drawCircle(checked ? right : left, centerY, thumbRadius, paint);
        }
    }
}
