/*
 * HttpCallback whose handlers all do nothing. Only onResponse can be overridden, because the other
 * handlers are final.
 */
package com.ixdario.philipstvapp.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class HttpCallbackAdapter implements HttpCallback {

    @Override
    public void onResponse(InputStream stream, HttpResponse httpResponse) {

    }

    @Override
    public final void onHttpError(int statusCode, String message) {

    }

    @Override
    public final void onHeaders(String key, Map headers) {

    }

    @Override
    public final void onConnection(HttpURLConnection connection) {

    }


    @Override
    public final void onComplete() {

    }
}
