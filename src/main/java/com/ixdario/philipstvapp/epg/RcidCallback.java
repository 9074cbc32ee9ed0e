/*
 * Handles the RCID mapping request for an EpgManager. A response's headers, etag and body go to
 * the manager, and a redirect is reported as not modified. A download error posts an unchanged
 * event and schedules another refresh.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.io.InputStream;
import java.util.Map;

final class RcidCallback extends DefaultResponseListener {
    final EpgManager manager;

    RcidCallback(EpgManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onResponse(int statusCode, InputStream content, String etag, Map headerFields) {
        EpgManager.onRcidMappingReceived(manager, headerFields, etag, content);

        // keep the stream for reuse in onRedirect
        EpgManager.cachedStream = content;
    }

    @Override
    public void onDownloadError(int errorCode, String errorData) {
        EventBus.post(EventType.RCID_NOT_CHANGED);
        // The next refresh is four hours ahead: 14400000 ms is 4 × 3600 × 1000.
        DeviceUtils.scheduleRefresh(System.currentTimeMillis() + 14400000L);
    }

    @Override
    public void onRedirect(String etag, Map headerFields) {
        EpgManager.onRcidNotModified(manager, headerFields);
    }
}
