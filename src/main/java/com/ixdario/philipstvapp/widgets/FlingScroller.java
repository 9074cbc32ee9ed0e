/*
 * Drives animated horizontal scrolling through a linear Scroller and a Handler message loop,
 * leaving geometry and the moving of children to subclasses. scrollBy or snapToSlot starts a 200
 * ms scroll and schedules message 1000. Each handleMessage call advances the scroller, passes the
 * step to isSlotVisible and reschedules every 20 ms until the scroll ends, or until a fling step
 * gets a true answer. At the stop, a fling is snapped with snapToSlot and onScrollSettled is
 * called. scroller, flinging and lastFlingX are shared on the handler's thread.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;

public abstract class FlingScroller implements Handler.Callback {

	private static final String TAG = FlingScroller.class.getSimpleName();

	final android.widget.Scroller scroller;
	boolean flinging;
	int lastFlingX;

	/**
	 * Created with this object as callback, so message 1000 lands in handleMessage on the thread
	 * that constructed the scroller.
	 */
	final Handler handler = new Handler(this);

	public FlingScroller(final Context context) {
		super();
		this.scroller = new android.widget.Scroller(context, new LinearInterpolator());
	}

	/**
	 * The scroller runs x from 0 to -distance and each step's delta is the change in -x, so the
	 * deltas sum to distance. For scrollBy(300), a step reaching x = -30 gives delta 30.
	 */
	public final void scrollBy(final int distance) {
		if (distance != 0) {
			this.flinging = true;
			this.lastFlingX = 0;
			this.scroller.startScroll(0, 0, -distance, 0, 200);
			this.scheduleFling();
		}
	}

	/**
	 * Removing pending 1000 messages before sending keeps a single step queued.
	 */
	final void scheduleFling() {
		this.handler.removeMessages(1000);
		this.handler.sendEmptyMessageDelayed(1000, 10L);
	}

	public abstract int getScrollOffset();

	public abstract int getSlotWidth();

	public abstract int getViewportWidth();

	public abstract int getChildCount();

	public abstract View getView(final int index);

	public abstract int getLeftEdge();

	public abstract int getRightEdge();

	public abstract boolean isEmpty();

	public abstract boolean isSlotVisible(final int distance);

	public abstract BaseAdapter getAdapter();

	public abstract void onScrollSettled();

	public boolean handleMessage(final Message message) {
		boolean keepScrolling;
		// An absent or empty adapter stops the loop and returns false, so the message is reported
		// as unhandled.
		if (this.getAdapter() != null && this.getAdapter().getCount() != 0) {
			final android.widget.Scroller scroller = this.scroller;
			final boolean stillRunning = keepScrolling = scroller.computeScrollOffset();
			final int x = scroller.getCurrX();
			// Movement since the previous step. lastFlingX is reset to 0 whenever a new scroll
			// starts, so deltas stay relative to that scroll.
			int delta = this.lastFlingX - x;
			new StringBuilder("handleMessage()==>(delta = mLastFlingX - x): ").append(this.lastFlingX).append(" , ").append(x)
					.append(" = ").append(delta);
			// Every nonzero step reaches isSlotVisible, flinging or not, and only during a fling
			// can a true result end the scroll early.
			if (delta != 0 && this.isSlotVisible(delta) && this.flinging) {
				keepScrolling = false;
			}
			if (!(keepScrolling & stillRunning)) {
				if (this.flinging) {
					// snapToSlot clears flinging, so the corrective scroll it starts ends without
					// snapping again.
					this.snapToSlot();
				}
				this.onScrollSettled();
			} else {
				// Records the current x so the next step's delta covers only new movement.
				delta = x;
				this.lastFlingX = delta;
				this.handler.removeMessages(1000);
				this.handler.sendEmptyMessageDelayed(1000, 20L);
			}
			keepScrolling = true;
		} else {
			new StringBuilder("handleMessage()==> ").append(this.getAdapter());
			keepScrolling = false;
		}
		return keepScrolling;
	}

	/**
	 * Ends the fling and starts one corrective 200 ms scroll. It returns to offset 0 when the
	 * offset is negative, returns to the maximum offset when past the end, and otherwise aligns an
	 * edge child. Each snap scroll passes isSlotVisible deltas summing to the negative of its
	 * startScroll distance.
	 */
	public final void snapToSlot() {
		this.flinging = false;
		this.handler.removeMessages(1000);
		boolean scrolledToBounds = false;
		checkBounds: {
			if (this.getAdapter() != null && !this.isEmpty()) {
				// For example, an offset of -80 starts a scroll of distance 80.
				if (this.getScrollOffset() < 0) {
					this.lastFlingX = 0;
					this.scroller.startScroll(0, 0, -this.getScrollOffset(), 0, 200);
					this.scheduleFling();
					scrolledToBounds = true;
				}
				else {
					// Total content width minus the viewport: 10 slots of 200 px in a 1000 px
					// viewport give 1000, so an offset of 1150 starts a scroll of -150.
					final int maxOffset = this.getAdapter().getCount() * this.getSlotWidth() - this.getViewportWidth();
					if (this.getScrollOffset() <= maxOffset) {
						scrolledToBounds = false;
						break checkBounds;
					}
					this.lastFlingX = 0;
					this.scroller.startScroll(0, 0, maxOffset - this.getScrollOffset(), 0, 200);
					this.scheduleFling();
					scrolledToBounds = true;
				}
			}
		}
		if (!scrolledToBounds) {
			// If the last child ends before the right edge, distance is its right minus the
			// viewport width.
			final View view = this.getView(this.getChildCount() - 1);
			int distance;
			if (view != null && view.getRight() < this.getRightEdge()) {
				distance = view.getRight() - this.getViewportWidth();
				new StringBuilder("scrollIntoSlots distance1:").append(distance).append(" (").append(view.getRight())
						.append("-").append(this.getViewportWidth());
			}
			else {
				final View firstView = this.getView(0);
				if (firstView != null) {
					// If the first child starts after the left edge, distance is its left
					// position.
					if (firstView.getLeft() > this.getLeftEdge()) {
						distance = firstView.getLeft();
						new StringBuilder("scrollIntoSlots distance2:").append(distance).append(" LeftEdge: ")
								.append(this.getLeftEdge());
					}
					else if (firstView.getRight() >= firstView.getWidth() / 2) {
						// When at least half of the first child is visible, distance is right
						// minus width; a 200 px child with right 150 gives -50.
						distance = firstView.getRight() - firstView.getWidth();
						new StringBuilder("scrollIntoSlots distance3:").append(distance).append(" (").append(firstView.getRight())
								.append("-").append(firstView.getWidth()).append(")");
					}
					else {
						// Otherwise distance is the child's right; a right of 80 gives 80.
						distance = firstView.getRight();
					}
				}
				else {
					distance = 0;
				}
			}
			// A zero distance means the children are already aligned, so no scroll or message is
			// started.
			if (distance != 0) {
				this.lastFlingX = 0;
				this.scroller.startScroll(0, 0, distance, 0, 200);
				this.scheduleFling();
			}
		}
	}
}
