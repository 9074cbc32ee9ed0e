package com.ixdario.philipstvapp.services;

import java.util.Map;

/**
 * Listener for Search
 */
public interface SearchResultListener {
  /**
   * Called when all the search results are complete.
   */
  void onSearchComplete(boolean noResults);

  /**
   * Called with the collected search results.
   *
   * @param results {@link Map} of result adapters keyed by menu item name.
   */
  void onSearchResults(Map results);
}
