/*
 * Names the two home menu categories, watch TV and top picks.
 */
package com.ixdario.philipstvapp.framework;

public enum HomeCategory {
    WATCH_TV, TOP_PICKS;
}
