/*
 * Single-method callback that delivers a map of string keys to values.
 */
package com.ixdario.philipstvapp.epg;

import java.util.Map;

public interface MapCallback {
    void onResponse(Map<String, String> map);
}
