/*
 * Single no-argument callback that is invoked on a tap.
 */
package com.ixdario.philipstvapp.tvdata;

public interface TapCallback {
    void onTap();
}
