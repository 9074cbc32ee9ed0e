/*
 * Listens for the broadcaster list download of a CutvManager. A response stream goes to
 * CutvManager.onBroadcastersFetched, and a download error still produces a list.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

final class BroadcasterListCallback extends DefaultResponseListener {
    final CutvManager owner;

    BroadcasterListCallback(CutvManager cutvManager) {
        owner = cutvManager;
    }

    @Override
    public final void onResponse(int i, InputStream inputStream, String s, Map map) {
        CutvManager.onBroadcastersFetched(owner, inputStream);
    }

    /**
     * On failure the screen still gets a usable list: one Channel with id "-1" and the localized
     * all-broadcasters label. It is posted on the EventBus and also stored as owner.broadcasters.
     */
    @Override
    public final void onDownloadError(int errorCode, String errMsg) {
        ArrayList list = new ArrayList();
        Channel all = new Channel();
        all.name = owner.context.getResources().getString(R.string.vod_view_allbroadcasters);
        all.id = "-1";
        list.add(0, all);
        EventBus.post(EventType.BROADCASTERS_LIST_RECIEVED, list);
        owner.broadcasters = list;
        String s = CutvManager.TAG;
    }
}
