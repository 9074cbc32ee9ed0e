/*
 * Start/stop listener tied to the engine; both callbacks only read the engine's log tag and do
 * nothing else.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.tvdata.StartStopListener;

final class EngineCallbacks implements StartStopListener {

    final AppEngine engine;

    EngineCallbacks(AppEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onStart() {
        String tag = AppEngine.TAG;
    }

    @Override
    public final void onStop() {
        String tag = AppEngine.TAG;
    }
}
