/*
 * A RelativeLayout that lets the base class handle every touch event and then always reports it as
 * consumed, so touches that reach it are not passed on to views behind it.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BlockingRelativeLayout extends RelativeLayout {

    public BlockingRelativeLayout(Context context) {
        super(context);
    }

    public BlockingRelativeLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public BlockingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);
        return true;
    }
}
