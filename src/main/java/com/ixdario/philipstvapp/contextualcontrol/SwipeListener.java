/*
 * Callbacks for swipe progress coordinates, the resolved direction, the animation phase and the
 * end of the swipe.
 */
package com.ixdario.philipstvapp.contextualcontrol;

public interface SwipeListener {
	void onSwipeProgress(int x, int y);
	void onSwipeDirection(SwipeDirection direction);
	void onSwipePhase(AnimationPhase phase);
	void onSwipeEnd();
}
