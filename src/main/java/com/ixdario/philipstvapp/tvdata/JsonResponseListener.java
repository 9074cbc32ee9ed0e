/*
 * Receives a parsed JSONObject response, or onEmpty when there is none.
 */
package com.ixdario.philipstvapp.tvdata;

import org.json.JSONObject;

public interface JsonResponseListener {
    void onEmpty();
    void onJsonResponse(JSONObject response);
}
