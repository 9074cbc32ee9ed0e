/*
 * Names the two animation phases, in and out, reported through onSwipePhase.
 */
package com.ixdario.philipstvapp.contextualcontrol;

public enum AnimationPhase {
	IN,
	OUT
}
