package com.ixdario.philipstvapp.services;

/**
 * Lifecycle of a service run by the {@link AppEngine}: the engine starts the services that are not running
 * (those that need the network only when it is there), pauses and resumes them with the app,
 * stops them when it is released or Wi-Fi goes away, and asks them to rescan.
 */
public interface ControlPointService {

    /** The kind of service, for the engine's logs. */
    ServiceType getServiceType();

    boolean isRunning();

    /** True when the service needs the network: it is started only with a network and stopped when Wi-Fi goes. */
    boolean supportsRestart();

    /** Starts the service; it reports to {@link AppEngine#onServiceStarted} once it runs. */
    void start();

    /** Stops the service; it reports to {@link AppEngine#onServiceStopped}. */
    void stop();

    void onPause();

    void onResume();

    /** Looks again for what the service tracks (devices, servers). */
    void rescan();
}
