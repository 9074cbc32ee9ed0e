/*
 * A timer task that, when it fires, makes its SystemInfoFetcher start the system info request
 * again.
 */
package com.ixdario.philipstvapp.services;

import java.util.TimerTask;

/**
 * Retries the system info request.
 */

final class RetryTask extends TimerTask {
    final SystemInfoFetcher owner;

    RetryTask(SystemInfoFetcher owner) {
        super();
        this.owner = owner;
    }

    @Override public final void run() {
        owner.requestSystemInfo();
    }
}
