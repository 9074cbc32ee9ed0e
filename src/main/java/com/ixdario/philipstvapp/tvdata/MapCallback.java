/*
 * Ambilight data callback extended with a method that receives a Map.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.request.AmbilightDataCallback;
import java.util.Map;

public interface MapCallback extends AmbilightDataCallback {
    void onMap(Map map);
}
