package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Recording;

/**
 * Runs the service's Recording-based task.
 */
final class MenuNodeTask implements Runnable {
    /** The item to fetch. */
    private final Recording item;
    /** The service which queued this task. */
    private final TadService owner;

    /**
     * @param inOwner
     *            the original service which queued this task
     * @param inItem
     *            the recording to pass on
     */
    MenuNodeTask(final TadService inOwner, final Recording inItem) {
        super();
        owner = inOwner;
        item = inItem;
    }

    @Override
    public void run() {
        // Only forwards the stored recording to the owner. The task keeps no other state and does
        // not check the item for null.
        owner.updatePVRPlayableURL(item);
    }
}
