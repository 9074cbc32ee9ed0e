/*
 * Passes a lock request's outcome to a SessionCallback: an error code goes to onCode and the
 * returned text goes to onText, and both are dropped when no callback was given.
 */
package com.ixdario.philipstvapp.ambilighthue;

import com.ixdario.philipstvapp.request.HueLockCallback;
import com.ixdario.philipstvapp.tvdata.SessionCallback;

final class ConfigCallbackForwarder implements HueLockCallback {
    final HueRequestHandler handler;
    final SessionCallback callback;

    ConfigCallbackForwarder(HueRequestHandler hueRequestHandler, SessionCallback sessionCallback) {
        this.handler = hueRequestHandler;
        this.callback = sessionCallback;
    }

    @Override // com.ixdario.philipstvapp.request.HueLockCallback
    public final void onLockError(int code) {
        if (this.callback != null) {
            this.callback.onCode(code);
        }
    }

    @Override // com.ixdario.philipstvapp.request.HueLockCallback
    public final void onLockSuccess(String result) {
        // The success text is what AmbilightHueManager.onText takes as the new lock token.
        if (this.callback != null) {
            this.callback.onText(result);
        }
    }
}
