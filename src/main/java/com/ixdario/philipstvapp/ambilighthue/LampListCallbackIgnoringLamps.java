/*
 * Reports a configuration post to a SessionCallback by outcome only: onOpen becomes onFinished,
 * onClose becomes onCancelled, and any lamp data loaded is discarded.
 */
package com.ixdario.philipstvapp.ambilighthue;

import com.ixdario.philipstvapp.request.HueConfigCallback;
import com.ixdario.philipstvapp.tvdata.SessionCallback;

import java.util.List;

final class LampListCallbackIgnoringLamps implements HueConfigCallback {
    final SessionCallback callback;

    LampListCallbackIgnoringLamps(SessionCallback sessionCallback) {
        this.callback = sessionCallback;
    }

    @Override // com.ixdario.philipstvapp.request.HueConfigCallback
    public final void onConfigLoaded(String bridge, int immersion, List list) {
    }

    @Override // com.ixdario.philipstvapp.request.HueConfigCallback
    public final void onOpen() {
        // A null callback, as UsernameCallback passes, silences both outcomes.
        if (this.callback != null) {
            this.callback.onFinished();
        }
    }

    @Override // com.ixdario.philipstvapp.request.HueConfigCallback
    public final void onClose() {
        if (this.callback != null) {
            this.callback.onCancelled();
        }
    }
}
