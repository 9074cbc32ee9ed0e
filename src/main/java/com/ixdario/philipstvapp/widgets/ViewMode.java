/*
 * Two view modes: PAGE and CONTINUOUS.
 */
package com.ixdario.philipstvapp.widgets;

public enum ViewMode {
    PAGE,
    CONTINUOUS
}
