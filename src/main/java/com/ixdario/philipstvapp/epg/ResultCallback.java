/*
 * Callback reporting whether an operation succeeded, with an integer result.
 */
package com.ixdario.philipstvapp.epg;

public interface ResultCallback {
    void onResult(boolean success, int result);
}
