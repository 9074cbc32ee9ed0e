/*
 * Runnable that gives an EpgSearchLoader's results and query to its listener. It reads the
 * listener only when run, and skips delivery if none is set.
 */
package com.ixdario.philipstvapp.search;

import java.util.List;

final class EpgResultsDelivery implements Runnable {

    final EpgSearchLoader owner;
    final List results;

    EpgResultsDelivery(EpgSearchLoader owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void run() {

        if (owner.listener != null) {
            owner.listener.onResults(results, owner.query);
        }
    }
}
