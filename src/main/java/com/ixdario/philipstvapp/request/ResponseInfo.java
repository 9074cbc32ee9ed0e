/*
 * Holds one request's outcome as the BaseRequest callbacks fill it; httpCode stays -1 and received
 * false until a callback runs.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONObject;

public final class ResponseInfo {
    /**
     * [HTTP]
     */
    public int httpCode = -1;
    String rawBody = null;
    public boolean received = false;

    /**
     * [Data]
     */
    public JSONObject json = null;
    String error = null;

    /**
     * [Device Settings]
     */
    public String etag = null;

    protected ResponseInfo() {
    }
}
