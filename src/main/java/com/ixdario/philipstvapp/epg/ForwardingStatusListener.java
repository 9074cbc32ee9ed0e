/*
 * Wraps an optional ResultCallback and passes each result straight through. A null delegate is
 * allowed and simply drops the result.
 */
package com.ixdario.philipstvapp.epg;

final class ForwardingStatusListener implements ResultCallback {

    final ResultCallback callback;

    ForwardingStatusListener(final ResultCallback delegate) {
        this.callback = delegate;
    }

    @Override
    public final void onResult(boolean sucess, int resultCode) {

        if (callback != null) {
            callback.onResult(sucess, resultCode);
        }
    }
}
