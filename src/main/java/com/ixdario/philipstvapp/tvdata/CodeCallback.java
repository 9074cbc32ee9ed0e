/*
 * Callback that receives a new int index.
 */
package com.ixdario.philipstvapp.tvdata;

public interface CodeCallback {
    void onIndexChanged(int i);
}
