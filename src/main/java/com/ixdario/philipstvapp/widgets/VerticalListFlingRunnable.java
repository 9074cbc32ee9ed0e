/*
 * Animates a VerticalList scroll with an android.widget.Scroller. startScroll sets up a 500 ms
 * vertical scroll and posts this runnable. Each run feeds the step since the previous Y to
 * trackMotionScroll and reposts itself until the scroller finishes, then calls onScrollFinished.
 * All access is synchronized on the list.
 */
package com.ixdario.philipstvapp.widgets;

final class VerticalListFlingRunnable implements Runnable {
    final android.widget.Scroller scroller;
    int lastScrollY;
    final VerticalList list;
    
    public VerticalListFlingRunnable(VerticalList list) {
        super();
        this.list = list;
        scroller = new android.widget.Scroller(this.list.getContext());
    }

    void startScroll(int distance) {
        int startY = 0;
        synchronized (list) {
            // A zero distance starts no scroll and posts nothing.
            if (distance != 0) {
                // Negative distances scroll down from the largest possible start position
                if (distance < 0) {
                    startY = Integer.MAX_VALUE;
                }
                lastScrollY = startY;
                scroller.startScroll(0, startY, 0, distance, 500);
                list.post(this);
            }
            return;
        }
    }
    
    public final void stopScroll() {
        synchronized (list) {
            scroller.forceFinished(true);
            return;
        }
    }
    
    @Override
    public final void run() {
        synchronized (list) {
            android.widget.Scroller scr = scroller;
            boolean flag = scr.computeScrollOffset();
            int currY = scr.getCurrY();
            // Delta is previous Y minus current Y, bounded by the modulo to less than one list
            // height. For example, moving from Y 0 to 30 gives -30 on a list taller than 30
            // pixels.
            int delta = (lastScrollY - currY) % list.getMeasuredHeight();
            if(flag) {
                lastScrollY = currY;
                list.trackMotionScroll(delta);
                list.post(this);
            } else {
                list.onScrollFinished();
            }
            return;
        }
    }
}
