/*
 * Receives a replacement List, or a request to clear the items.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.List;

public interface ListUpdateListener {
    void onClearItems();
    void onListUpdate(List list);
}
