package com.ixdario.philipstvapp.debug;

import com.ixdario.philipstvapp.services.DiscoveryEngine;

/**
 * The discovery engine used when TV detection over NSD is switched off (DebugFlags): it looks for nothing,
 * so TVs come only from the database and manual pairing.
 */
public class StubDiscoveryEngine implements DiscoveryEngine {
    private boolean running = false;

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void release() {
        running = false;
    }
}
