/*
 * Animation that changes a view's layout height between two values over 200 ms, writing the height
 * into the view's layout params and requesting layout on every frame.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightAnimation extends Animation
{
    private final View view;
    private final int startHeight;
    private final int endHeight;
    private final boolean expanding;
    /**
     * Last height applied, kept for reading during or after the animation.
     */
    int height;

    public HeightAnimation(final View view, final boolean expanding, final int startHeight, final int endHeight) {
        super();
        this.view = view;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.setDuration(200L);
        this.expanding = expanding;
    }

    @Override
    protected final void applyTransformation(final float interpolatedTime, final Transformation transformation)
    {
        // Both branches interpolate linearly between startHeight and endHeight and give the same
        // value at a given time; 100 to 300 at time 0.25 yields 150 either way.
        final int height;
        if (this.expanding)
        {
            height = (int)((this.endHeight - this.startHeight) * interpolatedTime + this.startHeight);
        }
        else
        {
            height = (int)((this.startHeight - this.endHeight) * (1.0f - interpolatedTime) + this.endHeight);
        }
        this.view.getLayoutParams().height = height;
        this.height = height;
        // Changing the params alone does not re-measure the view; requestLayout makes the new
        // height take effect.
        this.view.requestLayout();
    }

    @Override
    public final void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
