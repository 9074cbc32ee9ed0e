package com.ixdario.philipstvapp.tvdata;

/**
 * Passes a setting key and value to the EPG manager once it is ready.
 */
final class DeferredSettingTask implements Runnable {
    /** The setting key. */
    private final String key;
    /** The setting value. */
    private final String value;
    /** The manager which houses TV Data. */
    private final TvDataManager manager;

    /**
     * @param inManager
     *            the manager which owns the TV Data to update
     * @param inKey
     *            per the new setting key
     * @param inValue
     *            per the new setting value
     */
    DeferredSettingTask(final TvDataManager inManager, final String inKey,
            final String inValue) {
        super();
        manager = inManager;
        key = inKey;
        value = inValue;
    }

    @Override
    public void run() {
        // The running check happens at execution time. If the EPG manager has stopped by then,
        // this task drops the key and value.
        if (manager.epgManager.isRunning()) {
            manager.epgManager.requestChannelMapping(key, value);
        }
    }
}
