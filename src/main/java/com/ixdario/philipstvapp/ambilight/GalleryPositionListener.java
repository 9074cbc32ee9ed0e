/*
 * Callback through which a selected gallery position is reported as an int index.
 */
package com.ixdario.philipstvapp.ambilight;

public interface GalleryPositionListener
{
    void onPositionSelected(final int i);
}
