package com.ixdario.philipstvapp.tvdata;

/**
 * Runs the service's String-based task for a TV data manager.
 */
final class TadStringTask implements Runnable {
    /** The manager which houses TV Data. */
    private final TvDataManager manager;
    /** The TV data to update. */
    private final String key;
    /** The service which queued this task. */
    private final TadService owner;

    /**
     * @param inOwner
     *            the service which queued this task
     * @param inManager
     *            the manager which owns the TV Data to update
     * @param inKey
     *            the type of data to update
     */
    TadStringTask(final TadService inOwner, final TvDataManager inManager,
            final String inKey) {
        super();
        owner = inOwner;
        manager = inManager;
        key = inKey;
    }

    @Override
    public void run() {
        // A static call, so the work depends only on the manager and key given at construction.
        TadService.browseDLNARecordings(manager, key);
    }
}
