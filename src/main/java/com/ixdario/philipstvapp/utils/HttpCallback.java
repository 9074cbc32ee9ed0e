/*
 * Receives the stages of one HTTP exchange: the open connection, the headers, the response body
 * stream or an error status, and completion.
 */
package com.ixdario.philipstvapp.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public interface HttpCallback {
    void onResponse(InputStream stream, HttpResponse response);

    void onHttpError(int statusCode, String message);

    void onHeaders(String key, Map headers);

    void onConnection(HttpURLConnection connection);

    void onComplete();
}
