/*
 * Reads a JSON response body and passes the parsed root to the terms-of-use status parser.
 * Download errors are ignored.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

final class SasResponseCallback extends DefaultResponseListener {
    final EpgManager manager;

    SasResponseCallback(EpgManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onResponse(int statusCode, InputStream content, String etag, Map headerFields) {
        JSONObject root = AppUtils.readJson(content);
        if (root != null) {
            new StringBuilder("json response from SAS: ").append(root);
        }
        // This runs even when readJson returns null, so an unreadable body reaches the parser as
        // null.
        EpgJsonParser.parseTouStatus(root);
    }

    @Override
    public void onDownloadError(int errorCode, String errorData) {
    }
}
