/*
 * Animation listener that sets the layout's pendingHide flag while an animation runs. When the
 * animation ends, it hides the dock if layoutState is EXPANDED, or shows it otherwise, and then
 * clears the flag.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.animation.Animation;

final class ExpandAnimationListener implements Animation.AnimationListener
{
    final LocalPlayerLayout layout;

    ExpandAnimationListener(final LocalPlayerLayout layout) {
        super();
        this.layout = layout;
    }

    ExpandAnimationListener(final LocalPlayerLayout localPlayerLayout, final byte b) {
        this(localPlayerLayout);
    }

    @Override
    public final void onAnimationEnd(final Animation animation)
    {
        switch (layout.layoutState)
        {
        case EXPANDED:
            layout.hideDock();
            break;
        default:
            layout.showDock();
            break;
        }
        // Cleared only after the dock change, so pendingHide stays true through the whole
        // animation.
        layout.pendingHide = false;
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        layout.pendingHide = true;
    }
}
