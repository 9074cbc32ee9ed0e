/*
 * Records a style change from one AmbilightSetting to another, together with a position, all set
 * once in the package-private constructor.
 */
package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.model.AmbilightSetting;

public final class StyleChange
{
    AmbilightSetting from;
    AmbilightSetting to;
    private int position;

    StyleChange(AmbilightSetting from, AmbilightSetting to, int position)
    {
        this.from = from;
        this.to = to;
        this.position = position;
    }
}
