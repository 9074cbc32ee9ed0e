/*
 * Receives the reply to a genre list download and passes the stream and the original request to
 * VodDataLoader.handleGenreListResponse, so that an error reply can resubmit the same request.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.services.DownloadRunnable;

import java.io.InputStream;
import java.util.Map;

final class ProgramListResponseHandler extends DefaultResponseListener {
    final VodDataLoader loader;
    final DownloadRunnable request;

    ProgramListResponseHandler(VodDataLoader vodDataLoader, DownloadRunnable downloadRunnable) {
        super();
        loader = vodDataLoader;
        request = downloadRunnable;
    }

    @Override
    public final void onResponse(final int status, final InputStream in, final String contentEncoding,
                                 final Map response)
	{
        VodDataLoader.handleGenreListResponse(loader, in, request);
    }

    @Override
    public final void onDownloadError(int i, String s) {
        loader.listener.onGenresFetched(null, true);
    }
}
