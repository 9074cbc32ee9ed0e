/*
 * Passes the TV's Hue credentials reply to a SessionCallback: credentials go to onPair, a close
 * goes to onCancelled, and an open is ignored.
 */
package com.ixdario.philipstvapp.ambilighthue;

import com.ixdario.philipstvapp.request.HueCredentialsCallback;
import com.ixdario.philipstvapp.tvdata.SessionCallback;

final class ConnectionCallbackForwarder implements HueCredentialsCallback {
    final SessionCallback callback;

    ConnectionCallbackForwarder(SessionCallback sessionCallback) {
        this.callback = sessionCallback;
    }

    @Override // com.ixdario.philipstvapp.request.HueCredentialsCallback
    public final void onOpen() {
    }

    @Override // com.ixdario.philipstvapp.request.HueCredentialsCallback
    public final void onClose() {
        this.callback.onCancelled();
    }

    @Override // com.ixdario.philipstvapp.request.HueCredentialsCallback
    public final void onCredentials(String userName, String password) {
        // Without a callback the credentials are dropped.
        if (this.callback != null) {
            this.callback.onPair(userName, password);
        }
    }
}
