/*
 * Receives a load start, then the loaded List.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.List;

public interface LoadListener {
    void onLoad();
    void onLoaded(List list);
}
