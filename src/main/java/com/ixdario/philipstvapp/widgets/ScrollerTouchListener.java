/*
 * Touch listener that turns each touch event it receives into a performClick on the touched view.
 * It consumes the event by returning true.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.MotionEvent;
import android.view.View;

final class ScrollerTouchListener implements View.OnTouchListener {
    final Scroller scroller;

    ScrollerTouchListener(Scroller scroller) {
        super();
        this.scroller = scroller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent e) {
        view.performClick();
        return true;
    }
}
