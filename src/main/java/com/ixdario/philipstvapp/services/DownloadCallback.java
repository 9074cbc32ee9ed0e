/*
 * Callbacks a download task reports through: start, response stream with charset and headers,
 * redirects, errors, and a final success flag.
 */
package com.ixdario.philipstvapp.services;

import java.io.InputStream;
import java.util.Map;

public interface DownloadCallback {
    void onResponse(int responseCode, InputStream responseStream, String charset, Map headers);

    void onDownloadError(int errorCode, String errorMsg);

    void onFinished(boolean successful);

    void onStart();

    void onRedirect(String redirectUrl, Map headers);
}
