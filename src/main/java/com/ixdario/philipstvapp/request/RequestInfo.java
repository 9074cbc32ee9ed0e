/*
 * Holds what a BaseRequest sends: HTTP method, JSON body, timeout, the Accept value kept in
 * version, whether received responses are passed on, and the URL rebuilt by fillUrl.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONObject;

public final class RequestInfo {
    /**
     * [HTTP]
     */
    public HttpMethod method = null;
    String url = null;
    public boolean sendResponse = true;
    public JSONObject body = null;
    public int timeout = 0;

    /**
     * [Device Settings]
     */
    public String version = null;

    protected RequestInfo() {
    }

    public final void fillUrl(final BaseRequest request) {
        this.url = BaseRequest.buildUrl(request.getHost(), request.getPort(),
                request.path, request.getCertificate());
    }
}
