/*
 * When an animation on a RightContainerLayout ends, sets the layout's background to match its
 * animationState: expandBackground for EXPANDED and collapseBackground for every other value.
 * Start and repeat events are ignored.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.animation.Animation;

final class RightContainerAnimationListener implements Animation.AnimationListener {
    final RightContainerLayout containerLayout;

    private RightContainerAnimationListener(RightContainerLayout layout) {
        super();
        containerLayout = layout;
    }

    /**
     * The byte argument is ignored. Because the one-argument constructor is private, this overload
     * is how other classes create the listener.
     */
    RightContainerAnimationListener(RightContainerLayout layout,
            byte dummy) {
        this(layout);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (containerLayout.animationState) {
            case EXPANDED:
                containerLayout.expandBackground();
                break;
            default:
                containerLayout.collapseBackground();
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
