/*
 * Carries an object id and a position string to the worker thread for saving.
 */
package com.ixdario.philipstvapp.tvdata;

public final class PlaybackPosition {
	String position;
	String objectId;
}
