/*
 * Mirrors an animator's lifecycle onto the grid view: start sets its animating flag, end clears
 * it, and each change is followed by updateAnimationState.
 */
package com.ixdario.philipstvapp.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ChannelGridAnimationListener extends AnimatorListenerAdapter {
    final DraggableChannelGridView gridView;

    ChannelGridAnimationListener(DraggableChannelGridView view) {
        gridView = view;
    }


    @Override
    public final void onAnimationEnd(Animator animation)
    {
        // The flag is written before updateAnimationState so that call sees the new value.
        gridView.animating = false;
        gridView.updateAnimationState();
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        gridView.animating = true;
        gridView.updateAnimationState();
    }
}
