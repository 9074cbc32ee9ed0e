/*
 * Animation listener that waits for an animation to end, then detaches itself and strips the
 * animation from its view.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;
import android.view.animation.Animation;

final class ClearAnimationListener implements Animation.AnimationListener {
    final View view;

    ClearAnimationListener(final View view) {
        this.view = view;
    }

    /**
     * Start and repeat events are ignored; only the end does work.
     */
    @Override
    public final void onAnimationStart(final Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        animation.setAnimationListener(null);
        view.clearAnimation();
        view.setAnimation(null);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
}
