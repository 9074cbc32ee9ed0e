/*
 * A Runnable that subscribes the control point to one device id. It does nothing if the manager
 * already reports the id as subscribed, if the id is null, or if the control point wrapper is not
 * bound.
 */
package com.ixdario.philipstvapp.simplyshare;

final class SubscribeTask implements Runnable {
    final ControlPointManager manager;
    final String deviceId;

    SubscribeTask(final ControlPointManager manager, final String deviceId) {
        this.manager = manager;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        if (!this.manager.isSubscribed(this.deviceId)) {
            final String tag = ControlPointManager.TAG;
            new StringBuilder("DLNA: SubscribeAsync: ").append(this.deviceId);
            if (this.deviceId != null && this.manager.controlPointWrapper.isBinded()) {
                this.manager.controlPointWrapper.getControlPoint().subscribe(this.deviceId);
            }
        }
    }
}
