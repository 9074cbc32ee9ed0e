/*
 * Sends every touch on the player's surface view to the player's gesture detector after calling
 * performClick, and always consumes the event by returning true.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.MotionEvent;
import android.view.View;

final class PlayerTouchListener implements View.OnTouchListener {

    final VideoSurfacePlayer player;


    PlayerTouchListener(VideoSurfacePlayer player) {
        super();
        this.player = player;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        ((VideoSurfacePlayer) this.player).gestureDetector.onTouchEvent(event);
        return true;
    }
}
