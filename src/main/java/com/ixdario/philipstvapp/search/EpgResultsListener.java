/*
 * Callback pair for EPG search: results with their query, or the query with an error code.
 */
package com.ixdario.philipstvapp.search;

import java.util.List;

public interface EpgResultsListener {
    public void onResults(List results, String query);
    public void onError(String query, int error);
}
