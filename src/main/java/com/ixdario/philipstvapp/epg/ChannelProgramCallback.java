/*
 * Listens for one program-list download of a CutvManager. It keeps the requested category,
 * program, channel and follow-up DownloadRunnable so that onResponse can pass them, with the
 * stream, to CutvManager.onProgramsFetched. A download error goes to the owner's EpgView according
 * to the category.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.services.DownloadRunnable;
import com.ixdario.philipstvapp.services.DefaultResponseListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ChannelProgramCallback extends DefaultResponseListener {
    final CutvManager owner;
    final ProgramCategory category;
    final Program program;
    final Channel channel;
    final DownloadRunnable callback;

    ChannelProgramCallback(CutvManager cutvManager, ProgramCategory programCategory,
            Program programItem, Channel channelItem, DownloadRunnable downloadCallback) {
        owner = cutvManager;
        category = programCategory;
        program = programItem;
        channel = channelItem;
        callback = downloadCallback;
    }

    @Override
    public final void onResponse(int i, InputStream inputStream, String s, Map map) {
        CutvManager.onProgramsFetched(owner, category, program, inputStream, channel, callback);
    }

    @Override
    public final void onDownloadError(int errorCode, String errMsg) {
        // For a failed series request the single program that was asked about is still shown, as a
        // one-item list through showChannelList. Any other category clears the owner's program
        // list first and then asks the view for its error state.
        if (category == ProgramCategory.SERIES) {
            List list = new ArrayList();
            list.add(program);
            owner.listener.showChannelList(list);
        } else {
            CutvManager.clearProgramList(owner);
            EpgView view = owner.listener;
            String label = category.label;
            view.showError();
        }

        String s = CutvManager.TAG;

        StringBuilder result = new StringBuilder();
        result.append("onError() errorCode :").append(errorCode);
        result.append(" bc:").append(channel);
        result.append(" ,type:").append(category.label);
    }
}
