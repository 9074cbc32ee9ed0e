/*
 * Holds the RgbColor pixels of one ambilight layer, one list per screen side, filled by
 * AmbilightDataRequest.
 */
package com.ixdario.philipstvapp.request;

import java.util.ArrayList;
import java.util.List;

public final class AmbilightSides {
    public final List left = new ArrayList();
    /* package */final List top = new ArrayList();
    public final List right = new ArrayList();
    /* package */final List bottom = new ArrayList();
}
