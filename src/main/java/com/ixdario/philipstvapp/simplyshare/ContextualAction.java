/*
 * Single-method callback interface whose onDone hook is the only contract.
 */
package com.ixdario.philipstvapp.simplyshare;

public interface ContextualAction {
    void onDone();
}
