/*
 * Completion callback for one pointer move. On success and on error alike, it decrements the
 * sender's in-flight count and asks the sender to send whatever was deferred in the meantime.
 */
package com.ixdario.philipstvapp.request;

final class MouseEventCallback implements PointerCallback {

	final MouseEventSender sender;

	MouseEventCallback(MouseEventSender sender) {
		this.sender = sender;
	}

	@Override
	public final void onSuccess() {
		sender.pendingRequests--;
		String tag = MouseEventSender.TAG;
		new StringBuilder("sendMouseEvent onSuccess:Pending request:").append(sender.pendingRequests);
		sender.flushPending();
	}

	@Override
	public final void onError() {
		sender.pendingRequests--;
		String tag = MouseEventSender.TAG;
		new StringBuilder("sendMouseEvent onError:Pending request:").append(sender.pendingRequests);
		sender.flushPending();
	}
}
