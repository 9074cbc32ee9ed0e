/*
 * Runnable posted by RecommendationVodLoader to pass parsed VOD results and the loader's query to
 * its listener. It checks for a listener only when it runs.
 */
package com.ixdario.philipstvapp.search;

import java.util.List;

final class VodResultsDelivery implements Runnable {

    final RecommendationVodLoader owner;
    final List results;

    VodResultsDelivery(RecommendationVodLoader owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void run() {

        if (owner.listener != null) {
            owner.listener.onVodResults(results, owner.query);
        }
    }
}
