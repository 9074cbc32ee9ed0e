/*
 * Mutable red, green and blue values for one ambilight pixel, read from the r, g and b keys by
 * AmbilightDataRequest.
 */
package com.ixdario.philipstvapp.request;

public final class RgbColor {
    public int red;
    public int green;
    public int blue;
}
