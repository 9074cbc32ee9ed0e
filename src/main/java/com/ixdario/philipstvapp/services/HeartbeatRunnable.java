/*
 * Heartbeat step: when the engine has a share manager, it rescans it and queues one DLNA state
 * check a minute later, dropping any earlier one; otherwise it only reads the log tag.
 */
package com.ixdario.philipstvapp.services;

final class HeartbeatRunnable implements Runnable {

    final AppEngine engine;

    HeartbeatRunnable(AppEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.simplyShareManager != null) {
            engine.simplyShareManager.rescan();
            if (engine.handler != null) {
                // 1003: DLNA state check
                engine.handler.removeMessages(1003);
                engine.handler.sendEmptyMessageDelayed(1003, 60000L);
            } else {
                String tag = AppEngine.TAG;
            }
        } else {
            String tag = AppEngine.TAG;
        }
    }
}
