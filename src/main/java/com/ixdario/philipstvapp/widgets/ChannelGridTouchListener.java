/*
 * On each move event, calls performClick on the touched view and writes the grid's shared
 * cancelPending flag: true on a phone, false elsewhere.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.MotionEvent;
import android.view.View;

final class ChannelGridTouchListener implements View.OnTouchListener {

    final ChannelGridView gridView;
    final boolean isOnPhone;


    ChannelGridTouchListener(ChannelGridView view, boolean phone) {
        this.gridView = view;
        this.isOnPhone = phone;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        String TAG = ChannelGridView.TAG;
        StringBuilder append = new StringBuilder("onTouch").append(event.toString());
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            v.performClick();
            if (this.isOnPhone) {
                this.gridView.cancelPending = true;
                // Only phone moves are consumed; every other event returns false so the view still
                // gets it.
                return result;
            }
            this.gridView.cancelPending = false;
        }
        result = false;
        return result;
    }
}
