/*
 * Reports a search outcome for its query: either no results or a list of items.
 */
package com.ixdario.philipstvapp.search;

import java.util.List;

public interface SearchResultCallback {
    public void onNoResults(String query);
    public void onResults(String query, List items);
}
