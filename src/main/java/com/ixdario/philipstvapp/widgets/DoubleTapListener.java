/*
 * Gesture listener that claims every double tap by returning true without acting on it; the player
 * feeds it touches through its gesture detector.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final VideoSurfacePlayer player;

    DoubleTapListener(VideoSurfacePlayer player) {
        super();
        this.player = player;
    }


    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        String str = VideoSurfacePlayer.TAG;
        return true;
    }
}
