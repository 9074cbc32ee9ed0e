/*
 * Lays out children like a relative layout and, once rounded clipping is on, paints up to four
 * corner-anchored colour fades behind them inside a rounded rectangle. setGradientColors builds
 * one diagonal linear shader per corner from the view's size at call time. draw clips the canvas
 * to the rounded shape around the whole view. onDraw stacks the shaders in a fixed order. Until
 * enableRoundedClip is called, neither the clip nor the gradients are used and the view draws as a
 * plain layout.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.request.RgbColor;
import com.ixdario.philipstvapp.utils.AppUtils;

public class FourColorGradient extends RelativeLayout {

    private final Paint paint = new Paint();

    private Shader shaderTopLeft;
    private Shader shaderTopRight;
    private Shader shaderBottomLeft;
    private Shader shaderBottomRight;
    private Path clipPath = new Path();
    private RectF clipBounds = new RectF();

    public boolean clipRounded = false;

    public FourColorGradient(Context context) {
        super(context);
        initialize();
    }

    public FourColorGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FourColorGradient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // rounded clip paths are drawn on a software layer for this view
        if (Build.VERSION.SDK_INT >= 11)
            setLayerType(LAYER_TYPE_SOFTWARE, null);

        // so that onDraw is called
        setWillNotDraw(false);
    }

    /**
     * Clears the view's image through AppUtils before turning on the flag that both draw and
     * onDraw check, then requests a redraw.
     */
    final public void enableRoundedClip() {
        AppUtils.setImageBitmap((View) this, (Bitmap) null);
        clipRounded = true;

        invalidate();
    }

    /**
     * A null colour leaves that corner's earlier shader in place, so corners can be updated one at
     * a time. Each shader is fixed to the width and height read here and is not rebuilt when the
     * view is resized.
     */
    final public void setGradientColors(RgbColor topLeft, RgbColor topRight,
                                        RgbColor bottomLeft, RgbColor bottomRight) {
        int width = getWidth();
        int height = getHeight();

        if (topLeft != null) {
            // Runs from the top-left corner toward bottom-right. Alpha goes 255 at the corner, 170
            // at 40% of the diagonal and 0 from 70% on, and CLAMP keeps it transparent beyond
            // that.
            shaderTopLeft = new LinearGradient(0.0f, 0.0f, width, height,
                    new int[]{Color.argb(255, topLeft.red, topLeft.green, topLeft.blue),
                            Color.argb(170, topLeft.red, topLeft.green, topLeft.blue),
                            Color.argb(0, topLeft.red, topLeft.green, topLeft.blue)},
                    new float[]{0.0f, 0.4f, 0.7f},
                    Shader.TileMode.CLAMP);
        }

        if (topRight != null) {
            // Runs from top-right toward bottom-left, dropping to alpha 9 by 40% and fully
            // transparent by 50%, so this corner's colour covers less of the view than top-left.
            shaderTopRight = new LinearGradient(width, 0.0f, 0.0f, height,
                    new int[]{Color.argb(255, topRight.red, topRight.green, topRight.blue),
                            Color.argb(9, topRight.red, topRight.green, topRight.blue),
                            Color.argb(0, topRight.red, topRight.green, topRight.blue)},
                    new float[]{0.0f, 0.4f, 0.5f},
                    Shader.TileMode.CLAMP);
        }

        if (bottomLeft != null) {
            // Runs from bottom-left toward top-right and stays nearly transparent (alpha 5) past
            // the midpoint.
            shaderBottomLeft = new LinearGradient(0.0f, height, width, 0.0f,
                    new int[]{Color.argb(255, bottomLeft.red, bottomLeft.green, bottomLeft.blue),
                            Color.argb(5, bottomLeft.red, bottomLeft.green, bottomLeft.blue),
                            Color.argb(0, bottomLeft.red, bottomLeft.green, bottomLeft.blue)},
                    new float[]{0.0f, 0.5f, 0.7f},
                    Shader.TileMode.CLAMP);
        }

        if (bottomRight != null) {
            // Runs from bottom-right toward top-left, with a short 0.55 to 0.6 step from alpha 9
            // to 0.
            shaderBottomRight = new LinearGradient(width, height, 0.0f, 0.0f,
                    new int[]{Color.argb(255, bottomRight.red, bottomRight.green, bottomRight.blue),
                            Color.argb(9, bottomRight.red, bottomRight.green, bottomRight.blue),
                            Color.argb(0, bottomRight.red, bottomRight.green, bottomRight.blue)},
                    new float[]{0.0f, 0.55f, 0.6f},
                    Shader.TileMode.CLAMP);
        }

        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Stays -1 when clipping is off, and the restore below is skipped in that case.
        int canvasState = -1;
        if (clipRounded) {
            canvasState = canvas.save();

            clipBounds.top = 0.0f;
            clipBounds.left = 0.0f;
            clipBounds.bottom = getHeight();
            clipBounds.right = getWidth();

            clipPath.reset();
            // Eight values give an x and y radius of 21 for each of the four corners.
            clipPath.addRoundRect(clipBounds, new float[] {21.0f, 21.0f, 21.0f, 21.0f, 21.0f,
                                                                21.0f, 21.0f, 21.0f},
                    Path.Direction.CW);
            canvas.clipPath(clipPath);
        }

        // draw the view and its children
        super.draw(canvas);

        // Restoring to the saved count removes the clip so it does not affect later drawing on
        // this canvas.
        if (clipRounded)
            canvas.restoreToCount(canvasState);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every shader is drawn over the full view rectangle. Each later layer is blended over the
        // earlier ones, so the order of these blocks decides which colour dominates where the
        // fades overlap.
        if (clipRounded) {
            float width = getWidth();
            float height = getHeight();

            paint.setDither(false);

            if (shaderTopRight != null) {
                paint.setShader(shaderTopRight);
                paint.setAntiAlias(true);
                canvas.drawRect(0.0f, 0.0f, width, height, paint);
            }
            if (shaderTopLeft != null) {
                paint.setShader(shaderTopLeft);
                paint.setAntiAlias(true);
                canvas.drawRect(0.0f, 0.0f, width, height, paint);
            }
            if (shaderTopRight != null) {
                paint.setShader(shaderTopRight);
                paint.setAntiAlias(true);
                canvas.drawRect(0.0f, 0.0f, width, height, paint);
            }
            if (shaderBottomRight != null) {
                paint.setShader(shaderBottomRight);
                paint.setAntiAlias(true);
                canvas.drawRect(0.0f, 0.0f, width, height, paint);
            }
            if (shaderBottomLeft != null) {
                paint.setShader(shaderBottomLeft);
                paint.setAntiAlias(true);
                canvas.drawRect(0.0f, 0.0f, width, height, paint);
            }
        } else
            super.onDraw(canvas);
    }
}
