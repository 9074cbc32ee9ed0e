package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixdario.philipstvapp.R;

/**
 * A simple class for displaying a spinning animation around an element to indicate a loading status.
 */
public class ProgressWheel extends View implements Callback {

    /**
     * Logging tag
     */
    static final String logTag = ProgressWheel.class.getSimpleName();

    /**
     * The spin thread
     */
    Thread spinThread;

    /**
     * Spin progress
     */
    int progress = 0;

    /**
     * Bar paint
     */
    private final Paint barPaint = new Paint();

    /**
     * Rim paint
     */
    private final Paint rimPaint = new Paint();

    /**
     * Bounds
     */
    private RectF bounds = new RectF();

    /**
     * Stopped or not
     */
    boolean stopped = false;

    /**
     * Ctor
     * @param context
     * @param attrs
     */
    public ProgressWheel(final Context context, final AttributeSet attrs) {
        // The Handler below takes the looper of the thread that constructs this view, so
        // handleMessage, and with it invalidate, runs on that thread.
        super(context, attrs);

        int bw = getResources().getDimensionPixelSize(R.dimen.control_overlay_progress_wheel_bar_width);
        int rw = getResources().getDimensionPixelSize(R.dimen.control_overlay_progress_wheel_rim_width);

        barPaint.setColor(Color.WHITE);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Style.STROKE);
        barPaint.setStrokeWidth(bw);

        rimPaint.setColor(Color.DKGRAY);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Style.STROKE);
        rimPaint.setStrokeWidth(rw);
    }

    /**
     * Spin actions in separate thread
     */
    private final Runnable spinRunnable = new ProgressWheelSpinner(this);

    /**
     * Handler for posting invalidation events
     */
    final Handler handler = new Handler(ProgressWheel.this);

    /**
     * Stops the spin animation, if present.
     */
    public final void stopSpinning() {
        if (spinThread != null) {
            spinThread.interrupt();
            spinThread = null;
        }
        // Drops queued invalidations before queuing the final one.
        handler.removeMessages(1);

        // reset the progress
        stopped = true;
        // With stopped set, onDraw draws only the rim, whatever the progress value.
        progress = 360;

        // invalidate view to draw the 360 degrees
        Message m = new Message();
        m.what = 1;// indicates an invalidate message
        handler.sendMessage(m);
    }

    /**
     * Starts the spin animation.
     */
    public final void startSpinning() {
        stopped = false;
        progress = 0;

        // ensure not already spinning
        handler.removeMessages(1);
        // Replaces the spinThread reference without interrupting any earlier thread.
        spinThread = new Thread(spinRunnable, logTag);
        spinThread.start();
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case 1:
                invalidate();
                break;
        }
        // Returning false also passes the message to the Handler's own handleMessage, which does
        // nothing for a plain Handler.
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Setup the bounds for the circle to be drawn in
        bounds =
                new RectF(getPaddingLeft(), getPaddingTop(), getLayoutParams().width - getPaddingRight(),
                        getLayoutParams().height - getPaddingBottom());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Draw the rim circle
        canvas.drawArc(bounds, 360, 360, false, rimPaint);

        if (!stopped) {
            new StringBuilder("Progress:").append(progress);
            // Draw the bar
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
    }

    public void setTransparency(final int value) {
        // Alpha ranges from 0 to 255 and applies to both the bar and the rim.
        barPaint.setAlpha(value);
        rimPaint.setAlpha(value);
        invalidate();
    }
}
