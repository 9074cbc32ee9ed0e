/*
 * Base DownloadCallback whose callbacks have no effect, so subclasses override only the events
 * they need. onStart is final and empty, so no subclass can react to it.
 */
package com.ixdario.philipstvapp.services;

import java.io.InputStream;
import java.util.Map;

public abstract class DefaultResponseListener implements DownloadCallback {
    @Override
    public final void onStart() {

    }

    /**
     * Subclasses override this to receive the status code, stream, body and header map.
     */
    @Override
    public void onResponse(int statusCode, InputStream data, String body, Map result) {
       new StringBuilder("onResponseReceived:").append(statusCode).append(",ETag:").append(body);
    }

    @Override
    public void onDownloadError(int statusCode, String errorData) {
        new StringBuilder("onError:").append(statusCode).append(" errorData: ").append(errorData);
    }

    @Override
    public void onRedirect(String targetUrl, Map headers) {

    }

    @Override
    public void onFinished(boolean result) {

    }
}
