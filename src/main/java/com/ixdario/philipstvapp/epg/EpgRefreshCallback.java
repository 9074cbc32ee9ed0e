/*
 * Handles the logo etag refresh request for an EpgManager. A response body goes to the manager's
 * etag handler, and both a download error and a redirect are reported to the manager as a failed
 * refresh.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.services.DefaultResponseListener;

import java.io.InputStream;
import java.util.Map;

final class EpgRefreshCallback extends DefaultResponseListener {
    final EpgManager manager;

    EpgRefreshCallback(EpgManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onResponse(int statusCode, InputStream content, String etag, Map headerFields) {
        EpgManager.onLogoEtagsReceived(manager, content);
    }

    @Override
    public void onDownloadError(int errorCode, String errorData) {
        EpgManager.onRefreshFailed(manager);
    }

    @Override
    public void onRedirect(String location, Map headerFields) {
        EpgManager.onRefreshFailed(manager);
    }
}
