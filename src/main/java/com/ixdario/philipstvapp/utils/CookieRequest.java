/*
 * Volley request that sends one Cookie header and hands the raw response back as ResponseData. The
 * payload string isn't sent. It is copied into the response's path field, so the listener gets it
 * together with the headers and body.
 */
package com.ixdario.philipstvapp.utils;

import java.util.HashMap;
import java.util.Map;

public final class CookieRequest extends com.android.volley.Request {
    private final com.android.volley.Response.Listener listener;
    private String cookie;
    private String payload;

    private CookieRequest(String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.listener = listener;
    }

    public CookieRequest(String url, String cookie, String payload, com.android.volley.Response.Listener listener,
            com.android.volley.Response.ErrorListener errorListener) {
        this(url, listener, errorListener);
        this.cookie = cookie;
        this.payload = payload;
    }

    @Override
    protected final com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        ResponseData stringResponse = new ResponseData(response.headers, response.data);
        stringResponse.path = this.payload;
        // Cache metadata comes from the response headers through HttpHeaderParser, so Volley
        // applies the server's caching rules to this entry.
        return com.android.volley.Response.success(stringResponse, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public final Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Cookie", this.cookie);
        return headers;
    }

    @Override
    protected final void deliverResponse(Object response) {
        // Casts back to ResponseData, the type that parseNetworkResponse produced.
        this.listener.onResponse((ResponseData) response);
    }
}
