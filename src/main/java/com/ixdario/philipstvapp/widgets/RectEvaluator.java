/*
 * Gives an animator the Rect between two Rects by interpolating each of the four edges linearly at
 * the given fraction, building a new Rect each time.
 */
package com.ixdario.philipstvapp.widgets;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

final class RectEvaluator implements TypeEvaluator {

    final DraggableChannelGridView owner;

    RectEvaluator(DraggableChannelGridView view) {
        this.owner = view;
    }

    private static int interpolate(int left, int right, float progress) {
        // The cast truncates toward zero: from 10 to 20 at 0.25 gives 12.5, stored as 12; from -10
        // to -20 it gives -12.
        return (int) (((float) left) + ((right - (float) left) * progress));
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Rect start = (Rect) startValue;
        Rect end = (Rect) endValue;
        return new Rect(interpolate(start.left, end.left, fraction), interpolate(start.top, end.top, fraction), interpolate(start.right, end.right, fraction),
                interpolate(start.bottom, end.bottom, fraction));
    }

}
