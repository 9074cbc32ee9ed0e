/*
 * Notified when a style is selected, receiving the previous and the newly chosen AmbilightSetting.
 */
package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.model.AmbilightSetting;

public interface StyleSelectionListener
{
    void onStyleSelected(AmbilightSetting from, AmbilightSetting to);
}
