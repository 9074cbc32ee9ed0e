/*
 * Single no-argument callback that requests a refresh.
 */
package com.ixdario.philipstvapp.tvdata;

public interface RefreshListener {
    void onRefresh();
}
