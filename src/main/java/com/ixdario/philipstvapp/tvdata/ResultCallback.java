/*
 * Callback that receives a result as three strings.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ResultCallback {
    void onResult(String first, String second, String third);
}
