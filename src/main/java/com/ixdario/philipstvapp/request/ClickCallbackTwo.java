/*
 * Completion handler for the second request of a click. Success and error are handled the same
 * way: both lower MouseEventSender's pending-request count and clear only its release flag before
 * flushPending runs, leaving the click flag untouched.
 */
package com.ixdario.philipstvapp.request;

final class ClickCallbackTwo implements PointerCallback {
    final MouseEventSender sender;

    ClickCallbackTwo(MouseEventSender owner) {
        sender = owner;
    }

    @Override
    public final void onSuccess() {
        --sender.pendingRequests;
        sender.releasePending = false;
        String TAG = MouseEventSender.TAG;
        new StringBuilder("sendClick onSuccess:Pending request:")
                .append(sender.pendingRequests);
        sender.flushPending();
    }

    @Override
    public final void onError() {
        --sender.pendingRequests;
        sender.releasePending = false;
        String TAG = MouseEventSender.TAG;
        new StringBuilder("sendClick onError:Pending request:")
                .append(sender.pendingRequests);
        sender.flushPending();
    }
}
