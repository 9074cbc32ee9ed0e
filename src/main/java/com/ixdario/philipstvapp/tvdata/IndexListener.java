/*
 * Listener that receives a new int index.
 */
package com.ixdario.philipstvapp.tvdata;

public interface IndexListener {
    void onIndexChanged(int i);
}
