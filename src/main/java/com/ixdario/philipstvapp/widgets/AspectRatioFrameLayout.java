/*
 * Sizes a FrameLayout to a width-to-height ratio and hands all the arithmetic to an
 * AspectRatioMeasurer. Each setter changes the measurer and then requests layout, because the
 * values only take effect in onMeasure.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Resizes itself to match a specified aspect ratio.
 */
public class AspectRatioFrameLayout extends FrameLayout implements AspectRatioLayout {

    /**
     * Holds the ratio, mode and tolerance, along with the specs and sizes that each measure pass
     * produces.
     */
    private final AspectRatioMeasurer ratioHelper = new AspectRatioMeasurer();


    public AspectRatioFrameLayout(final Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFrameLayout(final Context context, final AttributeSet attrs, final int
            defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void setVideoSize(final int width, final int height) {
        this.ratioHelper.setVideoSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final AspectRatioMeasurer helper = this.ratioHelper;
        // The first pass turns the parent's specs into the specs that the frame and its children
        // are measured with.
        helper.measureWithSpecs(widthMeasureSpec, heightMeasureSpec);
        final int width = helper.widthSpec;
        final int height = helper.heightSpec;
        super.onMeasure(width, height);
        // The second pass takes the original specs and the size FrameLayout measured, and computes
        // the final size, which replaces the one super.onMeasure set.
        this.ratioHelper.measure(widthMeasureSpec, heightMeasureSpec, getMeasuredWidth(),
                getMeasuredHeight());

        setMeasuredDimension(this.ratioHelper.measuredWidth, this.ratioHelper.measuredHeight);
    }

    /**
     * Set the aspect ratio that this {@link AspectRatioFrameLayout} should adopt.
     *
     * @param widthHeightRatio The width to height ratio.
     */
    public void setAspectRatio(final double widthHeightRatio) {
        this.ratioHelper.setAspectRatio(widthHeightRatio);
        requestLayout();
    }

    @Override
    public void setAspectRatioMode(final int resizeMode) {
        this.ratioHelper.setAspectRatioMode(resizeMode);
        requestLayout();
    }

    /**
     * Set the maximum deformation tolerance.
     *
     * @param maxPixel maximum deformation pixel tolerance
     **/
    public void setMaxDeformationPixel(final int maxPixel) {
        // The tolerance is a plain field on the measurer, so it is written directly.
        this.ratioHelper.tolerance = maxPixel;
        requestLayout();
    }
}
