/*
 * Callbacks reporting a changed selection or a changed item for an overlay type and index.
 */
package com.ixdario.philipstvapp.ccoverlay;

public interface OverlayEventListener {
    public abstract void onOverlaySelectionChanged(OverlayType overlaytype, int i);

    public abstract void onItemChanged(OverlayType overlaytype, int i);
}
