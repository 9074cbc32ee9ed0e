/*
 * Paces pointer traffic to a TV. A move goes out at once only when no pointer request is in
 * flight; otherwise its deltas are summed and sent later by flushPending(), which the completion
 * callbacks call. A press toggle sends a left-button press and marks a click and a release as
 * pending. flushPending() sends nothing while clickPending is set, and after that a pending
 * release goes out before any summed move. Every method after the constructor is synchronized on
 * the sender.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;

public class MouseEventSender implements com.ixdario.philipstvapp.tvdata.SizeListener {

	static final String TAG = MouseEventSender.class.getSimpleName();
	private final AppDevice tv;
	int pendingRequests;
	private int pendingDx;
	private int pendingDy;
	boolean clickPending;
	boolean releasePending;
	private final PointerButton[] pressedButtons = { PointerButton.LEFT_PRESSED };
	private final PointerButton[] releasedButtons = { PointerButton.LEFT_REALEASED };

	public MouseEventSender(AppDevice tv) {
		pendingRequests = 0;
		pendingDx = 0;
		pendingDy = 0;
		clickPending = false;
		releasePending = false;
		this.tv = tv;
	}

	private synchronized void sendClick() {
		new PointerRequest(tv, new ClickCallbackOne(this)).sendPointer(0, 0, pressedButtons);
		clickPending = true;
		releasePending = true;
		pendingRequests++;
		new StringBuilder("sendClick:Pending request:").append(pendingRequests);
	}

	private synchronized void sendMouseMove(int dx, int dy) {
		new PointerRequest(tv, new MouseEventCallback(this)).sendPointer(dx, dy, null);
		pendingRequests++;
		new StringBuilder("sendMouseEvent:Pending request:").append(pendingRequests);
	}

	private synchronized void sendRelease() {
		new PointerRequest(tv, new ClickCallbackTwo(this)).sendPointer(0, 0, releasedButtons);
		pendingRequests++;
		new StringBuilder("sendClick:Pending request:").append(pendingRequests);
	}

	final synchronized void flushPending() {
		if (!clickPending) {
			if (releasePending) {
				sendRelease();
				return;
			}
			if (pendingDx != 0 || pendingDy != 0) {
				sendMouseMove(pendingDx, pendingDy);
				pendingDx = 0;
				pendingDy = 0;
				return;
			}
		}
	}

	@Override
	public final synchronized void onSizeChanged(int dx, int dy) {
		if (dx == 0 && dy == 0) {
			return;
		} else {
			if (pendingRequests == 0) {
				sendMouseMove(dx, dy);
				return;
			} else {
				// For example, moves of (3, -1) and (2, 4) that arrive while a request is in
				// flight are merged into one move of (5, 3).
				pendingDx = dx + pendingDx;
				pendingDy = dy + pendingDy;
				new StringBuilder("sendMouseEvent:Deffering request:").append(pendingDx).append(':').append(pendingDy);
				return;
			}
		}
	}

	@Override
	public final synchronized void onToggle(boolean pressed) {
		if (pressed && !clickPending && !releasePending)
			sendClick();
		return;
	}
}
