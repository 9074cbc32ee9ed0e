/*
 * Draws a horizontal bar made of a background fill, a watched part proportional to progress/max,
 * and a red bar for each interval. The values come from setMax, setProgress and setIntervalList.
 * While max is 0, only the background is drawn.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.List;

public class RecordingIndicator extends View {
    //---------------------------------------------------------------------------
    // Constructor and initialization helper
    //---------------------------------------------------------------------------
    public RecordingIndicator(Context context) {
        super(context);
        initColors();
    }

    public RecordingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public RecordingIndicator(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initColors();
    }
    /**
     * Colours are resolved once, at construction. The single FILL paint is recoloured before each
     * rectangle.
     */
    private void initColors() {
        paint.setStyle(Paint.Style.FILL);
        backgroundColor = AppUtils.getColor(getResources(), R.color.wa_progress_bar_bg);
        watchColor = AppUtils.getColor(getResources(), R.color.wa_progress_bar_watch);
    }

    //---------------------------------------------------------------------------
    // Methods to override
    //---------------------------------------------------------------------------
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw the backgroundcolor in the entire widget
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // The zero check prevents division by zero. Multiplying before dividing keeps small ratios
        // from truncating to 0. For example, width 400, progress 30 and max 120 give a watched
        // width of 12000/120 = 100 px.
        if (max != 0) {
            //draw the watched time interval
            paint.setColor(watchColor);
            canvas.drawRect(0,0,getWidth()*progress/max, getHeight(), paint);

            //draw the intervals as red bars
            paint.setColor(Color.RED);
            if (intervals != null) {
                for (int i = 0; i < intervals.size(); i++) {
                    IntPairFromLongs pair = (IntPairFromLongs) intervals.get(i);
                    // Each pair maps onto the same scale. For example, first 60 and second 90 with
                    // max 120 and width 400 draw from 200 to 300 px.
                    canvas.drawRect(getWidth() * pair.first / max, 0, getWidth() * pair.second / max , getHeight(), paint);
                }
            }
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //---------------------------------------------------------------------------
    // Custom methods
    //---------------------------------------------------------------------------
    public void setIntervalList(List<IntPairFromLongs> intervalList) {
        // The list is stored as given. null is allowed and draws no intervals.
        this.intervals = intervalList;
        invalidate();
    }

    public void setMax(int max) {
        // This does not invalidate, so a new max shows only at the next redraw. Setting it before
        // setProgress makes that redraw use it.
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    //---------------------------------------------------------------------------
    // Members
    //---------------------------------------------------------------------------
    private final Paint paint = new Paint();

    private int backgroundColor;
    private int watchColor;
    private List<IntPairFromLongs> intervals;

    private int max;
    private int progress;
}
