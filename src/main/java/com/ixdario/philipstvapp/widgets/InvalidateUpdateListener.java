/*
 * Redraws a DraggableChannelGridView on every animation frame by invalidating it, so changing
 * animated values show on screen.
 */
package com.ixdario.philipstvapp.widgets;

import android.animation.ValueAnimator;

final class InvalidateUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final DraggableChannelGridView gridView;

    InvalidateUpdateListener(DraggableChannelGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.gridView.invalidate();
    }
}
