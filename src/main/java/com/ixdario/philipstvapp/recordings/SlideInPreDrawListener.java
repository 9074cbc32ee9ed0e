/*
 * One-shot pre-draw hook that starts the grid's slide-in animation just before the grid next
 * draws. It then lifts the grid's drawing restriction 70 ms later.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;

final class SlideInPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ViewTreeObserver observer;
    final RecordingViewFragment fragment;
    final int slideFrom;
    final int slideTo;

    SlideInPreDrawListener(final RecordingViewFragment fragment,
            final int slideFrom, final int slideTo,
            final ViewTreeObserver observer) {
        this.fragment = fragment;
        this.slideFrom = slideFrom;
        this.slideTo = slideTo;
        this.observer = observer;
    }

    @Override
    public final boolean onPreDraw() {
        // true makes the set's child animations share its interpolator.
        final AnimationSet animation = new AnimationSet(true);
        RecordingViewFragment.animateGroupChildren(fragment, slideFrom, slideTo, animation);
        // Removing itself keeps the animation from being rebuilt on every later frame.
        observer.removeOnPreDrawListener(this);
        fragment.recordingsGrid.postDelayed(new ResetAnimatingRunnable(this), 70L);
        fragment.recordingsGrid.startAnimation(animation);
        // Returning false cancels this draw pass, so the grid's next drawn frame already carries
        // the animation.
        return false;
    }
}
