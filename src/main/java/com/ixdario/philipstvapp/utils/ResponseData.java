package com.ixdario.philipstvapp.utils;

import java.util.Map;

/**
 * A downloaded file as a Volley request delivers it: the response headers, the body, and the local
 * {@code path} the body is to be written to.
 */
public final class ResponseData {

    public final Map headers;
    public String path;
    private final byte[] body;

    public ResponseData(Map headers, byte[] body) {
        this.headers = headers;
        this.body = body;
    }

    public final byte[] getBody() {
        return body;
    }
}
