package com.ixdario.philipstvapp.tvdata;

/**
 * Runs the service's String-based update.
 */
final class TadUpdateTask implements Runnable {
    /** The key of the data to update. */
    private final String key;
    /** The service which queued this task. */
    private final TadService owner;

    /**
     * 
     * @param inOwner
     *            the service which queued this task
     * @param inKey
     *            the type of data to update
     */
    TadUpdateTask(final TadService inOwner, final String inKey) {
        super();
        owner = inOwner;
        key = inKey;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes the task, with the key passed through unchanged.
        owner.handleUpdateCurrentChannel(key);
    }
}
