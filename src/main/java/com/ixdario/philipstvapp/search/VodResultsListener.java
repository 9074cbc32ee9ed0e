/*
 * Receives VOD search results with their query, or the query and an error code on failure.
 */
package com.ixdario.philipstvapp.search;

import java.util.List;

public interface VodResultsListener {
    public void onVodResults(List results, String query);
    public void onVodSearchFailed(String query, int error);
}
