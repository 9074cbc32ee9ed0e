/*
 * Callback that receives a new int index.
 */
package com.ixdario.philipstvapp.tvdata;

public interface IndexCallback {
    void onIndexChanged(int i);
}
