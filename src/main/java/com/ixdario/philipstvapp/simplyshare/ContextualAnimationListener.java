/*
 * Animation listener that completes a ContextualControlLayout's show or hide step when its
 * animation ends, choosing by the layout's panelState at that moment. Start and repeat events are
 * ignored.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.animation.Animation;

final class ContextualAnimationListener implements Animation.AnimationListener {

    final ContextualControlLayout layout;

    ContextualAnimationListener(ContextualControlLayout layout) {
        this.layout = layout;
    }
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        // An EXPANDED panel gets setCCHide(false); every other state falls to default and gets
        // setCCUnhide(false).
        switch (this.layout.panelState) {
            case EXPANDED:
                this.layout.setCCHide(false);
                break;

            default:
                this.layout.setCCUnhide(false);
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
