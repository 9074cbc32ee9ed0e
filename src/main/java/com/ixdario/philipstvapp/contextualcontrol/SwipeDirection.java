/*
 * Directions a swipe can resolve to, with NONE when none applies.
 */
package com.ixdario.philipstvapp.contextualcontrol;

public enum SwipeDirection {
	NONE,
	LEFT,
	RIGHT,
	TOP,
	BOTTOM
}
