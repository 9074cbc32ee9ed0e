/*
 * Animation listener that toggles the layout's list once an animation ends. It collapses the list
 * when listState is EXPANDED and expands it in any other state. Start and repeat events are
 * ignored.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.animation.Animation;

final class CollapseAnimationListener implements Animation.AnimationListener
{
    final LocalPlayerLayout layout;

    CollapseAnimationListener(final LocalPlayerLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * The byte argument is unused and only gives a second constructor signature.
     */
    CollapseAnimationListener(final LocalPlayerLayout localPlayerLayout, final byte b) {
        this(localPlayerLayout);
    }

    @Override
    public final void onAnimationEnd(final Animation animation)
    {
        switch (layout.listState)
        {
        case EXPANDED:
            layout.collapseList();
            break;
        default:
            layout.expandList();
            break;
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation)
    {
    }
}
