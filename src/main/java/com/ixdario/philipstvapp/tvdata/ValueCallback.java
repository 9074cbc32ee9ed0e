/*
 * Callback that receives a single string value.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ValueCallback {
    void onValue(String value);
}
