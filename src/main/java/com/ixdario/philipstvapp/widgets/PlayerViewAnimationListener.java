/*
 * Drives a PlayerViewAnimationLayout through its animations. While an animation runs, the layout's
 * dockShown flag is true. When the animation ends, the layout flips state: it collapses if
 * expansionState is EXPANDED and expands for any other value, then dockShown is cleared.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.animation.Animation;

final class PlayerViewAnimationListener implements Animation.AnimationListener {
    final PlayerViewAnimationLayout animationLayout;

    PlayerViewAnimationListener(PlayerViewAnimationLayout layout) {
        super();
        animationLayout = layout;
    }

    /**
     * The byte parameter is ignored; this simply delegates to the one-argument constructor.
     */
    PlayerViewAnimationListener(PlayerViewAnimationLayout layout,
            byte dummy) {
        this(layout);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (animationLayout.expansionState) {
            case EXPANDED:
                animationLayout.collapse();
                break;
            default:
                animationLayout.expand();
                break;
        }
        animationLayout.dockShown = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        animationLayout.dockShown = true;
    }
}
