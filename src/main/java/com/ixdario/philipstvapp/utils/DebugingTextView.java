/*
 * Debug text overlay that switches between a small square and a full-width panel when tapped. A
 * touch counts as a tap only if the finger stays within 10 pixels on both axes between down and
 * up; each tap flips the expanded flag and rewrites the RelativeLayout parameters. Touch scrolling
 * works only while expanded, because TextView sees events only in that state.
 */
package com.ixdario.philipstvapp.utils;

import android.content.Context;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;

public class DebugingTextView extends TextView {

    /**
     * One shared instance, reattached each time the view expands.
     */
    private final MovementMethod movementMethod = new ScrollingMovementMethod();
    private final int minimizedSize;
    private final int expandedHeight;
    private boolean expanded = false;
    private boolean tapping = false;
    private int downX = 0;
    private int downY = 0;

    public DebugingTextView(Context context) {
        super(context);
        this.setMovementMethod(movementMethod);
        minimizedSize = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_size_minimized);
        expandedHeight = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_height_expanded);
    }

    public DebugingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setMovementMethod(movementMethod);
        minimizedSize = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_size_minimized);
        expandedHeight = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_height_expanded);
    }

    public DebugingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setMovementMethod(movementMethod);
        minimizedSize = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_size_minimized);
        expandedHeight = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_height_expanded);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While minimised, the event is consumed here and never reaches TextView, so it neither
        // scrolls nor clicks; while expanded, TextView's own result is returned.
        boolean ret = true;
        if (expanded)
            ret = super.onTouchEvent(event);
        final int action = event.getAction();
        int y = (int) event.getY();
        int x = (int) event.getX();
        // Masking strips the pointer index bits before the action is compared.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                tapping = true;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // a move beyond 10 pixels cancels the tap
                if (tapping) {
                    // For example, a down at (100,100) and a move to (108,112) give dY 12, so the
                    // tap is cancelled.
                    int dX = Math.abs(downX - x);
                    int dY = Math.abs(downY - y);
                    if (dX > 10 || dY > 10) {
                        tapping = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (tapping) {
                    // The cast assumes the parent is a RelativeLayout; any other parent throws
                    // ClassCastException on tap.
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) this.getLayoutParams();
                    expanded = !expanded;
                    if (expanded) {
                        rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rlp.height = expandedHeight;
                        this.setLayoutParams(rlp);
                        // Reattaching the movement method turns text scrolling back on.
                        this.setMovementMethod(movementMethod);
                    } else {
                        // The same dimension is used for width and height, so the minimised view
                        // is a square.
                        rlp.width = minimizedSize;
                        rlp.height = minimizedSize;
                        this.setLayoutParams(rlp);
                        this.setMovementMethod(null);
                        // Restores clickability, which TextView clears when its movement method is
                        // set to null.
                        this.setClickable(true);
                    }
                }
                break;
            }
        }
        return ret;
    }


}
