/*
 * Pairs a target TV device with a JSON payload; both fields start null.
 */
package com.ixdario.philipstvapp.gcm;

import com.ixdario.philipstvapp.model.TvDevice;

import org.json.JSONObject;

final class PendingRequestHolder {
	TvDevice target = null;
	JSONObject payload = null;
}
