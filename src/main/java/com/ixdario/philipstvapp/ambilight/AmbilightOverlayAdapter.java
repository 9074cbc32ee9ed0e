/*
 * Supplies overlay text and preset selection for Ambilight controls by delegating to an
 * AmbilightPresenter. Only summaries and the preset option carry behaviour. Summaries come from
 * the presenter for presets, or from the row index for numeric controls. Choosing a preset row is
 * forwarded to the presenter. The other provider methods return null, zero or false, or do
 * nothing.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.Bitmap;

import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;

public final class AmbilightOverlayAdapter implements OverlayDataProvider {

    private final AmbilightPresenter presenter;

    AmbilightOverlayAdapter(AmbilightPresenter presenter2) {
        presenter = presenter2;
    }

    @Override
    public final String getDetail(OverlayType overlaytype, int i) {
        return null;
    }

    @Override
    public final Bitmap getIcon(OverlayType overlaytype, int i) {
        return null;
    }

    @Override
    public final String getLabel(OverlayType overlaytype, int i) {
        return null;
    }

    @Override
    public final int getSelection() {
        return 0;
    }

    @Override
    public final String getSummary(OverlayType overlaytype, int index) {
        String label;
        switch (overlaytype) {
            default:
                label = null;
                break;
            case PRESETS:
                // Preset labels are looked up with a fixed first argument of 0 and the row index.
                label = presenter.presetLabelAt(0, index);
                break;
            case BRIGHTNESS:
                label = Integer.toString(index);
                break;
            case SATURATION:
                // Saturation rows start at the setting's minimum, so with a min of -10, index 0
                // shows "-10" and index 15 shows "5".
                label = Integer.toString(index + presenter.saturationSetting.min);
                break;
            case TUNING:
                label = Integer.toString(index);
                break;
        }
        return label;
    }

    @Override
    public final void setOption(OverlayType overlaytype, Object obj, int index) {
        switch (overlaytype) {
            case PRESETS:
                // Only preset choices reach the presenter; obj is ignored, and other overlay types
                // do nothing.
                presenter.selectPreset(index);
                break;
            default:
                break;

        }
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final void setValue(OverlayType overlaytype, Object obj, int i) {
    }

    @Override
    public final void setChecked(OverlayType overlaytype, Object obj, boolean flag) {
    }

    @Override
    public final String getHint(OverlayType overlaytype, int i) {
        return null;
    }
}
