package com.ixdario.philipstvapp.search;

import java.util.List;

/**
 * Listener interface for search result callback
 */
public interface SearchResultsListener {
    /**
     * Called when results are available with some valid values
     * 
     * @param results Search results
     * @param searchTerm Search term
     */
    void onSearchResults(List results, String searchTerm);

    /**
     * Called when the search fails
     * @param searchTerm Search term
     */
    void onSearchFailed(String searchTerm);
}
