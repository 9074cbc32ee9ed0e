/*
 * Receives the result of a server-side search download and turns it into calls on a
 * SearchResultsListener. onResponse reads the stream as JSON, parses it into a now-on-tv list and
 * delivers that list with the keyword. A null JSON object, a null parsed list, a download error
 * and onFinished all become onSearchFailed. The keyword is fixed at construction, while listener
 * is a public field that must be set before callbacks arrive: with it null, every callback does
 * nothing.
 */
package com.ixdario.philipstvapp.search;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.services.DownloadCallback;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Call back for server side search
 */
public class SearchResultsCallback implements DownloadCallback {

    /**
     * Class Tag
     */
    private static final String TAG = SearchResultsCallback.class.getSimpleName();
    /**
     * Listener
     */
    public SearchResultsListener listener;

    /**
     * Passed back to the listener with every result and every failure.
     */
    private final String keyword;

    /**
     * Constructor
     * 
     * @param keyword search keyword
     */
    public SearchResultsCallback(final String keyword) {
        this.keyword = keyword;
    }

    /*
     * (non-Javadoc)
     * @see com.ixdario.philipstvapp.services.DownloadCallback#onStart()
     */
    @Override
    public final void onStart() {
    }

    /*
     * (non-Javadoc)
     * @see com.ixdario.philipstvapp.services.DownloadCallback#onRedirect(java.lang.String,
     * java.util.Map)
     */
    @Override
    public final void onRedirect(String message, Map map) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ixdario.philipstvapp.services.DownloadCallback#onResponse(int,
     * java.io.InputStream, java.lang.String, java.util.Map)
     */
    @Override
    public final void onResponse(int statusCode, InputStream stream, String directory,
            Map map) {
        // Without a listener, the stream is not read at all.
        if (listener != null) {
            final JSONObject result = AppUtils.readJson(stream);
            if (result != null) {
                final List nowOnTv = EpgJsonParser
                        .parseNowOnTvRecommendations(result);

                // A parse that yields no list is reported the same way as unreadable JSON, through
                // onDownloadError.
                if (nowOnTv != null) {
                    listener.onSearchResults(nowOnTv, keyword);
                }
                else {
                    onDownloadError(-1, null);
                }

            }
            else {
                onDownloadError(-1, null);
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see com.ixdario.philipstvapp.services.DownloadCallback#onFinished(boolean)
     */
    @Override
    public final void onFinished(boolean status) {
        // status is not consulted: each call reports onSearchFailed for the keyword.
        if (listener != null) {
            listener.onSearchFailed(keyword);
        }
    }

    @Override
    public final void onDownloadError(int errorCode, String error) {
        // errorCode and error are not passed on; the listener only learns which keyword failed.
        if (listener != null) {
            listener.onSearchFailed(keyword);
        }
    }
}
