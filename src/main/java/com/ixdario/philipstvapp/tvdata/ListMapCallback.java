/*
 * Receives a List and a Map together in one call.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.List;
import java.util.Map;

public interface ListMapCallback {
    void onListMap(List list, Map map);
}
