/*
 * Handles the reply to an auth token request for an EpgManager. A response body goes to the
 * manager's token handler, while a download error posts a failure event and then calls the
 * manager's retry step.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.io.InputStream;
import java.util.Map;

final class AuthTokenCallback extends DefaultResponseListener {
    final EpgManager manager;

    AuthTokenCallback(EpgManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onResponse(int statusCode, InputStream content, String etag, Map headerFields) {
        EpgManager.onGnAuthTokenReceived(manager, content);
    }

    @Override
    public void onDownloadError(int errorCode, String errorData) {
        EventBus.post(EventType.GN_AUTH_TOKEN_FAILED);
        EpgManager.retryAuthToken(manager);
    }

    @Override
    public void onFinished(boolean wasCanceled) {
        super.onFinished(wasCanceled);
        // Runs the base class's finish handling first, then calls the same manager retry step that
        // follows a download error.
        EpgManager.retryAuthToken(manager);
    }
}
