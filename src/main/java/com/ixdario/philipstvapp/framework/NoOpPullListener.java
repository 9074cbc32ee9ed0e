/*
 * PullListener implementation whose onStateChanged callback does nothing at all.
 */
package com.ixdario.philipstvapp.framework;

final class NoOpPullListener implements PullListener {
    @Override
    public final void onStateChanged() {
        // no-op
    }
}
