/*
 * Holds a color as a three-element hue, saturation and value array. The int constructor fills it
 * with Color.colorToHSV, the no-argument one leaves all three at zero, and toString prints the
 * components.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.Color;

public final class HsvColor
{
    public final float[] hsv = new float[3];

    public HsvColor()
    {
    }

    public HsvColor(int rgbColor)
    {
        Color.colorToHSV(rgbColor, hsv);
    }

    @Override
    public final String toString()
    {
        return "[HsvColor:h:" + hsv[0] + ",s:" + hsv[1] + ",v:" + hsv[2] + "]";
    }
}
