/*
 * One lamp entry; identifier is what AmbilightHueManager matches against Hue lights, and priority
 * starts at 10.
 */
package com.ixdario.philipstvapp.ambilighthue;

public final class LampInfo {
    public String identifier = null;
    public int priority = 10;
    public String bridgeName = null;
    public String description = null;
}
