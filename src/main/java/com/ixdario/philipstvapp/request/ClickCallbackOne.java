package com.ixdario.philipstvapp.request;

final class ClickCallbackOne implements PointerCallback {
    final MouseEventSender sender;

    ClickCallbackOne(MouseEventSender owner) {
        sender = owner;
    }

    @Override
    public final void onSuccess() {
        --sender.pendingRequests;
        MouseEventSender.clearClickPending(sender);
        String TAG = MouseEventSender.TAG;
        new StringBuilder("sendClick onSuccess:Pending request:")
                .append(sender.pendingRequests);
        sender.flushPending();
    }

    @Override
    public final void onError() {
        --sender.pendingRequests;
        MouseEventSender.clearClickPending(sender);
        MouseEventSender.clearReleasePending(sender);
        String TAG = MouseEventSender.TAG;
        new StringBuilder("sendClick onError:Pending request:")
                .append(sender.pendingRequests);
        sender.flushPending();
    }
}
