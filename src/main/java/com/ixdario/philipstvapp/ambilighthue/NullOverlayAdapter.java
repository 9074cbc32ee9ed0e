package com.ixdario.philipstvapp.ambilighthue;

import android.graphics.Bitmap;

import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;

final class NullOverlayAdapter implements OverlayDataProvider {
    private NullOverlayAdapter() {
    }

    NullOverlayAdapter(byte b) {
        this();
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final boolean isLoading() {
        return false;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final int getSelectedPosition() {
        return 0;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final int getCount() {
        return 0;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final String getTitle(OverlayType overlayType, int position) {
        return Integer.toString(position);
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final String getSubtitle(OverlayType overlayType, int position) {
        return null;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final String getDescription(OverlayType overlayType, int position) {
        return null;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final String getExtraText(OverlayType overlayType, int position) {
        return null;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final Bitmap getThumbnail(OverlayType overlayType, int position) {
        return null;
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final void onItemClicked(OverlayType overlayType, Object item, int position) {
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final void onItemChecked(OverlayType overlayType, Object item, boolean checked) {
    }

    @Override // com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider
    public final void onItemLongClicked(OverlayType overlayType, Object item, int position) {
    }
}
