package com.ixdario.philipstvapp.ccoverlay;

public interface OverlayEventListener {
    public abstract void onItemSelected2(OverlayType overlaytype, int i);

    public abstract void onItemChanged(OverlayType overlaytype, int i);
}
