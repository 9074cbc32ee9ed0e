package com.ixdario.philipstvapp.model;

/**
 * A Net TV application known on the TV.
 */
public final class NetTvApp {
    public String name;

    @Override
    public final String toString() {
        return "[NetTvApp:" + name + "]";
    }
}
