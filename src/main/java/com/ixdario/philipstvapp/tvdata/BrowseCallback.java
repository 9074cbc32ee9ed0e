/*
 * Receives a browse result or failure, with the request's position echoed back as origin.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.upnp.UPnPAVObject;

public interface BrowseCallback {
	void onBrowseFailed(int origin);
	void onBrowseComplete(UPnPAVObject object, int origin);
}
