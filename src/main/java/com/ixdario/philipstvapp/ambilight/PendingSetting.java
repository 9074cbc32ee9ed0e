/*
 * Plain holder grouping a title, an AmbilightStyle, an enabled flag and an index, with no behavior
 * of its own.
 */
package com.ixdario.philipstvapp.ambilight;

public final class PendingSetting
{
    String title;
    AmbilightStyle style;
    boolean enabled;
    int index;
}
