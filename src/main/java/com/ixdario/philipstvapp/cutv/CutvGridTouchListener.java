/*
 * Touch handler for one grid favorite icon. It keeps the adapter, program and position of the bind
 * that created it, and feeds every touch event to a GestureDetector whose listener toggles the
 * favorite on a double tap.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixdario.philipstvapp.epg.Program;

final class CutvGridTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    final CutvGridAdapter adapter;

    final Program item;

    final int position;

    CutvGridTouchListener(CutvGridAdapter adapter, Program item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        gestureDetector = new GestureDetector(adapter.fragment.getActivity(),
                new CutvGridGestureListener(this));
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        view.performClick();
        gestureDetector.onTouchEvent(motionEvent);
        // Returning true consumes every event, so the detector receives the full tap sequence it
        // needs to recognise a double tap.
        return true;
    }
}
