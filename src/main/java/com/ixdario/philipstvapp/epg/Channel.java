/*
 * Holds a broadcaster's id, display name and logo, each starting as an empty string rather than
 * null.
 */
package com.ixdario.philipstvapp.epg;

public final class Channel {
    public String name = "";
    public String id = "";
    public String logo = "";
    private boolean selected = false;

    @Override
    public final String toString() {
        return "[ID:" + id + " ,Name:" + name + " ,Logo:" + logo + "]";
    }
}
