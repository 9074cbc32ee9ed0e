package com.ixdario.philipstvapp.utils;

import java.util.HashMap;
import java.util.Map;

public final class CookieRequest extends com.android.volley.p {
    private final com.android.volley.v listener;
    private String cookie;
    private String payload;

    private CookieRequest(String url, com.android.volley.v listener, com.android.volley.u errorListener) {
        super(url, errorListener);
        this.listener = listener;
    }

    public CookieRequest(String url, String cookie, String payload, com.android.volley.v listener,
            com.android.volley.u errorListener) {
        this(url, listener, errorListener);
        this.cookie = cookie;
        this.payload = payload;
    }

    @Override
    protected final com.android.volley.t a(com.android.volley.m response) {
        ResponseData stringResponse = new ResponseData(response.c, response.b);
        stringResponse.payload = this.payload;
        return com.android.volley.t.a(stringResponse, com.android.volley.toolbox.h.a(response));
    }

    @Override
    public final Map a() {
        Map headers = new HashMap();
        headers.put("Cookie", this.cookie);
        return headers;
    }

    @Override
    protected final void a(Object response) {
        this.listener.a((ResponseData) response);
    }
}
