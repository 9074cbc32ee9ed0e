package com.ixdario.philipstvapp.search;

import java.util.List;

/**
 * Listener interface for local search
 */
public interface LocalSearchListener {
    /**
     * Called when results are returned
     * @param results List of results
     * @param keyword Search keyword
     */
    public void onLocalResults(List results, String keyword);
}
