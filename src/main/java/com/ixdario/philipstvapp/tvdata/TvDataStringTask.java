package com.ixdario.philipstvapp.tvdata;

/**
 * Runs the display service's String-based task for a TV data manager.
 */
final class TvDataStringTask implements Runnable {
    /** The manager which houses TV Data. */
    private final TvDataManager manager;
    /** The TV data to update. */
    private final String key;
    /** The service which queued this task. */
    private final TakeAwayDisplayService owner;

    /**
     * @param inOwner
     *            the service which queued this task
     * @param inManager
     *            the manager to run this on behalf of
     * @param inKey
     *            the type of data to update
     */
    TvDataStringTask(final TakeAwayDisplayService inOwner,
            final TvDataManager inManager, final String inKey) {
        super();
        owner = inOwner;
        manager = inManager;
        key = inKey;
    }

    @Override
    public void run() {
        // A static call on TakeAwayDisplayService, so the work depends only on the manager and key
        // given at construction.
        TakeAwayDisplayService.browseDLNARecordings(manager, key);
    }
}
