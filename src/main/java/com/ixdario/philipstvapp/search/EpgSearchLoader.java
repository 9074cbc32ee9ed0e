/*
 * Runs one EPG search for a query and routes the outcome to an EpgResultsListener. When
 * constructed, it attaches itself to the EPG manager's recommender, but only once sign-on has
 * completed. As a download callback, it parses the JSON response into recommendations and asks the
 * recommender to fetch item info for them. The recommender then calls back through the EpgView
 * methods, and showProgramList posts the list to the UI thread. Empty responses and view errors
 * report error -1. The public context must be a JeevesLauncherActivity and must be set before
 * callbacks arrive.
 */
package com.ixdario.philipstvapp.search;

import android.content.Context;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.epg.CutvManager;
import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.EpgView;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.DownloadCallback;
import com.ixdario.philipstvapp.utils.AppUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class EpgSearchLoader implements EpgView, DownloadCallback {

    private final static String TAG = EpgSearchLoader.class.getSimpleName();

    public EpgResultsListener listener;
    public Context context;

    final String query;
    /**
     * Stays null when the engine, the EPG manager or completed sign-on is missing. Responses with
     * results are then dropped without calling the listener.
     */
    private CutvManager epgListener;

    public EpgSearchLoader(String query) {
        this.query = query;

        AppEngine engine = AppEngine.getInstance();
        EpgManager epgService = engine != null ?
                engine.epgManager : null;

        if (epgService != null && epgService.isSignOnCompleted()) {
            epgListener = epgService.todRecommender;
            // Registers this loader so the recommender reports through its EpgView methods.
            epgListener.setListener(this);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResponse(int responseCode, InputStream inputStream, String mimeType, Map returnedHeaders) {
        JSONObject searchResultsJson = AppUtils.readJson(inputStream);

        List results = EpgJsonParser.parseNowOnTvRecommendations(searchResultsJson);

        // A null or empty result list counts as failure and is reported with code -1.
        if (results != null && results.size() != 0) {
            if (epgListener != null) {
                epgListener.fetchItemInfo(results, null);
            }
        } else {
            onDownloadError(-1, null);
        }
    }

    @Override
    public void onDownloadError(int error, String message) {
        if (listener != null) {
            listener.onError(query, error);
        }
    }

    @Override
    public void onFinished(boolean success) {
    }

    @Override
    public void onRedirect(String url, Map returnedHeaders) {
    }

    /**
     * Posts an EpgResultsDelivery to the activity's UI thread, so the listener receives the list
     * there.
     */
    @Override
    public void showProgramList(String title, String imageUrl, List modelList) {
        ((JeevesLauncherActivity) context).runOnUiThread(new EpgResultsDelivery(this, modelList));
    }

    /**
     * Opens catch-up details in the activity at position 0 instead of notifying the listener.
     */
    @Override
    public void showChannelList(List programList) {
        ((JeevesLauncherActivity) context).showCutvDetails(programList, 0, true, false);
    }

    /**
     * Opens details at the program's index in the list. indexOf yields -1 if the program is
     * absent.
     */
    @Override
    public void showSeriesPrograms(List list, Program program) {
        ((JeevesLauncherActivity) context).showCutvDetails(list, list.indexOf(program), true, true);
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void showError() {
        // View errors reuse the download error path with code -1.
        onDownloadError(-1, null);
    }

    @Override
    public void hideLoading() {

    }
}
