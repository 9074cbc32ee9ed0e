/*
 * Receives a loaded lamp configuration (bridge id, immersion level and lamp list) alongside the
 * inherited open and close events.
 */
package com.ixdario.philipstvapp.request;

import java.util.List;

import com.ixdario.philipstvapp.tvdata.OpenCloseListener;

public abstract interface HueConfigCallback extends OpenCloseListener {
	public abstract void onConfigLoaded(String bridgeId, int immersion, List lamps);
}
