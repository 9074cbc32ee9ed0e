package com.ixdario.philipstvapp.search;

import android.text.TextUtils;

import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.services.AppEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches in local data for the given keyword. Searches the epg
 * broadcasts
 */
public final class LocalSearchThread extends Thread {

    /**
     * Search keyword
     */
    private final String keyword;
    /**
     * Listener for on searched callback
     */
    private final LocalSearchListener listener;

    /**
     * Constructor
     * 
     * @param keyword Search keyword
     * @param listener {@link LocalSearchListener} listener
     */
    public LocalSearchThread(final String keyword, final LocalSearchListener listener) {
        this.keyword = keyword;
        this.listener = listener;
        // Starts itself; both fields are set first so run() sees them.
        start();
    }

    /**
     * Search epg data for search keyword
     * 
     * @return List of search results
     */
    private List searchEpg() {
        final List results = new ArrayList();
        final AppEngine engine = AppEngine.getInstance();

        for (final Broadcast channelItem : (List<Broadcast>) engine.epgManager.liveTvRecommender.recommendedPrograms) {
            // Case-insensitive substring match on the title using the default locale, e.g. "news"
            // matches "Evening News".
            if (channelItem.title.toLowerCase(Locale.getDefault()).contains(
                    keyword.toLowerCase(Locale.getDefault()))) {
                results.add(channelItem);
            }
        }

        return results;
    }

    @Override
    public final void run() {
        // A null or empty keyword ends the thread with no callback at all.
        if (keyword != null && !TextUtils.isEmpty(keyword)) {
            final List results = searchEpg();
            if (listener != null) {
                // Called on this background thread, not the UI thread.
                listener.onLocalResults(results, keyword);
            }
        }
    }
}
