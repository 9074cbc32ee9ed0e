/*
 * Receives AmbilightStyle data one item at a time, then a final onDone call.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.ambilight.AmbilightStyle;

public interface AmbilightCallback {
    void onAmbilightData(AmbilightStyle ambilightStyle);
    void onDone();
}
