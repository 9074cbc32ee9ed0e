/*
 * Handles the response of a video-on-demand search for one query. It reads the body as JSON and
 * parses VOD items with a thumbnail base URL from the EPG manager's config. It then posts the
 * items to the listener on the activity's UI thread through VodResultsDelivery. Download errors go
 * straight to the listener's failure method with the query. The public context must be a
 * JeevesLauncherActivity.
 */
package com.ixdario.philipstvapp.search;

import android.content.Context;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.DownloadCallback;
import com.ixdario.philipstvapp.utils.AppUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class RecommendationVodLoader implements DownloadCallback {

    private final static String TAG = RecommendationVodLoader.class.getSimpleName();

    public Context context;
    public VodResultsListener listener;

    final String query;
    private final EpgManager epgService;

    public RecommendationVodLoader(String query) {
        this.query = query;
        AppEngine engine = AppEngine.getInstance();
        // Reads the manager straight from the engine, so AppEngine.getInstance() must be non-null
        // at construction.
        epgService = engine.epgManager;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResponse(int responseCode, InputStream inputStream, String mimeType, Map returnedHeaders) {
        JSONObject searchResultsJson = AppUtils.readJson(inputStream);

        // Without an EPG manager, the parser receives a null base URL.
        String imageBaseUrl = epgService != null? epgService.getConfigValue("recommender_vodthumbnail") : null;
        // Results are posted whatever their size, because no empty check is made here.
        List results = EpgJsonParser.parseVodItems(searchResultsJson, imageBaseUrl, null);

        ((JeevesLauncherActivity) context).runOnUiThread(new VodResultsDelivery(this, results));
    }

    @Override
    public void onDownloadError(int error, String message) {
        if (listener != null) {
            listener.onVodSearchFailed(query, error);
        }
    }

    @Override
    public void onFinished(boolean success) {
    }

    @Override
    public void onRedirect(String url, Map returnedHeaders) {
    }
}
