/*
 * Receives a changed Map, or onEmpty when there is none.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.Map;

public interface MapListener {
    void onEmpty();
    void onMapChanged(Map map);
}
