/*
 * A header-capable grid view that can turn a finger release into a cancel. setTouchBlocking
 * attaches a touch listener to the grid. When the package-visible cancelPending flag is true, the
 * next ACTION_UP that reaches dispatchTouchEvent is replaced by a synthetic ACTION_CANCEL at the
 * same point.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.opensource.widgets.HeaderGridView;

public class ChannelGridView extends HeaderGridView {

    final static String TAG = ChannelGridView.class.getSimpleName();

    boolean cancelPending;

    public ChannelGridView(Context context) {
        super(context);
    }

    public ChannelGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ChannelGridView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Each call builds a fresh listener and replaces any earlier one, because a view holds a
     * single OnTouchListener.
     */
    public final void setTouchBlocking(boolean blocking) {
        ChannelGridTouchListener listener = new ChannelGridTouchListener(this, blocking);
        setOnTouchListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_UP:
                // When a cancel is pending, the release is dispatched as ACTION_CANCEL instead.
                if (!cancelPending) {
                    return super.dispatchTouchEvent(ev);
                }
                // The flag is cleared first, so only one release is converted and later releases
                // go through unchanged.
                cancelPending = false;
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 21);
                boolean result = super.dispatchTouchEvent(event);
                // The obtained event comes from the MotionEvent pool and is recycled once dispatch
                // is done; the original ev stays owned by the caller.
                event.recycle();
                return result;
            default:
                return super.dispatchTouchEvent(ev);
        }
    }
}
