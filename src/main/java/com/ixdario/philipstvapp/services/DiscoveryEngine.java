package com.ixdario.philipstvapp.services;

/**
 * Underlying network service discovery engine.
 *
 */
public interface DiscoveryEngine
{
    /**
     * Initializes the engine; returns whether it succeeded.
     */
    boolean initialize();

    void start();

    /**
     * NsdDeviceManager only calls start while this is true; otherwise discovery waits for
     * initialization.
     */
    boolean isRunning();

    void stop();

    void release();
}
