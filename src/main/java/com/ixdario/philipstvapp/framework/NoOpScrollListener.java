/*
 * ScrollListener implementation whose onPull and onRelease callbacks both do nothing.
 */
package com.ixdario.philipstvapp.framework;

final class NoOpScrollListener implements ScrollListener {
    @Override
    public final void onPull() {
        // no-op
    }

    @Override
    public final void onRelease() {
        // no-op
    }
}
