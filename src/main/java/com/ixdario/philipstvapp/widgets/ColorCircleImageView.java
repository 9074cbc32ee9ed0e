/*
 * An ImageView that can paint a filled circle under or over its image and recolour a
 * GradientDrawable background. The circle's radius, colour and drawing order live in fields that
 * the setters change before scheduling a redraw. It starts with radius 0 and a fully transparent
 * colour, so no circle shows until both are set.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

public class ColorCircleImageView extends ImageView {

    public final Paint fillPaint;
    private int colorCircleRadius;
    private boolean isFillBackground;

    public ColorCircleImageView(Context context) {
        super(context);
        colorCircleRadius = 0;
        isFillBackground = false;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x00000000);
    }

    public ColorCircleImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        colorCircleRadius = 0;
        isFillBackground = false;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x00000000);
    }

    public ColorCircleImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        colorCircleRadius = 0;
        isFillBackground = false;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x00000000);
    }

    /**
     * The circle is centred at (r, r) with radius r, so it fills the square from the top-left
     * corner to 2r on each axis; radius 20 covers 0 to 40 px. A radius of 0 or less draws nothing.
     */
    private void drawFill(final Canvas canvas) {
        if (colorCircleRadius > 0) {
            canvas.drawCircle(colorCircleRadius, colorCircleRadius, colorCircleRadius, fillPaint);
        }
    }

    public final void setDisabledBackgroundColor(){
        // The background must be a GradientDrawable, or the cast throws.
        final GradientDrawable backGround = (GradientDrawable) getBackground();
        backGround.setColor(AppUtils.getColor(getResources(), R.color.cac_button_disabled));
    }

    public final void setBackgroundFillColor(final int mColor) {
        // A colour of 0 is ignored, so the background keeps its current colour.
        if (mColor != 0) {
            final GradientDrawable backGround = (GradientDrawable) getBackground();
            backGround.setColor(mColor);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // With isFillBackground set, the circle is drawn before the image so the image covers it;
        // otherwise it is drawn afterwards, on top of the image.
        if (isFillBackground) {
            drawFill(canvas);
        }
        super.onDraw(canvas);
        if (!isFillBackground) {
            drawFill(canvas);
        }
    }

    public void setColorCircleRadius(final int aRadius) {
        colorCircleRadius = aRadius;
        this.postInvalidateOnAnimation();
    }

    public void setFillColor(final int fillColor) {
        // Zero is skipped here too, so once a colour is set this method cannot make the fill fully
        // transparent again.
        if(fillColor != 0) {
            fillPaint.setColor(fillColor);
            this.postInvalidateOnAnimation();
        }
    }

    public void setIsFillBackground(final boolean isFillBackground) {
        this.isFillBackground = isFillBackground;
        this.postInvalidateOnAnimation();
    }
}
