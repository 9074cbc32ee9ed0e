/*
 * Receives a Map with a boolean and text, plus index changes.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.Map;

public interface MapFlagCallback {
    void onIndexChanged(int i);
    void onMapResult(Map map, boolean flag, String text);
}
