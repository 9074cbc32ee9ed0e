/*
 * Receives int progress changes and a reset notice.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ResetProgressListener {
    void onProgressChanged(int i);
    void onReset();
}
