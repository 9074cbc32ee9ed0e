/*
 * Drives animated scrolls of the overlay list. startScroll and fling configure a Scroller and post
 * this runnable. Each run turns the scroller's new Y into a delta applied through scrollByDelta
 * and reposts itself until the animation ends, then stops and snaps. scrollTarget holds the
 * previous frame's Y, so each frame applies only the change since then.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.widget.Scroller;

final class ScrollRunnable implements Runnable {

    final ControlOverlayList overlay;
    final Scroller           scroller;

    int                      scrollTarget;

    public ScrollRunnable(ControlOverlayList controlOverlayList) {
        overlay = controlOverlayList;
        scroller = new Scroller(controlOverlayList.getContext());
    }

    /**
     * Stops the animation at once and drops any queued run of this runnable.
     */
    final void cancelScroll() {
        scroller.forceFinished(true);
        overlay.removeCallbacks(this);
    }

    void startScroll(int distance) {
        // negative distances start at the top of the range so the value can decrease
        int startY;
        if (distance < 0) {
            startY = Integer.MAX_VALUE;
        } else {
            startY = 0;
        }
        scrollTarget = startY;
        scroller.startScroll(0, startY, 0, distance, 500);
        overlay.post(this);
    }

    void fling(int velocity) {
        // negative velocities start at the top of the range so the value can decrease
        int startY;
        if (velocity < 0) {
            startY = Integer.MAX_VALUE;
        } else {
            startY = 0;
        }
        scrollTarget = startY;
        // The 0 to MAX_VALUE bounds contain both possible start values, so a negative fling
        // starting at MAX_VALUE has room to decrease.
        scroller.fling(0, startY, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        overlay.post(this);
        overlay.invalidateRect();
    }

    @Override
    public final void run() {
        Scroller scroller1 = scroller;
        boolean flag = scroller1.computeScrollOffset();
        int currentScrollOffset = scroller1.getCurrY();
        // If the previous frame left scrollTarget at 120 and the scroller is now at 150, the list
        // gets -30; a scroll started at 0 with distance 200 delivers -200 in total.
        int yDisplacement = scrollTarget - currentScrollOffset;

        overlay.scrollByDelta(yDisplacement);
        if (flag) {
            overlay.invalidateRect();
            scrollTarget = currentScrollOffset;
            overlay.post(this);
        } else {
            // When the scroller is finished, the overlay's scroll runnable is cancelled so no
            // queued frame runs after ControlOverlayList.performSnap.
            overlay.scroller.cancelScroll();
            ControlOverlayList.performSnap(overlay);
        }
    }
}
