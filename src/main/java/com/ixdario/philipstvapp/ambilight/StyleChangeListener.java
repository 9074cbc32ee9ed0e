/*
 * Notified when styles change, with the previous and new AmbilightSetting and a position.
 */
package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.model.AmbilightSetting;

public interface StyleChangeListener
{
    void onStylesChanged(AmbilightSetting from, AmbilightSetting to, int position);
}
