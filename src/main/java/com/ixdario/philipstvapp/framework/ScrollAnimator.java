/*
 * Animates an OverScrollView's vertical scroll from its current position to a target over 200 ms
 * with a decelerating curve. startScroll records the start and posts this Runnable. Each run
 * computes one frame, calls scrollToOffset and reposts until the target is reached. stop clears
 * the animating flag and drops any queued frame.
 */
package com.ixdario.philipstvapp.framework;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public final class ScrollAnimator implements Runnable {
    final OverScrollView overScrollView;
    private int startScrollY, targetScrollY;
    private long startTime;
    private boolean animating;
    private final Interpolator interpolator;

    private ScrollAnimator(OverScrollView v) {
        overScrollView = v;
        interpolator = new DecelerateInterpolator();
        targetScrollY = 0;
        startScrollY = 0;
        animating = false;
        startTime = -1L;
    }

    /**
     * The byte argument is not read; this only delegates to the private constructor.
     */
    ScrollAnimator(OverScrollView v, byte unused) {
        this(v);
    }

    @TargetApi(16)
    private void postFrame(View v) {
        // On API 16 and later frames follow the display's animation timing; older versions repost
        // after a fixed 16 ms.
        if (Build.VERSION.SDK_INT >= 16) {
            v.postOnAnimation(this);
        } else {
            v.postDelayed(this, 16);
        }
    }

    public final void stop() {
        new StringBuilder("stop() animateScroll:").append(overScrollView.getScrollY());
        animating = false;
        overScrollView.removeCallbacks(this);
    }

    public final void startScroll(int target) {
        startScrollY = overScrollView.getScrollY();
        new StringBuilder("start() animateScroll from ").append(startScrollY).append(" to ").append(target);
        // A target equal to the current offset also cancels any animation in progress.
        if (startScrollY == target) {
            stop();
            return;
        }
        targetScrollY = target;

        startTime = SystemClock.uptimeMillis();
        animating = true;
        postFrame(overScrollView);
    }

    @Override
    public final void run() {
        if (! animating) {
            return;
        }
        long duration = 200;
        final long timeRunning = SystemClock.uptimeMillis() - startTime;
        // Progress in thousandths, clamped to 0..1000: for example 50 ms elapsed gives 250, a
        // fraction of 0.25.
        final long rawPosition = Math.max(Math.min((timeRunning * 1000) / duration, 1000), 0);
        int deltaY = startScrollY - targetScrollY;
        // Moving from 300 to 0 at fraction 0.25, the interpolator gives 0.4375, so distance is 131
        // and offset 169; at fraction 1 the offset equals the target and reposting stops.
        int distance = Math.round((interpolator.getInterpolation(rawPosition / 1000f) * deltaY));
        int offset = startScrollY - distance;
        overScrollView.scrollToOffset(offset);
        if (animating && targetScrollY != offset) {
            postFrame(overScrollView);
        }
    }
}
