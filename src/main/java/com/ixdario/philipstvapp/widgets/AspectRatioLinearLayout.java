/*
 * A LinearLayout whose measured size is decided by an AspectRatioMeasurer that holds the video
 * size, ratio, mode and pixel tolerance given through the public setters. Each setter stores its
 * value in the helper and then requests a layout, so the new setting applies on the next measure
 * pass. In onMeasure the helper first rewrites the incoming specs and the base class measures with
 * them. The helper then combines the original specs with the base result to give the final
 * dimensions.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that resizes its children to achieve a particular aspect ratio.
 */

public class AspectRatioLinearLayout extends LinearLayout implements AspectRatioLayout {

    private final AspectRatioMeasurer aspectRatioHelper;

    public AspectRatioLinearLayout(Context context) {
        super(context);
        aspectRatioHelper = new AspectRatioMeasurer();
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        aspectRatioHelper = new AspectRatioMeasurer();
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        aspectRatioHelper = new AspectRatioMeasurer();
    }

    @Override
    public final void setVideoSize(final int videoWidth, final int videoHeight) {
        aspectRatioHelper.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Order matters: measureWithSpecs must fill widthSpec and heightSpec before
        // super.onMeasure reads them, and measure needs the size super has just recorded.
        aspectRatioHelper.measureWithSpecs(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(aspectRatioHelper.widthSpec, aspectRatioHelper.heightSpec);
        aspectRatioHelper.measure(
                widthMeasureSpec, heightMeasureSpec, getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(
                aspectRatioHelper.measuredWidth, aspectRatioHelper.measuredHeight);
    }

    public void setAspectRatio(double widthHeightRatio) {
        aspectRatioHelper.setAspectRatio(widthHeightRatio);
        requestLayout();
    }

    @Override
    public void setAspectRatioMode(int mode) {
        aspectRatioHelper.setAspectRatioMode(mode);
        requestLayout();
    }

    public void setMaxDeformationPixel(int tolerance) {
        aspectRatioHelper.tolerance = tolerance;
        requestLayout();
    }
}
