package com.ixdario.philipstvapp.events;

/**
 * Event handler to listen to specific events and their data.
 *
 */
public interface EventSource {
    /**
     * Unregister from eventbus.
     */
    void unregister();

    /**
     * The event kind is fixed when the source is built.
     */
    AppEvent getType();

    /** the name of the event data. */
    String getName();
}
