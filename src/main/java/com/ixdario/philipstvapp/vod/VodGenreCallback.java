/*
 * Receives the reply to one VOD genre program-list request, carrying the supplier, category, genre
 * name and originating request so that VodDataLoader.handleProgramListResponse can process the
 * stream in context. A download error clears the loader's program list and reports onGenresError
 * to its listener.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.epg.Supplier;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.services.DownloadRunnable;

import java.io.InputStream;
import java.util.Map;

final class VodGenreCallback extends DefaultResponseListener
{
    final VodDataLoader presenter;
    final Supplier item;
    final VodCategory category;
    final DownloadRunnable request;
    final String genreName;

    VodGenreCallback(VodDataLoader presenter, Supplier item,
        VodCategory category, String genreName, DownloadRunnable request)
    {
        this.presenter = presenter;
        this.item = item;
        this.category = category;
        this.genreName = genreName;
        this.request = request;
    }

    @Override
    public final void onResponse(final int status, InputStream is,
        String contentType, Map headers)
    {
        VodDataLoader.handleProgramListResponse(presenter, is, item, category, genreName, request);
    }

    @Override
    public final void onDownloadError(int status, String message)
    {
        VodDataLoader.clearProgramList(presenter);
        // The listener is null after VodFragment.onDestroy detaches itself, and the error is then
        // dropped.
        if (presenter.listener != null)
        {
            presenter.listener.onGenresError();
        }
    }
}
