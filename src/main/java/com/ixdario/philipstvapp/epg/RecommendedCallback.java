/*
 * Listens for the recommended-items download of a CutvManager. A response stream goes with the
 * requested channel to CutvManager.onRecommendedItemsFetched, and a download error makes the
 * owner's EpgView show its error state.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.services.DefaultResponseListener;

import java.io.InputStream;
import java.util.Map;

final class RecommendedCallback extends DefaultResponseListener {
    final CutvManager owner;
    final Channel channel;

    RecommendedCallback(CutvManager cutvManager, Channel channelItem) {
        owner = cutvManager;
        channel = channelItem;
    }

    @Override
    public final void onResponse(int i, InputStream inputStream, String s, Map map) {
        CutvManager.onRecommendedItemsFetched(owner, inputStream, channel);
    }

    @Override
    public final void onDownloadError(int errorCode, String errMsg) {
        EpgView view = owner.listener;
        String label = ProgramCategory.RECOMMENDED.label;
        view.showError();
        String s = CutvManager.TAG;
    }
}
