/*
 * ShowHideListener bound to a CutvDetails screen; both its show and hide callbacks are empty, so
 * registering it triggers no work.
 */
package com.ixdario.philipstvapp.cutv;

import com.ixdario.philipstvapp.tvdata.ShowHideListener;

final class CutvDetailsCallback implements ShowHideListener {

    final CutvDetails details;

    CutvDetailsCallback(CutvDetails details) {
        this.details = details;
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
