/*
 * ShowHideListener bound to a CutvFragment; both its show and hide callbacks are empty, so
 * registering it triggers no work at all.
 */
package com.ixdario.philipstvapp.cutv;

import com.ixdario.philipstvapp.tvdata.ShowHideListener;

final class CutvFragmentCallback implements ShowHideListener {

    final CutvFragment fragment;

    CutvFragmentCallback(CutvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShowing() {
        // not implemented
    }

    @Override
    public final void onHiding() {
        // not implemented
    }
}
