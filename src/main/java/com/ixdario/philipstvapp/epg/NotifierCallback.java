/*
 * A connection observer that holds the RecordingNotifier which registered it; both of its
 * callbacks have empty bodies.
 */
package com.ixdario.philipstvapp.epg;

final class NotifierCallback extends EmptyNotifierCallback {

    final RecordingNotifier notifier;

    NotifierCallback(RecordingNotifier notifier) {
        super();

        this.notifier = notifier;
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onDisconnected() {
    }
}
