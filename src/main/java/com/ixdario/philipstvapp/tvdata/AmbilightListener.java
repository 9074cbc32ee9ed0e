/*
 * Notified of Ambilight updates with a style, or of a reset.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.ambilight.AmbilightStyle;

public interface AmbilightListener {
    void onAmbilightReset();
    void onAmbilightUpdate(AmbilightStyle ambilightStyle);
}
