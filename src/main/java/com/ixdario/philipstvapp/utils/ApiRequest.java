/*
 * Holds the settings for one HTTP call: the URL, method, body and the callback that gets the
 * result, plus optional headers, authentication, encoding, retry, timeout and cache options. Every
 * optional field starts as null, zero or false, so a caller sets only the ones it needs after
 * construction.
 */
package com.ixdario.philipstvapp.utils;

public final class ApiRequest {
    /**
     * Unlike method, body and listener, the URL is not final, so it can be replaced after
     * construction.
     */
    String url;
    final HttpMethod method;
    final String body;
    final HttpCallback listener;
    public String contentType;
    public String accept;
    public String userAgent;
    public String cookie;
    public String token;
    public String host;
    public Authentication authentication;
    public ContentEncoding encoding;
    public int retryCount;
    public int timeout;
    public boolean cacheEnabled;
    public String tag;
    public String referer;

    public ApiRequest(String url, HttpMethod method, String body, HttpCallback listener) {
        this.contentType = null;
        this.accept = null;
        this.userAgent = null;
        this.cookie = null;
        this.token = null;
        this.host = null;
        this.authentication = null;
        this.encoding = null;
        this.retryCount = 0;
        this.timeout = 0;
        this.cacheEnabled = false;
        this.tag = null;
        this.referer = null;
        this.url = url;
        this.method = method;
        this.body = body;
        this.listener = listener;
    }
}
