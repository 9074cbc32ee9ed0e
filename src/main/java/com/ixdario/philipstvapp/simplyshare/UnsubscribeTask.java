/*
 * A Runnable that unsubscribes the control point from one device id. It acts only when the manager
 * reports the id as subscribed, the id is non-null and the control point wrapper is bound;
 * otherwise it does nothing.
 */
package com.ixdario.philipstvapp.simplyshare;

final class UnsubscribeTask implements Runnable {
    final ControlPointManager manager;
    final String deviceId;

    UnsubscribeTask(final ControlPointManager manager, final String deviceId) {
        this.manager = manager;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        if (this.manager.isSubscribed(this.deviceId)) {
            final String tag = ControlPointManager.TAG;
            new StringBuilder("DLNA: unSubscribeAsync: ").append(this.deviceId);
            if (this.deviceId != null && this.manager.controlPointWrapper.isBinded()) {
                this.manager.controlPointWrapper.getControlPoint().unSubscribe(this.deviceId);
            }
        }
    }
}
