/*
 * Rotates the color wheel pickers around the wheel using a Handler message that reschedules
 * itself. startAnimation records the hue index and angle of each shown picker. Each handled
 * message advances the stored angles, has the layout place the pickers, and re-posts message 1000
 * after delayMillis while handler is non-null. stopAnimation removes pending messages and nulls
 * handler, which ends the loop and is what isAnimating reports. The wheel is told about loop start
 * and stop only when the secondary picker is hidden.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

final class ColorAnimationHandler implements Handler.Callback
{
    Handler handler;
    final ColorPickerLayout layout;
    private double primaryAngle;
    private int primaryHueIndex;
    private double secondaryAngle;
    private int secondaryHueIndex;
    long delayMillis;

    public ColorAnimationHandler(ColorPickerLayout layout)
    {
        this.layout = layout;
    }

    public final boolean isAnimating()
    {
        return this.handler != null;
    }

    public final void stopAnimation()
    {
        if (this.handler != null)
        {
            this.handler.removeMessages(1000);
        }
        this.handler = null;
        if (!layout.isSecondaryVisible())
        {
            layout.colorWheel.onLoopStopped();
        }
    }

    public final void startAnimation()
    {
        Point wheelPoint = layout.getPickerWheelPoint(layout.primaryPicker);
        this.primaryHueIndex = layout.colorWheel.getHueIndex(wheelPoint);
        this.primaryAngle = layout.colorWheel.getAngle(wheelPoint);
        if (layout.isSecondaryVisible())
        {
            wheelPoint = layout.getPickerWheelPoint(layout.secondaryPicker);
            this.secondaryHueIndex = layout.colorWheel.getHueIndex(wheelPoint);
            this.secondaryAngle = layout.colorWheel.getAngle(wheelPoint);
        }
        else
        {
            layout.colorWheel.onLoopStarted();
        }
    }

    @Override
    public final boolean handleMessage(Message msg)
    {
        // Each tick adds PI/90 radians (2 degrees), so 180 ticks make a full turn; with
        // delayMillis at 50 a turn takes 9 seconds.
        this.primaryAngle += Math.PI / 90.0D;
        layout.placePrimaryPicker(this.primaryHueIndex, this.primaryAngle);
        if (layout.isSecondaryVisible())
        {
            this.secondaryAngle += Math.PI / 90.0D;
            layout.placeSecondaryPicker(this.secondaryHueIndex, this.secondaryAngle);
        }
        if (this.handler != null)
        {
            if (this.handler.hasMessages(1000))
            {
                this.handler.removeMessages(1000);
            }
            this.handler.sendEmptyMessageDelayed(1000, this.delayMillis);
        }
        return false;
    }
}
