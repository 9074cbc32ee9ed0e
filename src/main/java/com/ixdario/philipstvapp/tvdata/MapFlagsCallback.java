/*
 * Receives a Map with two booleans, plus index changes.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.Map;

public interface MapFlagsCallback {
    void onIndexChanged(int i);
    void onMapFlags(Map map, boolean firstFlag, boolean secondFlag);
}
