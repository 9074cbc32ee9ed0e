/*
 * Receives a loaded List and changes of an int index.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.List;

public interface ListListener {
    void onIndexChanged(int i);
    void onListLoaded(List list);
}
