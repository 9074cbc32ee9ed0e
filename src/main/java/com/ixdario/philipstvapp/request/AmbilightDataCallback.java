/*
 * Callback that receives an index; the request classes here pass -1 to signal a failed or empty
 * reply.
 */
package com.ixdario.philipstvapp.request;

public interface AmbilightDataCallback {
    void onIndexChanged(int index);
}
