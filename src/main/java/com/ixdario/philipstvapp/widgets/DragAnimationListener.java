/*
 * Keeps a DraggableChannelGridView's animating flag in step with a drag animation, setting it on
 * start and clearing it on end, each time followed by updateAnimationState.
 */
package com.ixdario.philipstvapp.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class DragAnimationListener extends AnimatorListenerAdapter {

    final View              view;
    final DraggableChannelGridView  gridView;
    DragAnimationListener(DraggableChannelGridView draggableChannelGridView, View view) {
        this.gridView = draggableChannelGridView;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.gridView.animating = false;
        this.gridView.updateAnimationState();
        // Runs after the flag is cleared, so the grid completes the drag for this view with
        // animating already false.
        this.gridView.completeDragAnimation(this.view);
    }

     @Override
    public final void onAnimationStart(Animator animation) {
        this.gridView.animating = true;
        this.gridView.updateAnimationState();
    }
}
