package com.ixdario.philipstvapp.search;

import com.ixdario.philipstvapp.tvdata.ShowHideListener;

/**
 * Answer of the TV to a catch-up program sent from a long click in the search results; the search keeps no state
 * for it.
 */
final class CutvResponseListener implements ShowHideListener {
    final Searchlayout layout;

    CutvResponseListener(Searchlayout layout) {
        this.layout = layout;
    }

    /**
     * Both callbacks are empty: the search changes nothing on the TV's answer.
     */
    @Override
    public final void onShowing() {
    }

    @Override
    public final void onHiding() {
    }
}
