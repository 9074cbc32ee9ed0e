package com.ixdario.philipstvapp.tvdata;

/**
 * Runs the display service's String-based update.
 */
final class DisplayServiceUpdateTask implements Runnable {
    /** The key of the data to update. */
    private final String key;
    /** The service which queued this task. */
    private final TakeAwayDisplayService owner;

    /**
     * 
     * @param inOwner
     *            the service which queued this task
     * @param inKey
     *            the type of data to update
     */
    DisplayServiceUpdateTask(final TakeAwayDisplayService inOwner, final String inKey) {
        super();
        owner = inOwner;
        key = inKey;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes the task, not the one that queued it. The key is
        // passed through with no null check.
        owner.handleUpdateCurrentChannel(key);
    }
}
