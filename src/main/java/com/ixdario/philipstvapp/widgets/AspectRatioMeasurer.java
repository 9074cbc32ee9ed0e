/*
 * Computes a view's measured size and measure specs so that content keeps a video's aspect ratio.
 * Callers set the source size through setVideoSize or setAspectRatio and a mode through
 * setAspectRatioMode. They then call measure or measureWithSpecs during measurement and read
 * measuredWidth, measuredHeight, widthSpec and heightSpec afterwards. With no positive source
 * size, or with mode 0, the incoming sizes and specs pass through unchanged.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;

public final class AspectRatioMeasurer implements AspectRatioLayout
{
    private int videoWidth;
    private int videoHeight;
    int measuredWidth;
    int measuredHeight;
    int widthSpec;
    int heightSpec;
    /**
     * A computed size within this many pixels of the incoming size is replaced by the incoming
     * one. It starts at 0, so any difference is kept.
     */
    int tolerance;
    private int aspectMode;

    public AspectRatioMeasurer() {
        super();
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.measuredWidth = 0;
        this.measuredHeight = 0;
        this.widthSpec = 0;
        this.heightSpec = 0;
        this.tolerance = 0;
        this.aspectMode = 0;
    }

    public final void setAspectRatio(final double ratio) {
        // Scales the ratio onto a fixed height of 100000 so the integer math keeps five decimal
        // places; for example, 1.7778 gives a width of 177780 over 100000.
        this.videoWidth = (int)(100000.0 * ratio);
        this.videoHeight = 100000;
    }

    @Override
    public final void setVideoSize(final int videoWidth, final int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public final void measure(final int widthMeasureSpec, final int heightMeasureSpec, final int width, final int height)
    {
        if (this.videoWidth > 0 && this.videoHeight > 0 && this.aspectMode != 0)
        {
            int newHeight;
            int newWidth;
            // Mode 1 keeps the given width and derives the height; a 1920x1080 video at width 800
            // gives 1080*800/1920 = 450.
            if (this.aspectMode == 1)
            {
                final int fixedWidth = width;
                newHeight = this.videoHeight * fixedWidth / this.videoWidth;
                newWidth = fixedWidth;
            }
            else if (this.aspectMode == 2)
            {
                // Mode 2 keeps the given height and derives the width; 1920x1080 at height 450
                // gives 1920*450/1080 = 800.
                newWidth = this.videoWidth * height / this.videoHeight;
                newHeight = height;
            }
            else
            {
                // Mode 3 fits the video inside the spec sizes, and any other nonzero mode fits it
                // inside width and height.
                if (this.aspectMode == 3)
                {
                    newWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                    newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                }
                else
                {
                    newWidth = width;
                    newHeight = height;
                }
                // Ratios are scaled by 100000 in long arithmetic so the product cannot overflow an
                // int; 1920x1080 gives 177777.
                final int videoRatio = (int)((long)this.videoWidth * 100000 / this.videoHeight);
                // A box wider than the video keeps its height and shrinks its width; otherwise it
                // keeps its width and derives the height. For a 1000x450 box, 222222 > 177777, so
                // the width becomes 800. A zero height takes the else branch.
                if (newHeight > 0 && (long)newWidth * 100000 / newHeight > videoRatio)
                {
                    newWidth = this.videoWidth * newHeight / this.videoHeight;
                }
                else
                {
                    newHeight = newWidth * this.videoHeight / this.videoWidth;
                }
            }
            if (Math.abs(newWidth - width) > this.tolerance)
            {
                this.measuredWidth = newWidth;
            }
            else
            {
                this.measuredWidth = width;
            }
            if (Math.abs(newHeight - height) > this.tolerance)
            {
                this.measuredHeight = newHeight;
            }
            else
            {
                this.measuredHeight = height;
            }
            // Spec mode 1073741824 is MeasureSpec.EXACTLY. Every other mode becomes AT_MOST
            // (Integer.MIN_VALUE), so the new spec is exact only when the parent's spec was.
            final int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            final int mode2 = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = mode;
            if (mode != 1073741824)
            {
                widthMode = Integer.MIN_VALUE;
            }
            int heightMode = mode2;
            if (mode2 != 1073741824)
            {
                heightMode = Integer.MIN_VALUE;
            }
            this.widthSpec = View.MeasureSpec.makeMeasureSpec(this.measuredWidth, widthMode);
            this.heightSpec = View.MeasureSpec.makeMeasureSpec(this.measuredHeight, heightMode);
        }
        else
        {
            // Pass-through case: no positive video size, or mode 0.
            this.measuredWidth = width;
            this.measuredHeight = height;
            this.widthSpec = widthMeasureSpec;
            this.heightSpec = heightMeasureSpec;
        }
    }

    /**
     * Uses the spec sizes themselves as the reference width and height.
     */
    public final void measureWithSpecs(final int widthMeasureSpec, final int heightMeasureSpec) {
        this.measure(widthMeasureSpec, heightMeasureSpec, View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public final void setAspectRatioMode(final int aspectMode) {
        this.aspectMode = aspectMode;
    }
}
