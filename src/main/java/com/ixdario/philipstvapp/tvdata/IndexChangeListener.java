/*
 * Listener that receives a new int index.
 */
package com.ixdario.philipstvapp.tvdata;

public interface IndexChangeListener {
    void onIndexChanged(int i);
}
