package com.ixdario.philipstvapp.events;

import com.ixdario.philipstvapp.utils.Checks;

/**
 * Base class for event handler.
 *
 */
public class BaseEventSource implements EventSource {
    /**
     * Package-private and not final, so BrowseProgressListener can replace it with the latest
     * progress text.
     */
    String name;

    private final AppEvent type;

    public BaseEventSource(final String name, final AppEvent type) {
        Checks.checkNotNull(null, name);
        Checks.checkNotNull(null, type);
        this.name = name;
        this.type = type;
    }

    @Override
    public void unregister() {
        // Override to unregister the event bus if any
    }

    @Override
    public final AppEvent getType() {
        return type;
    }

    @Override
    public final String getName() {
        return name;
    }
}
