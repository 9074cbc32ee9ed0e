/*
 * Turns a double tap on a grid favorite icon into a favorite toggle for the item and position
 * captured by the owning touch listener.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CutvGridGestureListener extends GestureDetector.SimpleOnGestureListener {

    final CutvGridTouchListener touchListener;

    CutvGridGestureListener(CutvGridTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        CutvFragment.toggleFavorite(touchListener.adapter.fragment, touchListener.item, touchListener.position);
        // The toggle has already run; the return value comes from the base listener.
        return super.onDoubleTap(e);
    }
}
