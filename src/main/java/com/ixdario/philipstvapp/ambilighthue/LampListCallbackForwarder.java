/*
 * Delivers a configuration GET to a SessionCallback: the loaded bridge, immersion and lamps go to
 * onBatch, a close goes to onCancelled, and an open is ignored.
 */
package com.ixdario.philipstvapp.ambilighthue;

import com.ixdario.philipstvapp.request.HueConfigCallback;
import com.ixdario.philipstvapp.tvdata.SessionCallback;

import java.util.List;

final class LampListCallbackForwarder implements HueConfigCallback {
    final SessionCallback callback;

    LampListCallbackForwarder(SessionCallback sessionCallback) {
        this.callback = sessionCallback;
    }

    @Override // com.ixdario.philipstvapp.request.HueConfigCallback
    public final void onOpen() {
    }

    @Override // com.ixdario.philipstvapp.request.HueConfigCallback
    public final void onConfigLoaded(String bridge, int immersion, List list) {
        // Loaded data is dropped when there is no callback.
        if (this.callback != null) {
            this.callback.onBatch(bridge, immersion, list);
        }
    }

    @Override // com.ixdario.philipstvapp.request.HueConfigCallback
    public final void onClose() {
        this.callback.onCancelled();
    }
}
