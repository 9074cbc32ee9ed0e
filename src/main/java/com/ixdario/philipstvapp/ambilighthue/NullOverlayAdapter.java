/*
 * Gives an overlay no data: it reports not ready, zero items and selection 0. getSummary returns
 * the position as text, so position 3 gives "3". Label, detail, hint and icon are null for any
 * position, and the three setters ignore their input.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.graphics.Bitmap;

import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;

final class NullOverlayAdapter implements OverlayDataProvider {
    private NullOverlayAdapter() {
    }

    /**
     * Ignores the byte and delegates to the private no-argument constructor, which is the only way
     * other classes can create one.
     */
    NullOverlayAdapter(byte b) {
        this();
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final boolean isReady() {
        return false;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final int getSelection() {
        return 0;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final int getCount() {
        return 0;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final String getSummary(OverlayType overlayType, int position) {
        return Integer.toString(position);
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final String getLabel(OverlayType overlayType, int position) {
        return null;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final String getDetail(OverlayType overlayType, int position) {
        return null;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final String getHint(OverlayType overlayType, int position) {
        return null;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final Bitmap getIcon(OverlayType overlayType, int position) {
        return null;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final void setValue(OverlayType overlayType, Object item, int position) {
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final void setChecked(OverlayType overlayType, Object item, boolean checked) {
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final void setOption(OverlayType overlayType, Object item, int position) {
    }
}
